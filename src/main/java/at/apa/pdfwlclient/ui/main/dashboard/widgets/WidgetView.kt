/*
 * Base view for dashboard widgets. On construction it finds the fragment tagged MAIN_DASHBOARD in
 * the hosting MainActivity, keeps it weakly as the navigator, and asks that fragment's component
 * to inject the concrete subclass. initWidget must run before the view is attached: it stores the
 * widget and creates the CompositeDisposable that onAttachedToWindow fills with a
 * connection-status subscription and onDetachedFromWindow disposes. Paid content goes through
 * checkPaidContentAccess, whose callbacks lead to onPaidContentAllowed, an error snackbar, or the
 * authentication flow with the clicked widget recorded on the fragment.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.dashboard.DashboardFragment
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.InternetStatusBus
import app.callback2.MainNavigator
import app.dashboard.ClickedWidgetWithPaidContentType
import app.datamanager.AuthFlowLauncher
import premium.PremiumContentChecker
import io.reactivex.disposables.CompositeDisposable
import app.util.makeSnackbarFromResource
import java.lang.ref.WeakReference
import javax.inject.Inject
import timber.log.Timber

open class WidgetView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attr, defStyleAttr) {

    /**
     * Weak, so the view does not keep the fragment alive. Every use goes through get() and does
     * nothing once the reference is cleared.
     */
    var dashboardCallback: WeakReference<MainNavigator>? = null

    /**
     * These are set only by the subclass inject call in registerWithDashboard. If the fragment or
     * its component is missing, or the subclass has no branch there, they stay uninitialized and
     * any access throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var rxConnectionBus: InternetStatusBus

    @Inject
    lateinit var paidContentManager: PremiumContentChecker

    @Inject
    lateinit var authViewManager: AuthFlowLauncher

    protected var compositeDisposable: CompositeDisposable? = null

    lateinit var widget: DashboardWidget

    var currentlyConnected: Boolean = false
        protected set

    val isCurrentlyConnected: Boolean
        get() = currentlyConnected

    val dashboardCallbackNavigator
        get() = dashboardCallback?.get()

    val mainNavigator
        get() = dashboardCallbackNavigator

    init {
        registerWithDashboard(context)
    }

    /**
     * Skipped in the layout editor. Only a ContextThemeWrapper context is handled, and its base
     * context must be MainActivity or the cast throws. The when picks the injector by runtime
     * subclass.
     */
    private fun registerWithDashboard(context: Context) {
        if (isInEditMode)
            return

        if (context is ContextThemeWrapper) {
            with(context.baseContext as MainActivity) {
                val dashboardFragment = this.supportFragmentManager.findFragmentByTag("MAIN_DASHBOARD") as DashboardFragment?
                dashboardCallback = WeakReference(dashboardFragment)
                // click callback - handled by DashboardFragment
                when {
                    // inject dependencies
                    this@WidgetView is WidgetViewLatestIssuesList -> dashboardFragment?.component?.injectWidgetViewLatestIssuesList(this@WidgetView)
                    this@WidgetView is WidgetViewLatestIssuesPager -> dashboardFragment?.component?.injectWidgetViewLatestIssuesPager(this@WidgetView)
                    this@WidgetView is WidgetViewAction -> dashboardFragment?.component?.injectWidgetViewAction(this@WidgetView)
                    this@WidgetView is WidgetViewWebView -> dashboardFragment?.component?.injectWidgetViewWebView(this@WidgetView)
                    this@WidgetView is WidgetViewRssFeed -> dashboardFragment?.component?.injectWidgetViewRssFeed(this@WidgetView)
                    this@WidgetView is WidgetViewPodcast -> dashboardFragment?.component?.injectWidgetViewPodcast(this@WidgetView)
                    this@WidgetView is WidgetViewOfflineAction -> dashboardFragment?.component?.injectWidgetViewOfflineAction(this@WidgetView)
                    this@WidgetView is WidgetViewTopArticle -> dashboardFragment?.component?.injectWidgetViewTopArticle(this@WidgetView)
                    this@WidgetView is WidgetViewVideoCast -> dashboardFragment?.component?.injectWidgetViewVideoCast(this@WidgetView)
                }
            }
        }
    }

    open fun initWidgetView(widget: DashboardWidget) {}

    /**
     * Creates a new CompositeDisposable on each call. A view detached and attached again needs a
     * fresh initWidget, because adding to a disposed CompositeDisposable disposes the new
     * subscription at once.
     */
    open fun initWidget(widget: DashboardWidget) {
        Timber.d("WidgetView (${widget.name}) -> init WidgetView: $widget")
        compositeDisposable = CompositeDisposable()
        this.widget = widget
    }

    /**
     * Stores the state before calling the hook, so overrides already read the new value through
     * isCurrentlyConnected.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        currentlyConnected = isConnected
        if (isConnected) onInternetConnected()
        else onNoInternetConnection()
    }

    protected open fun onInternetConnected() {
        Timber.d("WidgetView (${widget.name}) -> NETWORK - onInternetConnected")
        // override this
    }

    protected open fun onNoInternetConnection() {
        Timber.d("WidgetView (${widget.name}) -> NETWORK - onNoInternetConnection")
        // override this
    }

    /**
     * Reads widget in the log line, so attaching before initWidget throws. Each received status
     * then updates currentlyConnected and calls exactly one of the two hooks.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isInEditMode)
            return

        Timber.d("WidgetView (${widget.name}) -> onAttachedToWindow")

        compositeDisposable?.add(
                rxConnectionBus.stream.subscribe { connectionStatus ->
                    Timber.d("WidgetView (${widget.name}) -> NETWORK - received - %s", connectionStatus)
                    onConnectionChanged(connectionStatus.isWithInternet)
                }
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("WidgetView (${widget.name}) -> onDetachedFromWindow")
        compositeDisposable?.dispose()
    }

    /**
     * Records the widget and content type on the fragment first. It then passes a non-null abo
     * result code to handleAboResult, or opens the auth view when there is none. The navigator is
     * cast to DashboardFragment, and nothing runs once the reference is gone.
     */
    @SuppressLint("CheckResult")
    private fun handleAuthResult(
            aboResultCode: String?,
            customerErrorMessage: String?,
            customerErrorCode: String?,
            paidContentType: String?
    ) {
        registerPaidContentAction(paidContentType)
        dashboardCallbackNavigator?.let {
            val f = it as DashboardFragment
            aboResultCode?.let {
                authViewManager.handleAboResult(
                        f.requireActivity(),
                        f.loginLauncher, aboResultCode, customerErrorMessage, customerErrorCode
                )
            } ?: authViewManager.launchAuthView(f.requireActivity(), f.loginLauncher, false)
        }
    }

    private fun registerPaidContentAction(paidContentType: String?) {
        dashboardCallbackNavigator?.let {
            (it as DashboardFragment).setAuthResult(
                    ClickedWidgetWithPaidContentType(this@WidgetView, paidContentType)
            )
        }
    }

    /**
     * A function object handed to the premium check as its last callback. It appends the stored
     * content type as the fourth argument and drops the call entirely when that type is null.
     */
    private inner class AuthResultHandler(
            private val paidContentType: String?,
            private val view: WidgetView) : (String?, String?, String?) -> Unit {
        override operator fun invoke(
                aboResultCode: String?,
                customerErrorMessage: String?,
                customerErrorCode: String?
        ) {
            if (paidContentType != null) {
                view.handleAuthResult(aboResultCode, customerErrorMessage, customerErrorCode, paidContentType)
            }
        }
    }

    /**
     * Passed as the first callback of the premium check. Subclasses that open paid content must
     * override it, since this base version throws.
     */
    open fun onPaidContentAllowed() {
        throw UnsupportedOperationException("Not implemented yet")
    }

    fun openPaidContent(paidContentType: String?) = checkPaidContentAccess(paidContentType)

    /**
     * The error callback assumes the same context chain as registerWithDashboard, a
     * ContextThemeWrapper around MainActivity, and shows the not-allowed snackbar on that
     * activity.
     */
    fun checkPaidContentAccess(paidContentType: String?) {
        paidContentManager.runPremiumContentCheck2(
                paidContentType,
                { this@WidgetView.onPaidContentAllowed() },
                {
                    (this@WidgetView.context as ContextThemeWrapper)
                            .baseContext.also {
                                (it as MainActivity)
                                        .makeSnackbarFromResource(R.string.error_premiumcontent_not_allowed)
                                        .show()
                            }
                },
                AuthResultHandler(paidContentType, this@WidgetView)
        )
    }

    companion object
}
