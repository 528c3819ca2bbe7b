/*
 * Shows one issue's articles as a horizontally paging list of web views, one page per news item,
 * and connects the toolbar, popup menu, content drawer, audio player and stats tracking to it.
 * onCreate reads the issue and article ids from the intent, attaches the presenter and asks it to
 * load the issue. The loaded data comes back through showUiData, which stores it in
 * articleReaderUIData, fills the adapter and scrolls to the requested article. Each snap to a new
 * page goes through onPageChanged, which moves currentNewsItemId and currentPosition, prefetches
 * incomplete nearby sections, logs stats and pauses the page left behind. Most menu actions and
 * stats calls look up the current article through getCurrentNewsItem, so they do nothing until
 * showUiData has stored data.
 */
package at.apa.pdfwlclient.ui.articlereader

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import javax.inject.Inject
import kotlinx.coroutines.launch
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.model.issue.Section
import at.apa.pdfwlclient.data.model.issue.SubIssue
import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.articlereader.helper.SharingReceiver
import at.apa.pdfwlclient.ui.articlereader.webview.ArticleReaderWebView
import at.apa.pdfwlclient.ui.audio.AudioTTSPlaylistActivity
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastMinifiedView
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSMinifiedView
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidanceBottomSheetFragment
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.ui.search.SearchActivity
import at.apa.pdfwlclient.ui.slideshow.SlideshowActivity
import at.apa.pdfwlclient.ui.video.VideoActivity
import at.apa.pdfwlclient.util.articlereader.SynchronousJavascriptInterface
import at.apa.pdfwlclient.whitelabel.R
import app.reader.ArticleViewCallback
import app.reader.ArticleWebViewClient
import app.config.AppConfig
import app.config.PreferencesHelper
import app.stats.StatsManager
import app.stats.StatsEventType
import app.stats.StatsEvent
import app.stats.TimedEvent
import app.issue.IssueLoaderManager
import app.util.DeviceHelper
import app.util.IssueFiles
import app.util.ViewUtils
import app.util.FirebaseCrashlyticsHelper
import app.util.makeSnackbarFromResource
import app.util.setMargins
import app.print.PrintHelper
import app.audio.bus.AudioPlayerBus
import app.lorsanix.LorsaNixHelper
import app.audio2.AudioPlayerController
import app.ui.binding.ArticleReaderBinding
import articlereader.ArticleReaderPresenter
import articlereader.ArticleReaderAdapter
import articlereader.ArticleReaderView
import articlereader.ArticleMenuItem
import articlereader2.ArticleReaderUIData
import articlereader2.ArticleReaderUtils
import articlereader2.NewsItemWithSection
import userguidance.UserGuidanceType
import timber.log.Timber

/**
 * Acts as the presenter's view, as the web view client's callback target and as the content
 * drawer's callback. It keeps the currently shown article in currentNewsItemId and
 * currentPosition.
 */
