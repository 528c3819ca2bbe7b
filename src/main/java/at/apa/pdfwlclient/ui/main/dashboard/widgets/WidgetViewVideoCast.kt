/*
 * Loads a video feed and shows its items in a carousel with a page-dot indicator; tapping an item
 * opens the video screen. initWidgetView sets up the adapter, the page callback, the optional
 * full-size layout and auto-scroll, then posts refreshAfterMeasure so that the first load and the
 * reload registration run after layout. Each load resolves the widget URL, downloads and parses
 * the feed off the main thread, and passes the list to the adapter on the main thread. Reconnects
 * and a matching refresh-bus message start more loads, and every subscription goes into the
 * inherited compositeDisposable.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.ui.video.VideoActivity
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.RefreshDashboardBus
import app.config.PreferencesHelper
import app.ui.binding.WidgetViewVideoCastBinding
import feed.FeedParser
import feed.VideoItem
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lorsanix.UserAgentInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParserException
import app.audio2.AudioPlayerController
import app.util.DisposableUtils
import app.util.UrlHelper
import app.util.ViewUtils
import java.io.IOException
import java.util.Optional
import javax.inject.Inject
import timber.log.Timber

class WidgetViewVideoCast @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WidgetView(context, attrs, defStyleAttr) {
    @Inject
    lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var audioPlayer: AudioPlayerController

    @Inject
    lateinit var ttsPlayer: TtsPlayerManager

    @Inject
    lateinit var viewUtil: ViewUtils

    /**
     * Bound in onFinishInflate. Every method below reads it, so none of them may run before
     * inflation.
     */
    private lateinit var binding: WidgetViewVideoCastBinding
    /**
     * Created in initWidgetView. The connectivity callbacks read isEmpty from it, so they throw if
     * they run before initWidgetView has.
     */
    private lateinit var videoCastPagerAdapter: RssItemAdapter
    /**
     * Kept on its own so registerForReload can dispose the previous bus subscription before it
     * subscribes again.
     */
    private var reloadSubscription: Disposable? = null

    /**
     * Raw sizes taken from the measure specs. They are only shown in the measurement label.
     */
    private var measuredWidth: Int = 0
    private var measuredHeight: Int = 0

    override fun initWidget(widget: DashboardWidget) {
        super.initWidget(widget)
        initWidgetView(widget)
    }

    override fun initWidgetView(widget: DashboardWidget) {
        super.initWidgetView(widget)

        // In a layout preview everything after this returns early, so the adapter and the
        // subscriptions are never created.
        if (this.isInEditMode) {
            return
        }

        // For an item with a videoUrl, the URL is resolved on the IO dispatcher. Back on the main
        // thread, any playing audio or TTS is paused before VideoActivity starts with the resolved
        // URL. Items without a URL are only logged.
        videoCastPagerAdapter = RssItemAdapter(widget.isFullSizeImage, viewUtil) { videoItem: VideoItem ->
            videoItem.videoUrl?.let { videoUrl ->
                CoroutineScope(Dispatchers.IO).launch {
                    val videoUrlCompletion = urlHelper.getGeneralUrl(videoUrl)

                    withContext(Dispatchers.Main) {
                        if (audioPlayer.isPlaying) {
                            audioPlayer.pause()
                        }
                        if (ttsPlayer.isSpeaking()) {
                            ttsPlayer.pause()
                        }
                        val videoIntent = Intent(this@WidgetViewVideoCast.context, VideoActivity::class.java)
                        videoIntent.putExtra("BUNDLE_VIDEO_URL", videoUrlCompletion)
                        this@WidgetViewVideoCast.context.startActivity(videoIntent)
                    }
                }
            }

            Timber.d("WidgetViewVideoCast (" + widget.name + ") -> onClick videoItem: " + videoItem)
            Unit
        }

        // Paired with the unregister call in onDetachedFromWindow.
        binding.content.carousel.pager.registerOnPageChangeCallback(pageChangeListener)

        if (widget.isFullSizeImage) {
            applyFullSizeLayout()
        }

        // Seconds are turned into milliseconds, for example 5 becomes 5000. A value of 0 leaves
        // the carousel's auto-scroll settings untouched.
        if (widget.autoscrollEverySeconds != 0) {
            binding.content.carousel.setAutoScrollDelay(widget.autoscrollEverySeconds * 1000L)
            binding.content.carousel.setAutoScrollEnabled(true)
            binding.content.carousel.setStopWhenTouch(true)
        }

        // Posting defers the work until after the current layout pass, so onMeasure has already
        // stored the sizes the label shows.
        this.post { this.refreshAfterMeasure(widget) }
    }

    override fun onInternetConnected() {
        super.onInternetConnected()

        // Only an empty carousel is reloaded on reconnect, so items already on screen are never
        // replaced. The no-connection overlay goes through setViewVisibleDelayed before the load
        // starts.
        if (videoCastPagerAdapter.isEmpty) {
            viewUtil.setViewVisibleDelayed(binding.noConnection.container, false, 1000)
            loadVideoItems()
        }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()

        // The overlay only covers an empty carousel. Items loaded earlier stay visible while
        // offline.
        if (videoCastPagerAdapter.isEmpty) {
            binding.noConnection.container.visibility = View.VISIBLE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.content.carousel.pager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = WidgetViewVideoCastBinding.bind(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getSize ignores the spec mode, and the values are stored before super runs. They are the
        // sizes the parent offers, not the final measured size.
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Fires for swipes and for auto-scroll alike, so the dots follow both.
            binding.content.dotsIndicator.setCurrentPage(position)
        }
    }

    private fun loadVideoItems() {
        Timber.d("WidgetViewVideoCast (" + widget.name + ") -> parseVideoUrl: " + widget.name)

        // subscribeOn moves the URL lookup and the blocking download to the io scheduler.
        // observeOn returns to the main thread because updateVideoItems touches views. Errors are
        // only logged, and the carousel keeps what it showed.
        val disposable = urlHelper.getWidgetUrlWithParams(widget)
            .flatMap { url ->
                createVideoItemsSingle(url)
            }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ videoItems: List<VideoItem> ->
                Timber.d("WidgetViewVideoCast (" + widget.name + ") -> parseVideocastWidgetXml: " + videoItems)
                this.updateVideoItems(videoItems)
            }, { e: Throwable ->
                Timber.e(e, "WidgetViewVideoCast (" + widget.name + ") -> loadVideoItems error: " + e.message)
            })

        // Disposed with the widget's other subscriptions. When compositeDisposable is null,
        // nothing tracks this one.
        compositeDisposable?.add(disposable)
    }

    private fun createVideoItemsSingle(url: String): Single<List<VideoItem>> {
        Timber.d("WidgetViewVideoCast (" + widget.name + ") -> parseVideocastWidgetXml")

        // The create block runs on subscription, so parseVideoXml runs on the io thread chosen
        // downstream.
        return Single.create<List<VideoItem>> { emitter: SingleEmitter<List<VideoItem>> ->
            parseVideoXml(
                url,
                emitter
            )
        }
    }

    // Emits an empty list when the download or the parsing fails
    private fun parseVideoXml(url: String, emitter: SingleEmitter<List<VideoItem>>) {
        // Exceptions other than the two caught below escape the create block, and RxJava turns
        // them into onError instead of an empty list.
        var items = emptyList<VideoItem>()

        try {
            // A new client is built for each load, carrying the app's user-agent interceptor.
            val okHttpClient = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor.createWithAppName(this.context))
                .build()

            val request = Request.Builder().url(url).build()
            // execute() blocks, which works only because this runs on the io scheduler.
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                // string() reads and closes the body. A null body leaves the list empty.
                response.body?.string()?.let { body ->
                    val parser = FeedParser()

                    items = parser.parseItems(body)

                    Timber.d("WidgetViewVideoCast (" + this.widget.name + ") -> parseVideocastWidgetXml: items-size=" + items.size)
                }
            } else {
                // The body of a failed response is never read, so the response is closed here.
                response.close()
            }
        } catch (e: IOException) {
            Timber.e(e, "WidgetViewVideoCast (" + this.widget.name + ") -> parseVideocastWidgetXml error: " + e.message)
        } catch (e: XmlPullParserException) {
            Timber.e(e, "WidgetViewVideoCast (" + this.widget.name + ") -> parseVideocastWidgetXml error: " + e.message)
        }

        // Reached exactly once per subscription, with either the parsed items or an empty list.
        emitter.onSuccess(items)
    }

    private fun updateVideoItems(videoItems: List<VideoItem>) {
        // Setting the adapter after its items attaches it on the first load. The dot count then
        // comes from itemCount, for example 4 items give 4 dots.
        videoCastPagerAdapter.setItems(videoItems)
        binding.content.carousel.pager.adapter = videoCastPagerAdapter
        binding.content.dotsIndicator.setAmountOfPages(videoCastPagerAdapter.itemCount)
    }

    private fun registerForReload() {
        Timber.d("WidgetViewVideoCast (" + widget.name + ") -> registerForReload")

        // Disposing first keeps repeated calls from stacking subscribers that would each trigger a
        // load.
        DisposableUtils.dispose(reloadSubscription)

        reloadSubscription = rxRefreshDashboardWidgetBus.stream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<Optional<String>>() {
                override fun onNext(message: Optional<String>) {
                    // An empty Optional or any other message is ignored.
                    if (message.isPresent && message.get() == "MESSAGE_RELOAD_DASHBOARD_VIDEOCAST_WIDGET") {
                        Timber.d("WidgetViewVideoCast (" + widget.name + ") -> RxRefreshDashboardWidgetBus: " + message.get())

                        loadVideoItems()
                    }
                }

                // After onError this subscriber receives nothing more, so later reload messages no
                // longer reach the widget.
                override fun onError(e: Throwable) {
                    Timber.d(e)
                }

                override fun onComplete() {
                }
            })

        reloadSubscription?.let { compositeDisposable?.add(it) }
    }

    private fun applyFullSizeLayout() {
        binding.content.title.setTextColor(ContextCompat.getColor(context, R.color.white))

        // The cast requires the carousel's parent to be a ConstraintLayout. Any other parent
        // throws ClassCastException.
        val constraintLayout = binding.content.carousel.parent as ConstraintLayout
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        // All four edges are pinned to the parent with no margin, so the carousel fills it. LEFT
        // and RIGHT are used here, not START and END.
        constraintSet.connect(binding.content.carousel.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP, 0)
        constraintSet.connect(binding.content.carousel.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM, 0)
        constraintSet.connect(binding.content.carousel.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, 0)
        constraintSet.connect(binding.content.carousel.id, ConstraintSet.LEFT, constraintLayout.id, ConstraintSet.LEFT, 0)

        // applyTo rewrites the layout params, so the margins are cleared only afterwards, on the
        // params read back from the carousel.
        constraintSet.applyTo(constraintLayout)

        val layoutParams = binding.content.carousel.layoutParams as ConstraintLayout.LayoutParams

        layoutParams.setMargins(0, 0, 0, 0)

        // Assigning the params back requests a new layout with the zero margins.
        binding.content.carousel.layoutParams = layoutParams
    }

    private fun refreshAfterMeasure(widget: DashboardWidget) {
        // Registration comes first, so a reload message sent during the initial load is not
        // missed.
        registerForReload()
        loadVideoItems()

        Timber.d("WidgetViewVideoCast (" + widget.name + ") -> onMeasure POST: w=" + measuredWidth + ", h=" + measuredHeight)
        // The label appears in debug builds or when the preference is on, and shows the stored
        // width and height, for example w=1080, h=600.
        if (APAWlApp.isDebug() || preferencesHelper.isDashboardMeasurementEnabled()) {
            binding.measurement.container.visibility = View.VISIBLE
            binding.measurement.text.text = context.getString(R.string.dashboard_measurement, measuredWidth, measuredHeight)
        }
    }

    companion object
}
