/*
 * A dashboard widget view that loads a podcast feed from the widget's URL and shows its entries in
 * a carousel, with a page indicator and optional auto-scroll. After initWidget sets up the
 * adapter, the logo and the page callback, it posts showMeasurement, which subscribes to the
 * refresh bus. A matching reload message, or a regained connection while the adapter is still
 * empty, launches parsePodcastUrl on the IO dispatcher. That fetches and parses the feed and hands
 * the list to bindPodcasts on the main thread. A tap stores the podcast and asks for a
 * paid-content check, and onPaidContentAllowed then logs a stats event and opens the playlist
 * screen.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.ui.audio.AudioPodcastPlaylistActivity
import at.apa.pdfwlclient.whitelabel.R
import app.ui.binding.WidgetViewPodcastBinding
import app.audio.bus.AudioPlayerBus
import app.audio.bus.RefreshDashboardBus
import com.bumptech.glide.Glide
import app.config.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import podcast.feed.Podcast
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperPodcastWidget
import app.util.AppUtils
import app.util.DisposableUtils
import app.util.UrlHelper
import app.util.ViewUtils
import app.util.onFailure
import app.util.onSuccess
import app.util.runCatchingSuspend
import app.util.withScopeName
import java.util.Optional
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber

class WidgetViewPodcast @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WidgetView(
    context,
    attr,
    defStyleAttr
) {
    /**
     * Assigned only in onFinishInflate, so inflation must finish before initWidget or any callback
     * touches views, or the lateinit access throws.
     */
    private lateinit var binding: WidgetViewPodcastBinding

    @Inject
    lateinit var viewUtil: ViewUtils

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus

    @Inject
    lateinit var rxAudioPlayerObjectBus: AudioPlayerBus

    /**
     * Created in initWidget; onInternetConnected and onNoInternetConnection read isEmpty, so they
     * depend on initWidget having run first.
     */
    private lateinit var podcastWidgetAdapter: PodcastListAdapter
    /**
     * Kept so registerForReload can dispose the previous subscription before making a new one,
     * leaving at most one reload subscriber per view.
     */
    private var reloadDisposable: Disposable? = null
    private var layoutInflater: LayoutInflater? = null
    /**
     * Set true once a podcast screen is launched and reset when the view becomes VISIBLE again;
     * while true, the adapter's click callback ignores taps, so a double tap opens only one
     * screen.
     */
    private var openingPodcast = false
    /**
     * Carries the tapped podcast across the paid-content check; onPaidContentAllowed reads it and
     * always clears it to null afterwards.
     */
    private var clickedPodcast: Podcast? = null

    private val pageChangeListener: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            // Keeps the page indicator in step with the carousel, whether the page changed by
            // swiping or by auto-scroll.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.content.pageIndicator.setCurrentPosition(position)
            }
        }

    //region MEASUREMENT
    private var measuredHeight = 0
    /**
     * This and measuredHeight hold the raw sizes from the last onMeasure call; only
     * showMeasurement reads them.
     */
    private var measuredWidth = 0

    /**
     * Runs through post from initWidget, so it executes after the view has been measured. It also
     * subscribes for reloads, and only in debug or developer mode does it reveal the overlay with
     * width and height.
     */
    private fun showMeasurement(widget: DashboardWidget) {
        registerForReload(this.widget)

        Timber.d("WidgetViewPodcast (" + widget.name + ") -> " + "onMeasure POST: " + "w=" + measuredWidth + " h=" + measuredHeight)
        if (APAWlApp.isDebugMode() || preferencesHelper.isDeveloperMode) {
            findViewById<FrameLayout>(R.id.measurement).visibility =
                VISIBLE
            findViewById<TextView>(R.id.tv_measurement).text =
                context.getString(
                    R.string.dashboard_measurement,
                    measuredWidth, measuredHeight
                )
        }
    }
    //endregion MEASUREMENT

    //region PODCAST WIDGET
    private suspend fun parsePodcastUrl() = withScopeName("parsePodcastUrl") {
        Timber.d("WidgetViewPodcast (" + widget.name + ") -> " + "parsePodcastUrl")
        // An empty URL skips loading entirely, so no progress indicator appears and the carousel
        // stays as it is.
        if (widget.url.isNotEmpty()) {
            // This function runs on an IO coroutine, so every view change is switched to the main
            // dispatcher.
            withContext(Dispatchers.Main) { binding.content.progress.visibility = View.VISIBLE }

            // When the helper returns null, the widget's raw URL is parsed directly.
            val url: String = urlHelper.getDashboardPodcastWidgetUrl(widget.url) ?: widget.url

            // Any exception becomes a failure result that is only logged; the adapter keeps
            // whatever items it had before.
            val podcastsResult = runCatchingSuspend { urlHelper.parsePodcastWidget(url) }
            podcastsResult
                .onFailure { e ->
                    Timber.e(
                        e,
                        "WidgetViewPodcast (" + widget.name + ") -> " + "parsePodcasts: error " + e?.message
                    )
                }
            // The progress indicator is hidden on both the success and the failure path.
            withContext(Dispatchers.Main) {
                podcastsResult.onSuccess { podcasts ->
                    Timber.d(
                        "WidgetViewPodcast (" + widget.name + ") -> " + "parsePodcasts, items-size=" + podcasts.size
                    )
                    bindPodcasts(widget, podcasts)
                }
                binding.content.progress.visibility = View.GONE
            }
        }
    }
    //endregion PODCAST WIDGET

    private fun registerForReload(widget: DashboardWidget) {
        Timber.d("WidgetViewPodcast (" + widget.name + ") -> " + "registerForReload")
        DisposableUtils.dispose(reloadDisposable)
        reloadDisposable = rxRefreshDashboardWidgetBus.stream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(ReloadWidgetObserver(widget))
        if (reloadDisposable != null) compositeDisposable?.add(reloadDisposable!!)
    }

    private inner class ReloadWidgetObserver(private val widget: DashboardWidget) :
        DisposableSubscriber<Any>() {
        /**
         * Under RxJava rules an error or completion ends this subscription, so no further reloads
         * arrive until registerForReload runs again.
         */
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
        override fun onNext(o: Any) {
            // Every bus item is cast to Optional<String>; an item of another type throws a
            // ClassCastException here.
            onReloadMessage(o as Optional<String>)
        }

        private fun onReloadMessage(message: Optional<String>) {
            // Only this exact message triggers a reload; empty optionals and any other text are
            // ignored.
            if (message.isPresent && message.get() == "MESSAGE_RELOAD_DASHBOARD_PODCAST_WIDGET") {
                Timber.d(
                    "WidgetViewPodcast (" + widget.name + ") -> " + "RxRefreshDashboardWidget: " + message.get()
                )
                // The fetch runs off the main thread in a fresh IO scope.
                CoroutineScope(Dispatchers.IO).launch { parsePodcastUrl() }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space, so switching between title and
     * logo does not shift the layout.
     */
    private fun setPodcastLogoVisible(visible: Boolean) {
        if (visible) {
            binding.content.widgetTitle.visibility = View.INVISIBLE
            binding.content.podcastLogo.visibility = View.VISIBLE
        } else {
            binding.content.widgetTitle.visibility = View.VISIBLE
            binding.content.podcastLogo.visibility = View.INVISIBLE
        }
    }

    /**
     * The new list replaces the adapter's items, the adapter is reassigned to the pager, and the
     * indicator gets one page per item; an empty list yields zero pages.
     */
    private fun bindPodcasts(widget: DashboardWidget, items: List<Podcast>) {
        podcastWidgetAdapter.setItems(items)
        binding.content.carousel.getPager().adapter = podcastWidgetAdapter
        binding.content.pageIndicator.setAmountOfPages(items.size)

        // In full-size-image mode the carousel is pinned to all four parent edges with zero
        // margins, so it fills the whole widget, and the title is drawn in white.
        if (this.widget.isFullSizeImage) {
            binding.content.widgetTitle
                .setTextColor(ContextCompat.getColor(context, R.color.white))

            val constraintLayout = binding.content.carousel.getParent() as ConstraintLayout
            run {
                val constraintSet = ConstraintSet()
                constraintSet.clone(constraintLayout)
                constraintSet.connect(
                    binding.content.carousel.getId(),
                    ConstraintSet.TOP,
                    constraintLayout.id,
                    ConstraintSet.TOP,
                    0
                )
                constraintSet.connect(
                    binding.content.carousel.getId(),
                    ConstraintSet.BOTTOM,
                    constraintLayout.id,
                    ConstraintSet.BOTTOM,
                    0
                )
                constraintSet.connect(
                    binding.content.carousel.getId(),
                    ConstraintSet.RIGHT,
                    constraintLayout.id,
                    ConstraintSet.RIGHT,
                    0
                )
                constraintSet.connect(
                    binding.content.carousel.getId(),
                    ConstraintSet.LEFT,
                    constraintLayout.id,
                    ConstraintSet.LEFT,
                    0
                )
                constraintSet.applyTo(constraintLayout)
            }
            val params = binding.content.carousel.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(
                0,
                0,
                0,
                0
            ) // substitute parameters for left, top, right, bottom
            binding.content.carousel.layoutParams = params
        }

        // The setting is in seconds, e.g. 5 becomes a 5000 ms delay. Zero leaves auto-scroll
        // untouched, and a user touch stops it.
        if (widget.autoscrollEverySeconds != 0) {
            binding.content.carousel
                .setAutoScrollDelay(widget.autoscrollEverySeconds * 1000L)
            binding.content.carousel.setAutoScrollEnabled(true)
            binding.content.carousel.setStopWhenTouch(true)
        }
    }

    //region OVERRIDES
    override fun initWidget(widget: DashboardWidget) {
        super.initWidget(widget)

        // In the layout editor preview, the method returns before the injected fields, the adapter
        // and Glide are used.
        if (isInEditMode) return

        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The click callback ignores podcasts with an empty link and any tap while a podcast is
        // already being opened.
        podcastWidgetAdapter = PodcastListAdapter(this.widget.isFullSizeImage, viewUtil) { podcast ->
            if (podcast.link.isNotEmpty() && !openingPodcast) {
                clickedPodcast = podcast
                checkPaidContentAccess(podcast.paidContentType)
            }
        }

        // A logo URL is loaded with Glide only when the logo's context passes the activity check.
        // Otherwise a drawable resource is used if set, and with neither the title text is shown
        // instead of a logo.
        if (!widget.logoUrl.isNullOrEmpty() && AppUtils.isValidActivityContext(binding.content.podcastLogo.context)) {
            setPodcastLogoVisible(true)
            Glide.with(binding.content.podcastLogo.context)
                .load(widget.logoUrl)
                .into(binding.content.podcastLogo)
        } else if (widget.logoDrawable != 0) {
            setPodcastLogoVisible(true)
            binding.content.podcastLogo.setImageResource(widget.logoDrawable)
        } else {
            setPodcastLogoVisible(false)
        }

        // Unregistered in onDetachedFromWindow, so the callback does not outlive the view's
        // attachment.
        binding.content.carousel.getPager().registerOnPageChangeCallback(pageChangeListener)

        // Posting defers showMeasurement until after layout, when onMeasure has recorded the
        // sizes.
        post { showMeasurement(widget) }
    }

    override fun onInternetConnected() {
        super.onInternetConnected()
        // Reloads only when nothing has been loaded yet, so a reconnect does not refetch a feed
        // that is already shown.
        if (podcastWidgetAdapter.isEmpty) {
            viewUtil.setViewVisibleDelayed(binding.noConnection.noConnectionView, false, 1000)
            CoroutineScope(Dispatchers.IO).launch { parsePodcastUrl() }
        }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // The offline notice appears only when there are no items; podcasts that are already
        // loaded stay visible without a connection.
        if (podcastWidgetAdapter.isEmpty) binding.noConnection.noConnectionView.visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.content.carousel.getPager().unregisterOnPageChangeCallback(pageChangeListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = WidgetViewPodcastBinding.bind(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The sizes are read from the specs before super.onMeasure, so showMeasurement reports the
        // parent's offer rather than the final size.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        Timber.d("WidgetViewPodcast (" + widget.name + ") -> " + "onVisibilityChanged: " + visibility)
        // Returning to this screen makes the view visible again, which lets taps open podcasts
        // once more.
        if (visibility == VISIBLE) openingPodcast = false
    }

    /**
     * Called once the paid-content check allows access. If no podcast was stored, or it has no
     * audio player object, only a warning is logged.
     */
    override fun onPaidContentAllowed() {
        val podcast: Podcast? = clickedPodcast
        val audioPlayerObject = podcast?.audioPlayerObject

        if (podcast != null && audioPlayerObject != null) {
            openingPodcast = true
            statsManager.logEvent(
                StatsWrapperPodcastWidget(
                    StatsEventType.DashboardWidgetOpenPodcast,
                    widget.name,
                    audioPlayerObject.title.orEmpty(),
                    podcast.link
                )
            )
            // The playlist screen receives the audio player object together with the shared audio
            // bus.
            AudioPodcastPlaylistActivity.start(context, audioPlayerObject, rxAudioPlayerObjectBus)
        } else {
            Timber.w("WidgetViewPodcast (" + widget.name + ") -> The clicked podcast must be set before the authorized check.")
        }

        clickedPodcast = null
    }
    //endregion OVERRIDES

    companion object
}
