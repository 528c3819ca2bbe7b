/*
 * A dashboard widget view that shows a background image and, once paid-content access is allowed,
 * resolves the widget's URL as an action. initWidget adjusts the image layout, attaches the click
 * handler to a WidgetWrapperView parent and loads the image through ImageCache, whose callbacks
 * toggle the placeholder. It then posts showMeasurement, which subscribes to the refresh bus so a
 * reload message reloads the image. Sizes captured in onMeasure are read in that posted step and
 * are shown only on staging builds or in developer mode.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.RefreshDashboardBus
import app.config.PreferencesHelper
import app.ui.binding.WidgetViewActionBinding
import java.util.Optional
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperWidget
import app.util.DisposableUtils
import app.util.ImageCache
import app.util.UrlHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber
import javax.inject.Inject

/**
 * Implements ImageCacheCallback so ImageCache can report load success or failure back to this
 * view.
 */
class WidgetViewAction @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : WidgetView(context, attrs, defStyle), ImageCache.ImageCacheCallback {

    @Inject
    lateinit var urlHelper: UrlHelper
    @Inject
    lateinit var statsManager: StatsManager
    @Inject
    lateinit var imageUtil: ImageCache
    @Inject
    lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus
    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    /**
     * Bound in onFinishInflate; initWidget and ReloadObserver read it, so they must run after
     * inflation.
     */
    lateinit var binding: WidgetViewActionBinding
    private var reloadSubscription: Disposable? = null

    /**
     * Raw sizes taken from the measure specs before super.onMeasure, not the final measured size;
     * showMeasurement reads them later.
     */
    private var measuredWidth: Int = 0
    private var measuredHeight: Int = 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = WidgetViewActionBinding.bind(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getSize ignores the spec mode, so an AT_MOST spec of 500 stores 500 even if the view
        // ends up smaller.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Timber.v("WidgetViewAction (${widget.name}) -> onMeasure: w=$measuredWidth, h=$measuredHeight")
    }

    override fun onPaidContentAllowed() {
        val action = widget.url
        // Event logging and link tracking happen only when resolveBridge reports the action as
        // valid.
        val isValid = urlHelper.resolveBridge(context, dashboardCallback, action)
        if (isValid) {
            statsManager.logEvent(StatsWrapperWidget(StatsEventType.DashboardActionWidgetPerformURLAction, widget.name, action))
            if (urlHelper.isInAppBrowserLink(action)) {
                // For in-app browser links, the tracked target is the url query parameter rather
                // than the action itself; it is null when the parameter is absent.
                val payloadUrl = Uri.parse(action).getQueryParameter("url")
                urlHelper.trackDashboardWidgetLink(payloadUrl, widget.name)
            }
        } else {
            Timber.w("WidgetViewAction (${widget.name}) -> shouldOverrideUrlLoading: no valid mps-action: $action")
        }
    }

    override fun initWidget(widget: DashboardWidget) {
        super.initWidget(widget)

        // Clips the image to its view outline, so the drawable cannot draw past the view's shape.
        binding.content.widgetActionImage.clipToOutline = true

        // Full-size images get all four sides pinned to the parent with zero margin, so they fill
        // the ConstraintLayout.
        if (widget.isFullSizeImage) {
            val parent = binding.content.widgetActionImage.parent as ConstraintLayout
            ConstraintSet().let {
                it.clone(parent)
                it.connect(binding.content.widgetActionImage.id, ConstraintSet.TOP, parent.id, ConstraintSet.TOP, 0)
                it.connect(binding.content.widgetActionImage.id, ConstraintSet.BOTTOM, parent.id, ConstraintSet.BOTTOM, 0)
                it.connect(binding.content.widgetActionImage.id, ConstraintSet.RIGHT, parent.id, ConstraintSet.RIGHT, 0)
                it.connect(binding.content.widgetActionImage.id, ConstraintSet.LEFT, parent.id, ConstraintSet.LEFT, 0)
                it.applyTo(parent)
            }
            (binding.content.widgetActionImage.layoutParams as ConstraintLayout.LayoutParams).let {
                it.setMargins(0, 0, 0, 0)
                binding.content.widgetActionImage.layoutParams = it
            }
        }

        // The click listener goes on the wrapper, not on this view; without a WidgetWrapperView
        // parent, taps are not handled here.
        if (parent is WidgetWrapperView) {
            (parent as WidgetWrapperView).setOnClickListener { onWidgetClicked(widget, it) }
        }

        // Skipped in the layout editor, where the injected fields are not set.
        if (!isInEditMode) {
            if (!widget.backgroundUrl.isNullOrEmpty()) {
                imageUtil.loadImage(binding.content.widgetActionImage, widget.backgroundUrl, false, this)
            } else if (widget.backgroundDrawable != 0) {
                // 4 is View.INVISIBLE; the placeholder is hidden because a local drawable needs no
                // loading.
                binding.content.placeholder.placeholderView.visibility = 4
                binding.content.widgetActionImage.setImageResource(widget.backgroundDrawable)
            }
        }

        // Posting defers this step until after the current layout pass, so the stored measure
        // sizes are filled in.
        post { showMeasurement(widget) }
    }

