/*
 * Provides the shared base for this package's activities. It locks phones to portrait, keeps a
 * dependency component alive across configuration changes, and listens to three event buses while
 * the activity is started. The connectivity, maintenance and app-state buses are subscribed in
 * onStart and disposed in onStop. Their events toggle the no-internet and maintenance banners,
 * start or finish a sign-out, or reopen the splash screen. The banners and progress view come from
 * the view passed to setContentView, so that call must happen before bus events can change what is
 * shown.
 */
package at.apa.pdfwlclient.ui

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastMinifiedView
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedMinifiedView
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSMinifiedView
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.ui.slideshow.SlideshowActivity
import at.apa.pdfwlclient.ui.splash.SplashActivity
import at.apa.pdfwlclient.ui.video.VideoActivity
import at.apa.pdfwlclient.whitelabel.R
import app.ui.BaseView
import app.audio.bus.InternetStatusBus
import app.audio.bus.MaintenanceBus
import app.audio.bus.StringMessageBus
import app.di2.ActivityInjector
import app.di2.AppComponent
import app.config.LoginHelper
import app.di3.ActivityProvider
import app.util.AppUtils
import app.util.DateUtil
import app.util.DisposableUtils
import app.util.makeActivitySnackbar
import app.util.makeSnackbarFromResource
import app.util.showWithCloseAction
import app.util.showWithDismissAction
import java.util.Optional
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber

