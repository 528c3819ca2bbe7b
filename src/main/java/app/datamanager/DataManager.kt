/*
 * Gathers the app's data access behind one object. It hands out the local database helpers, writes
 * bookmark changes to two local stores, turns issue download URLs into ZipDownload entries, and
 * runs a pipeline that deletes issues. Backend calls come in two styles: RxJava chains joined with
 * andThen for Completable and Single callers, and suspend functions that run inside
 * handleNetworkResultWithChecks and return a NetworkResult. Both styles run a maintenance check
 * and a backend auth token refresh before the request itself; device registration and remote
 * logging skip these steps. Subscription credentials may also carry an OAuth2 access token, which
 * is checked against its expiry and renewed before calls that need it, with the new tokens written
 * into the credentials object and into preferences.
 */
package app.datamanager

import android.annotation.SuppressLint
import android.util.Base64

import androidx.work.WorkManager

import app.config.AppConfig
import app.config.DatabaseHelper
import app.config.LoginHelper
import app.config.PreferencesHelper

import app.rxbus.RxCloseIssueBus
import app.rxbus.RxSelectedIssueBus
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.logError
import app.util.logInfo
import app.util.logVerbose
import app.util.logWarning

import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.model.api.AboCredentials
import at.apa.pdfwlclient.data.model.api.AboPremiumContentResponse
import at.apa.pdfwlclient.data.model.api.AboSettings
import at.apa.pdfwlclient.data.model.api.AboUserInfoResponse
import at.apa.pdfwlclient.data.model.api.ApplicationSettings
import at.apa.pdfwlclient.data.model.api.ArchiveCriteriaRequest
import at.apa.pdfwlclient.data.model.api.ArchiveCriteriaResponse
import at.apa.pdfwlclient.data.model.api.AuthTokenRequest
import at.apa.pdfwlclient.data.model.api.AuthTokenResponse
import at.apa.pdfwlclient.data.model.api.BookmarkList
import at.apa.pdfwlclient.data.model.api.BookmarkListChangeTimeResponse
import at.apa.pdfwlclient.data.model.api.BookmarkListRegisterRequest
import at.apa.pdfwlclient.data.model.api.DashboardIssueRequest
import at.apa.pdfwlclient.data.model.api.DashboardWidgetConfig
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.model.api.DsgvoPermission
import at.apa.pdfwlclient.data.model.api.IssueDetailsRequestWrapper
import at.apa.pdfwlclient.data.model.api.IssueDetailsResponseWrapper
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.api.IssueStatus
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.OAuth2TokenResponse
import at.apa.pdfwlclient.data.model.api.PaymentProductInfo
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.model.api.RegisterDeviceRequest
import at.apa.pdfwlclient.data.model.api.RegisterDeviceResponse
import at.apa.pdfwlclient.data.model.api.RestorePaymentsRequest
import at.apa.pdfwlclient.data.model.api.RestorePaymentsResponse
import at.apa.pdfwlclient.data.model.api.ShareLink
import at.apa.pdfwlclient.data.model.api.ShareLinkRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import at.apa.pdfwlclient.data.model.api.StatsEvent
import at.apa.pdfwlclient.data.model.api.TopArticlesResponse
import at.apa.pdfwlclient.data.model.api.VerifyPaymentRequest
import at.apa.pdfwlclient.data.model.api.VerifyPaymentResponse
import at.apa.pdfwlclient.data.model.api.Voucher
import at.apa.pdfwlclient.data.remote.ApiService
import at.apa.pdfwlclient.data.remote.OAuth2TokenApiService
import at.apa.pdfwlclient.data.remote.RemoteLogApiService
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.handleNetworkResult
import at.apa.pdfwlclient.data.workmanager.DeleteIssuesWorker

import app.download.IssueDownloadInfo
import app.download.IssueMetadata
import app.download.ZipDownload

import app.issue.IssueLoaderManager

import app.audio.bus.IssueDeletedBus

import app.remotelog.RemoteLogEntry

import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.time.ZonedDateTime

import app.error.ApaExceptionHandler

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * Holds no mutable fields of its own. Backend and OAuth2 token state lives in preferencesHelper,
 * and in the AboCredentials objects that callers pass in and that renewal changes in place.
 */
