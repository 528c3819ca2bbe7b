/*
 * Runs an OAuth authorization-code login with AppAuth and, on success, stores the tokens and has
 * the backend verify the user. onViewCreated queues loadAuthConfig on a single-thread executor,
 * which then queues initializeAuthorization to build or fetch the service configuration.
 * useStaticClientId moves to the main thread, where the request is built, a Custom Tab is warmed
 * up and doAuth launches the browser. The result comes back through authLauncher, the code is
 * exchanged for tokens and onAuthorized stores them. AtomicReferences, a volatile flag and a
 * CountDownLatch carry state between the main and executor threads.
 */
package at.apa.pdfwlclient.ui.authentification.appauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.dao.AboSettingsDao
import app.ui.binding.FragmentAppauthBinding
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.logInfo
import app.util.makeFragmentSnackbar
import app.util.showWithAction
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.whitelabel.R
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.ClientSecretPost
import net.openid.appauth.browser.AnyBrowserMatcher
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientAuthentication
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import oauth.OAuthConfiguration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import timber.log.Timber

/**
 * Fragment that holds the whole login. Create it through newInstance so the argument keys match
 * what onCreateView reads.
 */
class AppAuthFragment : BaseFragment() {

    /**
     * Values copied from the arguments in onCreateView. The ID pair is handed back to the caller
     * on success, and the three error fields decide in onViewCreated whether a dialog replaces the
     * login.
     */
    private var issueId: String? = null
    private var newsItemId: String? = null
    private var aboResultCode: String? = null
    private var customerErrorMessage: String? = null
    private var customerErrorCode: String? = null

    /**
     * Built on the executor thread in loadAuthConfig and read afterwards on both threads. It stays
     * null until the settings have been loaded.
     */
    private var authConfig: OAuthConfiguration? = null
    /**
     * Holds the current AuthState. Whenever a service configuration is built or fetched, it is
     * given a fresh state.
     */
    private var appAuthHelper: AuthStateStore? = null

    /**
     * Replaced in recreateAuthorizationService on each configuration pass and disposed in
     * onDestroy.
     */
    private var authService: AuthorizationService? = null

    @Inject
    lateinit var loginHelper: LoginHelper
    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    @Inject
    lateinit var aboSettingsDao: AboSettingsDao
    @Inject
    lateinit var settingsHelper: DateUtil
    @Inject
    lateinit var assetsHelper: AppConfig
    @Inject
    lateinit var deviceHelper: DeviceHelper

    private var binding: FragmentAppauthBinding? = null

