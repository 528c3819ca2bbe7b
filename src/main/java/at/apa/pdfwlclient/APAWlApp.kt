/*
 * Sets up the application process: it picks logging and debug tools by build type, builds the
 * dependency component that fills the injected fields, installs a global RxJava error handler and
 * starts statistics, Firebase and lifecycle tracking. onCreate runs these steps in a fixed order,
 * because initialization uses injected fields and the connection subscription needs the disposable
 * container to exist. Internet status events drive the issue loader, which refreshes when the
 * device is online with a reachable server and cancels all loads otherwise. Foreground and
 * background changes stop and restart network observation, stats workers and that subscription,
 * which lives in the shared CompositeDisposable.
 */
package at.apa.pdfwlclient

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Process
import android.util.Log
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import at.apa.pdfwlclient.apacontentloader.models.ContentLoaderResponseException
import at.apa.pdfwlclient.exceptions.ServerException
import app.billing.BillingManager
import app.audio.bus.InternetStatusBus
import app.audio.bus.InternetStatusBus.InternetEvent
import app.audio.bus.StringMessageBus
import com.facebook.flipper.android.AndroidFlipperClient
import com.facebook.flipper.core.FlipperClient
import com.facebook.flipper.plugins.databases.DatabasesFlipperPlugin
import com.facebook.flipper.plugins.inspector.DescriptorMapping
import com.facebook.flipper.plugins.inspector.InspectorFlipperPlugin
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.facebook.flipper.plugins.sharedpreferences.SharedPreferencesFlipperPlugin
import com.facebook.soloader.SoLoader
import de.infonline.lib.f_2
import app.di2.AppComponent2
import app.di2.ApplicationInjector
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.UndeliverableException
import app.issue.IssueLoaderManager
import java.io.IOException
import java.net.SocketException
import javax.inject.Inject
import logging.FileLogTree
import app.di3.AppModule
import app.network.NetworkHelper
import app.config.PreferencesHelper
import io.reactivex.plugins.RxJavaPlugins
import app.stats.StatsManager
import app.util.AppStateTracker
import app.util.AppStateTracker.AppState
import app.util.AppStateTracker.AppStateListener
import app.util.AppUtils
import app.util.FirebaseCrashlyticsHelper
import app.util.IssueFiles
import com.github.anrwatchdog.ANRWatchDog
import timber.log.Timber

/**
 * Registers itself as the AppStateListener in initializeApp, so onAppStateChanged receives the
 * foreground and background changes.
 */
class APAWlApp : Application(), AppStateListener {

    /**
     * The lateinit fields below are filled by injectAPAWlApp when appComponent is first built in
     * onCreate; reading one before that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var networkHelper: NetworkHelper

    @Inject
    lateinit var issueDownloadManager: IssueLoaderManager

    @Inject
    lateinit var rxConnectionBus: InternetStatusBus

    @Inject
    lateinit var rxStringMessageBus: StringMessageBus

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var lifecycleHelper: IssueFiles

    @Inject
    lateinit var firebaseUtil: FirebaseCrashlyticsHelper

    /**
     * Holds the connection-bus subscription. It is null until onCreate, disposed on background and
     * replaced on the next foreground, because a disposed CompositeDisposable disposes anything
     * added to it at once.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Set in setUpBuildMode before enableLoggingMode reads it.
     */
    private var webViewPackageAvailable = false

    private var networkFlipperPlugin: NetworkFlipperPlugin? = null

    /**
     * Cached injector, built lazily by the appComponent getter.
     */
    private var component: ApplicationInjector? = null