class DataManager constructor(
    val apaExceptionHandler: ApaExceptionHandler,
    val databaseHelper: DatabaseHelper,
    val ktxDatabaseHelper: LocalDataSource,
    val dateUtil: DateUtil,
    val issueModelDatabaseHelper: IssueModelDatabaseHelper,
    val apiService: ApiService,
    private val assetsHelper: AppConfig,
    private val deviceHelper: DeviceHelper,
    private val maintenanceManager: MaintenanceManager,
    val oAuth2TokenApiService: OAuth2TokenApiService,
    val preferencesHelper: PreferencesHelper,
    private val remoteLogApiService: RemoteLogApiService,
    private val rxCloseIssueBus: RxCloseIssueBus,
    private val rxIssueLoaderServiceBus: RxSelectedIssueBus,
    private val rxSendIssueDeletedStatusBus: IssueDeletedBus,
    private val workManager: WorkManager
) {

    companion object {

        private const val TAG = "DataManager"

        /**
         * This is the lifetime requested in every AuthTokenRequest (180 seconds). The stored
         * expiry is computed from the expiresInSeconds the server returns, not from this value.
         */
        private const val AUTH_TOKEN_VALIDITY_SECONDS = 3 * 60
    }

    /**
     * With null credentials the chain goes on at once. Otherwise fromAction delays the check until
     * subscription, so it runs after the steps chained before it and on the thread the chain
     * subscribes on. The check blocks that thread while a renewal is in flight.
     */
    private fun oAuth2AccessTokenCheck(aboCredentials: AboCredentials?, loginHelper: LoginHelper): Completable {
        return if (aboCredentials == null) {
            Completable.complete()
        } else {
            Completable.fromAction { checkOAuth2AccessToken(aboCredentials, this, loginHelper) }
        }
    }

    /**
     * This is the Rx-side counterpart of checkOrRenewOAuth2AccessToken. It returns without change
     * when there is no access token, or when no aboSettings are stored. A renewal error is
     * rethrown by blockingGet, which makes the enclosing Completable fail, so the request chained
     * after it does not run.
     */
    private fun checkOAuth2AccessToken(aboCredentials: AboCredentials, dataManager: DataManager, loginHelper: LoginHelper) {
        if (aboCredentials.accessToken.isNullOrEmpty()) {
            Timber.w("OAuth -> checkOAuth2AccessToken - no oauth2 access token set")
            return
        }
        Timber.logVerbose("OAuth -> checkOAuth2AccessToken - oauth2 token set, checking validity")

        if (dataManager.isTokenExpired(aboCredentials.oauth2AccessTokenExpirationDateInMillis)) {
            Timber.w("OAuth -> checkOAuth2AccessToken - oauth2 token is expired (${Date(aboCredentials.oauth2AccessTokenExpirationDateInMillis)})")
            dataManager.databaseHelper.aboSettings?.let { aboSettings ->
                dataManager.renewOAuth2AccessToken(aboSettings, aboCredentials.refreshToken)
                    .doOnError { error -> Timber.logError(error, "OAuth -> renewOAuth2AccessToken error=${error.message}") }
                    .blockingGet().let {
                        Timber.logVerbose("OAuth -> checkOAuth2AccessToken - renew token response received, expiresInSeconds=${it.expiresInSeconds}")
                        // The 1000L keeps the arithmetic in Long. For example, expiresInSeconds =
                        // 3600 gives an expiry of now + 3,600,000 ms.
                        val expirationDate = System.currentTimeMillis() + (it.expiresInSeconds * 1000L)
                        // The caller's credentials object is updated first. Requests that are
                        // built later in the same chain then carry the new tokens, and the
                        // preferences below keep them for later sessions.
                        aboCredentials.accessToken = it.accessToken
                        aboCredentials.refreshToken = it.refreshToken
                        aboCredentials.oauth2AccessTokenExpirationDateInMillis = expirationDate
                        dataManager.preferencesHelper.saveRefreshToken(it.refreshToken)
                        dataManager.preferencesHelper.setOauth2AccessToken(it.accessToken ?: "")
                        dataManager.preferencesHelper.setOauth2AccessTokenExpirationDateInMillis(expirationDate)
                    }
            }
        } else {
            Timber.i("OAuth -> checkOAuth2AccessToken - oauth2 token is still valid until ${Date(aboCredentials.oauth2AccessTokenExpirationDateInMillis)}")
        }
    }

    /**
     * Returns Single.error instead of throwing when the refresh token, refresh URL or client id is
     * missing, so the failure only surfaces at subscription or blockingGet. If clientAuthMethod is
     * "BASIC", the client credentials go in an Authorization header. Otherwise they are sent as
     * separate clientId and clientSecret parameters.
     */
    private fun renewOAuth2AccessToken(aboSettings: AboSettings, refreshToken: String?): Single<OAuth2TokenResponse> {

        Timber.logInfo("DataManager -> renewOAuth2AccessToken")
        val refreshUrl = aboSettings.authRefreshUrl
        val clientId = aboSettings.authClientId

        if (refreshToken == null || refreshUrl == null || clientId == null) {
            Timber.logWarning("DataManager -> renewOAuth2AccessToken hasRefreshToken=${refreshToken != null}, refreshUrl=${aboSettings.authRefreshUrl}, clientId=${aboSettings.authClientId}")
            return Single.error(Throwable("One or more of required params is null"))
        }

        return if (aboSettings.clientAuthMethod != null && aboSettings.clientAuthMethod == "BASIC") {
            val authorization = "${aboSettings.authClientId}:${aboSettings.authClientSecret}"
            // This is the standard HTTP Basic scheme: "id:secret" encoded as Base64. NO_WRAP stops
            // Base64 from inserting line breaks, which would corrupt the header value.
            val basicAuthHeader = "Basic ${Base64.encodeToString(authorization.toByteArray(), Base64.NO_WRAP)}"
            oAuth2TokenApiService.renewAccessTokenWithBasicAuthentication(
                authorization = basicAuthHeader,
                grantType = "refresh_token",
                refreshToken = refreshToken,
                refreshUrl = refreshUrl
            )
        } else {
            oAuth2TokenApiService.renewAccessToken(
                grantType = "refresh_token",
                refreshToken = refreshToken,
                clientId = clientId,
                clientSecret = aboSettings.authClientSecret,
                refreshUrl = refreshUrl
            )
        }
    }

    /**
     * Coroutine variant of the Basic header renewal. handleNetworkResult wraps the outcome, and
     * the caller inspects it as NetworkResult.Success or NetworkResult.Error.
     */
    private suspend fun renewAccessTokenBasicCoroutine(
        authRefreshUrl: String, refreshToken: String, authClientId: String, authClientSecret: String?
    ): NetworkResult<OAuth2TokenResponse> {
        return handleNetworkResult {
            oAuth2TokenApiService.renewAccessTokenWithBasicAuthenticationCoroutine(
                refreshUrl = authRefreshUrl,
                refreshToken = refreshToken,
                authorization = "Basic ${Base64.encodeToString("$authClientId:$authClientSecret".toByteArray(), Base64.NO_WRAP)}",
                grantType = "refresh_token"
            )
        }
    }

    /**
     * Coroutine variant that sends the client id and secret as parameters instead of a Basic
     * header.
     */
    private suspend fun renewAccessTokenCoroutine(
        authRefreshUrl: String, refreshToken: String, authClientId: String, authClientSecret: String?
    ): NetworkResult<OAuth2TokenResponse> {
        return handleNetworkResult {
            oAuth2TokenApiService.renewAccessTokenCoroutine(
                grantType = "refresh_token",
                refreshUrl = authRefreshUrl,
                refreshToken = refreshToken,
                clientId = authClientId,
                clientSecret = authClientSecret
            )
        }
    }

    /**
     * Checks the backend auth token, which is separate from the OAuth2 token. An empty token or a
     * past expiry fetches a new one and drops the response value, keeping only its side effect on
     * preferences. The preferences are read when this method is called, that is when the andThen
     * chain is built, not when it is subscribed. There is no safety margin here: a token stored as
     * expiring one second from now counts as valid.
     */
    private fun checkForTokenExpiration(): Completable {
        val expirationDate = Date(preferencesHelper.backendAuthTokenExpirationDate)
        if (preferencesHelper.backendAuthToken.isNullOrEmpty()) {
            Timber.logWarning("$TAG -> checkForTokenExpiration: token is empty")
            return getAuthToken().ignoreElement()
        }
        if (expirationDate.before(Date())) {
            Timber.logWarning("$TAG -> checkForTokenExpiration: token is expired, expirationDate=${expirationDate}")
            return getAuthToken().ignoreElement()
        }
        Timber.logInfo("$TAG -> checkForTokenExpiration: everything is ok, expirationDate=${expirationDate}")
        return Completable.complete()
    }

    /**
     * Makes the same three-way decision as checkForTokenExpiration. An exception from
     * getAuthTokenCoroutine propagates to the caller; inside handleNetworkResultWithChecks it
     * stops the request from being sent.
     */
    private suspend fun checkForTokenExpirationCoroutine() {
        val expirationDate = Date(preferencesHelper.backendAuthTokenExpirationDate)
        if (preferencesHelper.backendAuthToken.isNullOrEmpty()) {
            Timber.logWarning("$TAG -> checkForTokenExpiration: token is empty")
            getAuthTokenCoroutine()
        } else if (expirationDate.before(Date())) {
            Timber.logWarning("$TAG -> checkForTokenExpiration: token is expired, expirationDate=${expirationDate}")
            getAuthTokenCoroutine()
        } else {
            Timber.logInfo("$TAG -> checkForTokenExpiration: everything is ok, expirationDate=${expirationDate}")
        }
    }

    /**
     * The Single runs on the io scheduler. On success, the token and its absolute expiry (now +
     * expiresInSeconds × 1000) go to preferences. A null token is stored as an empty string, so
     * the next checkForTokenExpiration requests a fresh token again.
     */
    private fun getAuthToken(): Single<AuthTokenResponse> {
        var appId: String = assetsHelper.appId()
        var appSecret: String = assetsHelper.appSecret()
        var deviceId: String = deviceHelper.deviceId()
        val authTokenRequest = AuthTokenRequest(appId, appSecret, deviceId, AUTH_TOKEN_VALIDITY_SECONDS)
        Timber.logVerbose("$TAG -> getAuthToken")
        return apiService.getAuthToken(authTokenRequest).subscribeOn(Schedulers.io()).doOnSuccess {
            Timber.logInfo("$TAG -> refreshAuthToken: expiresInSeconds=${it.expiresInSeconds}")
            preferencesHelper.setBackendAuthToken(it.authToken ?: "")
            preferencesHelper.setBackendAuthTokenExpirationDate(System.currentTimeMillis() + (1000L * it.expiresInSeconds))
        }
    }

    /**
     * Suspend version of getAuthToken that stores the same two preference values. It has no
     * scheduler of its own and runs in the caller's coroutine context.
     */
    private suspend fun getAuthTokenCoroutine() {
        val authTokenRequest = AuthTokenRequest(assetsHelper.appId(), assetsHelper.appSecret(), deviceHelper.deviceId(), AUTH_TOKEN_VALIDITY_SECONDS)
        Timber.logVerbose("$TAG -> getAuthToken")
        val response = apiService.getAuthTokenCoroutine(authTokenRequest)
        Timber.logInfo("$TAG -> refreshAuthToken: expiresInSeconds=${response.expiresInSeconds}")
        preferencesHelper.setBackendAuthToken(response.authToken ?: "")
        preferencesHelper.setBackendAuthTokenExpirationDate(System.currentTimeMillis() + (1000L * response.expiresInSeconds))
    }

    /**
     * The order is fixed: the maintenance check, then the backend token check, then the request.
     * All three run inside one handleNetworkResult block. If either check throws, block is not
     * invoked, and the failure is returned through the same wrapper.
     */
    private suspend fun <T : Any> handleNetworkResultWithChecks(block: suspend () -> T): NetworkResult<T> {
        return handleNetworkResult {
            maintenanceManager.checkMaintenanceApiCoroutine()
            checkForTokenExpirationCoroutine()
            block()
        }
    }

    /**
     * Treats the token as expired 30 seconds early. For example, a token expiring at 12:00:30
     * counts as expired from 12:00:00, which leaves time for the request that uses it.
     */
    private fun isTokenExpired(tokenExpirationDateInMillis: Long): Boolean {
        val preExpiredDate = tokenExpirationDateInMillis - 1000 * 30 //30 sec vorher abgelaufen ausgeben
        return dateUtil.isPast(Date(preExpiredDate))
    }

    /**
     * If checkOauth2AccessToken is true, the OAuth2 token is renewed before the logout request,
     * inside the same checked NetworkResult block.
     */
    suspend fun logoutCoroutine(aboCredentials: AboCredentials, checkOauth2AccessToken: Boolean, loginHelper: LoginHelper): NetworkResult<Unit> {
        return handleNetworkResultWithChecks {
            if (checkOauth2AccessToken) {
                checkOrRenewOAuth2AccessToken(aboCredentials, loginHelper)
            }
            apiService.logoutCoroutine(aboCredentials)
        }
    }

    /**
     * Makes the private renewal callable from elsewhere in the module, without changing its
     * behaviour.
     */
    internal suspend fun callCheckOrRenewOAuth2AccessToken(aboCredentials: AboCredentials, loginHelper: LoginHelper) =
        checkOrRenewOAuth2AccessToken(aboCredentials, loginHelper)

    /**
     * Returns with the credentials unchanged when there is no access token, the token is still
     * valid after the 30 s margin, no aboSettings are stored, or the refresh token, refresh URL or
     * client id is missing. Otherwise it renews the token, and on success it updates the
     * credentials object first and the preferences second.
     */
    private suspend fun checkOrRenewOAuth2AccessToken(aboCredentials: AboCredentials, loginHelper: LoginHelper) {
        if (aboCredentials.accessToken.isNullOrEmpty()) {
            Timber.w("OAuth -> checkOrRenewOAuth2AccessToken - no oauth2 access token set")
            return
        }
        Timber.logVerbose("OAuth -> checkOrRenewOAuth2AccessToken - oauth2 token set, checking validity")

        if (!isTokenExpired(aboCredentials.oauth2AccessTokenExpirationDateInMillis)) {
            Timber.i("OAuth -> checkOrRenewOAuth2AccessToken - oauth2 token is still valid until ${Date(aboCredentials.oauth2AccessTokenExpirationDateInMillis)}")
            return
        }
        Timber.w("OAuth -> checkOrRenewOAuth2AccessToken - oauth2 token is expired (${Date(aboCredentials.oauth2AccessTokenExpirationDateInMillis)})")
        val aboSettings = databaseHelper.aboSettings
        if (aboSettings == null) {
            Timber.logWarning("DataManager -> checkOrRenewOAuth2AccessToken aboSettings are null}")
            return
        }
        val refreshToken = aboCredentials.refreshToken
        val refreshUrl = aboSettings.authRefreshUrl
        val clientId = aboSettings.authClientId
        if (refreshToken == null || refreshUrl == null || clientId == null) {
            Timber.logWarning("DataManager -> checkOrRenewOAuth2AccessToken hasRefreshToken=${aboCredentials.refreshToken != null}, refreshUrl=${aboSettings.authRefreshUrl}, clientId=${aboSettings.authClientId}")
            return
        }
        val result: NetworkResult<OAuth2TokenResponse>
        // Picks the same Basic-header or parameter form as the Rx renewOAuth2AccessToken, based on
        // clientAuthMethod.
        result = if (aboSettings.clientAuthMethod != null && aboSettings.clientAuthMethod == "BASIC") {
            renewAccessTokenBasicCoroutine(
                refreshUrl, refreshToken, clientId, aboSettings.authClientSecret
            )
        } else {
            renewAccessTokenCoroutine(
                refreshUrl, refreshToken, clientId, aboSettings.authClientSecret
            )
        }
        if (result is NetworkResult.Success) {
            val token = result.data
            Timber.logVerbose("OAuth -> checkOAuth2AccessToken - renew token response received, expiresInSeconds=${token.expiresInSeconds}")
            val expirationDate = System.currentTimeMillis() + (token.expiresInSeconds * 1000L)
            aboCredentials.accessToken = token.accessToken
            aboCredentials.refreshToken = token.refreshToken
            aboCredentials.oauth2AccessTokenExpirationDateInMillis = expirationDate
            preferencesHelper.saveRefreshToken(token.refreshToken)
            preferencesHelper.setOauth2AccessToken(token.accessToken ?: "")
            preferencesHelper.setOauth2AccessTokenExpirationDateInMillis(expirationDate)
        }
        // Only a RetrofitException leads to a logout. Other errors are just logged, and the caller
        // goes on with the old credentials.
        if (result is NetworkResult.Error) {
            val error = result.error
            Timber.logError(error, "OAuth -> renewOAuth2AccessToken error=${error.message}")
            if (error is RetrofitException) {
                // Passing false for the token check keeps logoutCoroutine from calling this
                // renewal again while it handles the renewal's own failure. loginHelper is told
                // about the logout only if the logout request succeeds.
                val logoutResult = logoutCoroutine(aboCredentials, false, loginHelper)
                if (logoutResult is NetworkResult.Success) {
                    loginHelper.sendMessagesAfterLoginChanged(
                        login = false, sendLogoutMessage = true
                    )
                }
            }
        }
    }

    @JvmName("apaExceptionHandlerOf")
    fun getApaExceptionHandler(): ApaExceptionHandler {
        return apaExceptionHandler
    }

    @JvmName("databaseHelperOf")
    fun getDatabaseHelper(): DatabaseHelper {
        return databaseHelper
    }

    @JvmName("ktxDatabaseHelperOf")
    fun getKtxDatabaseHelper(): LocalDataSource {
        return ktxDatabaseHelper
    }

    @JvmName("dateUtilOf")
    fun getDateUtil(): DateUtil {
        return dateUtil
    }

    @JvmName("issueModelDatabaseHelperOf")
    fun getIssueModelDatabaseHelper(): IssueModelDatabaseHelper {
        return issueModelDatabaseHelper
    }

    /**
     * Updates two stores in turn: the bookmark table, then the isBookmark flag of the news item in
     * the issue model database. With setLocalChangeTime false, the stored local change time is
     * left as it was.
     */
    fun saveBookmark(bookmark: Bookmark, setLocalChangeTime: Boolean) {
        databaseHelper.saveBookmark(bookmark)
        issueModelDatabaseHelper.updateBookmark2(bookmark.newsItemId, isBookmark = true)
        if (setLocalChangeTime) preferencesHelper.setBookmarksLocalChangeTime(dateUtil.formatZonedDate(ZonedDateTime.now()))
    }

    /**
     * Mirror of saveBookmark: it removes the bookmark and clears the isBookmark flag for the same
     * news item id.
     */
    fun deleteBookmark(newsItemid: String, setLocalChangeTime: Boolean) {
        databaseHelper.deleteBookmark(newsItemid)
        issueModelDatabaseHelper.updateBookmark2(newsItemid, isBookmark = false)
        if (setLocalChangeTime) preferencesHelper.setBookmarksLocalChangeTime(dateUtil.formatZonedDate(ZonedDateTime.now()))
    }

    /**
     * Passes through the Single that databaseHelper provides. No network step is involved.
     */
    fun getBookmarks(): Single<List<Bookmark>> {
        return databaseHelper.allBookmarks2
    }

    /**
     * Sends the user name to the register endpoint of ApiService and returns the BookmarkList from
     * the response.
     */
    suspend fun getBookmarkList(userName: String): NetworkResult<BookmarkList> {
        return handleNetworkResultWithChecks { apiService.registerDeviceForBookmarkList(BookmarkListRegisterRequest(userName)) }
    }

    /**
     * Builds fresh credentials from loginHelper and renews the OAuth2 token if needed before
     * calling loadUrlCall. The value loadUrlCall returns is discarded. This path skips the
     * maintenance and backend token checks.
     */
    suspend fun <T> checkOAuth2AccessTokenForWebViewHeader(loginHelper: LoginHelper, loadUrlCall: suspend () -> T) {
        val aboCredentials: AboCredentials = loginHelper.buildAboCredentials()
        checkOrRenewOAuth2AccessToken(aboCredentials, loginHelper)
        loadUrlCall()
    }

    /**
     * Like most suspend calls below, this is one ApiService request run after the two checks, with
     * its outcome wrapped in a NetworkResult.
     */
    suspend fun consumeVoucher(voucherCode: String): NetworkResult<Voucher> {
        return handleNetworkResultWithChecks { apiService.consumeVoucher(voucherCode) }
    }

    suspend fun consumeVoucherForIssue(voucherCode: String, mutationShortcut: String): NetworkResult<Voucher> {
        return handleNetworkResultWithChecks { apiService.consumeVoucherForIssue(voucherCode, mutationShortcut) }
    }

    suspend fun restorePayments(restorePaymentsRequest: RestorePaymentsRequest): NetworkResult<RestorePaymentsResponse> {
        return handleNetworkResultWithChecks { apiService.restorePayment(restorePaymentsRequest) }
    }

    /**
     * andThen subscribes the steps one after another: the device limit request starts only after
     * the maintenance check and the token step complete. An error in either step skips the
     * request.
     */
    fun ensureAboDeviceLimit(): Completable {
        Timber.d("$TAG -> ensureAboDeviceLimit")
        return maintenanceManager.checkMaintenanceApi().andThen(checkForTokenExpiration()).andThen(apiService.ensureAboDeviceLimit())
    }

    fun searchArchive(archiveCriteriaRequest: ArchiveCriteriaRequest): Single<ArchiveCriteriaResponse> {
        Timber.d("$TAG -> searchArchive ($archiveCriteriaRequest)")
        return maintenanceManager.checkMaintenanceApi().andThen(checkForTokenExpiration()).andThen(apiService.searchArchive(archiveCriteriaRequest))
    }

    fun fetchAndSavePremiumContentTypes(aboCredentials: AboCredentials, loginHelper: LoginHelper): Single<AboPremiumContentResponse> {
        Timber.d("$TAG -> fetchAndSafePremiumContentTypes")
        // Single.defer builds the premium content request only after the OAuth2 check has run, so
        // it uses the credentials object as updated by any renewal.
        return maintenanceManager.checkMaintenanceApi().andThen(checkForTokenExpiration()).andThen(oAuth2AccessTokenCheck(aboCredentials, loginHelper)).andThen(Single.defer {
            premiumContentTypes(
                aboCredentials
            )
        }).doOnSuccess {
            // Only the result code "OK" records the call time and the content types. Any other
            // code is logged, but the response is still emitted to the subscriber unchanged.
            if ("OK" == it.aboResultCode) {
                Timber.logInfo("fetchAndSafePremiumContentTypes successful fetched $it - saving current date time in millis of call and premium content types")
                preferencesHelper.setLastPremiumContentTypesCall(System.currentTimeMillis())
                preferencesHelper.setPremiumContentTypes(HashSet(it.contentTypes))
            } else {
                Timber.logWarning("fetchAndSafePremiumContentTypes call has no abo result code OK: $it")
            }
        }
    }

    private fun premiumContentTypes(aboCredentials: AboCredentials): Single<AboPremiumContentResponse> {
        return apiService.premiumContentTypes(aboCredentials)
    }

    fun verifyLogin(aboCredentials: AboCredentials, loginHelper: LoginHelper): Single<AboUserInfoResponse> {
        Timber.logInfo("$TAG -> verifyLogin")
        // Same four-step chain as fetchAndSavePremiumContentTypes. The deferred request sees
        // credentials that a renewal may just have updated.
        return maintenanceManager.checkMaintenanceApi().andThen(checkForTokenExpiration()).andThen(oAuth2AccessTokenCheck(aboCredentials, loginHelper)).andThen(Single.defer { verifyLoginSingle(aboCredentials) })
    }

    private fun verifyLoginSingle(aboCredentials: AboCredentials): Single<AboUserInfoResponse> {
        // with an oauth2 access token a copy without the access token is sent
        return if (aboCredentials.accessToken.isNullOrEmpty()) {
            apiService.verifyLogin(aboCredentials)
        } else {
            // copy gives a separate object to send, so the caller's credentials keep their access
            // token.
            val newAboCredentials = aboCredentials.copy(accessToken = null)
            apiService.verifyLogin(newAboCredentials)
        }
    }

    /**
     * Stats events go through the same maintenance and backend token steps as the other Rx calls.
     */
    fun sendStatEvent(statsEvent: StatsEvent): Completable {
        Timber.logInfo("$TAG -> sendStatEvent ($statsEvent)")
        return maintenanceManager.checkMaintenanceApi().andThen(checkForTokenExpiration()).andThen(apiService.sendStatEvent(statsEvent))
    }

    suspend fun syncBookmarkList(bookmarkList: BookmarkList): NetworkResult<BookmarkList> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> syncBookmarkList")
            apiService.syncBookmarkList(bookmarkList)
        }
    }

    /**
     * The request goes to the toggleIssueStatus endpoint of ApiService with the given issue id.
     */
    suspend fun getIssueStatus(issueId: String): NetworkResult<IssueStatus> {
        return handleNetworkResultWithChecks { apiService.toggleIssueStatus(issueId) }
    }

    /**
     * Runs as a detached subscription. The Disposable is dropped, which is why CheckResult is
     * suppressed, and the deletion cannot be cancelled once started. Ids that isIssueDeletable
     * rejects are filtered out first. The remaining ids are held back by delayInSeconds, then
     * closed, marked deleted and cancelled in the loader, and collected into one list after a
     * further 200 ms. If no id is deletable, toList still emits an empty list, which goes to the
     * bus and the worker.
     */
    @SuppressLint("CheckResult")
    fun triggerIssueDelete(issueIdList: List<String>, delayInSeconds: Int) {
        Timber.w("triggerIssueDelete: id list ($issueIdList)")
        // delay emits on the computation scheduler. The map, flatMap and doOnSuccess steps
        // therefore run there, not on io. Only the empty success callback and the error callback
        // run on the main thread.
        Flowable.fromIterable(issueIdList).filter { t -> issueModelDatabaseHelper.isIssueDeletable(t) }.delay(delayInSeconds.toLong(), TimeUnit.SECONDS).map {
            // Closing the issue comes before marking it deleted in the database, and both happen
            // before the loader is told to cancel its download.
            rxCloseIssueBus.send(it)
            issueModelDatabaseHelper.updateIssueDeleted(it, true)
            return@map it
        }.flatMap {
            Timber.d("stopDownload of issue: $it")
            rxIssueLoaderServiceBus.send(IssueLoaderManager.cancel(it))
            Flowable.just(it)
        }.delay(200, TimeUnit.MILLISECONDS).toList()
            .doOnSuccess { list ->
                if (list != null) {
                    rxSendIssueDeletedStatusBus.send(list)
                    // Sends the ids on the deleted-status bus, then hands the same list to a
                    // DeleteIssuesWorker through WorkManager, which performs the rest of the
                    // deletion.
                    workManager.enqueue(DeleteIssuesWorker.create(list))
                }
            }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe({
            }, {
                Timber.logError(it, "triggerIssueDelete: failed for id list ($issueIdList)")
            })
    }

    suspend fun verifyPayment(verifyPaymentRequest: VerifyPaymentRequest): NetworkResult<VerifyPaymentResponse> {
        return handleNetworkResultWithChecks {
            apiService.verifyPayment(verifyPaymentRequest)
        }
    }

    /**
     * A null customerId is passed through to ApiService unchanged.
     */
    suspend fun getApplicationSettings(customerId: String?): NetworkResult<ApplicationSettings> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getApplicationSettings")
            apiService.getApplicationSettings(customerId)
        }
    }

    suspend fun getBookmarkListChangeTime(bookmarkListId: String): NetworkResult<BookmarkListChangeTimeResponse> {
        return handleNetworkResultWithChecks {
            apiService.getBookmarkListChangeTime(bookmarkListId)
        }
    }

    /**
     * Every URL must contain ".zip"; otherwise substring(0, -1) throws. The type is the text
     * between the first "page_", "section_" or "issue_" and the last "_" of the name. For example,
     * "a/b/page_2_5.zip" gives type "2", index "page" and XML name "b/page_2_5.xml". A URL with
     * none of the three markers gets empty type and index, and its whole name without ".zip" as
     * the XML name.
     */
    fun buildIssueDownloadInfo(issueDetailsResponseWrapper: IssueDetailsResponseWrapper, openFromBackgroundPush: Boolean): IssueDownloadInfo {
        val issue = IssueMetadata(
            issueDetailsResponseWrapper.issue.issueId, issueDetailsResponseWrapper.issue.zipBytes, dateUtil.formatIsoDate(
                issueDetailsResponseWrapper.issue.issueDate
            ), issueDetailsResponseWrapper.issue.mutation.name
        )
        val sectionList: List<ZipDownload>
        if (issueDetailsResponseWrapper.downloadUrls.isNullOrEmpty()) {
            sectionList = listOf()
        } else {
            // The index from mapIndexed marks the first URL: an issue_ entry at position 0 is
            // "issue", and any later one is "sub_issue".
            sectionList = issueDetailsResponseWrapper.downloadUrls!!.mapIndexed { num, it ->
                val zipFileName = it.substring(0, it.indexOf(".zip"))
                val sectionIndex = zipFileName.lastIndexOf("_")
                val zipFileType: String
                val zipFileIndex: String
                val xmlFileName: String
                var matchStartIndex = 0

                when {
                    it.contains("page_") -> {
                        matchStartIndex = it.indexOf("page_")
                        zipFileType = it.substring(matchStartIndex, sectionIndex).replace("page_", "")
                        zipFileIndex = "page".lowercase(Locale.getDefault())
                    }
                    it.contains("section_") -> {
                        matchStartIndex = it.indexOf("section_")
                        zipFileType = it.substring(matchStartIndex, sectionIndex).replace("section_", "")
                        zipFileIndex = "section".lowercase(Locale.getDefault())
                    }
                    it.contains("issue_") -> {
                        matchStartIndex = it.indexOf("issue_")
                        zipFileType = it.substring(matchStartIndex, sectionIndex).replace("issue_", "")
                        zipFileIndex = if (num != 0) "sub_issue".lowercase(Locale.getDefault())
                        else "issue".lowercase(Locale.getDefault())
                    }
                    else -> {
                        zipFileType = ""
                        zipFileIndex = ""
                    }
                }

                // The backward search for "/" starts two characters before the match, skipping the
                // slash right in front of it. The XML name therefore keeps one parent folder. With
                // matchStartIndex 0, lastIndexOf("/", -2) returns -1, and the whole zip name is
                // kept.
                xmlFileName = zipFileName.substring(zipFileName.lastIndexOf("/", matchStartIndex - 2) + 1) + ".xml"
                ZipDownload(
                    zipFileType,
                    it,
                    issueDetailsResponseWrapper.issue.issueId,
                    false,
                    0,
                    0,
                    zipFileIndex,
                    xmlFileName,
                    issueDetailsResponseWrapper.issue.firstPageThumbUrl,
                    issueDetailsResponseWrapper.issue.banderoleUrl,
                    null,
                    width = issueDetailsResponseWrapper.issue.thumbWidth.toDouble(),
                    height = issueDetailsResponseWrapper.issue.thumbHeight.toDouble(),
                    openFromBackgroundPush = openFromBackgroundPush,
                    bezugsart = issueDetailsResponseWrapper.bezugsartInfo?.bezugsart,
                    statsId = issueDetailsResponseWrapper.issue.statsId,
                    newsItemCount = issueDetailsResponseWrapper.issue.newsItemCount,
                    pageCount = issueDetailsResponseWrapper.issue.pageCount
                )
            }
        }
        // With null or empty downloadUrls, the info carries the issue metadata and an empty
        // section list.
        return IssueDownloadInfo(issue, sectionList)
    }

    /**
     * Sends the list id and user name to the unregister endpoint of ApiService.
     */
    suspend fun setBookmarkListUser(bookmarkListId: String, userName: String): NetworkResult<Unit> {
        return handleNetworkResultWithChecks {
            apiService.unregisterDeviceForBookmarkList(bookmarkListId, BookmarkListRegisterRequest(userName))
        }
    }

    suspend fun getDashboardIssues(request: DashboardIssueRequest): NetworkResult<ShelfIssuesResponse> {
        return handleNetworkResultWithChecks {
            apiService.getDashboardIssues(request)
        }
    }

    /**
     * The remaining dashboard, shelf, region, issue, device and payment calls share the same
     * pattern: the two checks, then one ApiService request.
     */
    suspend fun getDashboardWidgetConfig(): NetworkResult<List<DashboardWidgetConfig>> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getDashboardWidgetConfig")
            apiService.getDashboardWidgetConfig()
        }
    }

    suspend fun getDashboardWidgetConfigByKey(key: String): NetworkResult<DashboardWidgetConfig> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getDashboardWidgetConfigByKey")
            apiService.getDashboardWidgetConfigByKey(key)
        }
    }

    suspend fun getDashboardMinDate(days: Int): NetworkResult<String> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getDashboardMinDate")
            apiService.getDashboardMinDate(days)
        }
    }

    /**
     * Forwards the id to getPreviousIssueIds of ApiService and returns the ids the server lists.
     */
    suspend fun getIssueIds(issueId: String): NetworkResult<List<String>> {
        return handleNetworkResultWithChecks {
            apiService.getPreviousIssueIds(issueId)
        }
    }

    suspend fun getMultishelfRowConfig(): NetworkResult<List<MultishelfRowConfig>> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getMultiShelfRowConfigAndIssues")
            apiService.getMultishelfRowConfig()
        }
    }

    /**
     * Rx variant that applies the maintenance and token steps through andThen, like
     * ensureAboDeviceLimit.
     */
    fun getMultishelfRowConfigByKey(key: String): Single<MultishelfRowConfig> {
        Timber.d("$TAG -> getMultiShelfRowConfigByKey")
        return maintenanceManager.checkMaintenanceApi().andThen(checkForTokenExpiration()).andThen(apiService.getMultishelfRowConfigByKey(key))
    }

    suspend fun getMultishelfMinDate(rowKey: Int): NetworkResult<String> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getShelfMinDate")
            apiService.getMultishelfMinDate(rowKey)
        }
    }

    suspend fun getRegions(): NetworkResult<List<Region>> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getRegions")
            apiService.getRegions()
        }
    }

    suspend fun getShelfIssues(request: ShelfIssuesRequest): NetworkResult<ShelfIssuesResponse> {
        return handleNetworkResultWithChecks {
            apiService.getShelfIssues(request)
        }
    }

    suspend fun getShareLink(sharelinkRequest: ShareLinkRequest): NetworkResult<ShareLink> {
        return handleNetworkResultWithChecks { apiService.getSharelink(sharelinkRequest) }
    }

    suspend fun getTopArticlesForRegion(): NetworkResult<List<TopArticlesResponse>> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getTopArticlesForRegion")
            apiService.getTopArticlesForRegion()
        }
    }

    suspend fun getIssue(issueId: String): NetworkResult<IssueResponse> {
        return handleNetworkResultWithChecks {
            apiService.getIssueById(issueId)
        }
    }

    suspend fun getIssueResponseList(issueId: String): NetworkResult<List<IssueResponse>> {
        return handleNetworkResultWithChecks {
            apiService.getSubIssuesById(issueId)
        }
    }

    /**
     * Despite its name, this returns the Int count that getIssueByMutationAndDate of ApiService
     * yields.
     */
    suspend fun getIssueCountByMutationAndDate(mutationShortcut: String, date: String): NetworkResult<Int> {
        return handleNetworkResultWithChecks {
            apiService.getIssueByMutationAndDate(mutationShortcut, date)
        }
    }

    suspend fun getDevice(): NetworkResult<Device> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getDevice")
            apiService.getDevice()
        }
    }

    suspend fun updateDevice(device: Device): NetworkResult<Unit> {
        return handleNetworkResultWithChecks {
            apiService.patchDevice(device)
        }
    }

    suspend fun updateDsgvoPermission(permission: DsgvoPermission): NetworkResult<Unit> {
        return handleNetworkResultWithChecks {
            apiService.postDsgvoPermission(permission)
        }
    }

    // registering a device skips the maintenance and token checks
    suspend fun registerDevice(registerDevice: RegisterDeviceRequest): NetworkResult<RegisterDeviceResponse> {
        return handleNetworkResult {
            apiService.registerDevice(registerDevice)
        }
    }

    suspend fun getPaymentProducts(): NetworkResult<List<PaymentProductInfo>> {
        return handleNetworkResultWithChecks {
            Timber.d("$TAG -> getPaymentProducts")
            apiService.getPaymentProducts()
        }
    }

    suspend fun getPaymentProductsByMutation(mutationShortcut: String): NetworkResult<List<PaymentProductInfo>> {
        return handleNetworkResultWithChecks {
            apiService.getPaymentProductsForMutation(mutationShortcut)
        }
    }

    /**
     * Remote log entries go straight through handleNetworkResult, so sending them does not trigger
     * the maintenance or backend token steps.
     */
    suspend fun log(entry: RemoteLogEntry): NetworkResult<Unit> {
        return handleNetworkResult {
            remoteLogApiService.log(entry)
        }
    }

    suspend fun getAllVouchers(allVouchers: Boolean): NetworkResult<List<Voucher>> {
        return handleNetworkResultWithChecks {
            apiService.getAllVouchersForDevice(allVouchers)
        }
    }

    /**
     * Credentials are built only when the stored accessToken preference is non-empty; otherwise
     * the request carries null credentials. When they hold an OAuth2 token, it is renewed first,
     * and a copy without the access token is sent.
     */
    suspend fun getIssueDetails(issueId: String, loginHelper: LoginHelper): NetworkResult<IssueDetailsResponseWrapper> {
        return handleNetworkResultWithChecks {
            val aboCredentials = if (preferencesHelper.accessToken.isNotEmpty()) loginHelper.buildAboCredentials() else null
            Timber.logInfo("$TAG -> getIssueDetails (issueId=$issueId, abo=${aboCredentials != null})")

            if (aboCredentials != null && !aboCredentials.accessToken.isNullOrEmpty()) {
                checkOrRenewOAuth2AccessToken(aboCredentials, loginHelper)
                return@handleNetworkResultWithChecks apiService.getIssueDetails(
                    issueId, IssueDetailsRequestWrapper(
                        aboCredentials = aboCredentials.copy(accessToken = null)
                    )
                )
            }

            return@handleNetworkResultWithChecks apiService.getIssueDetails(
                issueId, IssueDetailsRequestWrapper(
                    aboCredentials = aboCredentials
                )
            )
        }
    }

    /**
     * Both Completable.defer calls postpone building the renewal and the logout request until the
     * earlier steps complete. The logout request then uses the credentials after any renewal. With
     * checkAccessToken false, renewal is skipped.
     */
    fun logout(aboCredentials: AboCredentials, checkAccessToken: Boolean, loginHelper: LoginHelper): Completable {
        Timber.d("$TAG -> logout (checkAccessToken=$checkAccessToken)")
        return maintenanceManager.checkMaintenanceApi().andThen(checkForTokenExpiration())
            .andThen(Completable.defer { checkAndRenewOAuthCompletable(checkAccessToken, this, aboCredentials, loginHelper) })
            .andThen(Completable.defer { logoutRequest(this, aboCredentials) })
    }

    /**
     * dataManager is always this at the call site, so the check uses this instance's services.
     */
    private fun checkAndRenewOAuthCompletable(performCheck: Boolean, dataManager: DataManager, aboCredentials: AboCredentials, loginHelper: LoginHelper): Completable {
        return if (performCheck) {
            dataManager.oAuth2AccessTokenCheck(aboCredentials, loginHelper)
        } else {
            Completable.complete()
        }
    }

    /**
     * Sends the logout through the Rx ApiService call, as opposed to logoutCoroutine.
     */
    private fun logoutRequest(dataManager: DataManager, aboCredentials: AboCredentials): Completable {
        return dataManager.apiService.logout(aboCredentials)
    }

    /**
     * Returns the same helper instance as getIssueModelDatabaseHelper, getPageDatabase and
     * issueStore.
     */
    fun getIssueDao(): IssueModelDatabaseHelper = issueModelDatabaseHelper

    // Names some callers use for the calls above.

    fun getPageDatabase(): IssueModelDatabaseHelper = issueModelDatabaseHelper

    /**
     * Returns the same Completable as ensureAboDeviceLimit, including its maintenance and token
     * steps.
     */
    fun getAboDeviceLimit() = ensureAboDeviceLimit()

    /**
     * Delegates to deleteBookmark, so both local stores are updated.
     */
    fun removeBookmark(newsItemid: String, setLocalChangeTime: Boolean) = deleteBookmark(newsItemid, setLocalChangeTime)

    /**
     * Delegates to setBookmarkListUser, so the request goes to the unregister endpoint with the
     * new user name.
     */
    suspend fun renameBookmarkList(bookmarkListId: String, userName: String) = setBookmarkListUser(bookmarkListId, userName)

    /**
     * Resolves through getMultishelfMinDate, keyed by the multishelf row.
     */
    suspend fun getShelfMinDate(rowKey: Int) = getMultishelfMinDate(rowKey)

    /**
     * A computed property that returns the injected issue model helper on every read.
     */
    val issueStore: IssueModelDatabaseHelper
        get() = issueModelDatabaseHelper
}