/**
 * The injected fields are lateinit, so they must be filled through activityComponent before
 * onStart, where the buses are first read.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {
    @Inject
    lateinit var rxConnectionBus: InternetStatusBus

    @Inject
    lateinit var rxMaintenanceBus: MaintenanceBus

    @Inject
    lateinit var rxStringMessageBus: StringMessageBus

    @Inject
    lateinit var dateUtil: DateUtil

    @Inject
    lateinit var loginHelper: LoginHelper

    /**
     * Created in onCreate from the config-persistent component stored for this activity's id;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var activityComponent: ActivityInjector

    /**
     * The JVM name is changed because the generated property getter already uses
     * getActivityComponent, and the two signatures would otherwise clash.
     */
    @JvmName("activityComponentCall")
    fun getActivityComponent(): ActivityInjector = activityComponent

    /**
     * Key into persistentComponents. It is restored from the saved state after recreation, so a
     * rotated activity finds the same component again.
     */
    private var activityId: Long = 0

    /**
     * Null before onCreate and after onDestroy; the subscribe helpers check for null before adding
     * to it.
     */
    protected var disposables: CompositeDisposable? = null

    private var logoutSubscription: Disposable? = null
    private var maintenanceSubscription: Disposable? = null
    private var internetSubscription: Disposable? = null

    /**
     * used to set layout animation on first connection state view change
     */
    private var noInternetLayoutSet = false
    /**
     * Each of these flags becomes true on the first visibility change of its banner, so a
     * LayoutTransition is installed only once.
     */
    private var maintenanceLayoutSet = false
    /**
     * These views are looked up in setContentView and stay null if the layout lacks those ids;
     * every use checks for null.
     */
    private var noInternetSnack: View? = null
    private var maintenanceSnack: View? = null
    var progressBar: View? = null
    /**
     * Written only by onConnectionChanged; it stays false until the first connection event
     * arrives.
     */
    var internetConnected = false
        private set
    val isInternetConnected: Boolean
        get() = internetConnected

    /**
     * Renamed on the JVM because isInternetConnected above already compiles to a getter with this
     * exact name.
     */
    @JvmName("isInternetConnectedNow")
    fun isInternetConnected(): Boolean = internetConnected

    @JvmName("isServerReachableNow")
    fun isServerReachable(): Boolean = serverReachable

    /**
     * Updated together with internetConnected on each connection event.
     */
    var serverReachable: Boolean = false
        /**
         * Retrieves if the app server is available.<br></br>
         * Use this method to prevent requests for an offline app server.
         *
         * @return availability of app server
         */
        private set

    /**
     * Set to true when the sign-out flow reports that it has started, and reset to false when its
     * activity result returns.
     */
    var logoutInProgress = false
    val isLogoutInProgress: Boolean
        get() = logoutInProgress

    /**
     * Renamed for the same getter clash as isInternetConnectedNow.
     */
    @JvmName("isLogoutInProgressNow")
    fun isLogoutInProgress(): Boolean = logoutInProgress

    /**
     * Registered in a field initializer so the launcher exists before the activity reaches
     * STARTED, which the Activity Result API requires. It is handed to the sign-out call. When
     * that flow returns, pending work in any MainBaseFragment runs and the splash screen continues
     * navigating.
     */
    val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        Timber.i("onActivityResult (activityResultForAppAuthLogout) in BaseActivity: ${result.resultCode}, ${result.data}")

        for (fragment in supportFragmentManager.fragments) {
            if (fragment is MainBaseFragment) {
                Timber.v("onActivityResult(): Notifying MainBaseFragment about finished OAuth2 session logout")
                fragment.runPendingOutviewCall()
            }
        }
        logoutInProgress = false
        if (this is SplashActivity) {
            this.resumeNavigation()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun applyOrientationForDevice() {
        Timber.v("setRequestedOrientationToActivity " + javaClass.simpleName)
        if (!resources.getBoolean(R.bool.isTablet) && !(this is ArticleReaderActivity) &&
                !(this is PDFReaderActivity) && !(this is SlideshowActivity) && !(this is VideoActivity)
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * Any previous subscription is disposed first, so a second onStart without onStop never leaves
     * two listeners. No observeOn is applied here, so handlers run on whatever thread the bus
     * emits on.
     */
    private fun subscribeToConnectionState() {
        DisposableUtils.dispose(internetSubscription)
        val stream = rxConnectionBus.stream
        val subscription = stream.subscribe { event: InternetStatusBus.InternetEvent ->
            Timber.v("NETWORK - received - " + event)
            onConnectionChanged(event.isWithInternet, event.isServerReachable)
        }
        internetSubscription = subscription
        if (subscription != null && disposables != null) {
            disposables!!.add(subscription)
        }
    }

    /**
     * Events are observed on the main thread because they change view visibility. An empty
     * Optional is ignored, and reset is called on the bus only after a present event has been
     * applied.
     */
    private fun subscribeToMaintenanceEvents() {
        DisposableUtils.dispose(maintenanceSubscription)
        val stream = rxMaintenanceBus.getStream().observeOn(AndroidSchedulers.mainThread())
        val subscription = stream.subscribe { maintenanceEvent: Optional<MaintenanceBus.MaintenanceEvent> ->
            if (maintenanceEvent.isPresent) {
                Timber.v("## MAINTENANCE - processed by " + javaClass.simpleName)
                setMaintenanceSnackVisible(maintenanceEvent.get().isMaintenanceActive())
                rxMaintenanceBus.reset()
            }
        }
        maintenanceSubscription = subscription
        if (subscription != null && disposables != null) {
            disposables!!.add(subscription)
        }
    }

    /**
     * Listens for string commands on an io-subscribed, main-observed stream. The foreground
     * message reopens the splash screen when dateUtil allows it. Logout and silent logout both
     * start the sign-out with the shared launcher; only the non-silent one shows a snackbar.
     * Unknown strings are ignored and the bus is not reset for them. Errors and completion are
     * swallowed.
     */
    private fun subscribeToAppStateMessages() {
        DisposableUtils.dispose(logoutSubscription)
        val stream = rxStringMessageBus.stream
        val scheduled = stream
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        logoutSubscription = scheduled.subscribeWith(object : DisposableSubscriber<Optional<String>>() {
            override fun onNext(message: Optional<String>) {
                if (!message.isPresent) {
                    return
                }
                Timber.i("onAppStateChanged " + this@BaseActivity.javaClass.simpleName + " - rxStringMessageBus: " + message.get())
                if (message.get() == "MESSAGE_ON_APP_STATE_CHANGED_FOREGROUND") {
                    rxStringMessageBus.reset()
                    //restart Splash when user returns to app
                    restartSplashIfLoggedIn()
                } else if (message.get() == "MESSAGE_LOGOUT") {
                    loginHelper.signOutFromAppAuth(this@BaseActivity, Runnable {
                        Timber.v("signOutFromAppAuth onLogoutFlowStartedCallback called")
                        logoutInProgress = true
                    }, activityResultLauncher)
                    showSnackbarText(resources.getString(R.string.message_logout))
                    rxStringMessageBus.reset()
                } else if (message.get() == "MESSAGE_SILENT_LOGOUT") {
                    loginHelper.signOutFromAppAuth(this@BaseActivity, Runnable {
                        Timber.v("signOutFromAppAuth onLogoutFlowStartedCallback called")
                        logoutInProgress = true
                    }, activityResultLauncher)
                    rxStringMessageBus.reset()
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
        if (logoutSubscription != null && disposables != null) {
            disposables!!.add(logoutSubscription!!)
        }
    }

    /**
     * Lets subclasses stop reacting to app-state messages before onStop, for example while they
     * handle a logout themselves.
     */
    fun disposeLogoutSubscription() {
        DisposableUtils.dispose(logoutSubscription)
    }

    /**
     * Does nothing in SplashActivity, which is already the target. Otherwise it starts a new
     * splash only when dateUtil says the init calls are due, passing BUNDLE_FRESH_APPSTART as
     * false.
     */
    private fun restartSplashIfLoggedIn() {
        if (this is SplashActivity) {
            Timber.w("appHasComeToForeground will be ignored in SplashActivity")
            return
        }
        if (dateUtil.shouldAppTriggerInitCallsAgain()) {
            // "fresh app start" flag = not fresh start
            val splashIntent = Intent(this, SplashActivity::class.java)
            val b = Bundle()
            b.putBoolean("BUNDLE_FRESH_APPSTART", false)
            splashIntent.putExtras(b)
            startActivity(splashIntent)
        }
    }

    /**
     * Attaches a MinifiedPlayer to the parent view (container).
     */
    fun attachMinifiedPlayer(minifiedPlayerContainer: FrameLayout, onMinifiedPlayerInflated: Consumer<AudioSharedMinifiedView?>, onPlayerStopped: Runnable) {
        // The container is cleared first, so repeated calls never stack old players. If both the
        // podcast service and the TTS service run, both views are inflated into it and the
        // consumer is called once for each. Inflating with the container as root returns the
        // container, which is why the player is found by id afterwards.
        minifiedPlayerContainer.removeAllViews()
        val info = AppUtils
        if (info.isAudioServiceRunning2(this)) {
            val inflater_os = layoutInflater
            val view = inflater_os
                    .inflate(R.layout.view_audio_player, minifiedPlayerContainer)
                    .findViewById<View>(R.id.audioplayeroverlay) as AudioPodcastMinifiedView
            onMinifiedPlayerInflated.accept(view)
            view.setStopAudioCallback {
                Timber.v("Audio -> onPlayerStopped.run() -> " + javaClass.simpleName)
                onPlayerStopped.run()
            }
        }
        if (info.isTtsServiceRunning2(this)) {
            val inflater_os = layoutInflater
            val view = inflater_os
                    .inflate(R.layout.view_tts_player, minifiedPlayerContainer)
                    .findViewById<View>(R.id.ttsplayeroverlay) as AudioTTSMinifiedView
            onMinifiedPlayerInflated.accept(view)
            view.setStopAudioCallback {
                Timber.v("Audio -> onPlayerStopped.run() -> " + javaClass.simpleName)
                onPlayerStopped.run()
            }
        }
    }

    /**
     * Creates a [Snackbar] and shows it with a button to disappear.
     *
     * @param message the text from this resource id is displayed in the message
     */
    override fun showErrorSnackbar(message: Int) {
        showWithDismissAction(makeSnackbarFromResource(this, message))
    }

    /**
     * Creates a [Snackbar] and shows it with a close button.
     *
     * @param message The text to show.
     */
    override fun showClosableSnackbar(message: String) {
        showWithCloseAction(makeActivitySnackbar(this, message), this)
    }

    /**
     * Creates a [Snackbar] and shows it with a button to disappear.
     *
     * @param message The text to show.
     */
    override fun showErrorSnackbarText(message: String) {
        showWithDismissAction(makeActivitySnackbar(this, message))
    }

    override fun getViewContext(): Context {
        return this
    }

    /**
     * Creates a [Snackbar] and shows it.
     *
     * @param message the text from this resource id is displayed in the message
     */
    override fun showSnackbar(message: Int) {
        // makeSnackbarFromResource and makeActivitySnackbar here resolve through this class's
        // receiver to the app.util extensions with one argument.
        makeSnackbarFromResource(message).show()
    }

    /**
     * Posting through runOnUiThread lets presenters call this from background threads. With no
     * progress_loading view in the layout, nothing happens.
     */
    override fun showLoading() {
        progressBar?.let {
            runOnUiThread { it.visibility = View.VISIBLE }
        }
    }

    override fun hideLoading() {
        progressBar?.let {
            runOnUiThread { it.visibility = View.GONE }
        }
    }

    override fun showSnackbarText(message: String) {
        makeActivitySnackbar(message).show()
    }

    /**
     * Example: the first new activity gets id 0 and the counter moves to 1. After a rotation, id 0
     * comes back from the bundle and the stored component is reused instead of a new one being
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyOrientationForDevice()
        super.onCreate(savedInstanceState)
        Timber.i("## onCreate " + javaClass.simpleName)
        //get or create ConfigPersistentComponent
        activityId = if (savedInstanceState != null) {
            savedInstanceState.getLong("KEY_ACTIVITY_ID")
        } else {
            activityIdCounter.getAndIncrement()
        }
        var activityComponent = persistentComponents[activityId]
        if (activityComponent != null) {
            Timber.v("Reusing ConfigPersistentComponent id=$activityId")
        } else {
            Timber.v("Creating new ConfigPersistentComponent id=$activityId")
            activityComponent = APAWlApp[this].appComponent.configPersistentComponent()
            persistentComponents[activityId] = activityComponent
        }
        this.activityComponent = activityComponent.createActivityInjector(ActivityProvider(this))
        disposables = CompositeDisposable()
    }

    /**
     * The component is removed only on a real finish. During a configuration change it stays in
     * the map for the recreated instance. All disposables are released here, including those
     * already disposed in onStop.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.i("## onDestroy " + javaClass.simpleName)
        if (disposables != null) {
            disposables!!.dispose()
        }
        disposables = null

        // To be used for ConfigPersistentComponent dependencies
        if (!isChangingConfigurations) {
            Timber.v("Clearing ConfigPersistentComponent id=$activityId")
            persistentComponents.remove(activityId)
        }
    }

    override fun onPause() {
        Timber.i("## onPause " + javaClass.simpleName)
        super.onPause()
    }

    override fun onResume() {
        Timber.i("## onResume " + javaClass.simpleName)
        super.onResume()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Pairs with the lookup in onCreate; without it, every recreation would build a new
        // component.
        savedInstanceState.putLong("KEY_ACTIVITY_ID", activityId)
    }

    override fun onStart() {
        super.onStart()
        Timber.i("## onStart " + javaClass.simpleName)
        subscribeToAppStateMessages()
        subscribeToConnectionState()
        subscribeToMaintenanceEvents()
    }

    override fun onStop() {
        super.onStop()
        Timber.i("## onStop " + javaClass.simpleName)
        DisposableUtils.dispose(logoutSubscription)
        DisposableUtils.dispose(maintenanceSubscription)
        DisposableUtils.dispose(internetSubscription)
    }

    /**
     * Only this View overload caches the banners and progress bar. Views set through a layout-id
     * overload leave them null. A null view throws IllegalArgumentException before anything is
     * cached.
     */
    override fun setContentView(view: View?) {
        requireNotNull(view)
        noInternetSnack = view.findViewById(R.id.no_internet_snack)
        maintenanceSnack = view.findViewById(R.id.maintenance_snack)
        progressBar = view.findViewById(R.id.progress_loading)
        //apply layout
        super.setContentView(view)
    }

    protected open fun onInternetConnected() {
        Timber.i("NETWORK - onInternetConnected " + javaClass.simpleName)
    }

    /**
     * Subclasses overriding this should call super, or the stored flags, the banner and the two
     * hooks will not update. The LayoutTransition is installed after the first visibility change,
     * so only later changes are animated.
     */
    protected open fun onConnectionChanged(isConnected: Boolean, serverReachable: Boolean) {
        this.internetConnected = isConnected
        this.serverReachable = serverReachable
        if (isConnected) {
            if (noInternetSnack != null) {
                noInternetSnack!!.visibility = View.GONE
            }
            onInternetConnected()
        } else {
            if (noInternetSnack != null) {
                noInternetSnack!!.visibility = View.VISIBLE
            }
            onNoInternetConnection()
        }
        if (!noInternetLayoutSet) {
            noInternetLayoutSet = true
            if (noInternetSnack != null && noInternetSnack!!.parent is ViewGroup) {
                (noInternetSnack!!.parent as ViewGroup).layoutTransition = LayoutTransition()
            }
        }
    }

    protected open fun onNoInternetConnection() {
        Timber.i("NETWORK - onNoInternetConnection " + javaClass.simpleName)
    }

    /**
     * Mirrors the banner logic in onConnectionChanged: the first event sets visibility without
     * animation and then enables the transition on the parent.
     */
    private fun setMaintenanceSnackVisible(active: Boolean) {
        if (active && maintenanceSnack != null) {
            maintenanceSnack!!.visibility = View.VISIBLE
        } else if (maintenanceSnack != null) {
            maintenanceSnack!!.visibility = View.GONE
        }
        if (!maintenanceLayoutSet) {
            maintenanceLayoutSet = true
            if (maintenanceSnack != null && maintenanceSnack!!.parent is ViewGroup) {
                (maintenanceSnack!!.parent as ViewGroup).layoutTransition = LayoutTransition()
            }
        }
    }

    companion object {
        /**
         * Process-wide state shared by all activities, touched in onCreate and onDestroy. Ids keep
         * increasing and are never reused within a process, so a recreated activity cannot collide
         * with a newer one.
         */
        private val activityIdCounter = AtomicLong(0)
        private val persistentComponents: MutableMap<Long, AppComponent> = HashMap()
    }
}
