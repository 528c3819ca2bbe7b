/*
 * Logs a subscriber in and out: credentials (password, refresh token or OAuth2 tokens) are checked
 * against the backend through DataManager, the results are stored in PreferencesHelper, and login
 * changes are announced on the message buses. A login flow parks one LoginCallback in shared
 * state, and handleAboResult routes the backend answer to a local login, an error report or a
 * device-limit dialog that can re-run the check. The parked callback hears one outcome and is then
 * cleared. Logout clears the same preference keys that login writes, and buildAboCredentials reads
 * them back for later backend calls.
 */
package app.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Consumer
import app.audio.bus.RefreshDashboardBus
import app.audio.bus.StringMessageBus
import app.lorsanix.LorsaNixHelper
import app.datamanager.DataManager
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.DisposableUtils
import app.util.logInfo
import app.util.logVerbose
import app.util.stripCdata
import at.apa.pdfwlclient.data.model.api.AboCredentials
import at.apa.pdfwlclient.data.model.api.AboUserInfo
import at.apa.pdfwlclient.data.model.api.AboUserInfoResponse
import at.apa.pdfwlclient.exceptions.InvalidUrlActionException
import at.apa.pdfwlclient.ui.authentification.appauth.AuthStateStore
import at.apa.pdfwlclient.whitelabel.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.EndSessionRequest
import timber.log.Timber
import java.util.Date

/**
 * Holds the pending login callback and one disposable per kind of backend call, so a new request
 * of a kind replaces the previous one of that kind.
 */