    private fun onWidgetClicked(widget: DashboardWidget, view: View) {
        checkPaidContentAccess(widget.paidContentType)
    }

    override fun onImageLoaded(imageView: ImageView) {
        Timber.v("WidgetViewAction (${widget.name}) -> onImageLoaded")
        binding.content.placeholder.placeholderView.visibility = 4
    }

    override fun onImageLoadFailed(imageView: ImageView) {
        Timber.w("WidgetViewAction (${widget.name}) -> onImageLoadFailed")
        // 0 is View.VISIBLE, so the placeholder shows again when loading fails.
        binding.content.placeholder.placeholderView.visibility = 0
    }

    private fun showMeasurement(widget: DashboardWidget) {
        registerForReload(widget)
        Timber.v("WidgetViewAction (${widget.name}) -> onMeasure POST: w=$measuredWidth, h=$measuredHeight")
        if (APAWlApp.isStaging() || preferencesHelper.isDeveloperMode) {
            findViewById<FrameLayout>(R.id.measurement).visibility = View.VISIBLE
            (findViewById<View>(R.id.tv_measurement) as TextView).text = context.getString(R.string.dashboard_measurement, measuredWidth, measuredHeight)
        }
    }

    private fun registerForReload(widget: DashboardWidget) {
        Timber.v("WidgetViewAction (${widget.name}) -> registerForReload")
        // Disposes the previous subscription first, so repeated initWidget calls do not stack
        // observers.
        DisposableUtils.dispose(reloadSubscription)
        reloadSubscription = rxRefreshDashboardWidgetBus.stream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(ReloadObserver(widget, this))
        // Also tracked in compositeDisposable when it exists; if it is null, only the
        // reloadSubscription field holds it.
        reloadSubscription?.let { compositeDisposable?.add(it) }
    }

    // Reloads the background image when the dashboard asks the action widgets to refresh
    class ReloadObserver(
        private val widget: DashboardWidget, private val action: WidgetViewAction
    ) : DisposableSubscriber<Optional<String>>() {

        override fun onComplete() {
            // ignore
        }

        /**
         * In RxJava an error ends the subscription, so no further reloads arrive until
         * registerForReload runs again.
         */
        override fun onError(e: Throwable) {
            // ignore
        }

        public override fun onNext(message: Optional<String>) {
            // Only this exact message triggers a reload; empty Optionals and other messages are
            // ignored.
            if (message.isPresent && message.get() == "MESSAGE_RELOAD_DASHBOARD_ACTION_WIDGET") {
                Timber.v("WidgetViewAction (${widget.name}) -> RxRefreshDashboardWidget: ${message.get()}")
                if (!widget.backgroundUrl.isNullOrEmpty()) {
                    // Same branch logic as initWidget, but passes true where the first load passes
                    // false.
                    action.imageUtil.loadImage(action.binding.content.widgetActionImage, widget.backgroundUrl, true, action)
                } else if (widget.backgroundDrawable != 0) {
                    action.binding.content.placeholder.placeholderView.visibility = 4
                    action.binding.content.widgetActionImage.setImageResource(widget.backgroundDrawable)
                }
            }
        }
    }
}