    /**
     * Global RxJava handler for errors that no subscriber could receive. Server, response, network
     * and interrupt errors are logged and dropped. NullPointerException, IllegalArgumentException
     * and IllegalStateException are logged and then passed to the thread's uncaught handler. Any
     * other type is only logged.
     */
    private object ErrorHandler : (Throwable) -> Unit {
        override fun invoke(originalError: Throwable) {
            var exception = originalError
            // Only one wrapping level is removed, and only when the wrapper has a cause.
            if (exception is UndeliverableException) {
                if (exception.cause != null) {
                    exception = exception.cause as Throwable
                }
            }
            if (exception is ServerException) {
                Timber.e(exception, "Undeliverable exception received, caught as ServerException: ${exception.stackTrace}")
                return
            }
            if (exception is ContentLoaderResponseException) {
                Timber.e(exception, "Undeliverable exception received, caught as ResponseException: ${exception.stackTrace}")
                return
            }
            // Logged and dropped, so a network failure that arrives after its subscriber has gone
            // ends here.
            if (exception is SocketException || exception is IOException) {
                Timber.e(exception, "Undeliverable exception received, caught as IOException: ${exception.stackTrace}")
                return
            }
            if (exception is InterruptedException) {
                Timber.e(exception, "Undeliverable exception received, caught as InterruptedException: ${exception.stackTrace}")
                return
            }
            // Programming errors are passed on rather than swallowed; the safe call skips the
            // hand-off when the thread returns no handler.
            if (exception is NullPointerException) {
                Timber.e(exception, "Undeliverable exception received, caught as NullPointerException: ${exception.stackTrace}")

                // Hand the exception to the current thread's uncaught exception handler.
                val ueh = Thread.currentThread().uncaughtExceptionHandler
                ueh?.uncaughtException(Thread.currentThread(), exception)
                return
            }
            if (exception is IllegalArgumentException) {
                Timber.e(exception, "Undeliverable exception received, caught as IllegalArgumentException: ${exception.stackTrace}")

                // Hand the exception to the current thread's uncaught exception handler.
                val ueh = Thread.currentThread().uncaughtExceptionHandler
                ueh?.uncaughtException(Thread.currentThread(), exception)
                return
            }
            if (exception is IllegalStateException) {
                Timber.e(exception, "Undeliverable exception received, caught as IllegalStateException: ${exception.stackTrace}")

                // Hand the exception to the current thread's uncaught exception handler.
                val ueh = Thread.currentThread().uncaughtExceptionHandler
                ueh?.uncaughtException(Thread.currentThread(), exception)
                return
            }
            Timber.e(exception, "Undeliverable exception received, not sure what to do: ${exception.stackTrace}")
        }
    }

    companion object {
        /**
         * Written only by setUpBuildMode; every accessor below reads this one flag.
         */
        private var mpsDevVersion = false

        val isMpsDevVersion: Boolean
            get() = mpsDevVersion

        fun isDeveloperMode(): Boolean = isMpsDevVersion

        fun isDebugBuild(): Boolean = isMpsDevVersion

        fun isDebugMode(): Boolean = isMpsDevVersion

        fun isDevVersion(): Boolean = isMpsDevVersion

        fun isDebug(): Boolean = isMpsDevVersion

        fun isStaging(): Boolean = isMpsDevVersion

        fun isDeveloperBuild(): Boolean = isMpsDevVersion

        /**
         * JvmName keeps this function apart from the property getter, which also compiles to
         * isMpsDevVersion() on the JVM.
         */
        @JvmName("isMpsDevVersionCall")
        fun isMpsDevVersion(): Boolean = isMpsDevVersion

        /**
         * Casts the application context, so it throws ClassCastException if the process
         * Application is some other class.
         */
        fun getInstance(context: Context): APAWlApp {
            return context.applicationContext as APAWlApp
        }

        operator fun get(context: Context): APAWlApp = getInstance(context)
    }

    private fun setUndeliverableErrorHandler() {
        // Replaces any earlier global RxJava handler, so every undeliverable error in the process
        // passes through ErrorHandler.
        RxJavaPlugins.setErrorHandler { throwable -> ErrorHandler(throwable) }
    }

    /**
     * Disposing also ends every subscription in the container, and it stays disposed until
     * onAppStateChanged swaps in a new one.
     */
    private fun disposeDisposables() {
        if (disposables != null) {
            disposables?.dispose()
        }
    }

    private fun enableFlipperDebugging() {
        Timber.d("APAWlApp enableFlipperDebugging")
        // SoLoader is initialised before the Flipper client, which loads native libraries.
        SoLoader.init(this, false)
        AndroidFlipperClient.getInstance(this).run {
            // Uses the same preferences file that setUpBuildMode reads for the developer-mode
            // flag.
            addPlugin(SharedPreferencesFlipperPlugin(this@APAWlApp, this@APAWlApp.packageName + ".shared_prefs"))
            addPlugin(InspectorFlipperPlugin(this@APAWlApp, DescriptorMapping.withDefaults()))
            addPlugin(DatabasesFlipperPlugin(this@APAWlApp))
            networkFlipperPlugin = NetworkFlipperPlugin()
            addPlugin(networkFlipperPlugin)
            start()
        }
    }

