/*
 * Shows an issue as a PDF reader: the presenter delivers an issue, the activity flattens its
 * sub-issues into one page list plus id-to-index and id-to-number maps, opens a document in the
 * PDF view and reacts to that view's callbacks. The PDF library must report an active licence in
 * onCreate before the presenter is attached and the issue is loaded. The first OnPDFPageRendered
 * then jumps to a deep-link position or a stored page id. Each OnPDFPageChanged updates
 * currentIndex, which the page buttons, statistics, crash keys, download priorities and the
 * tooltip timer all read. In double-page mode index 0 stands alone and later spreads pair index n
 * with n + 1.
 */
package at.apa.pdfwlclient.pdfreader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.model.issue.Page
import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.PDFReaderNavigationView
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.audio.AudioTTSPlaylistActivity
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidanceBottomSheetFragment
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.AudioPlayerBus
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.radaee.pdf.Document
import com.radaee.pdf.Global
import com.radaee.pdf.SuperDoc
import com.radaee.util.RadaeePluginCallback
import com.radaee.view.ILayoutView
import app.datamanager.DataManager
import app.ui.binding.ActivityEreaderPdfBinding
import app.issue.IssueLoaderManager
import userguidance.UserGuidanceType
import app.config.AppConfig
import app.config.PreferencesHelper
import java.io.File
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.issue.view.IssueReaderView
import app.issue.view.PDFReaderPresenter
import app.stats.TimedArticlesInPDF
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.TimedEvent
import app.util.DeviceHelper
import app.util.IssueFiles
import app.util.FirebaseCrashlyticsHelper
import app.util.ThrottledClickListener
import app.util.UrlHelper
import app.util.ViewUtils
import app.util.makeSnackbar
import app.util.makeTextSnackbar
import app.util.setMargins
import app.util.toPositionString
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PDFReaderActivity : BaseActivity(),
    ILayoutView.PDFLayoutListener,
    PDFReaderNavigationView.NavigationListener,
    IssueReaderView {

    /**
     * Intent factories; the three bundle keys written here are the same keys onCreate reads back.
     */
    companion object {

        /**
         * Build a new intent with the passed parameter
         * @param activity Parent activity used to start this activity
         * @param issueId Issue to open
         * @param pageId PageId to open when using deeplinking
         * @param pagePosition Page position to open when using deeplinking
         */
        fun createIntent(activity: Activity, issueId: String, pageId: String?, pagePosition: Int): Intent =
            Intent(activity, PDFReaderActivity::class.java).apply {
                // BUNDLE_ISSUE_ID must always be present, because onCreate casts it to a non-null
                // String. The page id may be null, and a position of -1 means no deep link.
                val bundle = Bundle()
                bundle.putString("BUNDLE_ISSUE_ID", issueId)
                bundle.putString("BUNDLE_PAGE_ID", pageId)
                bundle.putInt("BUNDLE_PAGE_POSITION", pagePosition)
                this.putExtras(bundle)
            }

        /**
         * Alias of createIntent with the same arguments and the same bundle.
         */
        fun newIntent(activity: Activity, issueId: String, pageId: String?, pagePosition: Int): Intent =
            createIntent(activity, issueId, pageId, pagePosition)
    }

    // region Inject
    @Inject
    lateinit var pdfReaderPresenter: PDFReaderPresenter

    @Inject
    lateinit var fileUtil: IssueFiles

    @Inject
    lateinit var deviceHelper: DeviceHelper

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    /**
     * Source of the PDF licence key and of the feature switches this screen checks: page buttons,
     * width-optimized and double-page defaults, pure ePaper mode and the audio reader.
     */
    @Inject
    lateinit var assetsHelper: AppConfig

    /**
     * Receives the resume and prioritize requests that keep page downloads ordered around the page
     * being read.
     */
    @Inject
    lateinit var issueDownloadManager: IssueLoaderManager

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var rxAudioPlayerObjectBus: AudioPlayerBus

    @Inject
    lateinit var firebaseUtil: FirebaseCrashlyticsHelper

    @Inject
    lateinit var viewUtil: ViewUtils
    // endregion

    private lateinit var binding: ActivityEreaderPdfBinding

    // region properties
    private lateinit var issueId: String
    /**
     * Toggled from the menu. It hides the article-reader tooltip and is passed to the presenter
     * for blank taps and add-on drawing.
     */
    private var isPureEPaperEnabled: Boolean = false
    /**
     * Null until onIssueInitialized runs. Several menu and navigation paths do nothing while it is
     * null.
     */
    private var issue: Issue? = null
    /**
     * Id of the current left page. It is seeded from the saved state or the intent, then updated
     * on every page change and by article-reader results.
     */
    private var pageId: String? = null
    /**
     * Zero-based index into pageList of the page shown on the left. In single-page mode it is the
     * only page shown. The right page, when one exists, is currentIndex + 1.
     */
    internal var currentIndex: Int = 0

    /**
     * Guards onPdfRenderedAndInitialized so it runs only on the first rendered page.
     */
    private var pdfRendered = false
    /**
     * Prevents the download-failure dialog from stacking. It is reset when that dialog is
     * dismissed.
     */
    private var timeoutDialogShown = false
    /**
     * The open PDF document. It is cast to SuperDoc whenever a page is rendered.
     */
    private var pdfDocument: Document? = null
    /**
     * True while the bottom navigation sheet is expanded; the page buttons stay hidden during that
     * time.
     */
    private var isNavigationOpen = false
    /**
     * Last seen orientation, so onConfigurationChanged only refreshes the layout when the
     * orientation really changes.
     */
    private var orientation = 0
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * The two fields below hold the pending two-second tooltip check. Each page change replaces
     * them.
     */
    private var autoHideTask: TimerTask? = null
    private var autoHideTimer: Timer? = null

    /**
     * All pages of every sub-issue in display order. Library page numbers index directly into this
     * list.
     */
    private var pageList: MutableList<Page> = mutableListOf()
    /**
     * Page id to flat index in pageList. For sub-issues of 4 and 2 pages, the fifth page maps to
     * index 4.
     */
    private var pageIndexMap: MutableMap<String, Int> = LinkedHashMap()
    /**
     * Page id to its 1-based number within its own sub-issue. In the same example the fifth page
     * maps to 1, so it counts as a first page.
     */
    private var pageNumberMap: MutableMap<String, Int> = LinkedHashMap()
    // endregion

    /**
     * Deeplinking page position
     */
    private var deepLinkPagePosition: Int = -1

    /**
     * Global result handler for results from other activities started for result
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResultHandler(this, result)
        }

    /**
     * Double-page mode depends on landscape orientation, so the navigation gallery and the
     * last-page button must be recalculated after a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.v(
            "PDF ($issueId) -> onConfigurationChanged: isPortraitMode=${isPortraitMode()}, " +
                    "isWidthOptimized=${isWidthOptimized()}, newConfig=$newConfig"
        )

        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation
            binding.navigation.pdfReaderNavigationView.refreshNavigation()
            updatePageButtons()
        }
    }

    /**
     * Order matters here. The binding is inflated and injection runs before any injected helper is
     * used. The licence must be confirmed before the presenter is attached, and loadIssue comes
     * last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.binding = ActivityEreaderPdfBinding.inflate(layoutInflater)
        setContentView(binding.root)
        activityComponent.inject(this)

        binding.pdfLoadingView.visibility = View.VISIBLE

        // get current orientation
        orientation = resources.configuration.orientation

        // keep screen on
        if (preferencesHelper.isKeepScreenOnEnabled()) {
            // The flag is only added here, so the screen stays on for the whole life of this
            // activity.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // get issue and page number from bundle
        issueId = intent.getStringExtra("BUNDLE_ISSUE_ID") as String
        // A page id saved in the instance state takes precedence over the one in the intent, so a
        // recreated activity returns to the last viewed page.
        pageId = savedInstanceState?.getString("mPageId") ?: intent.getStringExtra("BUNDLE_PAGE_ID")
        // Defaults to -1, meaning no deep link was passed.
        deepLinkPagePosition = intent.getIntExtra("BUNDLE_PAGE_POSITION", -1)
        Timber.v(
            "PDF ($issueId) -> onCreate -> issue=$issueId, mPageId=$pageId, " +
                    "mDeepLinkPagePosition=$deepLinkPagePosition, isWidthOptimized=${isWidthOptimized()}, " +
                    "isPortraitMode=${isPortraitMode()}"
        )

        // pageList is still empty at this point, so this records the "not set" placeholder keys
        // with a page count of -1.
        setCrashlyticsKeys()

        // hide next and previous buttons at beginning
        binding.previousPage.ereaderPdfLayoutPreviousPage.visibility = View.GONE
        // updatePageButtons shows these again once the issue and its page count are known.
        binding.nextPage.ereaderPdfLayoutNextPage.visibility = View.GONE

        // hide bottom navigation at beginning
        binding.navigation.pdfReaderNavigationView.visibility = View.INVISIBLE

        // bind toolbar to activity
        setSupportActionBar(binding.toolbarLayout.toolbar)

        // show back navigation and title
        supportActionBar?.run {
            // The title is hidden, so the toolbar shows only the up arrow and the menu.
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // try to activate the radaee library
        if (!initPdfLibrary()) {
            // Without a licence the presenter is never attached and no issue is loaded. The only
            // way out is the dialog, whose OK button finishes the activity.
            Timber.w("PDF ($issueId) -> licenceIsActive not active!")

            // show dialog with infostatement that currently no licence is active
            AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setMessage(getString(R.string.pdf_viewer_no_licence))
                .setPositiveButton(R.string.ok) { _, _ ->
                    finish()
                }
                .create().show()
        } else {
            Timber.v("PDF ($issueId) -> licenceIsActive active")
            // The presenter calls back into the IssueReaderView methods below, for example
            // showIssue and onPageDownloaded.
            pdfReaderPresenter.attachView(this)

            // Download progress for this issue arrives through onPageDownloaded, setProgress and
            // onPDFDownloadFailed.
            pdfReaderPresenter.observePageDownloads(issueId)

            // set onclick listeners for next and previous buttons
            binding.nextPage.ereaderPdfLayoutNextPage.setOnClickListener(object : ThrottledClickListener(200) {
                // The 200 ms throttle keeps rapid taps from skipping several pages. The view then
                // reports the new position through OnPDFPageChanged.
                override fun onThrottledClick(v: View?) {
                    binding.pdfView.vGotoNextPage()
                }
            })
            binding.previousPage.ereaderPdfLayoutPreviousPage.setOnClickListener(object : ThrottledClickListener(200) {
                override fun onThrottledClick(v: View?) {
                    binding.pdfView.vGotoPreviousPage()
                }
            })

            // The plugin callback is told that the reader will show here, and didShowReader
            // follows after the first page is rendered.
            RadaeePluginCallback.getInstance().willShowReader()
            // The loaded issue comes back through showIssue, which delegates to
            // onIssueInitialized.
            pdfReaderPresenter.loadIssue(issueId)

            // Optionally show user-guidance bottom sheet
            if (preferencesHelper.isShowPdfReaderGuidance()) {
                // The preference is cleared before the sheet is shown, so the gesture guidance
                // appears only once even if the activity is recreated.
                preferencesHelper.setShowPdfReaderGuidance(false) // show user-guidance only once
                UserGuidanceBottomSheetFragment.newInstance(
                    UserGuidanceType.USERGUIDANCE_SHOW_PDFREADER_GESTURES
                ).show(
                    supportFragmentManager, "PDFReaderActivity"
                )
            }
        }
    }

    /**
     * Runs once the issue is known. It fills the gallery and ties the sheet's slide and state
     * changes to the overlay, the page buttons and the statistics.
     */
    private fun initNavigationGallery() {
        Timber.v("PDF ($issueId) -> initNavigationGallery")
        this.issue?.let {
            binding.navigation.pdfReaderNavigationView.initNavigation(it, this)
        }

        // update bottomNavigation sheet behaviour
        bottomSheetBehavior = BottomSheetBehavior.from(binding.navigation.pdfReaderNavigationView)
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // The overlay fades in with the sheet: slideOffset 0 when collapsed gives alpha 0, and
            // 1 when expanded gives alpha 1.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                binding.navigationOverlay.alpha = slideOffset
                binding.navigationOverlay.visibility = View.VISIBLE
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Timber.v("PDF ($issueId) -> Navigation onStateChanged newState=$newState")

                when (newState) {
                    // When the sheet collapses, the page buttons are restored and the overlay no
                    // longer catches taps.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        isNavigationOpen = false
                        updatePageButtons()
                        binding.navigationOverlay.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // The gallery is told the current index only on the transition from closed
                        // to open, so it can preselect the visible page.
                        if (!isNavigationOpen) {
                            // handle first time - the gallery needs to tell which item will be selected
                            binding.navigation.pdfReaderNavigationView.onNavigationOpened(
                                issueId,
                                currentIndex
                            )
                        }
                        isNavigationOpen = true
                        updatePageButtons()
                        binding.navigationOverlay.visibility = View.VISIBLE
                        // One navigation-open event is logged for each expansion.
                        statsManager.logEvent(
                            StatsEvent(
                                StatsEventType.EPaperViewerOpenPageNavigation,
                                issueId
                            )
                        )
                    }
                    else -> {
                    }
                }
            }
        })

        // tapping the overlay closes the navigation
        binding.navigationOverlay.setOnClickListener {
            // Tapping the dimmed overlay collapses the sheet, which then runs the STATE_COLLAPSED
            // branch above.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Used only to find the last spread in double-page mode.
     */
    private val isPageCountEven: Boolean
        get() {
            return pageList.size % 2 == 0
        }

    /**
     * Runs on every onCreate and onResume. It passes the licence key, the viewer background colour
     * and a debug flag that is on in developer or debug mode. The result is the library's licence
     * state after Init.
     */
    private fun initPdfLibrary(): Boolean {
        Timber.i("PDF ($issueId) -> initPDFLibrary")
        Global.Init(
            this,
            assetsHelper.getPdfLicenceKey(),
            ContextCompat.getColor(this, R.color.ereader_viewer_background),
            APAWlApp.isDeveloperMode() || preferencesHelper.isDebugModeEnabled()
        )
        return Global.licenceActive
    }

    /**
     * True only for page number 1 of a sub-issue. Unknown ids give false.
     */
    private fun isFirstPageOfIssue(pageId: String): Boolean {
        val pageNumber: Int? = pageNumberMap[pageId]
        return if (pageNumber != null) {
            pageNumber == 1
        } else {
            false
        }
    }

    /**
     * Two pages are shown side by side only in landscape when the width-optimized layout is off.
     */
    private val isDoublePageMode: Boolean
        get() {
            return !isWidthOptimized() && deviceHelper.isLandscape()
        }

    /**
     * Called once, from the first OnPDFPageRendered. It applies the pending deep link or stored
     * page id, and it finishes start-up directly only when the reader stays on index 0.
     */
    private fun onPdfRenderedAndInitialized() {
        Timber.i("PDF ($issueId) -> onPDFRenderedAndInitialized")

        pdfReaderPresenter.onPdfRendered(issueId)

        // go to the deep link page position if one was passed, else to the stored or passed pageId
        if (deepLinkPagePosition != -1) {
            // The position is 1-based and must fall within the page count. With 12 pages, 12 jumps
            // to index 11 and 13 is logged and ignored.
            if (deepLinkPagePosition in 1..pageIndexMap.size) {
                currentIndex = deepLinkPagePosition - 1 // -1 because the deepLinkPagePosition start with 1
                Timber.v(
                    "PDF ($issueId) -> PDFGotoPage mDeepLinkPagePosition=%s, mCurrentIndex=%s",
                    deepLinkPagePosition,
                    currentIndex
                )
                binding.pdfView.PDFGotoPage(currentIndex)
            } else {
                Timber.w("PDF ($issueId) -> mDeepLinkPagePosition is not valid %s", deepLinkPagePosition)
            }
            // Cleared in both branches, so the deep link is applied only once.
            deepLinkPagePosition = -1
        } else if (!pageId.isNullOrEmpty()) {
            // An unknown page id falls back to index 0 through getPageIndex.
            currentIndex = getPageIndex(pageId!!)
            Timber.i(
                "PDF ($issueId) -> PDFGotoPage mPageId=%s, mCurrentIndex=%s",
                pageId,
                currentIndex
            )
            binding.pdfView.PDFGotoPage(currentIndex)
        }

        // For any other index, OnPDFPageChanged later logs the page events and hides the loading
        // view while it is still shown.
        if (currentIndex == 0) {
            analyseAndLogPageEvents(currentIndex)
            sendTimedEvents(true)

            // update the page id for the default navigation
            if (pageList.isNotEmpty()) {
                // Stores the first page as the last read page, so the default navigation has a
                // value even if the reader never leaves page 0.
                preferencesHelper.setLastReadPage("PDF", issueId, pageList[currentIndex].id)
            }

            // initial rendered so hide boarding animation
            binding.pdfLoadingView.visibility = View.GONE
            hideLoadingView()
        }
    }

    /**
     * Reorders downloads only when the given page is in range and not yet complete. The page is
     * requested first, then its incomplete neighbours from nearest to farthest. For index 5 the
     * order is 5, 6, 4, 7, 3, 8, 2. Requires issue to be set.
     */
    private fun resortPageDownload(index: Int) {
        if (index >= 0 && index < pageList.size && !pageList[index].isComplete) {
            Timber.v("PDF ($issueId) -> resortPageDownload with index %s", index)
            val loadableItemIds: MutableList<String> = ArrayList()
            // Each page's sub-issue id goes before its page id. addSubIssueId avoids repeating a
            // sub-issue id already in the list.
            loadableItemIds.add(pageList[index].subIssueId)
            loadableItemIds.add(pageList[index].id)

            // prioritize the pages next to the current one, nearest first
            for (offset in intArrayOf(1, -1, 2, -2, 3, -3)) {
                val neighbourIndex = index + offset
                val page: Page? = pageList.getOrNull(neighbourIndex)
                if (page != null && !page.isComplete) {
                    addSubIssueId(neighbourIndex, loadableItemIds)
                    loadableItemIds.add(page.id)
                }
            }

            if (loadableItemIds.isNotEmpty()) {
                issueDownloadManager.prioritizeDownload(issue!!.id, loadableItemIds)
            }
        }
    }

    private fun resumeDownloadForIssue(issue: Issue) {
        // Fully downloaded issues are skipped, so opening one does not start a new download.
        if (!issue.isFullyDownloaded) {
            Timber.v("PDF ($issueId) -> resumeDownloadForIssue")
            issueDownloadManager.resumeDownload(issue.id)
        }
    }

    /**
     * Logs a timed page event and, when any exist, a timed article event for the visible page or
     * spread. onPause passes false; onResume and page changes pass true. Does nothing except log a
     * warning while pageList is empty.
     */
    private fun sendTimedEvents(addNewEvent: Boolean) {
        if (pageList.isNotEmpty()) {
            val index = currentIndex
            val leftPageId = pageList[index].id
            // A right page exists only in double-page mode and never for index 0, which is shown
            // alone. The last index of an odd-length list also has no right page.
            val rightPageId: String? = if (isDoublePageMode && index > 0 && index + 1 < pageList.size) {
                pageList[index + 1].id
            } else {
                null
            }
            // Positions come from pageNumberMap, so they are numbers within the page's own
            // sub-issue, not flat indexes.
            val leftPagePosition = pageNumberMap[leftPageId]?.toPositionString()
            val rightPagePosition = pageNumberMap[rightPageId]?.toPositionString()

            Timber.v(
                "PDF ($issueId) -> sendOldAndAddNewTimedEvent %s for pages %s (position: %s) and %s (position: %s)",
                StatsEventType.TimedPresentPDFPage,
                leftPageId,
                leftPagePosition,
                rightPageId,
                rightPagePosition
            )
            statsManager.logTimedEvent(
                TimedEvent(
                    StatsEventType.TimedPresentPDFPage,
                    issueId,
                    leftPageId,
                    rightPageId,
                    leftPagePosition,
                    rightPagePosition,
                    rightPageId != null
                ),
                addNewEvent
            )

            val newsItems: MutableList<NewsItem> = ArrayList()
            newsItems.addAll(pageList[currentIndex].newsItemList)
            if (rightPageId != null) {
                newsItems.addAll(pageList[currentIndex + 1].newsItemList)
            }
            val articles: MutableList<TimedArticlesInPDF> = ArrayList()
            // A news item listed on both halves of a spread is counted once. Items without
            // textChars or without a known page number are left out.
            for (newsItem in newsItems.distinctBy { it.id }) {
                val textChars = newsItem.textChars
                val position = pageNumberMap[newsItem.pageId]?.toPositionString()
                if (textChars != null && position != null) {
                    articles.add(TimedArticlesInPDF(newsItem, textChars, position))
                }
            }

            if (articles.isNotEmpty()) {
                statsManager.logTimedEvent(
                    TimedEvent(
                        StatsEventType.TimedPresentArticleInPDF,
                        issueId,
                        isDoublePage = rightPageId != null,
                        articles = articles
                    ),
                    addNewEvent
                )
            } else {
                Timber.d(
                    "Stats -> TimedPresentArticleInPDF - there are no newsItems where textChars != null. Not tracking TimedPresentArticleInPDF"
                )
            }
        } else {
            Timber.w("PDF ($issueId) -> sendOldAndAddNewTimedEvent -> mPageList is null or empty")
        }
    }

    /**
     * Adds a sub-issue id at most once, so neighbours from the same sub-issue share one entry.
     */
    private fun addSubIssueId(index: Int, loadableItemIds: MutableList<String>) {
        if (!loadableItemIds.contains(pageList[index].subIssueId)) {
            loadableItemIds.add(pageList[index].subIssueId)
        }
    }

    /**
     * Logs a single present-page event with the left and, in double-page mode, right page ids. It
     * uses the same right-page rule as sendTimedEvents.
     */
    private fun analyseAndLogPageEvents(index: Int) {
        if (pageList.isNotEmpty()) {
            val leftPage: Page? = pageList.getOrNull(index)

            // only try right page if doublePage Mode
            val rightPage = if (isDoublePageMode && index > 0 && index + 1 < pageList.size) {
                pageList[index + 1]
            } else {
                null
            }

            Timber.v(
                "PDF ($issueId) -> analyseAndLogPageEvents for leftPage=${leftPage?.id} and rightPage=${rightPage?.id}"
            )
            statsManager.logEvent(
                StatsEvent(
                    StatsEventType.PresentPDFPage,
                    _assetId = issueId,
                    _pageLeftId = leftPage?.id,
                    _pageRightId = rightPage?.id,
                    _isDoublePage = rightPage != null
                )
            )
        }
    }

    /**
     * When shown, the minified player reserves the overlay height at the bottom of the layout.
     * Hiding it also empties the player container.
     */
    private fun setBottomOverlay(isVisible: Boolean) {
        if (isVisible) {
            binding.pdfCoordinatorlayout.setMargins(
                bottomMargin = resources.getDimension(R.dimen.audioplayer_bottomoverlay_height)
            )
        } else {
            binding.minifiedPlayerContainer.removeAllViews()
            binding.pdfCoordinatorlayout.setMargins(bottomMargin = 0f)
        }
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu swap the pure ePaper icon to match the new
     * state.
     */
    private fun changePureEPaperMode() {
        isPureEPaperEnabled = !isPureEPaperEnabled
        Timber.v("PDF ($issueId) -> changePureEPaperMode -> isPureEPaperEnabled=$isPureEPaperEnabled")
        invalidateOptionsMenu()
        makeSnackbar(
            if (isPureEPaperEnabled)
                R.string.pdf_viewer_snackbar_epaper_puremode_on
            else
                R.string.pdf_viewer_snackbar_epaper_puremode_off
        ).show()
    }

    /**
     * Records ten crash-report keys describing the visible pages. Requires currentIndex to be a
     * valid index when pageList is not empty. An empty list reports a page count of -1 and "not
     * set" placeholders.
     */
    private fun setCrashlyticsKeys() {
        if (pageList.isNotEmpty()) {
            Timber.v("PDF ($issueId) -> setCrashlyticsKeys with initialized issue")
            val leftPageId = pageList[currentIndex].id
            val leftPageNumber = pageList[currentIndex].number ?: "not set"
            val leftPageComplete = pageList[currentIndex].isComplete
            var rightPageId = "not set"
            var rightPageNumber = "not set"
            var rightPageComplete = false
            // The same right-page rule as the stats methods: double-page mode, not index 0, and a
            // following page exists.
            if (isDoublePageMode && currentIndex > 0 && currentIndex + 1 < pageList.size) {
                rightPageId = pageList[currentIndex + 1].id
                rightPageNumber = pageList[currentIndex + 1].number ?: "not set"
                rightPageComplete = pageList[currentIndex + 1].isComplete
            }
            firebaseUtil.setCustomKeys(
                issueId,
                issue?.isFullyDownloaded ?: false,
                pageList.size,
                leftPageId,
                leftPageNumber,
                leftPageComplete,
                rightPageId,
                rightPageNumber,
                rightPageComplete,
                currentIndex
            )
        } else {
            Timber.v("PDF ($issueId) -> setCrashlyticsKeys WITHOUT initialized issue")
            firebaseUtil.setCustomKeys(
                issueId,
                false,
                -1,
                "not set",
                "not set",
                false,
                "not set",
                "not set",
                false,
                currentIndex
            )
        }
    }

    /**
     * Alias of showArticleReaderToolTip.
     */
    internal fun presentLastarticeTooltip() = showArticleReaderToolTip()

    /**
     * Shows the article-reader hint only if every check passes: pure mode is off, the hint was
     * never dismissed, the interval since it was last shown has passed, the current page has news
     * items and the open-count difference is at least 5. Requires pageList to be non-empty.
     */
    internal fun showArticleReaderToolTip() {
        // show at most once in about three months and never in pure ePaper mode
        if (!isPureEPaperEnabled && !preferencesHelper.isArticleReaderToolTipDismissed() &&
            System.currentTimeMillis() - preferencesHelper.getArticleReaderToolTipShownAt() > 7889238000L
        ) {
            // The hint points at articles, so it is never shown on pages without news items.
            if (pageList[currentIndex].newsItemList.isEmpty()) {
                Timber.v("PDF ($issueId) -> showArticleReaderToolTip -> page has no newsItems")
            } else {
                val difference = preferencesHelper.getDifferenceBetweenPdfAndHtmlOpenings()
                Timber.v("PDF ($issueId) -> showArticleReaderToolTip differenceBetweenPdfAndHtmlOpenings: $difference")
                if (difference >= 5) {
                    // The time is recorded before showing, which restarts the waiting interval.
                    preferencesHelper.setArticleReaderToolTipShownAt(System.currentTimeMillis())
                    UserGuidanceBottomSheetFragment.newInstance(
                        UserGuidanceType.USERGUIDANCE_SHOW_ARTICLEREADER
                    ).show(
                        supportFragmentManager, "PDFReaderActivity"
                    )
                }
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button takes no layout space.
     */
    private fun setButtonVisibility(button: View, show: Boolean) {
        if (show) {
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * Each call cancels the previous timer and starts a new one, so at most one check is pending.
     * The task compares the index captured now with currentIndex after 2000 ms, so any page change
     * in between suppresses the tooltip.
     */
    private fun scheduleAutoHide() {
        val index = currentIndex
        // show the article reader tooltip if the page is still displayed after two seconds
        val task = object : TimerTask() {
            override fun run() {
                if (index == currentIndex) {
                    // TimerTask runs on the timer's own thread, so showing the sheet is posted to
                    // the UI thread.
                    runOnUiThread { showArticleReaderToolTip() }
                }
            }
        }
        autoHideTimer?.cancel()
        autoHideTask = task
        autoHideTimer = Timer().apply { schedule(task, 2000L) }
    }

    /**
     * The previous button is hidden on index 0, and the next button on the last index or spread.
     * Both are hidden when the config disables them or the navigation sheet is open.
     */
    private fun updatePageButtons() {
        val showButtons = !assetsHelper.isPageButtonsHidden() && !isNavigationOpen

        if (currentIndex == 0) {
            setButtonVisibility(binding.previousPage.ereaderPdfLayoutPreviousPage, false)
        } else {
            setButtonVisibility(binding.previousPage.ereaderPdfLayoutPreviousPage, showButtons)
        }

        // in double page mode with an odd page count the last index is the left page of the last spread
        val lastIndex = if (isDoublePageMode) {
            // With 13 pages the spreads are 1–2 through 11–12, so the last left index is 11, which
            // is size - 2. With 12 pages index 11 stands alone, which is size - 1.
            if (!isPageCountEven) pageList.size - 2 else pageList.size - 1
        } else {
            pageList.size - 1
        }
        if (currentIndex == lastIndex) {
            setButtonVisibility(binding.nextPage.ereaderPdfLayoutNextPage, false)
        } else {
            setButtonVisibility(binding.nextPage.ereaderPdfLayoutNextPage, showButtons)
        }
    }

    /**
     * Result handler for results from other activities started for result
     */
    private fun onActivityResultHandler(activity: PDFReaderActivity, result: ActivityResult) {
        // The returned page id and message are applied only when the result is RESULT_OK. The
        // loading view is hidden for every result.
        if (result.resultCode == Activity.RESULT_OK) {

            // get the pageId from extra and move to this page
            activity.pageId = result.data?.getStringExtra("BUNDLE_PAGE_ID") ?: ""
            Timber.v("PDF (${activity.issueId}) -> onActivityResult, move to page: ${activity.pageId}")
            if (!TextUtils.isEmpty(activity.pageId)) {
                // When the returned page is already the current left page, the present-page event
                // is logged here directly.
                if (activity.pageList.isNotEmpty() && activity.pageList[activity.currentIndex].id == activity.pageId) {
                    activity.analyseAndLogPageEvents(activity.currentIndex)
                }
                val subIssueList = if (activity.issue != null) activity.issue!!.subIssueList else null
                if (activity.issue != null && subIssueList != null && subIssueList.isNotEmpty()) {
                    // The jump happens only when the issue has sub-issues. Unknown ids fall back
                    // to index 0.
                    activity.binding.pdfView.PDFGotoPage(activity.getPageIndex(activity.pageId!!))
                }
            }

            // show a message if one was given
            val message: String = result.data?.getStringExtra("BUNDLE_MESSAGE") ?: ""
            if (!TextUtils.isEmpty(message)) {
                activity.makeTextSnackbar(message).show()
            }
        }
        activity.hideLoadingView()
    }

    /**
     * Maps library page numbers to Page objects and skips numbers past the end with a warning. For
     * example, [4, 5] on a 5-page list yields only page 4.
     */
    private fun getPagesForNumbers(pageNumbers: IntArray): MutableList<Page> {
        val pageList: MutableList<Page> = ArrayList()
        for (pageNumber in pageNumbers) {
            if (pageNumber < this.pageList.size) {
                pageList.add(this.pageList[pageNumber])
            } else {
                Timber.w(
                    "PDF ($issueId) -> getCurrentPages would throw IndexOutOfBoundsException for pageNumber $pageNumber"
                )
            }
        }
        return pageList
    }

    /**
     * Get the index of a pageId
     *
     * @param pageId pageId to check for
     * @return index of pageId or if it does not exist, index of first page
     */
    private fun getPageIndex(pageId: String): Int {
        // Unknown ids give 0, the first page, rather than failing.
        return pageIndexMap[pageId] ?: 0
    }

    // region IssueReaderView begin

    override fun hideLoading() = hideLoadingViewDelayed()

    /**
     * The progress bar is hidden one second after the call, on the main looper.
     */
    override fun hideLoadingViewDelayed() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ loadingView?.visibility = View.GONE }, 1000L)
    }

    private val loadingView: View?
        get() = progressBar

    fun hideLoadingView() = hideLoading()

    private fun showNextArticle() = showLoading()

    /**
     * A null id is ignored. Any other id goes through the same path as a downloaded page.
     */
    override fun scrollToPage(pageId: String?) {
        if (pageId != null) onPageDownloaded(pageId)
    }

    /**
     * Re-renders a page once its download finishes. Index 0 is skipped, and because unknown ids
     * map to 0 they are skipped too. Nothing happens before a document is open.
     */
    override fun onPageDownloaded(pageId: String) {
        val pageIndex = getPageIndex(pageId)
        Timber.v("PDF ($issueId) -> RxPageReadyBus notifyPageDownload: pageId=$pageId, pageIndex=$pageIndex")

        // render just downloaded page but ignore if it's the first page
        if (pageIndex != 0 && pdfDocument != null) {
            pdfReaderPresenter.renderPage(
                issueId,
                pdfDocument as SuperDoc,
                binding.pdfView,
                pageList,
                pageIndex,
                isFirstPageOfIssue(pageId),
                currentIndex
            )
        }
    }

    /**
     * A null issue id falls back to the issue shown in this activity.
     */
    override fun openNewsItem(issueId: String?, newsItemId: String) = openArticleReader(issueId ?: this.issueId, newsItemId)

    override fun openArticleReader(issueId: String, newsItemId: String?) {
        Timber.v("PDF ($issueId) -> openArticleReader with newsItemId: $newsItemId")
        val articleActivityIntent =
            ArticleReaderActivity.buildIntent(this, issueId, newsItemId, false, false)
        // Launched through resultLauncher, so a page id returned by the article reader moves this
        // view in onActivityResultHandler.
        resultLauncher.launch(articleActivityIntent)
    }

    override fun showPage(page: Page) = updatePageAfterDownload(page)

    /**
     * Replaces the matching entry in a copy of the list and assigns the copy. Ids not in
     * pageIndexMap leave the contents unchanged.
     */
    override fun updatePageAfterDownload(page: Page) {
        Timber.v("PDF ($issueId) -> updatePageAfterDownload for pageId=${page.id}")
        val newPageList = pageList.toMutableList()
        val pageIndex = pageIndexMap[page.id] ?: -1
        if (pageIndex != -1) {
            newPageList[pageIndex] = page
        }
        pageList = newPageList
    }

    override fun close() {
        Timber.v("PDF ($issueId) -> close")
        finish()
    }

    override fun showIssue(issue: Issue) = onIssueInitialized(issue)

    /**
     * Builds the flat page list and both maps, records crash keys, opens the document in the view
     * and then shows the navigation. Rendering runs in the background and reports back through
     * OnPDFPageRendered.
     */
    override fun onIssueInitialized(issue: Issue) {
        Timber.i("PDF ($issueId) -> onIssueInitialized")

        resumeDownloadForIssue(issue)

        this.issue = issue

        val pageList: MutableList<Page> = ArrayList()
        var index = 0
        // index counts across all sub-issues while pageIndex restarts at 1 for each one. This is
        // why the two maps differ after the first sub-issue.
        for (subIssue in this.issue!!.subIssueList) {
            var pageIndex = 1
            for (page in subIssue.pageList) {
                // Only the very first page of the issue is flagged as fully loaded for the reader.
                if (index == 0) {
                    page.isFullyLoadedInPDFReader = true
                }
                pageIndexMap[page.id] = index
                pageNumberMap[page.id] = pageIndex
                pageList.add(page)
                index++
                pageIndex++
            }
        }
        this.pageList = pageList

        setCrashlyticsKeys()

        // render the PDF in the background. We will be notified of rendering with OnPDFPageRendered()
        pdfDocument = pdfReaderPresenter.createDocument(issue, this.pageList.size)
        binding.pdfView.PDFOpen(pdfDocument, this)

        initNavigationGallery()
        binding.navigation.pdfReaderNavigationView.visibility = View.VISIBLE
        updatePageButtons()
        // Re-evaluates the menu now that the issue is known; the audio and debug items depend on
        // it.
        invalidateOptionsMenu()
    }

    override fun onIndexSelected(index: Int, closePanel: Boolean) = gotoPageSelectedByNavigation(index, closePanel)

    /**
     * Jumps only when an issue with sub-issues is loaded. The sheet collapses only if the caller
     * asks for it.
     */
    override fun gotoPageSelectedByNavigation(index: Int, closePanel: Boolean) {
        Timber.v("PDF ($issueId) -> gotoPageSelectedByNavigation index: $index")
        if (issue != null) {
            val subIssueList = issue!!.subIssueList
            if (subIssueList != null && subIssueList.isNotEmpty()) {
                binding.pdfView.PDFGotoPage(index)
                if (closePanel) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
    }

    // endregion //IssueReaderView

    // region NavigationListener begin
    override fun isPortraitMode(): Boolean = deviceHelper.isPortrait()

    /**
     * Tablets with double pages not configured as default are always width-optimized. Tablets with
     * double pages as default, and phones, follow the stored preference. For example, a tablet
     * with double-page default and the preference off returns false, which allows double-page mode
     * in landscape.
     */
    override fun isWidthOptimized(): Boolean {
        val userWantsOptimized = preferencesHelper.getWidthOptimized(
            assetsHelper.getDefaultWidthOptimized()
        )
        val isTablet = deviceHelper.isTablet()

        return isTablet && !assetsHelper.isDoublePageDefault() ||
                userWantsOptimized && isTablet && assetsHelper.isDoublePageDefault() ||
                userWantsOptimized && !isTablet
    }
    // endregion

    override fun onBackPressed() {
        // a zoomed page is zoomed out first
        if (binding.pdfView.isCurrentlyZoomed()) {
            binding.pdfView.zoomOnDoubleClick(0f, 0f)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each handled item returns true. Unknown ids fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_pureepaper -> {
                changePureEPaperMode()
                return true
            }
            R.id.menu_audioreader -> {
                // Reading aloud starts only once the issue is fully downloaded. setLoadingProgress
                // sets this flag in memory when progress reaches 100.
                if (this.issue != null && !this.issue!!.isFullyDownloaded) {
                    showSnackbar(R.string.audio_tts_articlereader_issue_notloadedyet)
                } else {

                    // get left page
                    val leftPage: Page? = pageList.getOrNull(currentIndex)
                    var newsItemId = ""
                    if (leftPage != null
                        && leftPage.newsItemList.isNotEmpty()
                    ) {
                        // The first news item of the left page starts the playlist. The right page
                        // is checked only when the left page has none.
                        newsItemId = leftPage.newsItemList[0].id
                    }

                    // left page has no newsItem (empty page or non-TTS-able) -> check right page
                    if (newsItemId.isBlank() && isDoublePageMode) {
                        if (currentIndex > 0
                            && currentIndex + 1 < pageList.size
                        ) {
                            val rightPage: Page? = pageList.getOrNull(currentIndex + 1)
                            if (rightPage != null && rightPage.newsItemList.isNotEmpty()) {
                                newsItemId = rightPage.newsItemList[0].id
                            }
                        }
                    }
                    if (!newsItemId.isBlank()) {
                        // prepare dataSource
                        this.issue?.let {
                            // The presenter reports back through playAudio once the audio data is
                            // ready.
                            pdfReaderPresenter.prepareAudioDataSource(it, newsItemId)
                        }
                    } else {
                        showSnackbar(R.string.audio_tts_pdfreader_page_noarticle)
                    }
                }
                return true
            }
            R.id.menu_content -> {
                // Toggles the sheet. A null behaviour, before the issue is initialized, leaves the
                // menu item without effect.
                if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
                return true
            }
            R.id.menu_test_tooltip -> {
                UserGuidanceBottomSheetFragment.newInstance(
                    UserGuidanceType.USERGUIDANCE_SHOW_ARTICLEREADER
                ).show(
                    supportFragmentManager, "PDFReaderActivity"
                )
                return true
            }
            R.id.menu_showxml_all -> {
                if (pageList.isNotEmpty()) {
                    // Passes the page directory together with the left page and, in double-page
                    // mode, the right page.
                    val leftPage: Page = pageList[currentIndex]
                    val rightPage: Page? = if (isDoublePageMode) {
                        if (currentIndex > 0 && currentIndex + 1 < pageList.size) pageList[currentIndex + 1] else null
                    } else {
                        null
                    }
                    fileUtil.showXml(
                        this@PDFReaderActivity,
                        fileUtil.getPageDirectory(leftPage),
                        leftPage,
                        rightPage
                    )
                }
                return true
            }
            R.id.menu_showxml_page -> {
                if (pageList.isNotEmpty()) {
                    val currentPage = pageList[currentIndex]
                    // Shows a single XML file built from the page directory and the page's XML
                    // name.
                    val path = fileUtil.getPageDirectory(currentPage) + File.separator + currentPage.pageXml
                    fileUtil.showXml(
                        this@PDFReaderActivity,
                        path,
                        null,
                        null
                    )
                }
                return true
            }

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The PDF view is paused before the activity. Passing false to sendTimedEvents sends the
     * running timed events without starting new ones.
     */
    override fun onPause() {
        binding.pdfView.onPause()
        super.onPause()
        Timber.v("PDF ($issueId) -> onPause")
        sendTimedEvents(false)
    }

    public override fun onResume() {
        // Clears any previously attached minified player and its margin first, so the callbacks
        // below start from a known state.
        binding.pdfView.onResume()
        super.onResume()
        Timber.v("PDF ($issueId) -> onResume")
        // remove a previously attached player and its bottom margin
        setBottomOverlay(false)

        attachMinifiedPlayer(
            binding.minifiedPlayerContainer,
            {
                setBottomOverlay(true)
            },
            {
                setBottomOverlay(false)
            }
        )
        // Re-initializes the library on every resume. The document is taken back from the view
        // when the field is null.
        initPdfLibrary()
        if (pdfDocument == null) {
            pdfDocument = binding.pdfView.PDFGetDoc()
        }
        statsManager.logEvent(StatsEvent(StatsEventType.EPaperViewer))
        // Starts new timed events for the current page. onPause closed the previous ones with
        // false.
        sendTimedEvents(true)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Timber.v("PDF ($issueId) -> onRestoreInstanceState")
        // The view restores its own scroll position. The page id is restored separately in
        // onCreate.
        binding.pdfView.BundleRestorePos(savedInstanceState)
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        Timber.v("PDF ($issueId) -> onSaveInstanceState")
        binding.pdfView.BundleSavePos(savedInstanceState)
        // Saved under the key onCreate reads before the intent extra.
        savedInstanceState.putString("mPageId", pageId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Timber.v("PDF ($issueId) -> onCreateOptionsMenu")
        menuInflater.inflate(R.menu.menu_ereaderpdf, menu)
        return true
    }

    /**
     * The audio item starts hidden on every preparation. It is shown asynchronously once the
     * issue's page count from the DAO is above zero and the config enables audio.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Timber.v("PDF ($issueId) -> onPrepareOptionsMenu")
        viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_pureepaper), assetsHelper.isPureEPaperModeAvailable())
        viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_audioreader), false)

        // the audio reader is only offered once the issue has pages
        this.issue?.let {
            // The count is read on the IO scheduler and applied on the main thread, after this
            // method has already returned.
            dataManager.getIssueDao().getPageCountForIssue(it.id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { pageCount ->
                    if (pageCount > 0) {
                        viewUtil.setMenuItemVisible(
                            menu.findItem(R.id.menu_audioreader),
                            assetsHelper.isAudioReaderEnabled()
                        )
                    }
                }
        }

        if (assetsHelper.isPureEPaperModeAvailable()) {
            menu.findItem(R.id.menu_pureepaper)
                .setIcon(if (isPureEPaperEnabled) R.drawable.ic_icon_media_off else R.drawable.ic_icon_media_on)
        }

        // The three diagnostic items are always shown or hidden together.
        if (issue != null && APAWlApp.isDeveloperMode() || preferencesHelper.isDebugModeEnabled()) {
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_showxml_all), true)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_showxml_page), true)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_test_tooltip), true)
        } else {
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_showxml_all), false)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_showxml_page), false)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_test_tooltip), false)
        }
        viewUtil.tintMenuIcons(this, menu, R.color.toolbar_icon_tint)
        return true
    }

    override fun reloadIssue() = onPDFDownloadFailed()

    /**
     * Shows at most one failure dialog at a time. Dismissing it resets the flag, so a later
     * failure can show it again.
     */
    override fun onPDFDownloadFailed() {
        Timber.v("PDF ($issueId) -> onPDFDownloadFailed")

        // show error message only once
        if (!timeoutDialogShown) {
            // show dialog
            AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.pdf_viewer_timeout_dialog_title)
                .setMessage(R.string.pdf_viewer_timeout_dialog_text)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setOnDismissListener { timeoutDialogShown = false }
                .create().show()
            timeoutDialogShown = true
        }
    }

    @SuppressLint("InlinedApi")
    override fun onDestroy() {
        Timber.v("PDF ($issueId) -> onDestroy")
        // stop the tooltip task that is still around
        autoHideTask?.cancel()
        autoHideTask = null
        autoHideTimer?.cancel()
        autoHideTimer = null
        pdfReaderPresenter.detachView()
        firebaseUtil.reset()
        RadaeePluginCallback.getInstance().willCloseReader()
        // The view and the document are closed on a background dispatcher: the view first, then
        // the document, and the library's temporary files are removed last.
        CoroutineScope(Job() + Dispatchers.Default).launch {
            binding.pdfView.PDFClose()
            pdfDocument?.Close()
            pdfDocument = null
            Global.RemoveTmp()
            withContext(Dispatchers.Main) {
            }
        }
        super.onDestroy()
    }

    // region PDFLayoutListener begin
    override fun OnPDFBlankTapped(pageNo: Int) {
    }

    /**
     * The loading view is shown, then the issue's page count is read from the DAO before the tap
     * is handed to the presenter with the tapped pages and the current mode.
     */
    override fun OnPDFBlankTapped(
        pageNo: Int,
        pageNumbers: IntArray,
        x: Float,
        y: Float,
        width: Int,
        height: Int,
        annotationURI: String?
    ) {
        Timber.v(
            "PDF ($issueId) -> OnPDFBlankTapped pageNo=$pageNo, pageNumbers=${pageNumbers.contentToString()}, " +
                    "x=$x, y=$y, width=$width, height=$height, annotationURI=$annotationURI"
        )
        showNextArticle()

        this.issue?.let {
            // The boolean is true for an even, non-zero page in double-page mode. With spreads
            // 1–2, 3–4 and so on, that is the right-hand page.
            dataManager.getIssueDao().getPageCountForIssue(it.id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { lastPageOfIssuePosition ->
                    pdfReaderPresenter.onBlankTapped(
                        issueId,
                        getPagesForNumbers(pageNumbers),
                        (isDoublePageMode && pageNo > 0 && pageNo % 2 == 0),
                        x,
                        y,
                        width,
                        height, // the size of the PDF-Page in the View
                        isPureEPaperEnabled,
                        lastPageOfIssuePosition,
                        annotationURI
                    )
                    RadaeePluginCallback.getInstance().onBlankTapped(pageNo)
                }
        }
    }

    override fun OnPDFDoubleTapped(pageNo: Int, x: Float, y: Float): Boolean {
        Timber.v("PDF ($issueId) -> OnPDFDoubleTapped")
        RadaeePluginCallback.getInstance().onDoubleTapped(pageNo, x, y)

        // Perform PDFLayoutView zoom and scroll.
        binding.pdfView.zoomOnDoubleClick(x, y)
        // Returns true after the view has zoomed and scrolled around the tap point.
        return true // the zoom was handled above
    }

    override fun OnPDFLongPressed(pageNo: Int, x: Float, y: Float) {
        Timber.v("PDF ($issueId) -> OnPDFLongPressed")
        RadaeePluginCallback.getInstance().onLongPressed(pageNo, x, y)
    }

    override fun OnPDFAnnotTapped(pageNo: Int, annotation: com.radaee.pdf.Page.Annotation?) {
        Timber.v("PDF ($issueId) -> OnPDFAnnotTapped:%s", pageNo)
        // Taps that carry no annotation are ignored.
        if (annotation != null) {
            RadaeePluginCallback.getInstance().onAnnotTapped(annotation)
        }
    }

    /**
     * Maps the visible library page numbers to pages and lets the presenter draw on the canvas.
     * The pure ePaper flag is passed along.
     */
    override fun drawAddonsOnPdf(
        canvas: Canvas,
        pageNumbers: IntArray,
        x: Float,
        y: Float,
        wPdfLeft: Int,
        hPdfLeft: Int,
        wPdfRight: Int,
        hPdfRight: Int
    ) {
        pdfReaderPresenter.drawAddons(
            canvas, x, y, wPdfLeft, hPdfLeft, wPdfRight, hPdfRight,
            isPureEPaperEnabled, getPagesForNumbers(pageNumbers)
        )
    }

    /**
     * Like drawAddonsOnPdf, but block drawing receives no pure ePaper flag.
     */
    override fun drawBlocksOnPdf(
        canvas: Canvas,
        pageNumbers: IntArray,
        x: Float,
        y: Float,
        wPdfLeft: Int,
        hPdfLeft: Int,
        wPdfRight: Int,
        hPdfRight: Int
    ) {
        pdfReaderPresenter.drawBlocks(
            canvas, x, y, wPdfLeft, hPdfLeft, wPdfRight, hPdfRight,
            getPagesForNumbers(pageNumbers)
        )
    }

    override fun OnPDFPageChanged(pageNo: Int) {
    }

    /**
     * Central page-change handler. It sets currentIndex to the left page, re-renders the visible
     * pages, stores the reading position, reprioritizes downloads, logs crash keys and statistics,
     * and restarts the tooltip timer.
     */
    override fun OnPDFPageChanged(pageNoLeft: Int, pageNoRight: Int) {
        Timber.v("PDF ($issueId) -> OnPDFPageChanged: pageNoLeft=$pageNoLeft, pageNoRight=$pageNoRight")
        // Set before updatePageButtons, which reads currentIndex to decide button visibility.
        currentIndex = pageNoLeft

        updatePageButtons()

        // check for list not empty otherwise crash when updating
        if (pageList.isNotEmpty()) {

            // Get page on left side
            val currentPageLeft: Page? = pageList.getOrNull(pageNoLeft)

            // Get page on right side
            var currentPageRight: Page? = null
            // A right page is taken whenever the device is not in portrait and the view reports
            // one. -1 means no right page.
            if (!deviceHelper.isPortrait() && pageNoRight != -1) {
                currentPageRight = pageList[pageNoRight]
            }

            // handle left page
            // store user progress and render the left page
            if (currentPageLeft != null) {
                Timber.v(
                    "PDF ($issueId) -> OnPDFPageChanged -> currentPageLeft: ${currentPageLeft.number}/${currentPageLeft.id}"
                )

                // update page in shared preferences
                preferencesHelper.setLastReadPage("PDF", currentPageLeft.owningIssueId, currentPageLeft.id)

                // Page 1 of a sub-issue is flagged to the presenter through isFirstPageOfIssue.
                pdfReaderPresenter.renderPage(
                    issueId,
                    pdfDocument as SuperDoc,
                    binding.pdfView,
                    pageList,
                    pageNoLeft,
                    isFirstPageOfIssue(currentPageLeft.id),
                    currentIndex
                )
                // update pageId
                pageId = currentPageLeft.id
            }

            // handle right page
            if (currentPageRight != null) {
                Timber.v(
                    "PDF ($issueId) -> OnPDFPageChanged -> currentPageRight: ${currentPageRight.number}/${currentPageRight.id}"
                )
                pdfReaderPresenter.renderPage(
                    issueId,
                    pdfDocument as SuperDoc,
                    binding.pdfView,
                    pageList,
                    pageNoRight,
                    isFirstPageOfIssue(currentPageRight.id),
                    currentIndex
                )
            }

            // prioritize the download of the pages around the current one
            if (pageNoLeft != 0) {
                // Index 0 is skipped, so the first page never reorders the download queue.
                resortPageDownload(pageNoLeft)
            }
            setCrashlyticsKeys()

            analyseAndLogPageEvents(currentIndex)
            sendTimedEvents(true)

            scheduleAutoHide()
        }

        // Hides the start-up loading view if it is still shown, for example after a jump to a page
        // other than index 0.
        if (binding.pdfLoadingView.isShown) {
            Timber.v("PDF ($issueId) -> OnPDFPageChanged -> hide mLoadingView")
            binding.pdfLoadingView.visibility = View.GONE
            hideLoadingView()
        }
    }

    override fun OnPDFSearchFinished(found: Boolean) {
    }

    override fun OnPDFSelectEnd(text: String) {
    }

    override fun OnPDFOpenURI(uri: String) {
        Timber.v("PDF ($issueId) -> OnPDFOpenURI: uri=$uri")
        // Links found in the PDF are opened through the URL helper.
        urlHelper.openUrl(this, uri, false)
    }

    override fun OnPDFPageModified(pageNo: Int) {
        Timber.v("PDF ($issueId) -> OnPDFPageModified:%s", pageNo)
    }

    override fun OnPDFZoomStart() {
        Timber.v("PDF ($issueId) -> OnPDFZoomStart")
    }

    override fun OnPDFZoomEnd() {
        Timber.v("PDF ($issueId) -> OnPDFZoomEnd")
    }

    /**
     * The library calls this for each rendered page. Only the first call finishes start-up, and
     * the flag is set after the start-up call.
     */
    override fun OnPDFPageRendered(vPage: ILayoutView.IVPage) {
        Timber.v("PDF ($issueId) -> OnPDFPageRendered vPage=%s", vPage.GetPageNo())

        // when we receive this first at initial rendering we start up the rest of the app
        if (!pdfRendered) {
            onPdfRenderedAndInitialized()
            RadaeePluginCallback.getInstance().didShowReader()
            pdfRendered = true
        }
    }

    override fun OnPDFPageDisplayed(canvas: Canvas, vPage: ILayoutView.IVPage) {
        Timber.v("PDF ($issueId) -> OnPDFPageDisplayed")
    }

    override fun OnPDFOpenSound(paras: IntArray, path: String) {
    }

    override fun OnPDFOpenMovie(path: String) {
    }

    override fun OnPDFOpenRendition(path: String?) {
    }

    override fun OnPDFOpenJS(js: String) {
    }

    override fun OnPDFOpen3D(path: String) {
    }

    override fun OnPDFOpenAttachment(path: String) {
    }

    override fun setProgress(value: Float) = setLoadingProgress(value)

    /**
     * A value of 100 or more hides the bar and marks the in-memory issue as fully downloaded.
     * Lower values show the bar and pass the integer part times ten, for example 42.7 becomes 420.
     */
    override fun setLoadingProgress(value: Float) {
        Timber.v("PDF ($issueId) -> setLoadingProgress: $value")
        if (value >= 100f) {
            binding.downloadProgress.visibility = View.GONE

            // if issue is fully downloaded update variable in issue
            issue?.isFullyDownloaded = true
        } else {
            if (binding.downloadProgress.visibility != View.VISIBLE) {
                binding.downloadProgress.visibility = View.VISIBLE
            }
            binding.downloadProgress.setAnimatedProgress(value.toInt() * 10)
        }
    }
    // endregion

    override fun playAudio(audioPlayerObject: AudioPlayerObject?, newsItemId: String?) {
        // Returns without action when either the player object or the news item id is null.
        onAudioPlayerObjectCreated(audioPlayerObject ?: return, newsItemId ?: return)
    }

    override fun onAudioPlayerObjectCreated(audioPlayerObject: AudioPlayerObject, newsItemId: String) {
        Timber.v("PDF ($issueId) -> onAudioPlayerObjectCreated(audioPlayerObject: $audioPlayerObject)")
        // Opens the playlist screen for this issue with the prepared audio object, starting at the
        // chosen news item.
        AudioTTSPlaylistActivity.start(
            this,
            AudioTTSPlaylistActivity.TTSType.Default,
            issueId,
            audioPlayerObject,
            rxAudioPlayerObjectBus,
            newsItemId,
            false
        )
    }
}