class LoginHelper(private val context: Context, private val dataManager: DataManager,
                  private val statsManager: StatsManager, private val preferenceHelper: PreferencesHelper, private val assetsHelper: AppConfig, private val lorsaNixHelper: LorsaNixHelper, private val rxStringMessageBus: StringMessageBus, private val rxRefreshDashboardWidgetBus: RefreshDashboardBus) {

    /**
     * Receiver for the outcome of a login flow; each flow ends with either onLoginSuccess or
     * onLoginError, after which the callback is dropped.
     */
    interface LoginCallback {
        fun getContext2(): Context?
        fun onLoginSuccess()
        /**
         * aboResultCode is the backend code, such as DENY or AUTH_ERROR, or "ERROR" when the
         * request itself failed; the other two values come from the response and may be null.
         */
        fun onLoginError(aboResultCode: String, customerErrorMessage: String?, customErrorCode: String?)
    }

    /**
     * Each disposable is disposed before its slot is reused, so a stale response of the same kind
     * never reaches the callback.
     */
    private var premiumDisposable: Disposable? = null
    private var logoutDisposable: Disposable? = null
    private var verifyDisposable: Disposable? = null
    private var ensureAboDisposable: Disposable? = null

    /**
     * The single listener shared by every login flow; the verify, dialog and device-limit paths
     * all report to it and then clear it.
     */
    private var callback: LoginCallback? = null

    /**
     * Because a set callback is kept, a second flow started before the first ends reports to the
     * first caller's callback, not its own.
     */
    private fun setCallback(callback: LoginCallback) {
        // only sets if it hasn't been initialized already
        if (this.callback == null) {
            this.callback = callback
        }
    }

    /**
     * Called after every reported outcome so that the next flow can register its own callback.
     */
    private fun clearCallback() {
        // only clears if it was already initialized
        if (callback != null) {
            callback = null
        }
    }

    /**
     * Turns an OAuth2 redirect URI into a backend verification; missing tokens raise
     * InvalidUrlActionException before any network call is made.
     */
    @Throws(InvalidUrlActionException::class)
    fun handleOAuth2UrlAction(uri: Uri, loginVerifyCallback: LoginCallback) {
        // the query holds the tokens, so it is left out of the log
        Timber.logVerbose("Login -> OAuth -> handleOAuth2UrlAction: " + uri.buildUpon().clearQuery().build())

        // Values are read from the URI query; a parameter that is absent comes back null and an
        // empty one comes back "", and both count as missing below.
        val username = uri.getQueryParameter("username")
        val refreshToken = uri.getQueryParameter("refresh_token")
        val accessToken = uri.getQueryParameter("access_token")
        val expiresInString = uri.getQueryParameter("expires_in")

        // A missing username only logs a warning; verifyUserOnBackendOAuth can later take the
        // username from the backend response.
        if (username == null || username.isEmpty()) {
            Timber.w("Login -> OAuth -> MPS.checkAboUserAndOauthLogin://: Optional parameter username missing")
        }
        if (refreshToken == null || refreshToken.isEmpty()) {
            Timber.e("Login -> OAuth -> MPS.checkAboUserAndOauthLogin://: Required parameter refreshToken missing")
            throw InvalidUrlActionException("missing parameter refreshToken for URL action mps.checkabouserandoauthlogin")
        }
        if (accessToken == null || accessToken.isEmpty()) {
            Timber.e("Login -> OAuth -> MPS.checkAboUserAndOauthLogin://: Required parameter accessToken missing")
            throw InvalidUrlActionException("missing parameter accessToken for URL action mps.checkabouserandoauthlogin")
        }
        if (expiresInString == null || expiresInString.isEmpty()) {
            Timber.e("Login -> OAuth -> MPS.checkAboUserAndOauthLogin://: Required parameter expiresIn missing")
            throw InvalidUrlActionException("missing parameter expiresIn for URL action mps.checkabouserandoauthlogin")
        }

        // expires_in is a lifetime in seconds. For "3600" the expiry is now plus 3,600,000 ms. A
        // non-numeric value makes parseInt throw NumberFormatException, which propagates to the
        // caller.
        val expiresInSeconds = Integer.parseInt(expiresInString)
        // Current time in milliseconds plus expiration time in milliseconds
        val expirationTimeInMillis = System.currentTimeMillis() + expiresInSeconds * 1000L
        Timber.logVerbose("Login -> OAuth -> OAuth2 Token expiration date time: " + Date(expirationTimeInMillis))

        verifyUserOnBackendOAuth(loginVerifyCallback, username, accessToken, refreshToken, expirationTimeInMillis)
    }


    /**
     * Verify user with backend and login
     */
    fun verifyUserOnBackend(callback: LoginCallback, aboNumber: String?, password: String?, refreshToken: String?) {
        // Verifies a subscription number with either a password or a refresh token; a non-empty
        // refresh token wins and the password is then not sent.
        Timber.d("Login -> verifyUserOnBackend -> from method: $callback")

        val trimmedUsername = aboNumber?.trim()

        // Starts from the username and auth mode only, with no OAuth2 expiry (0), and then adds
        // exactly one secret below.
        var credentials = AboCredentials(null, trimmedUsername, null, null, assetsHelper.aboAuthMode, 0)

        // if refreshToken parameter is NOT null or empty use refreshToken for authenticating
        credentials = if (refreshToken == null || refreshToken.isEmpty()) {
            // Normal login with aboNumber and password
            credentials.copy(password = password)
        } else {
            // Relogin with refreshToken
            credentials.copy(refreshToken = refreshToken)
        }

        // Registers the caller before the request so that handleAboResult and the error handler
        // can reach it.
        setCallback(callback)

        // Cancels any verification still in flight, so only the newest request's result is
        // handled.
        DisposableUtils.dispose(verifyDisposable)
        verifyDisposable = dataManager.verifyLogin(credentials, this)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnSuccess { verifyLoginResponse ->
                    // save aboUserInfo data in preferenceHelper
                    val aboUserInfo = verifyLoginResponse.aboUserInfo
                    // Runs on the io thread before the switch to the main thread; user info is
                    // stored only for ALLOW, although handleAboResult also treats OK and
                    // OK_NOT_SUPPORTED as success.
                    val resultCode = verifyLoginResponse.aboResultCode
                    if (aboUserInfo != null && resultCode == "ALLOW") {
                        saveAboUserInfo(aboUserInfo)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ aboUserInfoResponse ->
                    Timber.d("Login -> verifyUserOnBackend - Response: $aboUserInfoResponse")

                    // The time of the last verify call is recorded on success and on failure
                    // alike.
                    preferenceHelper.setLastVerifyLoginCall(System.currentTimeMillis())
                    handleAboResult(credentials, aboUserInfoResponse,
                            Consumer { aboUserInfo ->
                                if (trimmedUsername != null) {
                                    // The local login runs only when a username was given;
                                    // onLoginSuccess is still sent when it is null.
                                    loginUserLocallyDefault(trimmedUsername, password, refreshToken, true)
                                }
                            })
                }) { throwable ->
                    Timber.e(throwable, "Login -> verifyUserOnBackend: There was an error")

                    // A failed request, such as a network error, logs the user out silently and
                    // reports a generic error string, without the backend's own message.
                    preferenceHelper.setLastVerifyLoginCall(System.currentTimeMillis())
                    logoutUserLocally(false, false)

                    if (this.callback != null) {
                        this.callback!!.onLoginError("ERROR", context.getString(R.string.error_verify_login_error), null)
                    }
                    clearCallback()
                }
    }

    /**
     * OAuth2 variant of verifyUserOnBackend: the access token, refresh token and expiry all travel
     * in the credentials, and success stores the OAuth2 tokens rather than a password.
     */
    fun verifyUserOnBackendOAuth(callback: LoginCallback, username: String?,
                                 accessToken: String?, refreshToken: String?, tokenExpirationDateInMillis: Long) {
        Timber.d("Login -> OAuth -> verifyUserOnBackendOAuth -> callback from method: " + callback
                + ", callback from class: " + this.callback)

        val trimmedUsername = username?.trim()
        val credentials = AboCredentials(null, trimmedUsername, refreshToken, accessToken, assetsHelper.aboAuthMode, tokenExpirationDateInMillis)

        setCallback(callback)

        DisposableUtils.dispose(verifyDisposable)
        verifyDisposable = dataManager.verifyLogin(credentials, this)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnSuccess { verifyLoginResponse ->
                    // save aboUserInfo data in preferenceHelper
                    val aboUserInfo = verifyLoginResponse.aboUserInfo
                    val resultCode = verifyLoginResponse.aboResultCode
                    if (aboUserInfo != null && resultCode == "ALLOW") {
                        saveAboUserInfo(aboUserInfo)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ aboUserInfoResponse ->
                    Timber.d("Login -> OAuth -> verifyUserOnBackendOAuth - Response: $aboUserInfoResponse")

                    // Same bookkeeping as the password path: the call time is recorded for success
                    // and failure.
                    preferenceHelper.setLastVerifyLoginCall(System.currentTimeMillis())

                    // The backend's username is used only when none was passed in and the response
                    // carries a non-empty one; otherwise the untrimmed username argument is kept,
                    // so "" stays "".
                    val aboNumber =
                            if (trimmedUsername == null
                                    && aboUserInfoResponse.aboUserInfo != null
                                    && aboUserInfoResponse.aboUserInfo.username.length > 0) {
                                aboUserInfoResponse.aboUserInfo.username
                            } else
                                username

                    handleAboResult(credentials, aboUserInfoResponse,
                            Consumer { aboUserInfo -> loginUserLocallyFromOAuth(aboNumber, credentials, true) })

                }) { throwable ->
                    Timber.e(throwable, "Login -> OAuth -> verifyUserOnBackendOAuth: There was an error")

                    preferenceHelper.setLastVerifyLoginCall(System.currentTimeMillis())
                    // On request failure the local session is cleared silently, as in the password
                    // path.
                    logoutUserLocally(false, false)

                    if (this.callback != null) {
                        this.callback!!.onLoginError("ERROR", context.getString(R.string.error_verify_login_error), null)
                    }

                    clearCallback()
                }
    }

    /**
     * Picks the flow from stored credentials: a non-empty access token means OAuth2, otherwise the
     * password or refresh-token flow, which itself prefers the refresh token.
     */
    fun callCorrectVerifyUserMethod(callback: LoginCallback, aboCredentials: AboCredentials) {
        if (!aboCredentials.accessToken.isNullOrEmpty()) {
            Timber.d("Login -> callCorrectVerifyUserMethod OAuth")
            this.verifyUserOnBackendOAuth(callback, aboCredentials.username, aboCredentials.accessToken, aboCredentials.refreshToken, aboCredentials.oauth2AccessTokenExpirationDateInMillis)

        } else {
            this.verifyUserOnBackend(callback, aboCredentials.username, aboCredentials.password, aboCredentials.refreshToken)
        }
    }

    /**
     * Maps the backend result code to one outcome. Result codes not listed here do nothing at all:
     * no local login, no callback and no clearing of the pending callback.
     */
    private fun handleAboResult(aboCredentials: AboCredentials, aboUserInfoResponse: AboUserInfoResponse, doLocalLoginFunc: Consumer<AboUserInfo?>) {
        // The customer message has any CDATA wrapper stripped before it is logged and passed on.
        val customerErrorMessage = if (aboUserInfoResponse.customerErrorMessage == null) null else stripCdata(aboUserInfoResponse.customerErrorMessage)
        Timber.i("Login -> handleAboResult customerErrorMessage=$customerErrorMessage")
        Timber.i("Login -> handleAboResult RESULT_CODE=" + aboUserInfoResponse.aboResultCode)
        when (aboUserInfoResponse.aboResultCode) {
            "DENY_DEVICE_LIMIT" -> this.showDeviceLimitDialog(aboCredentials, aboUserInfoResponse.aboResultCode, customerErrorMessage, aboUserInfoResponse.customerErrorCode)
            "DENY", "AUTH_ERROR", "ERROR", "DENY_OR_AUTH_ERROR" -> {
                // Any denial clears the local session silently before the caller hears of the
                // error.
                logoutUserLocally(false, false)

                if (callback != null) {
                    callback!!.onLoginError(aboUserInfoResponse.aboResultCode, customerErrorMessage, aboUserInfoResponse.customerErrorCode)
                }
                clearCallback()
            }
            "OK", "OK_NOT_SUPPORTED", "ALLOW" -> {
                // The local login runs before onLoginSuccess, so the caller sees the stored user
                // number and tokens when it is notified.
                doLocalLoginFunc.accept(aboUserInfoResponse.aboUserInfo)


                if (callback != null) {
                    callback!!.onLoginSuccess()
                }
                clearCallback()
            }
        }
    }

    /**
     * Stores the password and the refresh token; a null refresh token is stored as "" so that
     * buildAboCredentials falls back to the password.
     */
    private fun loginUserLocallyDefault(username: String?, pwd: String?, refreshToken: String?, aboAccountValid: Boolean) {
        Timber.d("Login -> loginUserLocallyDefault")

        preferenceHelper.aboPassword = pwd
        preferenceHelper.refreshToken = refreshToken ?: ""
        loginUserLocallyLoginMethodIndependent(username, aboAccountValid)
    }

    /**
     * Stores the OAuth2 tokens and their expiry; a non-empty access token makes
     * buildAboCredentials prefer these over the password fields.
     */
    private fun loginUserLocallyFromOAuth(username: String?, aboCredentials: AboCredentials, aboAccountValid: Boolean) {
        Timber.d("Login -> loginUserLocallyFromOAuth")

        preferenceHelper.oauth2RefreshToken = aboCredentials.refreshToken
        preferenceHelper.oauth2AccessToken = aboCredentials.accessToken ?: ""
        preferenceHelper.oauth2AccessTokenExpirationDateInMillis = aboCredentials.oauth2AccessTokenExpirationDateInMillis
        loginUserLocallyLoginMethodIndependent(username, aboAccountValid)
    }

    /**
     * Shared by both login kinds: it writes the user identity, registers the bookmark device,
     * records statistics, then loads premium content types and announces the login.
     */
    private fun loginUserLocallyLoginMethodIndependent(username: String?, aboAccountValid: Boolean) {
        Timber.d("Login -> loginUserLocallyLoginMethodIndependent")
        // The root is the part before the first "|": "root|sub" gives "root" and "12345" gives "".
        // A null username also gives "" for both keys, which leaves isLoggedIn false.
        val aboRoot = if (username != null && username.contains("|")) username.substringBefore("|") else ""
        preferenceHelper.aboRoot = aboRoot
        preferenceHelper.aboNumber = username ?: ""

        if (aboAccountValid) {
            preferenceHelper.isAboAccountIsValid = true

            // Registration runs off the main thread and is not awaited; its confirmation is posted
            // on the string bus when it completes.
            CoroutineScope(Dispatchers.IO).launch {
                if (username != null) {
                    lorsaNixHelper.registerBookmarkDevice(username) {
                        rxStringMessageBus.send("MESSAGE_SHOW_MESSAGE_BOOKMARKS_REGISTERED")
                    }
                }
            }
        }


        // Set UserLoggedIn property to true
        statsManager.setUserProperty("userLoggedIn", "true")
        // The login event is logged on every local login, including re-verification of an existing
        // session.
        statsManager.logEvent(StatsEvent(StatsEventType.UserLogin))

        DisposableUtils.dispose(premiumDisposable)
        // buildAboCredentials reads the preferences written just above, so this must run after
        // them. The login message is sent whether the fetch succeeds or fails.
        premiumDisposable = dataManager.fetchAndSavePremiumContentTypes(buildAboCredentials(), this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe({ result ->
                    Timber.logVerbose("Login -> loginUserLocallyLoginMethodIndependent -> fetchAndSafePremiumContentTypes: $result")
                    sendMessagesAfterLoginChanged(true, false)
                }) { t ->
                    Timber.e(t, "Login -> loginUserLocallyLoginMethodIndependent -> Error during fetchAndSafePremiumContentTypes")
                    sendMessagesAfterLoginChanged(true, false)
                }
    }

    /**
     * Rebuilds credentials from stored preferences for backend calls made after login; a
     * logged-out state gives an empty user number and empty secrets.
     */
    fun buildAboCredentials(): AboCredentials {
        var aboCredentials = AboCredentials(null, preferenceHelper.aboNumber, null, null, assetsHelper.aboAuthMode, 0)

        // OAuth2 tokens are preferred, then the refresh token, and only then the password
        if (preferenceHelper.oauth2AccessToken.isNotEmpty()) {
            aboCredentials = aboCredentials.copy(accessToken = preferenceHelper.oauth2AccessToken, refreshToken = preferenceHelper.oauth2RefreshToken, oauth2AccessTokenExpirationDateInMillis = preferenceHelper.oauth2AccessTokenExpirationDateInMillis)
        } else if (preferenceHelper.refreshToken.isNotEmpty()) {
            aboCredentials = aboCredentials.copy(refreshToken = preferenceHelper.refreshToken)
        } else {
            aboCredentials = aboCredentials.copy(password = preferenceHelper.aboPassword)
        }

        return aboCredentials
    }

    /**
     * Called only for ALLOW responses, from the io thread; it writes display name, user id and the
     * free-days end.
     */
    private fun saveAboUserInfo(aboUserInfo: AboUserInfo) {
        Timber.d("Login -> saveAboUserInfo() - Inserting abo user info into preferences: $aboUserInfo")

        // save premium settings in preferences
        preferenceHelper.setAboUserDisplayName(aboUserInfo.displayName)
        preferenceHelper.setAboUserId(aboUserInfo.userId)
        preferenceHelper.aboUserFreeDays = aboUserInfo.freedaysEnd
    }

    /**
     * Ends an AppAuth session: if the server lists an end-session endpoint, the browser logout is
     * launched through the given launcher, and in any authorized state the stored auth state is
     * reset.
     */
    fun signOutFromAppAuth(activity: Activity, onLogoutFlowStarted: Runnable, registerForActivityResult: ActivityResultLauncher<Intent>) {
        Timber.v("Login -> OAuth -> signOutFromAppAuth")
        val mAuthStateStoreManager = AuthStateStore.getInstance(context)
        val mAuthState = mAuthStateStoreManager.state

        if (mAuthState.isAuthorized) {
            val config = mAuthState.authorizationServiceConfiguration

            val endSessionEndpoint = config?.endSessionEndpoint

            if (config != null && endSessionEndpoint != null) {
                // The caller is told that a browser flow starts only when there is an endpoint;
                // without one, only the local state is reset.
                onLogoutFlowStarted.run()

                Timber.logInfo("Login -> OAuth -> signOutFromAppAuth - signOutFromAppAuthChromeSession endSessionEndpoint=$endSessionEndpoint, hasIdToken=${mAuthState.idToken != null}, authState=$mAuthState, isAuthorized=${mAuthState.isAuthorized}")

                val endSessionRequest = EndSessionRequest.Builder(config)
                        .setIdTokenHint(mAuthState.idToken)
                        .setPostLogoutRedirectUri(Uri.parse(dataManager.databaseHelper.aboSettings?.redirectUrl))
                        .build()
                // The service is only needed to build the intent, so it is disposed right after
                // the launch.
                val service = AuthorizationService(activity)

                registerForActivityResult.launch(service.getEndSessionRequestIntent(endSessionRequest))
                service.dispose()
            }

            Timber.v("Login -> OAuth -> signOutFromAppAuth - clearAppAuthLocalState")
            // discard any existing authorization state
            val clearedState = AuthState()
            if (mAuthState.lastRegistrationResponse != null) {
                clearedState.update(mAuthState.lastRegistrationResponse)
            }
            mAuthStateStoreManager.replaceState(clearedState)
            Timber.logInfo("Login -> OAuth -> signOutFromAppAuth - clearAppAuthLocalState authState=$clearedState, isAuthorized=${clearedState.isAuthorized}")
        } else {
            Timber.v("Login -> OAuth -> signOutFromAppAuth - no need, current state is not authorized")
        }
    }

    /**
     * The property and the function would both compile to isLoggedIn() on the JVM, so the getter
     * is renamed for Java callers.
     */
    val isLoggedIn: Boolean
        @JvmName("isLoggedInValue")
        get() = isLoggedIn()

    /**
     * Login state is derived only from a non-empty stored user number, not from tokens.
     */
    fun isLoggedIn(): Boolean {
        return preferenceHelper.aboNumber.length > 0
    }

    fun saveSsoToken(tokenSSO: String) {
        preferenceHelper.setTokenSso(tokenSSO)
    }

    /**
     * Clears every login-related preference and announces the logout; sendStatisticEvent controls
     * the logout event and sendLogoutMessage picks a visible or silent logout message.
     */
    fun logoutUserLocally(sendStatisticEvent: Boolean, sendLogoutMessage: Boolean) {
        Timber.d("Login -> logoutUserLocally(sendStatisticEvent: $sendStatisticEvent" +
                ", sendLogoutMessage: $sendLogoutMessage)")
        // The user number is captured first because the coroutine runs later and the preference is
        // cleared just below.
        val oldUser = preferenceHelper.aboNumber

        CoroutineScope(Dispatchers.IO).launch {
            lorsaNixHelper.unRegisterBookmarkDevice(oldUser)
        }

        // clear all premium user relevant settings
        preferenceHelper.isAboAccountIsValid = false
        preferenceHelper.aboNumber = ""
        preferenceHelper.aboRoot = ""
        preferenceHelper.aboUserFreeDays = null
        preferenceHelper.aboPassword = ""
        preferenceHelper.refreshToken = ""

        // clear all oauth2 relevant settings
        preferenceHelper.oauth2AccessToken = ""
        preferenceHelper.oauth2RefreshToken = ""
        preferenceHelper.oauth2AccessTokenExpirationDateInMillis = 0

        // delete premium content types in preferences
        preferenceHelper.clearPremiumContentTypes()
        // Resetting the call time to 0 lets the next login fetch premium content types as if never
        // fetched.
        preferenceHelper.setLastPremiumContentTypesCall(0)

        statsManager.setUserProperty("userLoggedIn", "false")
        if (sendStatisticEvent) {
            statsManager.logEvent(StatsEvent(StatsEventType.UserLogout))
        }

        // Listeners are notified last, so they read the already cleared preferences.
        sendMessagesAfterLoginChanged(false, sendLogoutMessage)
    }

    /**
     * Sends one login or logout message, then reloads each of the six dashboard widgets regardless
     * of direction.
     */
    fun sendMessagesAfterLoginChanged(login: Boolean, sendLogoutMessage: Boolean) {
        Timber.d("Login -> sendMessagesAfterLoginChanged, login=$login, sendLogoutMessage=$sendLogoutMessage")

        if (login) {
            rxStringMessageBus.send("MESSAGE_LOGIN")
        } else {
            if (sendLogoutMessage) {
                rxStringMessageBus.send("MESSAGE_LOGOUT")
            } else {
                rxStringMessageBus.send("MESSAGE_SILENT_LOGOUT")
            }
        }

        rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_WEBWVIEW_WIDGET")
        rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_RSS_WIDGET")
        rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_PODCAST_WIDGET")
        rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_ISSUE_WIDGET")
        rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_TOP_ARTICLES_WIDGET")
        rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_VIDEOCAST_WIDGET")
    }

    /**
     * Actively log out - we want to invalidate the token on the server and start
     * a complete logout
     */
    fun logoutUserOnBackend() {
        DisposableUtils.dispose(logoutDisposable)

        // Credentials are built before any local clearing, because logoutUserLocally wipes the
        // stored secrets.
        val aboCredentials = buildAboCredentials()

        logoutDisposable = dataManager.logout(aboCredentials, true, this)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            Timber.d("Login -> logoutUserOnBackend - onComplete")
                            // The user ends logged out locally whether the backend call completes
                            // or fails, with statistics and a visible logout message in both
                            // cases.
                            this.logoutUserLocally(true, true)
                        }) { throwable ->
                    Timber.e(throwable, "Login -> logoutUserOnBackend: There was an error")
                    this.logoutUserLocally(true, true)
                }
    }

    /**
     * The dialog needs the callback's own context; without a callback or context nothing is shown
     * and the pending callback stays set.
     */
    private fun showDeviceLimitDialog(aboCredentials: AboCredentials, aboResultCode: String, customerErrorMessage: String?, customerErrorCode: String?) {
        Timber.d("Login -> showDeviceLimitDialog")
        val callbackContext = if (callback == null) null else callback!!.getContext2()
        if (callbackContext != null) {
            val builder = AlertDialog.Builder(callbackContext, R.style.AppCompatAlertDialogStyle)
            // OK asks the backend to make room for this device and then re-verifies; No ends the
            // flow as a denial with the backend's code and message.
            builder.setMessage(context.getString(R.string.error_subscriptionusedontoomanydevices))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { dialog, id ->
                        ensureAboDeviceLimit(aboCredentials)
                        dialog.dismiss()
                    }.setNegativeButton(R.string.no) { dialog, id ->
                        logoutUserLocally(false, false)
                        if (callback != null) {
                            callback!!.onLoginError(aboResultCode, customerErrorMessage, customerErrorCode)
                        }
                        clearCallback()
                        dialog.dismiss()
                    }.create().show()
        }
    }

    /**
     * After the backend frees a device slot, the same credentials are verified again with the
     * still-pending callback.
     */
    private fun ensureAboDeviceLimit(aboCredentials: AboCredentials) {
        DisposableUtils.dispose(ensureAboDisposable)

        ensureAboDisposable = dataManager.ensureAboDeviceLimit()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.d("Login -> ensureAboDeviceLimit - onComplete")
                    Timber.d("Login -> callback from method: $callback")
                    // setCallback inside the re-verification keeps the existing callback, so the
                    // original caller gets the final outcome; with no callback, no re-verification
                    // happens.
                    callback?.let {
                        callCorrectVerifyUserMethod(it, aboCredentials)
                    }
                }) { throwable ->
                    Timber.e(throwable, "Login -> ensureAboDeviceLimit: There was an error")

                    // A failure here reports a generic error without clearing the local session.
                    if (callback != null) {
                        callback!!.onLoginError("ERROR", context.getString(R.string.error_verify_login_error), null)
                    }
                    clearCallback()
                }
    }

    /**
     * Delegates unchanged to logoutUserLocally with the same two flags.
     */
    fun logoutUserLocally2(sendStatisticEvent: Boolean, sendLogoutMessage: Boolean) = logoutUserLocally(sendStatisticEvent, sendLogoutMessage)

    companion object
}