class ArticleReaderActivity :
    BaseActivity(),
    ArticleReaderView,
    ArticleViewCallback,
    ContentDrawerMenu.ContentDrawerCallback {
    /**
     * Empty until onCreate copies BUNDLE_ISSUE_ID into it. onCreate throws if that extra is
     * missing, so every later use sees a real id.
     */
    private var issueId: String = ""

    /**
     * Set by activityComponent.inject in onCreate. Reading this or any other injected field before
     * that call throws UninitializedPropertyAccessException.
     */
    lateinit var articleReaderPresenter: ArticleReaderPresenter @Inject set
    lateinit var viewUtil: ViewUtils @Inject set
    lateinit var assetsHelper: AppConfig @Inject set
    lateinit var statsManager: StatsManager @Inject set
    lateinit var lorsaNixHelper: LorsaNixHelper @Inject set
    lateinit var popupWindowMenu: ArticleReaderPopupMenu @Inject set
    lateinit var contentDrawerMenu: ContentDrawerMenu @Inject set
    lateinit var preferencesHelper: PreferencesHelper @Inject set
    lateinit var deviceHelper: DeviceHelper @Inject set
    lateinit var fileUtil: IssueFiles @Inject set
    lateinit var printHelper: PrintHelper @Inject set
    lateinit var rxAudioPlayerObjectBus: AudioPlayerBus @Inject set
    lateinit var articleReaderWebViewClient: ArticleWebViewClient @Inject set
    lateinit var synchronousJavascriptInterface: SynchronousJavascriptInterface @Inject set
    lateinit var issueDownloadManager: IssueLoaderManager @Inject set
    lateinit var audioPlayerController: AudioPlayerController @Inject set

    /**
     * Created in onCreate. Every use goes through ?. so calls made before creation are skipped
     * instead of failing.
     */
    private var articleAdapter: ArticleReaderAdapter? = null

    lateinit var firebaseUtil: FirebaseCrashlyticsHelper @Inject set

    /**
     * Starts as the BUNDLE_NEWSITEM_ID extra. showUiData falls back to the first article when it
     * is null, and onPageChanged replaces it on each snap. Bookmark, share, print and stats all
     * resolve the current article from this id.
     */
    private var currentNewsItemId: String? = null
    /**
     * Null until the presenter delivers data through showUiData. setReadingProgress can later flip
     * issue.isFullyDownloaded inside it.
     */
    private var articleReaderUIData: ArticleReaderUIData? = null
    private var isHtmlOnly = false
    /**
     * Adapter position of the snapped page. getCurrentWebView uses it to find the page view by its
     * tag, and showPreviousArticle and showNextArticle step from it.
     */
    private var currentPosition = 0
    /**
     * Position of the page shown before the latest snap. onPageChanged reads it to pause the
     * previous page, then overwrites it with the new position.
     */
    private var oldPositionOfViewpager = 0
    /**
     * Comes from the BUNDLE_SHOWEPAPERBUTTON extra and is handed to the popup menu each time it
     * opens.
     */
    var showEPaperButton = false
        private set

    /**
     * The JvmName keeps this function's JVM signature apart from the property's generated
     * getShowEPaperButton getter. Java sees it as showEPaperButtonCall.
     */
    @JvmName("showEPaperButtonCall")
    fun getShowEPaperButton(): Boolean = showEPaperButton

    private lateinit var binding: ArticleReaderBinding

    companion object IntentFactory {
        private val TAG = ArticleReaderActivity::class.java.simpleName

        /**
         * Builds the launch intent with the four extras that onCreate reads back. A null
         * newsItemId makes showUiData open the first article.
         */
        fun createIntent(
            activity: Activity,
            issueId: String,
            newsItemId: String?,
            isHtmlOnly: Boolean,
            showEPaperButton: Boolean,
        ): Intent {
            return Intent(activity, ArticleReaderActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putString("BUNDLE_ISSUE_ID", issueId)
                bundle.putString("BUNDLE_NEWSITEM_ID", newsItemId)
                bundle.putBoolean("BUNDLE_IS_HTMLONLY", isHtmlOnly)
                bundle.putBoolean("BUNDLE_SHOWEPAPERBUTTON", showEPaperButton)
                putExtras(bundle)
            }
        }

        /**
         * Forwards unchanged to createIntent, so all three factory methods produce identical
         * intents.
         */
        fun buildIntent(activity: Activity, issueId: String, newsItemId: String?, isHtmlOnly: Boolean, showEPaperButton: Boolean): Intent =
            createIntent(activity, issueId, newsItemId, isHtmlOnly, showEPaperButton)

        /**
         * Another alias of createIntent with the same arguments.
         */
        fun newIntent(activity: Activity, issueId: String, newsItemId: String?, isHtmlOnly: Boolean, showEPaperButton: Boolean): Intent =
            createIntent(activity, issueId, newsItemId, isHtmlOnly, showEPaperButton)
    }

    // no extra layout space, so pages next to the visible one are not laid out in advance
    private val linearLayoutManager = object : LinearLayoutManager(this, HORIZONTAL, false) {
        override fun getExtraLayoutSpace(state: RecyclerView.State) = 0
        override fun calculateExtraLayoutSpace(
            state: RecyclerView.State,
            extraLayoutSpace: IntArray,
        ) {
            // Index 0 is the extra space before the visible page and index 1 the space after it.
            // Both stay 0.
            extraLayoutSpace[0] = 0
            extraLayoutSpace[1] = 0
        }
    }

    /**
     * Handles actions chosen in the popup menu. Each branch reads the shared articleReaderUIData
     * and currentNewsItemId when the item is picked.
     */
    private val popupWindowMenuListener = object : ArticleReaderPopupMenu.Listener {

        @SuppressLint("NotifyDataSetChanged")
        override fun onMenuItemSelected(menuType: ArticleMenuItem) {
            Timber.d("ArticleReader ($issueId) -> popupWindowMenuListener -> onMenuItemClick ${menuType.name}")

            when (menuType) {
                // Text-to-speech covers the whole issue. It is refused with a snackbar when there
                // are no articles or the issue has not finished downloading.
                ArticleMenuItem.TTS -> {
                    val currentArticleReaderUIData = articleReaderUIData
                    val newsItemsWithSection = currentArticleReaderUIData?.newsItemsWithSection
                    if (newsItemsWithSection.isNullOrEmpty()) {
                        showErrorMessage(R.string.audio_tts_generic_error)
                        return
                    }

                    // A non-empty article list above means the UI data is non-null here.
                    currentArticleReaderUIData?.let {
                        if (!it.issue.isFullyDownloaded) {
                            showErrorMessage(R.string.audio_tts_articlereader_issue_notloadedyet)
                            return
                        }
                        articleReaderPresenter.startTextToSpeech(it.issue)
                    }
                }

                // Needs both the article and its section. The presenter call runs in
                // lifecycleScope, so it is cancelled if the activity is destroyed first.
                ArticleMenuItem.SHARE -> {
                    val currentArticleReaderUIData = articleReaderUIData
                    currentArticleReaderUIData?.let { uiData ->
                        val newsItemWithSection =
                            ArticleReaderUtils.findNewsItemWithSection(uiData, currentNewsItemId)
                        newsItemWithSection?.let {
                            lifecycleScope.launch {
                                articleReaderPresenter.prepareShareText(
                                    uiData.issue,
                                    it.newsItem,
                                    it.section,
                                )
                            }
                        }
                    }
                }
                // Only the id lookup happens here. The bookmark state itself is changed by the
                // presenter.
                ArticleMenuItem.BOOKMARK -> {
                    val currentArticleReaderUIData = articleReaderUIData
                    currentArticleReaderUIData?.let { uiData ->
                        ArticleReaderUtils.findNewsItem(uiData, currentNewsItemId)?.let {
                            articleReaderPresenter.toggleBookmark(it)
                        }
                    }
                }
                // Articles with an empty pageId have no PDF page, so nothing happens for them.
                // Otherwise the PDF reader opens at that page and this activity finishes, so Back
                // does not return to it.
                ArticleMenuItem.PDFREADER -> {
                    val newsItem = getCurrentNewsItem() ?: return
                    val newsItemPageId = newsItem.pageId

                    if (!TextUtils.isEmpty(newsItemPageId)) {
                        startActivity(
                            PDFReaderActivity.createIntent(this@ArticleReaderActivity, issueId, newsItemPageId, -1),
                        )
                        finish()
                    }
                }
                // Printing needs both the current article and its laid-out web view. If either is
                // missing, the item is ignored.
                ArticleMenuItem.PRINT -> {
                    val newsItem = getCurrentNewsItem() ?: return
                    val webView = getCurrentWebView() ?: return

                    printHelper.print(this@ArticleReaderActivity, webView.title, webView.url, newsItem)
                }
                // The preference is written first because the three steps after it read it. Those
                // steps rebind every page, recolour the toolbar, status bar and mini player, and
                // push the mode into the visible web views.
                ArticleMenuItem.DARKMODE -> {
                    val newDarkmodeState = !preferencesHelper.isArticleReaderDarkmode()
                    preferencesHelper.setArticleReaderDarkmode(newDarkmodeState)
                    articleAdapter?.notifyDataSetChanged()
                    applyThemeToViews()
                    setDarkModeToWebViews()
                }
                // Passes the name of the issue's first sub-issue. The index and cast expect
                // subIssueList to start with a SubIssue.
                ArticleMenuItem.SEARCH -> {
                    articleReaderUIData?.let { uiData ->
                        SearchActivity.start(
                            this@ArticleReaderActivity,
                            null,
                            issueId,
                            (uiData.issue.subIssueList[0] as SubIssue).issueOrMutationName,
                        )
                    }
                }
                else -> {}
            }
        }

        // Runs the page's font-size function in every visible web view and keeps only the last
        // value returned. Empty and "undefined" replies are dropped. For example, a reply of "110"
        // stores 110 as the text size, and the popup later shows it as "110%" when it opens.
        override fun onFontSizeChanged(increase: Boolean) {
            Timber.d("ArticleReader ($issueId) -> popupWindowMenuListener -> onFontSizeChanged increase=$increase")
            val jsFunctionName = if (increase) "increaseFontSize()" else "decreaseFontSize()"
            var jSValue: String? = null
            getWebViewList().forEach { webView ->
                jSValue = synchronousJavascriptInterface.getJSValue(webView, jsFunctionName)
            }

            jSValue?.takeIf { size -> size.isNotEmpty() }?.takeIf { size -> size != "undefined" }
                ?.apply {
                    Timber.d("ArticleReader ($issueId) -> FontSize Result: %s", this)
                    val resultInt = this.toInt()
                    preferencesHelper.setHtmlreaderCurrentTextSize(resultInt)
                    popupWindowMenu.setFontSizeText(resultInt)
                }
        }

        // Each visible web view gets the native background colour and then a call to the page's
        // setDark() or setLight(). Pages outside getVisibleWebViews get neither, so they rely on
        // the adapter rebind in the DARKMODE branch.
        fun setDarkModeToWebViews() {
            val isNightMode = preferencesHelper.isArticleReaderDarkmode()
            val javascriptFunction =
                if (isNightMode) {
                    "setDark()"
                } else {
                    "setLight()"
                }
            Timber.d("ArticleReader ($issueId) -> setDarkModeToWebViews: $javascriptFunction")

            getWebViewList()
                .forEach { webView ->
                    if (isNightMode) {
                        webView.setBackgroundColor(getColor(R.color.articlereader_background_darkmode))
                    } else {
                        webView.setBackgroundColor(getColor(R.color.articlereader_background))
                    }
                    webView.loadUrl("javascript:$javascriptFunction")
                }
        }
    }

    /**
     * Detaching stops the presenter from calling back into a destroyed view. The crash-report keys
     * set in onCreate and onPageChanged are cleared here.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.d("ArticleReader ($issueId) -> onDestroy")

        articleReaderPresenter.detachView()
        firebaseUtil.resetArticleReaderCustomKeys()
    }

    /**
     * Order matters here. Injection must come before any field use, and issueId must be read
     * before attachView, observeProgressAndClose and loadIssue3 use it. The scroll listener is
     * added last, so the first page change is only reported after the adapter and snap helper
     * exist.
     */
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)

        // Keeps the display on while the reader is open, but only when the user has asked for it
        // in preferences.
        if (preferencesHelper.isDisableScreenlockInReader()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        binding = ArticleReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarBinding.toolbar)
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeButtonEnabled(true)
        }

        // checkNotNull throws IllegalStateException with this message when the launching intent
        // lacks an issue id.
        issueId = checkNotNull(intent.getStringExtra("BUNDLE_ISSUE_ID")) { "BUNDLE_ISSUE_ID must not be null!" }
        currentNewsItemId = intent.getStringExtra("BUNDLE_NEWSITEM_ID")
        isHtmlOnly = intent.getBooleanExtra("BUNDLE_IS_HTMLONLY", false)
        showEPaperButton = intent.getBooleanExtra("BUNDLE_SHOWEPAPERBUTTON", false)
        Timber.d("ArticleReader ($issueId) -> onCreate -> currentNewsItemId: $currentNewsItemId, isHtmlOnly=$isHtmlOnly, showEPaperButton=$showEPaperButton")

        articleReaderPresenter.attachView(this)

        // Crash keys record the values known at creation. Both positions still hold their initial
        // 0.
        val isIssueFullyDownloaded = articleReaderUIData?.issue?.isFullyDownloaded ?: false
        firebaseUtil.setArticleReaderCustomKeys(
            issueId,
            isIssueFullyDownloaded,
            currentNewsItemId ?: "not set",
            currentPosition,
            oldPositionOfViewpager
        )

        articleReaderPresenter.observeProgressAndClose(issueId)
        articleReaderPresenter.loadIssue3(issueId)
        articleReaderWebViewClient.setCallback(this)

        // The adapter gets the same web view client and JavaScript bridge the activity uses, so
        // page callbacks arrive at this activity.
        articleAdapter = ArticleReaderAdapter(
            issueId,
            assetsHelper,
            preferencesHelper,
            deviceHelper,
            fileUtil,
            articleReaderWebViewClient,
            synchronousJavascriptInterface
        )

        binding.recyclerView.adapter = articleAdapter
        binding.recyclerView.layoutManager = linearLayoutManager

        // PagerSnapHelper makes each fling settle on exactly one full page, as a pager would.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.recyclerView)

        // NOTIFY_ON_SCROLL reports the snap target while the finger is still moving, not only when
        // scrolling stops. So onPageChanged can run mid-swipe, and again if the user drags back.
        binding.recyclerView.addOnScrollListener(
            SnapPositionScrollListener(snapHelper, SnapPositionScrollListener.NOTIFY_ON_SCROLL) {
                onPageChanged(it)
            },
        )

        // The flag is cleared before the sheet is shown, so the guidance appears once per
        // installation even if the sheet is dismissed at once.
        if (preferencesHelper.isUserguidanceShowHtmlreaderIcons()) {
            preferencesHelper.setUserguidanceShowHtmlreaderIcons(false)
            UserGuidanceBottomSheetFragment.newInstance(UserGuidanceType.USERGUIDANCE_SHOW_ARTICLEREADER_ICONS)
                .showOnce(supportFragmentManager, TAG)
        }
    }

    /**
     * Icon tint follows the dark-mode preference. applyThemeToViews calls invalidateOptionsMenu,
     * so this runs again after each toggle.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_articlereader, menu)

        if (preferencesHelper.isArticleReaderDarkmode()) {
            viewUtil.tintMenuIcons(this, menu, R.color.toolbar_icon_tint_darkmode)
        } else {
            viewUtil.tintMenuIcons(this, menu, R.color.toolbar_icon_tint)
        }
        return true
    }

    /**
     * Always returns whatever super returns, after handling home, popup and drawer clicks.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finishReader()
            }
            // The popup opens only once UI data is loaded and the current article is found. The
            // toolbar action view serves as its anchor.
            R.id.menu_popupmenu -> {
                // open popup menu
                val currentArticleReaderUIData = articleReaderUIData
                if (currentArticleReaderUIData != null) {
                    val currentNewsItem = ArticleReaderUtils.findNewsItem(currentArticleReaderUIData, currentNewsItemId)
                    if (currentNewsItem != null) {
                        val viewItem: View = findViewById(R.id.menu_popupmenu)
                        popupWindowMenu.show(
                            popupWindowMenuListener,
                            viewItem,
                            currentNewsItem,
                            showEPaperButton,
                            isHtmlOnly,
                            preferencesHelper.getHtmlreaderCurrentTextSize().toString() + "%",
                            preferencesHelper.isArticleReaderDarkmode(),
                        )
                    }
                }
            }
            // Without a current article id, the drawer button does nothing.
            R.id.menu_content -> {
                // open / close drawer
                currentNewsItemId?.let {
                    contentDrawerMenu.toggleDrawer(it)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A first Back press only closes an open popup. Otherwise the reader sets its result and
     * finishes.
     */
    override fun onBackPressed() {
        Timber.d("ArticleReader ($issueId) -> onBackPressed")
        if (popupWindowMenu.isShowing()) {
            popupWindowMenu.dismiss()
            return
        }
        finishReader()
        super.onBackPressed()
    }

    /**
     * Only logs. No reader state is changed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.d("ArticleReader ($issueId) -> onConfigurationChanged -> oldPositionOfViewpager=$oldPositionOfViewpager , newConfig=$newConfig")
    }

    /**
     * Reports the adapter position of the view the SnapHelper would snap to, each time that
     * position changes. For example, while swiping from page 3 to page 4, many onScrolled calls
     * report 4 once, at the moment page 4 becomes the snap view. Dragging back reports 3 again.
     */
    class SnapPositionScrollListener(
        private val snapHelper: SnapHelper,
        private var behavior: Int = NOTIFY_ON_SCROLL_STATE_IDLE,
        private var onSnapPositionChangeListener: ((position: Int) -> Unit)? = null,
    ) : RecyclerView.OnScrollListener() {

        /**
         * Selects which scroll callback triggers the check: every scroll step, or only when
         * scrolling becomes idle.
         */
        companion object {
            const val NOTIFY_ON_SCROLL = 0
            const val NOTIFY_ON_SCROLL_STATE_IDLE = 1
        }

        /**
         * Starts at NO_POSITION (-1), so the first snap view found is always reported.
         */
        private var lastSnapPosition = RecyclerView.NO_POSITION

        /**
         * Returns without reporting when there is no layout manager or no snap view, as with an
         * empty list.
         */
        private fun notifySnapPosition(recyclerView: RecyclerView) {
            val layoutManager = recyclerView.layoutManager ?: return
            val snapView = snapHelper.findSnapView(layoutManager) ?: return
            val snapPosition = layoutManager.getPosition(snapView)
            val snapPositionChange = lastSnapPosition != snapPosition

            if (snapPositionChange) {
                onSnapPositionChangeListener?.invoke(snapPosition)
                lastSnapPosition = snapPosition
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (behavior == NOTIFY_ON_SCROLL) {
                notifySnapPosition(recyclerView)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (behavior == NOTIFY_ON_SCROLL_STATE_IDLE
                && newState == RecyclerView.SCROLL_STATE_IDLE
            ) {
                notifySnapPosition(recyclerView)
            }
        }
    }

    /**
     * Stops audio and video on the page currently on screen. sendTimedEvent(false) closes the
     * reading timer for that article without starting a new one.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("ArticleReader ($issueId) -> onPause")
        val view = getCurrentWebView()
        if (view is ArticleReaderWebView) {
            view.pauseMedia()
        }
        sendTimedEvent(false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) = super.onPrepareOptionsMenu(menu)

    /**
     * Attaches the mini player and sizes the bottom margin for it. Theme colours are reapplied, a
     * view and a page view are logged, and a new reading timer starts, pairing with the one
     * onPause closes.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("ArticleReader ($issueId) -> onResume")
        attachMinifiedPlayer(
            binding.minifiedPlayerContainer,
            { _ -> setMinifiedPlayerVisible(true) },
            { setMinifiedPlayerVisible(false) },
        )
        applyThemeToViews()

        statsManager.logEvent(StatsEvent(StatsEventType.ArticleViewer))
        logPageView()
        sendTimedEvent(true)
    }

    /**
     * addNewEvent false only ends the current article's timed event, while true also starts a new
     * one. A missing character count is sent as 0. mainPosition is looked up by pageId, with ""
     * used for a null pageId, and is null when the map has no entry.
     */
    private fun sendTimedEvent(addNewEvent: Boolean) {
        val currentNewsItem = getCurrentNewsItem()
        if (currentNewsItem != null) {
            Timber.d("ArticleReader ($issueId) -> sendOldAndAddNewTimedEventForArticle ${StatsEventType.TimedPresentArticle} for newsItemId ${currentNewsItem.id}")
            statsManager.trackTimedEvent(
                TimedEvent(
                    StatsEventType.TimedPresentArticle,
                    issueId,
                    pageId = currentNewsItem.pageId,
                    articleId = currentNewsItem.id,
                    sumTextchars = currentNewsItem.textChars ?: 0,
                    mainPosition = articleReaderUIData?.subIssueAbsolutePagePositionMap?.get(currentNewsItem.pageId ?: ""),
                ),
                addNewEvent,
            )
        } else {
            Timber.w("ArticleReader ($issueId) -> currentNewsItem is null")
        }
    }

    /**
     * Called once per delivery of UI data from showUiData.
     */
    private fun startIssueDownload(issue: Issue) {
        Timber.d("ArticleReader ($issueId) -> startDownloadForIssue")

        // A fully downloaded issue is left untouched; otherwise removeGroup posts the event that
        // resumes its group and starts the loader.
        if (!issue.isFullyDownloaded) {
            issueDownloadManager.removeGroup(issue.id)
        }
    }

    /**
     * Runs for each new snap position. It moves the current article and position, updates crash
     * keys, prefetches nearby sections while the issue is incomplete, logs stats, notifies the
     * previous page and remembers the last read article.
     */
    private fun onPageChanged(position: Int) {
        val newsItem = articleReaderUIData?.newsItemsWithSection?.get(position)?.newsItem
        currentNewsItemId = newsItem?.id
        currentPosition = position
        Timber.i("ArticleReader ($issueId) -> viewPagerPageChanged: position=$position, oldPositionOfViewpager=$oldPositionOfViewpager, newsItem=${newsItem?.title}")

        val isIssueFullyDownloaded = articleReaderUIData?.issue?.isFullyDownloaded ?: false
        firebaseUtil.setArticleReaderCustomKeys(
            issueId,
            isIssueFullyDownloaded,
            currentNewsItemId ?: "",
            currentPosition,
            oldPositionOfViewpager
        )

        // Comparing with false skips the prefetch both when the issue is complete and when no UI
        // data is loaded.
        if (articleReaderUIData?.issue?.isFullyDownloaded == false) {
            downloadNeighbourSections(position)
        }

        logPageView()
        sendTimedEvent(true)

        // Must run before oldPositionOfViewpager is overwritten below. The page being left pauses
        // its media and has its onPageChange() script called.
        val visibleWebView = articleAdapter?.getWebViewByPosition(oldPositionOfViewpager)
        if (visibleWebView != null) {
            (visibleWebView as ArticleReaderWebView).pauseMedia()
            visibleWebView.loadUrl("javascript:onPageChange()")
        }

        // Records this article as the last one read in HTML mode.
        preferencesHelper.saveLastClickedArticle(
            "HTML",
            issueId,
            currentNewsItemId,
        )

        // The new position becomes the "old" one for the next snap.
        oldPositionOfViewpager = position
    }

    /**
     * Keeps sub-issue ids from repeating in the download list. Section ids are added without this
     * check.
     */
    private fun addUniqueId(subIssueId: String, loadableItemIds: MutableList<String>) {
        if (!loadableItemIds.contains(subIssueId)) {
            loadableItemIds.add(subIssueId)
        }
    }

    /**
     * Logs a PresentArticle event for the current article, or logs an error when none is resolved
     * yet.
     */
    private fun logPageView() {
        val newsItem = getCurrentNewsItem()
        if (newsItem != null) {
            statsManager.logEvent(
                StatsEvent(
                    StatsEventType.PresentArticle,
                    issueId,
                    null,
                    null,
                    null,
                    false,
                    newsItem.id,
                    null,
                    null,
                ),
            )
        } else {
            Timber.e("ArticleReader ($issueId) -> analyseAndLogPageEvents() news item is null")
        }
    }

    /**
     * The bottom margin equals the overlay height, so the last lines of an article are not hidden
     * behind the player. Hiding removes the player views and gives the space back.
     */
    private fun setMinifiedPlayerVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.articlereaderRoot.setMargins(
                bottom = resources.getDimension(R.dimen.audioplayer_bottomoverlay_height),
            )
        } else {
            binding.minifiedPlayerContainer.removeAllViews()
            binding.articlereaderRoot.setMargins(bottom = 0f)
        }
    }

    /**
     * Sets content, toolbar, status bar, navigation icon and mini-player colours from the
     * dark-mode preference. It ends by refreshing the drawer and invalidating the menu, so
     * onCreateOptionsMenu re-tints the icons.
     */
    private fun applyThemeToViews() {
        // needs color resources which switch depending if dark or light mode
        if (preferencesHelper.isArticleReaderDarkmode()) {
            // background of article reader
            binding.contentLayout.setBackgroundColor(getColor(R.color.articlereader_background_darkmode))

            binding.minifiedPlayerContainer.children.forEach {
                it.findViewById<AudioPodcastMinifiedView>(R.id.audioplayeroverlay)?.applyDarkMode(true)
                it.findViewById<AudioTTSMinifiedView>(R.id.ttsplayeroverlay)?.applyDarkMode(true)
            }

            // toolbar tint background
            binding.toolbarBinding.toolbar.setBackgroundColor(getColor(R.color.toolbar_background_darkmode))

            // status bar color
            window.statusBarColor = ContextCompat.getColor(this, R.color.statusbar_background_darkmode)

            // mutate() gives the icon its own drawable state, so the tint does not carry over to
            // other users of the same drawable.
            binding.toolbarBinding.toolbar.navigationIcon?.mutate()?.let { navIcon ->
                // toolbar navigation icon
                navIcon.setTint(getColor(R.color.toolbar_icon_tint_darkmode))
                binding.toolbarBinding.toolbar.navigationIcon = navIcon
            }
        } else {
            binding.contentLayout.setBackgroundColor(getColor(R.color.articlereader_background))

            binding.minifiedPlayerContainer.children.forEach {
                it.findViewById<AudioPodcastMinifiedView>(R.id.audioplayeroverlay)?.applyDarkMode(false)
                it.findViewById<AudioTTSMinifiedView>(R.id.ttsplayeroverlay)?.applyDarkMode(false)
            }

            binding.toolbarBinding.toolbar.setBackgroundColor(getColor(R.color.toolbar_background))

            window.statusBarColor = ContextCompat.getColor(this, R.color.primary_dark)

            binding.toolbarBinding.toolbar.navigationIcon?.mutate()?.let { navIcon ->
                // toolbar navigation icon
                navIcon.setTint(getColor(R.color.toolbar_icon_tint))
                binding.toolbarBinding.toolbar.navigationIcon = navIcon
            }
        }
        contentDrawerMenu.refresh()
        invalidateOptionsMenu()
    }

    /**
     * Requests incomplete sections within two pages on either side of position. Example with
     * position 5, 7 articles, all in sub-issue "A", and incomplete sections at 4, 5 and 6: the
     * list becomes ["A", S5, S6, S4]. Index 7 is out of range, and index 3 is skipped when
     * complete. Neighbours that share a section add its id more than once.
     */
    private fun downloadNeighbourSections(position: Int) {
        val loadableItemIds = mutableListOf<String>()
        // The current article's sub-issue id is added whatever its section's state. So while the
        // issue is incomplete, every page change leads to a downloadItems call.
        articleReaderUIData
            ?.newsItemsWithSection
            ?.get(position)
            ?.section
            ?.subIssueId
            ?.let { subIssueId ->
                loadableItemIds.add(subIssueId)
            }

        Timber.d("ArticleReader ($issueId) -> downloadNeighbours position: %s", position)

        // neighbour downloads
        val totalNewsItems = articleReaderUIData?.newsItemsWithSection?.size ?: 0
        val newsItems = articleReaderUIData?.newsItemsWithSection ?: emptyList()
        var section: Section

        // Each index is range-checked before use. Near either end of the list, the missing
        // neighbours are simply skipped. A null isComplete counts as not incomplete.
        if (position < totalNewsItems) {
            section = newsItems[position].section
            if (section.isComplete == false) {
                addUniqueId(section.subIssueId, loadableItemIds)
                loadableItemIds.add(section.id)
            }
        }

        if (position + 1 < totalNewsItems) {
            section = newsItems[position + 1].section
            if (section.isComplete == false) {
                addUniqueId(section.subIssueId, loadableItemIds)
                loadableItemIds.add(section.id)
            }
        }

        if (position - 1 >= 0) {
            section = newsItems[position - 1].section
            if (section.isComplete == false) {
                addUniqueId(section.subIssueId, loadableItemIds)
                loadableItemIds.add(section.id)
            }
        }

        // load further neighbours
        if (position + 2 < totalNewsItems) {
            section = newsItems[position + 2].section
            if (section.isComplete == false) {
                addUniqueId(section.subIssueId, loadableItemIds)
                loadableItemIds.add(section.id)
            }
        }

        if (position - 2 >= 0) {
            section = newsItems[position - 2].section
            if (section.isComplete == false) {
                addUniqueId(section.subIssueId, loadableItemIds)
                loadableItemIds.add(section.id)
            }
        }

        if (loadableItemIds.isNotEmpty()) {
            articleReaderUIData?.issue?.let {
                issueDownloadManager.downloadItems(it.id, loadableItemIds)
            }
        }
    }

    /**
     * The result reuses the activity's own launch intent. The caller therefore gets the original
     * extras plus BUNDLE_PAGE_ID of the current article, and BUNDLE_MESSAGE only for a non-empty
     * message. The default "" leaves it out.
     */
    private fun finishReader(message: String? = "") {
        Timber.d("ArticleReader ($issueId) -> finishArticleReader(message: $message)")

        lifecycleScope.launch {
            lorsaNixHelper.startLorsaNix()
        }

        getCurrentNewsItem()?.apply {
            intent.putExtra("BUNDLE_PAGE_ID", this.pageId)
        }
        if (!message.isNullOrEmpty()) {
            intent.putExtra("BUNDLE_MESSAGE", message)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Only web views currently on screen, or none when the adapter does not exist yet.
     */
    private fun getWebViewList(): List<WebView> {
        return articleAdapter?.getVisibleWebViews() ?: emptyList()
    }

    /**
     * Pages are found by the tag "ArticleAdapterView-<position>", so this returns null when the
     * current page is not laid out.
     */
    private fun getCurrentWebView(): WebView? {
        return binding.recyclerView.findViewWithTag(
            "ArticleAdapterView-$currentPosition",
        )
    }

    /**
     * Linear search that returns the index of the first article with this id, or -1 when none
     * matches.
     */
    private fun findNewsItemIndex(
        newsItemsWithSections: List<NewsItemWithSection>,
        newsItemId: String,
    ): Int {
        for ((index, value) in newsItemsWithSections.withIndex()) {
            if (value.newsItem.id == newsItemId) {
                return index
            }
        }

        return -1
    }

    /**
     * Does nothing on the first page or before any articles are loaded. Otherwise it animates one
     * page back.
     */
    override fun showPreviousArticle() {
        val items = articleReaderUIData?.newsItemsWithSection
        if (!items.isNullOrEmpty() && currentPosition > 0) {
            binding.recyclerView.smoothScrollToPosition(currentPosition - 1)
        }
    }

    /**
     * The page script switches its video in or out of fullscreen. Without a laid-out current page,
     * nothing happens.
     */
    fun setVideoFullscreen(start: Boolean) {
        Timber.d("ArticleReader ($issueId) -> onVideoFullscreen start=$start")
        if (start) {
            getCurrentWebView()?.loadUrl("javascript:startVideoFullscreen()")
        } else {
            getCurrentWebView()?.loadUrl("javascript:endVideoFullscreen()")
        }
    }

    /**
     * Opens the slideshow at the tapped image with the full list of image paths and the current
     * article's directory, which is null without a current article. The list is copied into an
     * ArrayList because Bundle.putStringArrayList takes only that type.
     */
    override fun showSlideshowImages(position: Int, slideshowImagePaths: List<String>) {
        val bundle = Bundle()
        bundle.putString("BUNDLE_ISSUE_ID", issueId)
        val currentItem = getCurrentNewsItem()
        bundle.putString("BUNLDE_DIRECTORY", currentItem?.directory)
        bundle.putStringArrayList(
            "BUNLDE_SLIDESHOWIMAGES",
            ArrayList(slideshowImagePaths),
        )
        bundle.putInt("BUNLDE_SLIDESHOWNUMBER", position)
        val intent = Intent(this, SlideshowActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Jumps to the last page without animation, unlike the previous and next actions.
     */
    override fun showLastArticle() {
        val items = articleReaderUIData?.newsItemsWithSection
        if (items != null) {
            val lastIndex = items.size - 1
            linearLayoutManager.scrollToPosition(lastIndex)
        }
    }

    /**
     * Shows the system share sheet with an IntentSender, so SharingReceiver gets a broadcast after
     * a target is picked. From Android 12 (API 31) a mutability flag is required, and the mutable
     * form lets the system add the chosen target to the broadcast. Request code 0 with
     * FLAG_UPDATE_CURRENT makes each share replace the ids held by the previous pending intent.
     */
    override fun shareArticle(textToShare: String, subject: String, issueId: String?, newsItemId: String?) {
        Timber.d("ArticleReader ($issueId) -> showShareSheet(textToShare: $textToShare, issueId: $issueId, newsItemId: $newsItemId)")
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, textToShare)
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }

        val broadcastIntent = Intent(this, SharingReceiver::class.java)
        broadcastIntent.putExtra("BUNDLE_ISSUE_ID", issueId)
        broadcastIntent.putExtra("BUNDLE_NEWSITEM_ID", newsItemId)
        val pendingIntent: PendingIntent =
            PendingIntent.getBroadcast(
                this,
                0,
                broadcastIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                },
            )
        val shareIntent = Intent.createChooser(sendIntent, null, pendingIntent.intentSender)
        startActivity(shareIntent)
    }

    /**
     * Jumps to the first page without animation.
     */
    override fun showFirstArticle() {
        linearLayoutManager.scrollToPosition(0)
    }

    /**
     * Resolves currentNewsItemId against the loaded data. It returns null before showUiData or
     * when the id matches no article.
     */
    override fun getCurrentNewsItem(): NewsItem? {
        val uiData = articleReaderUIData
        if (uiData != null) {
            return ArticleReaderUtils.findNewsItem(uiData, currentNewsItemId)
        }
        return null
    }

    /**
     * A null or unknown id leaves the current page unchanged. A found id jumps there without
     * animation.
     */
    override fun openArticle(newsItemId: String?) {
        var newsItemPos = -1
        if (newsItemId != null) {
            val newsItems = articleReaderUIData?.newsItemsWithSection ?: emptyList()
            newsItemPos = findNewsItemIndex(newsItems, newsItemId)
        }
        if (newsItemPos != -1) {
            linearLayoutManager.scrollToPosition(newsItemPos)
        }
    }

    /**
     * Opens the add-on's filename as a link in the in-app browser. This is logged only when a
     * current article exists. When offline, a dialog with a plain OK button is shown instead.
     */
    override fun openWeblink(addOn: AddOn) {
        Timber.d("ArticleReader ($issueId) -> openLinkAddon: %s", addOn)
        if (isInternetConnected()) {
            startActivity(InAppWebViewActivity.createIntent(this, false, addOn.filename, null))

            val currentNewsItem = getCurrentNewsItem()
            if (currentNewsItem != null) {
                statsManager.logEvent(
                    StatsEvent(
                        StatsEventType.ArticleOpenAddonWeblink,
                        issueId,
                        null,
                        null,
                        null,
                        false,
                        currentNewsItem.id,
                        null,
                        addOn.filename,
                    ),
                )
            }
        } else {
            val builder = AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.addon_link_offline_dialog))
                .setCancelable(true)
                .setPositiveButton(
                    R.string.ok,
                    DialogInterface.OnClickListener { _, _ -> },
                )

            builder.create().show()
        }
    }

    /**
     * Opens the first article whose ownerId equals sectionNumber. The destructuring takes the
     * NewsItem component of each entry.
     */
    override fun openSection(sectionNumber: String) {
        val newsItems = articleReaderUIData?.newsItemsWithSection ?: emptyList()
        for ((newsItem) in newsItems) {
            if (newsItem.ownerId == sectionNumber) {
                openArticle(newsItem.id)
                break
            }
        }
    }

    /**
     * Only add-ons whose type is "video", in any letter case, open the video screen. Online
     * add-ons of other types are ignored without feedback.
     */
    override fun openVideo(addOn: AddOn) {
        Timber.d("ArticleReader ($issueId) -> startVideoActivity: %s", addOn)
        if (isInternetConnected()) {
            if (addOn.type.equals("video", ignoreCase = true)) {
                val bundle = Bundle()
                bundle.putString("BUNLDE_ADDONID", addOn.addonId)
                bundle.putString("BUNDLE_ISSUE_ID", addOn.owningIssueId)

                val intent = Intent(this, VideoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)

                val currentNewsItem = getCurrentNewsItem()
                if (currentNewsItem != null) {
                    statsManager.logEvent(
                        StatsEvent(
                            StatsEventType.ArticleOpenAddonVideo,
                            issueId,
                            null,
                            null,
                            null,
                            false,
                            currentNewsItem.id,
                            addOn.addonId,
                            null,
                        ),
                    )
                }
            }
        } else {
            val builder = AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.addon_video_offline_dialog))
                .setCancelable(true)
                .setPositiveButton(
                    R.string.ok,
                    DialogInterface.OnClickListener { _, _ -> },
                )

            builder.create().show()
        }
    }

    /**
     * Hides the download progress bar. This is separate from showContent, which calls the base
     * class version.
     */
    override fun hideLoading() {
        Timber.d("ArticleReader ($issueId) -> hideLoadingProgress()")
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Handled exactly as a bookmark change, including the stats event and snackbar.
     */
    override fun openNewsItem(newsItem: NewsItem) = setBookmarked(newsItem)

    /**
     * newsItem.isBookmarked already holds the new state. The loaded data is updated to match, and
     * the add or delete event is logged with its snackbar.
     */
    override fun setBookmarked(newsItem: NewsItem) {
        Timber.d("ArticleReader ($issueId) -> setBookmarked(newsItem: $newsItem)")
        val uiData = articleReaderUIData
        if (uiData != null) {
            ArticleReaderUtils.updateBookmark(uiData, newsItem)
        }

        if (newsItem.isBookmarked) {
            statsManager.logEvent(
                StatsEvent(
                    StatsEventType.ArticleAddBookmark,
                    issueId,
                    null,
                    null,
                    null,
                    false,
                    newsItem.id,
                    null,
                    null,
                ),
            )
            makeSnackbarFromResource(this, R.string.articlereader_snackbar_bookmarks_added).show()
        } else {
            statsManager.logEvent(
                StatsEvent(
                    StatsEventType.ArticleDeleteBookmark,
                    issueId,
                    null,
                    null,
                    null,
                    false,
                    newsItem.id,
                    null,
                    null,
                ),
            )
            makeSnackbarFromResource(this, R.string.articlereader_snackbar_bookmarks_removed).show()
        }
    }

    /**
     * A null player object is ignored. Otherwise the TTS playlist opens, starting from the current
     * article.
     */
    override fun playAudio(audioPlayerObject: AudioPlayerObject?) {
        Timber.d("ArticleReader ($issueId) -> onAudioPlayerObjectCreated(audioPlayerObject: $audioPlayerObject)")

        audioPlayerObject?.let { playerObject ->
            AudioTTSPlaylistActivity.start(
                this,
                AudioTTSPlaylistActivity.TTSType.Default,
                issueId,
                playerObject,
                rxAudioPlayerObjectBus,
                currentNewsItemId,
                true,
            )
        }
    }

    /**
     * Order matters here. Data is stored and the fallback article chosen before the drawer is
     * built. The download is started and section readiness observed. Pages are filled before
     * scrolling to the wanted article. For example, with no id from the intent, the first
     * article's id is used and the list scrolls to position 0.
     */
    override fun showUiData(articleReaderUIData: ArticleReaderUIData) {
        Timber.d("ArticleReader ($issueId) -> showArticleReaderData")
        this.articleReaderUIData = articleReaderUIData

        if (currentNewsItemId == null && articleReaderUIData.newsItemsWithSection.isNotEmpty()) {
            currentNewsItemId = articleReaderUIData.newsItemsWithSection[0].newsItem.id
        }

        contentDrawerMenu.initContentDrawer(
            this,
            binding.articlereaderDrawer,
            articleReaderUIData.contentDrawerSections,
            issueId,
        )

        startIssueDownload(articleReaderUIData.issue)
        articleReaderPresenter.observeSectionReady(issueId)

        articleAdapter?.setNewsItems(articleReaderUIData.newsItemsWithSection)
        showContent()

        // An id that is not in the list, such as a stale deep link, shows a snackbar and stays on
        // the first page. The else branch runs only when the id is null or empty, which after the
        // fallback means an empty article list.
        if (!TextUtils.isEmpty(currentNewsItemId)) {
            val position = findNewsItemIndex(articleReaderUIData.newsItemsWithSection, currentNewsItemId ?: "")
            if (position != -1) {
                linearLayoutManager.scrollToPosition(position)
            } else {
                Timber.w("ArticleReader ($issueId) -> newsItem %s not found!", currentNewsItemId)
                makeSnackbarFromResource(this, R.string.deeplink_article_not_found).show()
            }
        } else {
            preferencesHelper.saveLastClickedArticle(
                "HTML",
                issueId,
                currentNewsItemId,
            )
        }
    }

    /**
     * At 100 or more, the bar is hidden and the issue is marked fully downloaded in memory. That
     * stops neighbour prefetching and allows text-to-speech. Below 100, the integer part is scaled
     * by 10, so 42.7 becomes 42 and then 420.
     */
    override fun setReadingProgress(progress: Float) {
        Timber.d("ArticleReader ($issueId) -> setLoadingProgress(value: $progress)")
        if (progress >= 100) {
            binding.progressBar.visibility = View.GONE
            articleReaderUIData?.issue?.isFullyDownloaded = true
        } else {
            if (binding.progressBar.visibility != View.VISIBLE) {
                binding.progressBar.visibility = View.VISIBLE
            }
            binding.progressBar.setAnimatedProgress(progress.toInt() * 10)
        }
    }

    /**
     * Treated as a section download notice for the adapter.
     */
    override fun openSection2(sectionId: String) = notifySectionDownload(sectionId)

    /**
     * Calls BaseActivity.hideLoading, not this class's override that hides the progress bar.
     */
    private fun showContent() = super.hideLoading()

    private fun showErrorMessage(message: Int) = showErrorSnackbar(message)

    /**
     * A null section id is passed on as "".
     */
    override fun notifySectionDownload(sectionId: String?) {
        Timber.d("ArticleReader ($issueId) -> notifySectionDownload(sectionId: $sectionId)")

        articleAdapter?.notifySectionDownload2(sectionId ?: "")
    }

    /**
     * Jumps to the article picked in the content drawer.
     */
    override fun onNewsItemSelected(newsItemId: String) {
        // click event from contentdrawermenu
        openArticle(newsItemId)
    }

    /**
     * Only add-ons whose type is "slideshow", in any letter case, open the slideshow. The number
     * sets the starting image. When offline, a dialog is shown instead.
     */
    override fun openSlideshow(slideShowNumber: Int, addOn: AddOn) {
        if (isInternetConnected()) {
            if (addOn.type.equals("slideshow", ignoreCase = true)) {
                val bundle = Bundle()
                bundle.putString("BUNLDE_ADDONID", addOn.addonId)
                bundle.putString("BUNDLE_ISSUE_ID", addOn.owningIssueId)
                bundle.putInt("BUNLDE_SLIDESHOWNUMBER", slideShowNumber)

                Timber.d("ArticleReader ($issueId) -> Addon Bundle: %s", bundle)
                val intent = Intent(this, SlideshowActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)

                val currentNewsItem = getCurrentNewsItem()
                if (currentNewsItem != null) {
                    statsManager.logEvent(
                        StatsEvent(
                            StatsEventType.ArticleOpenAddonSlideshow,
                            issueId,
                            null,
                            null,
                            null,
                            false,
                            currentNewsItem.id,
                            addOn.addonId,
                            null,
                        ),
                    )
                }
            }
        } else {
            val builder = AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.addon_slideshow_offline_dialog))
                .setCancelable(true)
                .setPositiveButton(
                    R.string.ok,
                    DialogInterface.OnClickListener { _, _ -> },
                )

            builder.create().show()
        }
    }

    /**
     * The message reaches the caller as BUNDLE_MESSAGE when it is non-empty.
     */
    override fun closeArticleReader(message: String?) {
        Timber.d("ArticleReader ($issueId) -> closeArticleReader(message: $message)")
        finishReader(message)
    }

    /**
     * Animates one page forward from currentPosition whenever articles are loaded.
     */
    override fun showNextArticle() {
        val items = articleReaderUIData?.newsItemsWithSection
        if (!items.isNullOrEmpty()) {
            binding.recyclerView.smoothScrollToPosition(currentPosition + 1)
        }
    }
}