    @SuppressLint("LogNotTimber")
    private fun enableLoggingMode() {
        Log.d("APAWlApp", "APAWlApp enableLoggingMode")
        // PidTidLogTree writes to logcat with process and thread ids, and FileLogTree writes to
        // the path from AppUtils.
        Timber.plant(
            PidTidLogTree(),
            FileLogTree(AppUtils.getLogFilePath(this))
        )

        // WebView is touched only when a WebView provider package was found.
        if (webViewPackageAvailable) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    private fun initializeApp() {
        setUndeliverableErrorHandler()

        f_2.z(this)

        statsManager.initStatisticFrameworks()

        // Track activity lifecycle to report foreground/background changes
        registerActivityLifecycleCallbacks(AppStateTracker.getInstance())
        AppStateTracker.registerCallbacks(this)

        // Init firebase
        firebaseUtil.initFirebase()
        firebaseUtil.updateCrashlyticsCollection()

        // Must run after onCreate has created disposables; with a null container the subscription
        // is silently skipped.
        subscribeToConnectionBus()
    }

    private fun subscribeToConnectionBus() {
        if (disposables != null) {
            disposables?.add(rxConnectionBus.getStream().subscribe { internetEvent: InternetEvent ->
                Timber.d("NETWORK - received - $internetEvent")
                // Both flags must hold. For example, an event that is online but reports the
                // server unreachable gives true and false, so all loads are cancelled.
                if (internetEvent.isWithInternet && internetEvent.isServerReachable) {
                    issueDownloadManager.refresh()
                } else {
                    issueDownloadManager.cancelAll()
                }
            })
        }
    }

    @SuppressLint("LogNotTimber")
    private fun setUpBuildMode() {
        // Example: a debuggable build has FLAG_DEBUGGABLE set in flags, the AND keeps that bit,
        // the result is nonzero and debug is true; builds without the bit give zero.
        val debug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        mpsDevVersion = false
        Log.d("APAWlApp", "APAWlApp onCreate - isMpsDevVersion=$mpsDevVersion")
        // Computed before the logging setup below, which reads it.
        webViewPackageAvailable = WebViewCompat.getCurrentWebViewPackage(applicationContext) != null
        Log.d("APAWlApp", "\uD83D\uDCE6 APAWlApp onCreate - isWebViewPackageAvailable=$webViewPackageAvailable")
        // Debuggable builds always get console and file logging plus Flipper, whatever the
        // preference holds.
        if (debug) {
            enableLoggingMode()
            enableFlipperDebugging()

            if (mpsDevVersion) {
                ANRWatchDog(10000).start()
            }
        } else {
            // Release builds always log to file. The preference adds the console and PID/TID
            // trees on top.
            val prefs = getSharedPreferences(packageName + ".shared_prefs", Context.MODE_PRIVATE)
            // A missing key reads as false.
            val devModeEnabled = prefs.getBoolean("DEVELOPER MODE", false)
            if (devModeEnabled) {
                enableLoggingMode()
            } else {
                Timber.plant(FileLogTree(AppUtils.getLogFilePath(this)))
            }
        }
    }

    override fun onAppStateChanged(state: AppState) {
        when (state) {
            AppState.FOREGROUND -> {
                Timber.i("# onAppStateChanged foreground")
                // The background disposed the connection-bus subscription: it stands again.
                if (disposables?.isDisposed == true) {
                    disposables = CompositeDisposable()
                    subscribeToConnectionBus()
                }
                networkHelper.startObservingNetwork()
                rxStringMessageBus.send("MESSAGE_ON_APP_STATE_CHANGED_FOREGROUND")
                statsManager.resumeWorkers()
            }
            AppState.BACKGROUND -> {
                Timber.i("# onAppStateChanged background")
                networkHelper.stopObservingNetwork()
                // Disposing also ends the connection-bus subscription until the next foreground.
                disposeDisposables()
                statsManager.pauseWorkers()
                // Cleared on each background, so the next foreground session starts with the
                // accessibility flag false.
                preferencesHelper.setAccessibilityDialogSessionFlag(false)
            }
            else -> {
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    /**
     * Builds the injector on first access and injects this application once; later reads return
     * the cached instance.
     */
    val appComponent: ApplicationInjector
        get() {
            if (component == null) {
                component = AppComponent2.builder().appModule(AppModule(this)).build()
                component?.injectAPAWlApp(this)
            }
            return component!!
        }

    /**
     * JvmName avoids a clash with the property getter, which already compiles to
     * getAppComponent().
     */
    @JvmName("appComponentOf")
    fun getAppComponent(): ApplicationInjector = appComponent

    /**
     * Order matters here. Logging trees are planted first, then the component fills the injected
     * fields, then the container is created, and only after that does initializeApp use injected
     * fields and subscribe.
     */
    override fun onCreate() {
        super.onCreate()

        setUpBuildMode()

        // Assigns the same instance to itself; the read is there to trigger the build and the
        // injection.
        component = appComponent

        disposables = CompositeDisposable()

        initializeApp()
    }

    override fun onTerminate() {
        super.onTerminate()
        // Releases the injected billing connection when the process is terminated.
        billingManager.disconnect()
    }

    // Used for debugging thread by ids
    internal class PidTidLogTree : Timber.DebugTree() {
        /**
         * Example: message "x" logged from process 1234 on thread 1250 is written as "#
         * [1234/1250] x".
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            super.log(
                priority, tag,
                "# [" + Process.myPid() + "/" + Process.myTid() + "] " + message,
                t
            )
        }

        override fun createStackElementTag(element: StackTraceElement): String {
            return super.createStackElementTag(element) + ":" + element.lineNumber
        }
    }
}
