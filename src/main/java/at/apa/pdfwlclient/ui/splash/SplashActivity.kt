/*
 * Gatekeeps app start: it holds the system splash on screen while it runs device checks, then
 * starts a device registration chain through the presenter or continues offline, and finally
 * routes to MainActivity or OnboardingActivity and finishes. The presenter drives the chain by
 * calling back into the SplashView methods here: check registration, then register or patch, then
 * the init calls. Three flags tie the pieces together: keepSplashOnScreen decides how long the
 * splash stays, startupInProgress stops connection events from starting a second chain, and
 * navigationPending lets resumeNavigation retry a held-back navigation. onCreate must inject and
 * attach the presenter and parse the launch intent before it reads the fresh-start flag.
 */
package at.apa.pdfwlclient.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewCompat
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.lorsanix.LorsaNixHelper
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.ui.binding.ActivitySplashBinding
import app.util.DeviceSecurityChecker
import app.util.FirebaseCrashlyticsHelper
import app.util.logWarning
import at.apa.pdfwlclient.data.model.Push
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import at.apa.pdfwlclient.whitelabel.R
import branding.BrandingDelegate
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import splash.SplashPresenter
import splash.SplashView
import java.util.Date
import javax.inject.Inject
import timber.log.Timber

/**
 * Every path that stops start-up to show a dialog also calls clearKeepOnScreen, so the system
 * splash gives way and the dialog can be seen.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity(), SplashView {

    // region Injection
    @Inject
    lateinit var mSplashPresenter: SplashPresenter

    @Inject
    lateinit var mPreferencesHelper: PreferencesHelper

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var mAssetHelper: AppConfig

    @Inject
    lateinit var mLorsaNixHelper: LorsaNixHelper

    @Inject
    lateinit var mLoginHelper: LoginHelper

    @Inject
    lateinit var firebaseUtil: FirebaseCrashlyticsHelper

    @Inject
    lateinit var delegateBrandingMethods: BrandingDelegate
    // endregion


    private var connectionDialog: AlertDialog? = null
    /**
     * Kept so the feedback dialog can be dismissed by its own buttons or in onDestroy.
     */
    private var feedbackDialog: AlertDialog? = null
    /**
     * Taken from the data of an ACTION_VIEW intent and forwarded to MainActivity or
     * OnboardingActivity.
     */
    private var deeplinkUrl: String? = null
    /**
     * Filled from a PUSH_ACTION intent or a weblink extra; a non-null value makes a non-fresh
     * start still open MainActivity.
     */
    private var push: Push? = null
    /**
     * Set by the first onConnectionChanged; if that event came before onCreate finished, onCreate
     * runs the checks itself.
     */
    private var isConnectionChecked = false
    /**
     * Stays true unless an intent with no deeplink, push or weblink carries
     * BUNDLE_FRESH_APPSTART=false.
     */
    private var mFreshAppStart = true
    /**
     * Read by the keep-on-screen condition set in onCreate; while it is true the system splash
     * stays visible.
     */
    private var keepSplashOnScreen = false
    /**
     * Cancelled when the notification permission is requested, so the 20-second feedback dialog
     * does not appear over the permission prompt.
     */
    private var feedbackJob: Job? = null
    /**
     * Last message from showError; showRetry shows it, or a generic text when it is null, and
     * clears it when OK is pressed.
     */
    private var startError: String? = null
    // True while a registration/init chain or the offline continuation is running.
    private var startupInProgress = false

    /**
     * Re-read from serverReachable at every access, so dialogs and intents see the current value
     * rather than one captured at start.
     */
    private val isServerReachable: Boolean
        get() = serverReachable

    // Set in startNextActivityAndFinish(); lets resumeNavigation() retry it when navigation
    // was held back by a logout in progress.
    private var navigationPending = false

    private lateinit var binding: ActivitySplashBinding

    // Returns true if the build model looks like an emulator.
    private fun isEmulatorModel(model: String): Boolean {
        // Case-sensitive substring checks: "sdk_gphone64" matches through startsWith("sdk"), while
        // "Pixel 7" matches none.
        return model.startsWith("sdk") || "google_sdk" == model || model.contains("Emulator") || model.contains(
            "Android SDK"
        )
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A resolvable error shows the Play Services
     * dialog, and both cancelling and dismissing it finish the activity. Any other error finishes
     * at once. Either false result makes runStartupChecks stop.
     */
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                val dialog = googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST) {
                    finish()
                }
                dialog?.setOnDismissListener { finish() }
                dialog?.show()
                clearKeepOnScreen()
            } else {
                Timber.logWarning("checkPlayServices: This device is not supported.")
                finish()
            }
            return false
        }
        return true
    }


    private fun dismissFeedbackDialog() {
        feedbackDialog?.dismiss()
        feedbackDialog = null
    }

    private fun dismissConnectionDialog() {
        connectionDialog?.dismiss()
        connectionDialog = null
    }

    /**
     * Gates run in a fixed order: Play Services, WebView, storage, emulator, root. Each failing
     * gate shows a dialog, releases the splash and returns without setting startupInProgress, so a
     * later connection change can run the checks again. This method is re-entered from onCreate,
     * onConnectionChanged, the retry and connection dialogs, and onInvalidDevice.
     */
    private fun runStartupChecks() {

        // Skip Play Services checks on emulators (Genymotion, unknown manufacturers, emulator models)
        if (!isEmulatorManufacturer(Build.MANUFACTURER) && !isEmulatorModel(Build.MODEL)) {
            if (!checkPlayServices()) return
        }

        // A null current WebView package blocks start-up. The non-cancelable dialog's OK opens the
        // store page and finishes the activity.
        if (WebViewCompat.getCurrentWebViewPackage(this@SplashActivity) == null) {
            val builder = AlertDialog.Builder(this@SplashActivity, R.style.AppCompatAlertDialogStyle)
            builder.setMessage(resources.getText(R.string.splashscreen_webview_available))
            builder.setPositiveButton(resources.getString(R.string.ok)) { dialog: DialogInterface?, which: Int ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview")
                intent.setPackage("com.android.vending")
                startActivity(intent)
                finish()
            }
            builder.setCancelable(false)
            builder.show()
            clearKeepOnScreen()
            return
        }

        // Show Alert and exit app if sd-card isn't available
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            AlertDialog.Builder(this@SplashActivity, R.style.AppCompatAlertDialogStyle)
                .setMessage(resources.getText(R.string.splashscreen_sd_card_not_available))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> this@SplashActivity.finish() }
                .setOnCancelListener { this@SplashActivity.finish() }
                .show()
            clearKeepOnScreen()
            return
        }

        // The emulator check runs before the root check, so a rooted emulator gets the emulator
        // message. Both dialogs can only be closed, which finishes the activity.
        if (DeviceSecurityChecker.isEmulatorOrRooted) {
            Timber.logWarning("SplashActivity -> device is Emulator")
            val message = getString(R.string.device_emulator)
            showDeviceNotAllowedDialog(message)
            clearKeepOnScreen()
            return
        }

        if (DeviceSecurityChecker.isRooted(this)) {
            Timber.logWarning("SplashActivity -> device is Rooted")
            val message = getString(R.string.device_rooted)
            showDeviceNotAllowedDialog(message)
            clearKeepOnScreen()
            return
        }

        mSplashPresenter.initDefaultValuesForTrackers()
        // Startup tracking only runs on a fresh start, not when the activity is reached with
        // BUNDLE_FRESH_APPSTART=false.
        if (mFreshAppStart) {
            trackStartup()
        }

        // startupInProgress is set before the presenter call, so a connection event that arrives
        // mid-chain does not start a second registration.
        if (isInternetConnected && isServerReachable) {
            startupInProgress = true
            mSplashPresenter.checkDeviceRegistered()
        } else {
            // Offline and initial start already completed: start-up skips registration and goes
            // straight to onInitManagerComplete. Initial start never completed: the blocking
            // dialog is shown and start-up stops here.
            if (showNoConnectionDialog()) return

            startupInProgress = true
            onInitManagerComplete()
        }
    }

    // Shows a blocking dialog if the initial app start was never completed and there is no connection.
    // Returns true if the dialog was shown.
    private fun showNoConnectionDialog(): Boolean {
        // Only blocks when the initial app start was never completed. The server-specific text is
        // chosen only when the internet is up and the server is not. In every other case, for
        // example with no internet at all, the internet text is used.
        var result = false
        if (!mPreferencesHelper.isInitialAppStartCompleted && !isFinishing) {
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            val message =
                if (isInternetConnected && !isServerReachable) resources.getString(R.string.splashscreen_no_server_connection_and_first_start_dialog_text) else resources.getString(
                    R.string.splashscreen_no_internet_connection_and_first_start_dialog_text
                )
            builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    dialog.dismiss()
                    // OK only reruns the checks if both the internet and the server are reachable
                    // now. Otherwise the dialog just closes. startupInProgress is still false
                    // then, so the next onConnectionChanged reruns the checks.
                    if (isInternetConnected && isServerReachable) {
                        runStartupChecks()
                    }
                }
            // Replaces any earlier connection dialog, so connectionDialog always refers to the one
            // on screen.
            dismissConnectionDialog()
            connectionDialog = builder.create()
            connectionDialog?.setMessage(message)
            connectionDialog?.show()
            clearKeepOnScreen()
            result = true
        }
        return result
    }

    /**
     * Sets the login and notification user properties first, so the StartScreen event logged after
     * them carries these values.
     */
    private fun trackStartup() {
        statsManager.setUserProperty(
            "userLoggedIn",
            mLoginHelper.isLoggedIn.toString()
        )
        val isNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        val pushPermission = if (isNotificationEnabled) "allowed" else "denied"
        statsManager.setUserProperty("pushPermission", pushPermission)
        statsManager.logEvent(StatsEvent(StatsEventType.StartScreen))
    }

    private fun isEmulatorManufacturer(manufacturer: String?): Boolean {
        // "Genymotion" is a substring match, "unknown" must match exactly, and a null manufacturer
        // never counts as an emulator.
        return manufacturer != null && (manufacturer.contains("Genymotion") || "unknown" == manufacturer)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun isNotificationPermissionGranted(): Boolean {
        val result =
            (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED)
        Timber.d("NotificationPermission -> isNotificationPermissionGranted: $result")
        return result
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun requestNotificationPermission() {
        // Both branches send the same system request with the same request code. The answer
        // arrives in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            Timber.d("NotificationPermission -> Show rationale (permission dialog)")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                NOTFICATION_PERMISSION_REQUEST_CODE
            )
        } else {
            // Directly ask for the permission
            Timber.d("NotificationPermission -> Show permission dialog")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                NOTFICATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * The given text is inserted as the format argument of the device-not-allowed string. The
     * dialog can only be closed, which finishes the activity.
     */
    private fun showDeviceNotAllowedDialog(devicePlaceholder: String?) {
        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            .setMessage(getString(R.string.splashscreen_device_not_allowed, devicePlaceholder))
            .setPositiveButton(R.string.close) { _, _ -> finish() }
            .setCancelable(false)
            .show()
    }

    /**
     * navigationPending is set before anything else, so resumeNavigation can call this again if a
     * logout held it back. MainActivity is chosen only when onboarding is finished and the update
     * is neither a first install nor a major one. A minor update also goes to onboarding if the
     * config asks for onboarding after the next minor update. On a non-fresh start, MainActivity
     * opens only when a deeplink or push is present, and onboarding never opens. Otherwise the
     * activity just finishes.
     */
    private fun startNextActivityAndFinish() {
        Timber.d("SplashActivity: startNextActivityAndFinish, ongoingOauth2Logout: $isLogoutInProgress")
        navigationPending = true
        // While a logout runs, nothing happens apart from the flag. The activity stays open until
        // resumeNavigation triggers this method again.
        if (isLogoutInProgress) {
            // Wait for current logout to finish, then startNextActivityAndFinish() will be called again.
        } else {
            val updateVersion = mSplashPresenter.updateVersion

            if (mPreferencesHelper.isOnboardingFinished
                && !updateVersion.isFirstInstallation
                && !updateVersion.isMajor
                && (!updateVersion.isMinor || !mAssetHelper.shouldShowOnboardingAfterNextMinorUpdate)
            ) {
                if (!mFreshAppStart) {
                    if (!deeplinkUrl.isNullOrEmpty() || push != null) {
                        startActivity(
                            MainActivity.newIntent(
                                this,
                                isInternetConnected,
                                isServerReachable,
                                false,
                                deeplinkUrl,
                                push
                            )
                        )
                    }
                } else {
                    startActivity(
                        MainActivity.newIntent(
                            this,
                            isInternetConnected,
                            isServerReachable,
                            false,
                            deeplinkUrl,
                            push
                        )
                    )
                }
            } else {
                if (mFreshAppStart) {
                    val onboardingIntent = Intent(this, OnboardingActivity::class.java)
                    val bundle = Bundle()
                    bundle.putBoolean(
                        "BUNDLE_STARTMAINACTIVITY_AFTERONBOARDING",
                        mFreshAppStart
                    )
                    bundle.putString("BUNDLE_DEEPLINK", deeplinkUrl)
                    onboardingIntent.putExtras(bundle)
                    startActivity(onboardingIntent)
                }
            }
            // Every branch that is not waiting for a logout ends here with a fade and finish(),
            // even when no activity was started.
            overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout)
            finish()
        }
    }

    /**
     * Called when initialization is complete. On Android 13+ the notification permission is
     * requested first if missing; otherwise delegates to [startNextActivityAndFinish].
     */
    override fun onInitManagerComplete() {
        Timber.d("SplashActivity: onInitManagerComplete")
        // Crash keys and the loading of issues marked for deletion run only on a fresh start.
        if (mFreshAppStart) {
            firebaseUtil.setDefaultCustomKeysAsync()
            mSplashPresenter.loadIssuesMarkedForDeletion()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isNotificationPermissionGranted()) {
                startNextActivityAndFinish()
            } else {
                // onRequestPermissionsResult navigates whether or not the user grants the
                // permission.
                feedbackJob?.cancel()
                requestNotificationPermission()
            }
        } else {
            startNextActivityAndFinish()
        }
    }

    override fun clearKeepOnScreen() {
        // The keep-on-screen condition reads this flag, so setting it to false lets the system
        // splash go away.
        keepSplashOnScreen = false
    }

    override val context: Context
        get() = this

    /**
     * Only records the message and ends the running chain. startupInProgress=false lets a later
     * connection change restart the checks. The message is shown only through showRetry.
     */
    override fun showError(errorMessage: String) {
        Timber.w("SplashActivity: showError $errorMessage")
        startupInProgress = false
        startError = errorMessage
        clearKeepOnScreen()
    }

    override fun showRegistrationError(errorMessage: String) {
        // A registration failure is handled exactly like any other start error.
        showError(errorMessage)
    }

    /**
     * Shows the last start error; OK runs the start-up checks again, close ends the app.
     */
    override fun showRetry() {
        // Reset before the isFinishing check, so even a finishing activity does not keep start-up
        // marked as running.
        startupInProgress = false
        if (isFinishing) return
        clearKeepOnScreen()
        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            .setMessage(startError ?: getString(R.string.error_initcalls))
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                startError = null
                runStartupChecks()
            }
            .setNegativeButton(R.string.close) { _, _ -> finish() }
            .show()
    }

    /**
     * Both the registration success and the already-registered path continue with patchDevice in
     * lifecycleScope. That scope is cancelled when the activity is destroyed.
     */
    override fun onRegistrationSuccessful() {
        Timber.d("onRegistrationSuccessful()")
        lifecycleScope.launch { mSplashPresenter.patchDevice() }
    }

    override fun onDeviceAlreadyRegistered() {
        Timber.d("onDeviceAlreadyRegistered()")
        lifecycleScope.launch { mSplashPresenter.patchDevice() }
    }

    override fun onPatchDeviceSuccessful() {
        Timber.d("onPatchDeviceSuccessful()")
        // After a successful patch, the presenter's init calls continue the chain.
        lifecycleScope.launch { mSplashPresenter.doAllNecessaryInitCalls() }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val splashScreen = installSplashScreen()
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Injection must happen before attachView and before any access to the lateinit fields
        // below.
        activityComponent.inject(this)
        mSplashPresenter.attachView(this)


        // The launch intent is parsed here because onNewIntent sets mFreshAppStart, deeplinkUrl
        // and push, which the next lines and the navigation rely on.
        onNewIntent(intent)

        if (mFreshAppStart) {
            // A fresh start clears the open issue id and keeps the splash up until a check or
            // dialog releases it. A non-fresh start releases the splash at once.
            mPreferencesHelper.setCurrentlyOpenIssueId("")
            keepSplashOnScreen = true
        } else {
            keepSplashOnScreen = false
        }
        splashScreen.setKeepOnScreenCondition { keepSplashOnScreen }

        // Reset maintenance check data
        mPreferencesHelper.setLastMaintenanceCheckTimestamp(0L)
        mPreferencesHelper.setMaintenanceEmergencyUrl("")

        //set shared setting if user wants to see dialog again at next session or not
        mPreferencesHelper.accessibilityDialogSessionFlag = false
        // Accessibility mode is switched off for the new session only if the user asked to see the
        // dialog again.
        if (mPreferencesHelper.isAccessibilityModeDialogShowagain) {
            mPreferencesHelper.setAccessibilityModeActive(false)
        }

        mSplashPresenter.deleteLegacyDirectories()

        // onConnectionChanged may already have fired and set isConnectionChecked. Without this
        // call, nothing would run the checks in that case.
        if (isConnectionChecked) {
            // In case onConnectionChanged event was fired before the activity
            // started, run the startup checks
            runStartupChecks()
        }

        // Show feedback dialog after 20 seconds
        feedbackJob = lifecycleScope.launch(Dispatchers.Main) {
            // Waits 20000 ms on the main thread. If the activity is still alive, it shows the
            // feedback dialog and releases the splash so the dialog is visible. The job is
            // cancelled with lifecycleScope on destroy, or earlier when the notification
            // permission is requested.
            delay(20000L)
            Timber.d("SplashActivity -> Show feedback dialog after 20 seconds delay")
            feedbackDialog = AlertDialog
                .Builder(this@SplashActivity, R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.splashscreen_feedback_info)
                .setPositiveButton(R.string.splashscreen_feedback_button
                ) { _: DialogInterface?, _: Int ->
                    mSplashPresenter.showFeedbackDialog()
                    dismissFeedbackDialog()
                }
                .setNegativeButton(
                    R.string.cancel
                ) { _: DialogInterface?, _: Int -> dismissFeedbackDialog() }
                .show()
            clearKeepOnScreen()
        }
        delegateBrandingMethods.init(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stores the current time in epoch milliseconds as the last app start.
        mPreferencesHelper.setLastStartApp(Date().time)
        // Dismissing both dialogs here keeps neither one attached after the activity is gone.
        // detachView pairs with the attachView in onCreate.
        dismissConnectionDialog()
        dismissFeedbackDialog()
        mSplashPresenter.detachView()
        keepSplashOnScreen = false
    }

    /**
     * The branches are checked in order, and only the first match applies. Only the last branch
     * changes mFreshAppStart. Example: extras {BUNDLE_FRESH_APPSTART=false} set it to false, while
     * extras without that key set it back to true. Deeplink and push intents leave it unchanged.
     */
    override fun onNewIntent(intent: Intent) {
        Timber.d("onNewIntent: $intent")
        super.onNewIntent(intent)
        val intentExtras = intent.extras
        if (Intent.ACTION_VIEW == intent.action) {
            // Intent got triggered by a deeplink
            // Extract url
            deeplinkUrl = intent.data.toString()
            Timber.d("deeplink -> DeeplinkUri: $deeplinkUrl")
        } else if ("PUSH_ACTION" == intent.action) {
            // Intent got triggered by a push message
            // Extract pushobject from intent extras
            if (intentExtras != null) {
                // From Android 13 on, the typed getSerializable overload is used. Older versions
                // use the untyped call with a cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    push = intentExtras.getSerializable("PUSHOBJECT", Push::class.java)
                } else {
                    push = intentExtras.getSerializable("PUSHOBJECT") as Push?
                }
            }
            Timber.d("Push -> Push: $push")
        } else if (intentExtras != null && intentExtras.keySet().contains("weblinkUrl")) {
            // A missing value becomes an empty string. The resulting push is typed
            // PUSHTYPE_WEBLINK, so it reaches MainActivity like any other push.
            val weblinkUrl = intentExtras.getString("weblinkUrl") ?: ""
            Timber.d("App opened from a firebase console weblink push while app was in background or closed. Url to open: $weblinkUrl")
            val weblinkPush = Push(weblinkUrl = weblinkUrl)
            weblinkPush.pushType = "PUSHTYPE_WEBLINK"
            this.push = weblinkPush
        } else if (intentExtras != null) {
            mFreshAppStart = intentExtras.getBoolean("BUNDLE_FRESH_APPSTART", true)
        }
        Timber.d("SplashActivity - mFreshAppStart=$mFreshAppStart")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.d("NotificationPermission -> onRequestPermissionsResult $requestCode, $permissions, $grantResults")
        // Navigation continues for any result, granted or denied, without checking the request
        // code.
        startNextActivityAndFinish()
    }

    // Runs startNextActivityAndFinish() again if it was called before
    fun resumeNavigation() {
        // Does nothing unless startNextActivityAndFinish has already run at least once.
        if (navigationPending) {
            startNextActivityAndFinish()
        }
    }

    override fun onInvalidDevice() {
        Timber.logWarning("SplashActivity: onInvalidDevice")
        // Clears the stored device id and the sync ids, then reruns the full check sequence from
        // the start.
        mPreferencesHelper.setDeviceId(null)
        mLorsaNixHelper.deleteAllSyncIdsFromDevice()
        startupInProgress = false
        runStartupChecks()
    }

    override fun onConnectionChanged(isConnected: Boolean, isServerReachable: Boolean) {
        super.onConnectionChanged(isConnected, isServerReachable)
        // A finishing activity ignores connection changes. Example: on a first start while
        // offline, the blocking dialog is shown and startupInProgress stays false. When the
        // connection returns, the dialog is dismissed here and the checks run again.
        if (!isFinishing) {
            if (isConnected) {
                dismissConnectionDialog()
            }
            isConnectionChecked = true
            if (!startupInProgress) {
                runStartupChecks()
            }
        }
    }

    override fun onDeviceNotRegistered() {
        Timber.d("onDeviceNotRegistered()")
        // Registration runs in lifecycleScope. Success comes back through
        // onRegistrationSuccessful, failure through showRegistrationError.
        lifecycleScope.launch { mSplashPresenter.registerDevice() }
    }

    companion object {
        /**
         * Request codes passed to the Play Services error dialog and to the notification
         * permission request.
         */
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
        private const val NOTFICATION_PERMISSION_REQUEST_CODE = 3002
    }
}