    /**
     * A var because onStop shuts it down and onStart replaces it, since a shut-down executor
     * rejects new tasks. Its single thread runs queued tasks in order, and the pairing of warm-up
     * and doAuth depends on that order.
     */
    private var executor = Executors.newSingleThreadExecutor()
    /**
     * Released by the warm-up task once customTabsIntent is set. warmUpBrowser swaps in a fresh
     * latch each round, so doAuth waits on the latch of the current round.
     */
    private var authIntentLatch = CountDownLatch(1)
    /**
     * Set when doAuth was interrupted before launching, so onStart starts the authorization again.
     */
    @Volatile
    private var authInterrupted = false
    /**
     * These three are written on one thread and read on another, between the main thread and the
     * executor, hence atomic references instead of plain fields.
     */
    private val clientId = AtomicReference<String>()
    private val authRequest = AtomicReference<AuthorizationRequest>()
    private val customTabsIntent = AtomicReference<CustomTabsIntent>()
    /**
     * Shared by the discovery fetch and the authorization service, so both open their connections
     * the same way.
     */
    private val connectionBuilder =
        DefaultConnectionBuilder.INSTANCE
    /**
     * Passed to AppAuth as the browser matcher. AnyBrowserMatcher lets any installed browser serve
     * the login page.
     */
    private val serviceConfigurationSource =
        AnyBrowserMatcher.INSTANCE

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment reaches the started state.
     */
    private val authLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onAuthActivityResult(this, result) }

    /**
     * Routes the browser result. A cancel clears the tokens and closes the screen, while an OK
     * result with data is parsed into a response and an exception. Only a response that carries an
     * authorization code goes on to the token exchange; anything else clears the tokens without a
     * message, so the screen stays open. A null data Intent or any other result code does nothing.
     */
    private fun onAuthActivityResult(fragment: AppAuthFragment, result: ActivityResult) {
        Timber.i("Login -> OAuth -> onActivityResult (activityResultForOAuthLogin) in AppAuthFragment (" + result.resultCode + "," + result.data)
        if (result.resultCode == Activity.RESULT_CANCELED) {
            fragment.handleNotAuthorized(null, true)
        } else if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val resp = AuthorizationResponse.fromIntent(data)
                val ex = AuthorizationException.fromIntent(data)
                if (resp != null || ex != null) {
                    fragment.appAuthHelper?.updateAfterAuthorization(resp, ex)
                }
                if (resp != null && resp.authorizationCode != null) {
                    fragment.appAuthHelper?.updateAfterAuthorization(resp, ex)
                    fragment.exchangeAuthorizationCode(resp)
                } else if (ex != null) {
                    fragment.handleNotAuthorized(null, false)
                } else {
                    fragment.handleNotAuthorized(null, false)
                }
            }
        }
    }

    /**
     * Pops this fragment when the back stack has entries. With an empty back stack it is the
     * activity's only screen, so the whole activity is finished.
     */
    private fun closeAuthScreen() {
        val backstackEntryCount = requireActivity().supportFragmentManager.backStackEntryCount
        Timber.d("Login -> OAuth -> onNotAuthorized backStackEntryCount=$backstackEntryCount")
        if (backstackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Builds a code-flow request from the configuration in the current AuthState and the static
     * client ID. If the configuration or the redirect URL is missing, authRequest is set to null,
     * which startAuthorization checks. AppAuth's builder adds a PKCE code verifier by default, and
     * the token exchange later sends it.
     */
    private fun initializeAuthRequest() {
        Timber.d("Login -> OAuth -> Creating auth request")
        var builder: AuthorizationRequest.Builder? = null
        val config = appAuthHelper?.currentAuthState?.authorizationServiceConfiguration
        if (config != null && authConfig?.authRedirectUrl != null) {
            builder = AuthorizationRequest.Builder(config, clientId.get(), "code", Uri.parse(authConfig?.authRedirectUrl))
            if (authConfig?.scopes != null) {
                builder.setScope(authConfig?.scopes)
            }
            // When the app config asks for it, the device ID travels as an extra request parameter
            // named device_id.
            if (assetsHelper.isAppauthSendsDeviceid) {
                val deviceIdParam = mapOf("device_id" to deviceHelper.deviceId)
                builder.setAdditionalParameters(deviceIdParam)
            }
        }
        authRequest.set(builder?.build())
        Timber.d("Login -> OAuth -> Created Auth request")
        // the PKCE code verifier is secret, so only its presence is logged
        Timber.logInfo("Login -> OAuth -> Created Auth request: additionalParameters: " + authRequest.get()?.additionalParameters + ", codeVerifier=" + (if (authRequest.get()?.codeVerifier != null) "[hidden]" else null) + ", codeVerifierChallenge=" + authRequest.get()?.codeVerifierChallenge + ", codeVerifierChallengeMethod=" + authRequest.get()?.codeVerifierChallengeMethod)
    }

    /**
     * Each call returns a new service, so the previous one must be disposed by the caller, as
     * recreateAuthorizationService does.
     */
    private fun createAuthService(): AuthorizationService {
        Timber.d("Login -> OAuth -> Creating authorization service")

        val builder = AppAuthConfiguration.Builder()
        builder.setConnectionBuilder(connectionBuilder)
        builder.setBrowserMatcher(serviceConfigurationSource)

        return AuthorizationService(requireContext(), builder.build())
    }

    /**
     * Runs on the executor after the warm-up task queued just before it. It blocks only until that
     * task has stored the Custom Tab intent, then launches the browser through authLauncher.
     */
    @WorkerThread
    private fun doAuth() {
        Timber.d("Login -> OAuth -> doAuth")
        // An interrupt, as sent by shutdownNow in onStop, skips the launch below; onStart
        // starts the authorization again.
        try {
            authIntentLatch.await()
        } catch (ex: InterruptedException) {
            Timber.w("Login -> OAuth -> Interrupted while waiting for auth intent")
            authInterrupted = true
            // Restores the interrupt flag that await cleared, so the executor thread still reports
            // the interruption.
            Thread.currentThread().interrupt()
            return
        }
        Timber.d("Login -> OAuth -> doAuth - waited for authIntentLatch")
        authLauncher.launch(
            authService?.getAuthorizationRequestIntent(
                authRequest.get(),
                customTabsIntent.get()
            )
        )
    }

    /**
     * createTokenExchangeRequest pairs the received code with the redirect URI and code verifier
     * of the original request. The token result comes back through onTokenExchangeResult.
     */
    @MainThread
    private fun exchangeAuthorizationCode(authorizationResponse: AuthorizationResponse) {
        Timber.d("Login -> OAuth -> exchangeAuthorizationCode")
        performTokenRequest(authorizationResponse.createTokenExchangeRequest()) { tokenResponse, authException ->
            onTokenExchangeResult(
                this@AppAuthFragment,
                tokenResponse,
                authException
            )
        }
    }

    private fun onTokenExchangeResult(fragment: AppAuthFragment, tokenResponse: TokenResponse?, authException: AuthorizationException?) {
        fragment.handleCodeExchangeResponse(tokenResponse, authException)
    }

    /**
     * Folds the token response or error into the AuthState, and isAuthorized then decides between
     * storing the tokens and clearing them. With a null appAuthHelper nothing happens.
     */
    @WorkerThread
    private fun handleCodeExchangeResponse(tokenResponse: TokenResponse?, authException: AuthorizationException?) {
        Timber.d("Login -> OAuth -> handleCodeExchangeResponse")
        appAuthHelper?.let { helper ->
            helper.updateAfterTokenResponse(tokenResponse, authException)
            if (!helper.currentAuthState.isAuthorized) {
                handleNotAuthorized(null, false)
            } else {
                onAuthorized()
            }
        }
    }

    /**
     * Callback of the discovery fetch. A null config means the fetch failed, and the flow stops
     * with a logged error and a snackbar. On success the state is reset to the fetched
     * configuration and the client-ID step is queued on the executor.
     */
    @MainThread
    private fun handleConfigurationRetrievalResult(config: AuthorizationServiceConfiguration?, ex: AuthorizationException?) {
        Timber.d("Login -> OAuth -> handleConfigurationRetrievalResult")
        if (config == null) {
            val message = "Login -> OAuth -> Failed to retrieve discovery document"
            Timber.e(ex, message)
            showSnackbarText(message)
            return
        }
        Timber.d("Login -> OAuth -> Discovery document retrieved")
        appAuthHelper?.replaceState(AuthState(config))
        executor.submit { useStaticClientId() }
    }

    /**
     * Picks the service configuration in this order: one already in the stored AuthState, then an
     * OpenID discovery document from discoveryUri, then the login, token and logout URLs from the
     * settings. The first and third branches call useStaticClientId directly; discovery reaches it
     * through handleConfigurationRetrievalResult. A null authConfig ends the chain without any
     * message.
     */
    @WorkerThread
    private fun initializeAuthorization() {
        Timber.d("Login -> OAuth -> Initializing AppAuth")
        // Creates a fresh service and clears the request and Custom Tab intent before anything new
        // is built in this pass.
        recreateAuthorizationService()
        if (appAuthHelper?.currentAuthState?.authorizationServiceConfiguration != null) {
            Timber.d("Login -> OAuth -> auth config already established")
            useStaticClientId()
            return
        }
        val currentConfig = authConfig ?: return
        currentConfig.discoveryUri?.let {
            Timber.d("Login -> OAuth -> Retrieving OpenID discovery doc")
            AuthorizationServiceConfiguration.fetchFromUrl(
                Uri.parse(it),
                { config, ex -> handleConfigurationRetrievalResult(config, ex) },
                connectionBuilder
            )
        } ?: run {
            Timber.d("Login -> OAuth -> Creating auth config values from AboSettings")
            // All three URLs are required, and if any one is missing the same snackbar appears and
            // the flow stops. The constructor's third argument, the registration endpoint, is
            // passed as null.
            currentConfig.authLoginUrl?.let { authLoginUrl ->
                currentConfig.authTokenUrl?.let { authTokenUrl ->
                    currentConfig.authLogoutUrl?.let { authLogoutUrl ->
                        val authConfig = AuthorizationServiceConfiguration(Uri.parse(authLoginUrl), Uri.parse(authTokenUrl), null, Uri.parse(authLogoutUrl))
                        appAuthHelper?.replaceState(AuthState(authConfig))
                        useStaticClientId()
                    } ?: showSnackbarText("Login -> OAuth -> Failed to retrieve authLoginUrl or authTokenUrl or authLogoutUrl")
                } ?: showSnackbarText("Login -> OAuth -> Failed to retrieve authLoginUrl or authTokenUrl or authLogoutUrl")
            } ?: showSnackbarText("Login -> OAuth -> Failed to retrieve authLoginUrl or authTokenUrl or authLogoutUrl")
        }
    }

    /**
     * Runs on the main thread. It queues the warm-up and then doAuth on the same executor, or, if
     * the stored state is already authorized, skips the browser and goes straight to onAuthorized.
     */
    @MainThread
    private fun startAuthorization() {
        initializeAuthRequest()
        // Without a service configuration or redirect URL there is no request to open.
        if (authRequest.get() == null) {
            showSnackbarText("Login -> OAuth -> Failed to create the auth request")
            return
        }
        warmUpBrowser()
        // Comparing with == false sends a null helper or state to the else branch. onAuthorized
        // then does nothing, because there is no state to read.
        if (appAuthHelper?.currentAuthState?.isAuthorized == false) {
            Timber.d("Login -> OAuth -> initializeAuthRequest - isAuthorized==false")
            executor.submit { doAuth() }
        } else {
            Timber.d("Login -> OAuth -> initializeAuthRequest - isAuthorized==true")
            onAuthorized()
        }
    }

    /**
     * Copies the client ID from the settings into clientId. It then switches to the main thread
     * for startAuthorization, which builds the request from that ID.
     */
    @WorkerThread
    private fun useStaticClientId() {
        Timber.logInfo("Login -> OAuth -> Using static client ID " + authConfig?.authClientId)
        clientId.set(authConfig?.authClientId)
        requireActivity().runOnUiThread {
            this@AppAuthFragment.startAuthorization()
        }
    }

    /**
     * Reads the settings row on the worker thread; each value is null when no settings row is
     * returned. It then queues initializeAuthorization, which runs after this task finishes on the
     * single executor thread.
     */
    @WorkerThread
    private fun loadAuthConfig() {
        // load values from AboSettings DB table

        authConfig = OAuthConfiguration(
            aboSettingsDao.aboSettings?.oidcConfigUrl
            , aboSettingsDao.aboSettings?.authClientId,
            aboSettingsDao.aboSettings?.authClientSecret,
            aboSettingsDao.aboSettings?.authLoginUrl,
            aboSettingsDao.aboSettings?.authUrl,
            aboSettingsDao.aboSettings?.authLogoutUrl,
            aboSettingsDao.aboSettings?.authRefreshUrl,
            aboSettingsDao.aboSettings?.redirectUrl,
            aboSettingsDao.aboSettings?.scopes,
            aboSettingsDao.aboSettings?.clientAuthMethod
        )

        executor.submit { initializeAuthorization() }
    }

    /**
     * Reads the tokens from the AuthState. Only if the access and refresh tokens are non-empty and
     * an expiry is known are they stored in preferences and sent to the backend for user
     * verification. If any of these is missing, the tokens are cleared with no message.
     */
    private fun onAuthorized() {
        Timber.d("Login -> OAuth -> onAuthorized")

        if (appAuthHelper?.currentAuthState != null) {
            val accessToken = appAuthHelper?.currentAuthState?.accessToken
            val refreshToken = appAuthHelper?.currentAuthState?.refreshToken
            val accessTokenExpirationTimeInMillis = appAuthHelper?.currentAuthState?.accessTokenExpirationTime
            val idToken = appAuthHelper?.currentAuthState?.idToken
            // tokens are secret, so only their presence is logged
            Timber.logInfo("Login -> OAuth -> accessToken " + (if (accessToken != null) "[hidden]" else null))
            Timber.logInfo("Login -> OAuth -> refreshToken " + (if (refreshToken != null) "[hidden]" else null))
            Timber.logInfo("Login -> OAuth -> accessTokenExpirationTimeInMillis $accessTokenExpirationTimeInMillis")
            Timber.logInfo("Login -> OAuth -> idToken " + (if (idToken != null) "[hidden]" else null))

            if (accessToken != null && accessToken.isNotEmpty() && refreshToken != null && refreshToken.isNotEmpty() && accessTokenExpirationTimeInMillis != null) {

                preferencesHelper.setOauth2AccessToken(accessToken.trim())
                preferencesHelper.setOauth2RefreshToken(refreshToken)
                preferencesHelper.setOauth2AccessTokenExpirationDateInMillis(
                    accessTokenExpirationTimeInMillis
                )
                // Success and failure both arrive through this callback, and getContext2 supplies
                // the activity the helper works with.
                loginHelper.verifyUserOnBackendOAuth(object : LoginHelper.LoginCallback {
                    override fun getContext2(): Context {
                        return requireActivity()
                    }

                    override fun onLoginSuccess() {
                        Timber.d("Login -> OAuth -> onLoginSucess")
                        (requireActivity() as BaseActivity).disposeLogoutSubscription()

                        // The result Intent hands the issue and news item IDs from the arguments
                        // back to the starting activity, under the same keys newInstance uses.
                        val intent = Intent()
                        intent.putExtra("BUNDLE_ISSUE_ID", issueId)
                        intent.putExtra("BUNDLE_NEWSITEM_ID", newsItemId)
                        requireActivity().setResult(
                            3081,
                            intent
                        )
                        requireActivity().finish()
                    }

                    override fun onLoginError(aboResultCode: String, customerErrorMessage: String?, customErrorCode: String?) {

                        Timber.d("Login -> OAuth -> onLoginError aboResultCode=$aboResultCode, customErrorCode=$customErrorCode, customerErrorMessage=$customerErrorMessage")
                        // A non-empty message from the backend takes precedence; otherwise the
                        // generic verify-error string is shown.
                        val errorMsg = if (!customerErrorMessage.isNullOrEmpty() && customerErrorMessage.isNotEmpty()) customerErrorMessage else requireContext().getString(R.string.error_verify_login_error)
                        handleNotAuthorized(errorMsg, false)
                    }
                },null, accessToken, refreshToken, accessTokenExpirationTimeInMillis)
            } else {
                handleNotAuthorized(null, false)
            }
        }
    }

    /**
     * Always clears the stored tokens by writing empty strings. With closeFragment set the screen
     * closes at once. Otherwise a non-null message shows a snackbar whose OK button closes the
     * screen, and a null message leaves the screen open with nothing shown.
     */
    private fun handleNotAuthorized(errorMessage: String?, closeFragment: Boolean) {

        Timber.d("Login -> OAuth -> onNotAuthorized")
        // Reset access token and refresh token
        preferencesHelper.setOauth2AccessToken("")
        preferencesHelper.setOauth2RefreshToken("")

        if (closeFragment) {
            closeAuthScreen()
        } else {
            errorMessage?.let {
                val snackbar = makeFragmentSnackbar(this@AppAuthFragment, errorMessage)
                snackbar.showWithAction(R.string.ok) {
                    this@AppAuthFragment.closeAuthScreen()
                }
            }
        }
    }

    /**
     * Chooses how the client authenticates at the token endpoint. With a configured secret, a
     * method string of exactly POST selects ClientSecretPost, and any other value, null included,
     * selects ClientSecretBasic. Without a secret the AuthState supplies the client
     * authentication, which throws for an unsupported method; that case is logged and no request
     * is sent.
     */
    @MainThread
    private fun performTokenRequest(request: TokenRequest, callback: AuthorizationService.TokenResponseCallback) {
        Timber.d("Login -> OAuth -> performTokenRequest request")
        Timber.logInfo("Login -> OAuth -> Request grantType=" + request.grantType)
        var clientAuthentication: ClientAuthentication? = null
        if (authConfig?.authClientSecret != null) {
            Timber.d("Login -> OAuth -> performTokenRequest authClientSecret != null")
            clientAuthentication = if (authConfig?.clientAuthMethod == "POST") {
                Timber.d("Login -> OAuth -> performTokenRequest clientAuthMethod -> use ClientSecretPost")
                ClientSecretPost(authConfig?.authClientSecret!!)
            } else {
                Timber.d("Login -> OAuth -> performTokenRequest clientAuthMethod -> use ClientSecretBasic")
                ClientSecretBasic(authConfig?.authClientSecret!!)
            }
        } else {
            try {
                clientAuthentication = appAuthHelper?.currentAuthState?.clientAuthentication
            } catch (ex: ClientAuthentication.UnsupportedAuthenticationMethod) {
                Timber.e(ex, "Login -> OAuth -> Token request cannot be made, client authentication for the token endpoint could not be constructed")
            }
        }
        if (clientAuthentication != null) {
            authService?.performTokenRequest(request, clientAuthentication, callback)
        }
    }

    /**
     * Disposes the old service, then clears the request and intent so nothing built with the old
     * service is reused.
     */
    private fun recreateAuthorizationService() {
        Timber.d("Login -> OAuth -> recreateAuthorizationService")
        if (authService != null) {
            Timber.d("Login -> OAuth -> Discarding existing AuthService instance")
            authService!!.dispose()
        }
        authService = createAuthService()
        authRequest.set(null)
        customTabsIntent.set(null)
    }

    /**
     * Queues a task that builds the Custom Tab intent for the current request, colors it for the
     * dark scheme, turns off the share action and then releases authIntentLatch. The context is
     * taken here on the main thread; requireContext throws when the fragment is detached, and the
     * catch logs that.
     */
    private fun warmUpBrowser() {
        try {
            val temporaryContext = requireContext()
            // A new latch per round is created before the task is queued, so doAuth waits for the
            // intent of this round.
            authIntentLatch = CountDownLatch(1)
            executor.execute {
                // If the fragment has been removed in the meantime, the task does nothing and the
                // latch stays closed.
                if (this@AppAuthFragment.isAdded) {
                    Timber.d("Login -> OAuth -> Warming up browser instance for auth request")
                    // authRequest is non-null here, because startAuthorization returns before
                    // warm-up when it is null.
                    val intentBuilder = authService?.createCustomTabsIntentBuilder(authRequest.get().toUri())

                    val customColors = CustomTabColorSchemeParams.Builder()
                        .setNavigationBarColor(ContextCompat.getColor(
                            temporaryContext,
                            R.color.primary
                        ))
                        .setToolbarColor(ContextCompat.getColor(
                            temporaryContext,
                            R.color.primary
                        ))
                        .setSecondaryToolbarColor(ContextCompat.getColor(
                            temporaryContext,
                            R.color.primary_dark
                        ))
                        .build()

                    intentBuilder?.setColorSchemeParams(
                        CustomTabsIntent.COLOR_SCHEME_DARK,
                        customColors
                    )
                    intentBuilder?.setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                    customTabsIntent.set(intentBuilder?.build())
                    authIntentLatch.countDown()
                }
            }
        } catch (ex: Exception) {
            Timber.e("Login -> OAuth -> Exception during browser warmup: $ex")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentAppauthBinding.inflate(inflater, container, false)
        val args = arguments
        if (args != null) {
            issueId = args.getString("BUNDLE_ISSUE_ID")
            newsItemId = args.getString("BUNDLE_NEWSITEM_ID")
            aboResultCode = args.getString("BUNDLE_ABO_RESULTCODE")
            customerErrorMessage = args.getString("BUNDLE_ABO_CUSTOMERERRORMESSAGE")
            customerErrorCode = args.getString("BUNDLE_ABO_CUSTOMERERRORCODE")
        }
        Timber.v("onCreateView: clickedIssueId=$issueId, newsItemId=$newsItemId, aboResultCode=$aboResultCode, customerErrorMessage=$customerErrorMessage, customerErrorCode=$customerErrorCode")

        // Obtained when the view is created; every later step in the login chain reads the auth
        // state through this field.
        appAuthHelper = AuthStateStore.getInstance(requireActivity())

        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the service releases its browser connection before the fragment goes away.
        authService?.dispose()
        binding = null
    }

    override fun onStart() {
        super.onStart()

        // A new executor replaces the one onStop shut down, so tasks queued from here on are
        // accepted.
        if (executor.isShutdown) {
            executor = Executors.newSingleThreadExecutor()
        }
        if (authInterrupted) {
            authInterrupted = false
            startAuthorization()
        }
    }

    override fun onStop() {
        super.onStop()
        // shutdownNow interrupts a doAuth that is still waiting on the latch, and queued tasks
        // that have not started are dropped.
        executor.shutdownNow()
    }

    /**
     * Without an error code or message in the arguments, the login chain starts on the executor.
     * Otherwise a dialog shows a message chosen by the code: one text for AUTH_ERROR and ERROR,
     * another for DENY, and an empty message for any other code. Its OK button closes the screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if ((customerErrorMessage == null || customerErrorMessage!!.isEmpty()) &&
            (aboResultCode == null || aboResultCode!!.isEmpty())) {
            executor.submit { loadAuthConfig() }
        } else {
            val messageVal = when (aboResultCode) {
                "AUTH_ERROR" -> requireContext().getString(R.string.native_auth_errorcode_autherror)
                "ERROR" -> requireContext().getString(R.string.native_auth_errorcode_autherror)
                "DENY" -> requireContext().getString(R.string.native_auth_errorcode_deny)
                else -> ""
            }
            customerErrorMessage = null
            aboResultCode = null
            customerErrorCode = null

            AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(messageVal)
                .setPositiveButton(R.string.ok) { dialog, _ -> executor.submit {
                    dialog.cancel()
                    this@AppAuthFragment.closeAuthScreen()
                } }
                .show()
        }
    }

    companion object {
        /**
         * Packs all five values under the keys onCreateView reads. A null value is stored and read
         * back as null.
         */
        fun newInstance(clickedIssueId: String?, newsItemId: String?, aboResultCode: String?, customerErrorMessage: String?, customerErrorCode: String?): AppAuthFragment {
            val args = Bundle()
            args.putString("BUNDLE_ISSUE_ID", clickedIssueId)
            args.putString("BUNDLE_NEWSITEM_ID", newsItemId)
            args.putString("BUNDLE_ABO_RESULTCODE", aboResultCode)
            args.putString("BUNDLE_ABO_CUSTOMERERRORMESSAGE", customerErrorMessage)
            args.putString("BUNDLE_ABO_CUSTOMERERRORCODE", customerErrorCode)
            val fragment = AppAuthFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
