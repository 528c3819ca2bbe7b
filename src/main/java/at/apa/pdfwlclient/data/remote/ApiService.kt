/*
 * Declares the device REST endpoints as a Retrofit interface, so a Retrofit instance generates the
 * HTTP calls and its converter turns request and response objects into bodies. Most methods are
 * suspend functions that return the decoded body directly, and those with no return type only wait
 * for the call to finish. The RxJava methods return a Single or Completable that sends nothing
 * until subscribed, and each new subscription sends the request again. The auth token and logout
 * endpoints are declared in both styles, so coroutine callers and RxJava callers can each reach
 * them.
 */
package at.apa.pdfwlclient.data.remote

import at.apa.pdfwlclient.data.model.api.AboCredentials
import at.apa.pdfwlclient.data.model.api.AboPremiumContentResponse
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

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import io.reactivex.Single
import io.reactivex.Completable

interface ApiService {

    @GET("/device/rest/api/applicationSettings")
    suspend fun getApplicationSettings(@Query("aboDevMode") aboDevMode: String?): ApplicationSettings

    @GET("/device/rest/api/device")
    suspend fun getDevice(): Device

    /**
     * Sends the whole Device as the PATCH body; the response body is not read, so the stored state
     * is only available through getDevice.
     */
    @PATCH("/device/rest/api/device")
    suspend fun patchDevice(@Body device: Device)

    @POST("/device/rest/api/dsgvo/dsPermission")
    suspend fun postDsgvoPermission(@Body permission: DsgvoPermission)

    /**
     * Same endpoint as getAuthToken below; this form returns the token directly, while
     * getAuthToken defers the call into a Single.
     */
    @POST("/device/rest/api/auth/token")
    suspend fun getAuthTokenCoroutine(@Body authTokenRequest: AuthTokenRequest): AuthTokenResponse

    @POST("/device/rest/api/auth/token")
    fun getAuthToken(@Body authTokenRequest: AuthTokenRequest): Single<AuthTokenResponse>

    /**
     * The issue id fills the path segment and the wrapper travels in the POST body, so a single
     * request needs both.
     */
    @POST("/device/rest/api/issue/{issueId}/issueDetails")
    suspend fun getIssueDetails(@Path("issueId") issueId: String, @Body issueDetailsRequestWrapper: IssueDetailsRequestWrapper): IssueDetailsResponseWrapper

    /**
     * Returns only the numeric issue id; issueDate is sent exactly as the given string, so the
     * caller sets its format.
     */
    @GET("/device/rest/api/issue/findIdByMutationAndDate")
    suspend fun getIssueByMutationAndDate(@Query("mutationShortcut") mutationShortcut: String,
                                             @Query("issueDate") issueDate: String): Int

    @GET("/device/rest/api/region")
    suspend fun getRegions(): List<Region>

    /**
     * Dashboard and shelf lookups take different request types but decode into the same
     * ShelfIssuesResponse type.
     */
    @POST("/device/rest/api/issue/dashboard/findByCriteria")
    suspend fun getDashboardIssues(@Body request: DashboardIssueRequest): ShelfIssuesResponse

    @POST("/device/rest/api/issue/shelf/findByCriteria")
    suspend fun getShelfIssues(@Body request: ShelfIssuesRequest): ShelfIssuesResponse

    /**
     * Archive search exists only in RxJava form, so nothing is sent until the Single is
     * subscribed.
     */
    @POST("/device/rest/api/archiveArticle/findByCriteria")
    fun searchArchive(@Body archiveCriteriaRequest: ArchiveCriteriaRequest): Single<ArchiveCriteriaResponse>

    /**
     * POST with no body; the returned IssueStatus is the status the server reports after the call.
     */
    @POST("/device/rest/api/issue/{issueId}/toggleActiveStatus")
    suspend fun toggleIssueStatus(@Path("issueId") issueId: String): IssueStatus

    @GET("/device/rest/api/issue/{issueId}")
    suspend fun getIssueById(@Path("issueId") issueId: String): IssueResponse

    @GET("/device/rest/api/issue/{issueId}/previousIssueIds")
    suspend fun getPreviousIssueIds(@Path("issueId") issueId: String): List<String>

    @GET("/device/rest/api/issue/{issueId}/subissues")
    suspend fun getSubIssuesById(@Path("issueId") issueId: String): List<IssueResponse>

    @POST("/device/rest/api/shareLink")
    suspend fun getSharelink(@Body shareLinkRequest: ShareLinkRequest): ShareLink

    /**
     * The Completable discards any response body and reports only success or failure.
     */
    @POST("/device/rest/api/statsEvent")
    fun sendStatEvent(@Body statsEvent: StatsEvent): Completable

    @GET("/device/rest/api/analytics/topArticlesByRegion")
    suspend fun getTopArticlesForRegion(): List<TopArticlesResponse>

    //---------------------------------------------------------------------------------------
    // abo2
    //-------------------------------------------------//------------------------------------
    @POST("/device/rest/api/abo2/verifyLogin")
    fun verifyLogin(@Body aboCredentials: AboCredentials?): Single<AboUserInfoResponse>

    /**
     * logoutCoroutine below uses the same PUT endpoint and body for coroutine callers.
     */
    @PUT("/device/rest/api/abo2/logout")
    fun logout(@Body aboCredentials: AboCredentials?): Completable

    @PUT("/device/rest/api/abo2/logout")
    suspend fun logoutCoroutine(@Body aboCredentials: AboCredentials?)

    @POST("/device/rest/api/abo2/premiumContentTypes")
    fun premiumContentTypes(@Body aboCredentials: AboCredentials?): Single<AboPremiumContentResponse>

    /**
     * Sent with no parameters and no body; completion is the only result.
     */
    @POST("/device/rest/api/abo2/ensureAboDeviceLimit")
    fun ensureAboDeviceLimit(): Completable

    @GET("/device/rest/api/bookmarkList/{id}/changeTime")
    suspend fun getBookmarkListChangeTime(@Path("id") bookmarkListId: String): BookmarkListChangeTimeResponse

    @GET("/device/rest/api/dashboardWidgetConfig/findByKey")
    suspend fun getDashboardWidgetConfigByKey(@Query("key") key: String): DashboardWidgetConfig

    /**
     * The date comes back as a bare String and is not parsed here.
     */
    @GET("/device/rest/api/dashboardWidgetConfig/{id}/minIssueDate")
    suspend fun getDashboardMinDate(@Path("id") id: Int): String

    @GET("/device/rest/api/dashboardWidgetConfig")
    suspend fun getDashboardWidgetConfig(): List<DashboardWidgetConfig>

    @GET("/device/rest/api/multishelfRowConfig/findByKey")
    fun getMultishelfRowConfigByKey(@Query("key") key: String): Single<MultishelfRowConfig>

    @GET("/device/rest/api/multishelfRowConfig/{id}/minIssueDate")
    suspend fun getMultishelfMinDate(@Path("id") id: Int): String

    @GET("/device/rest/api/multishelfRowConfig")
    suspend fun getMultishelfRowConfig(): List<MultishelfRowConfig>

    /**
     * Unlike the other endpoints, this path sits under /device/rest/registration/ rather than
     * /device/rest/api/.
     */
    @POST("/device/rest/registration/registerDevice")
    suspend fun registerDevice(@Body registerDevice: RegisterDeviceRequest): RegisterDeviceResponse

    @POST("/device/rest/api/payment/verify")
    suspend fun verifyPayment(@Body verifyPaymentRequest: VerifyPaymentRequest): VerifyPaymentResponse

    @GET("/device/rest/api/paymentProduct/findByPlatform")
    suspend fun getPaymentProducts(): List<PaymentProductInfo>

    /**
     * Separate lookup from getPaymentProducts that adds mutationShortcut as a query parameter.
     */
    @GET("/device/rest/api/paymentProduct/findByPlatformAndMutation")
    suspend fun getPaymentProductsForMutation(@Query("mutationShortcut")mutationShortcut: String): List<PaymentProductInfo>

    @POST("/device/rest/api/payment/restore")
    suspend fun restorePayment(@Body restorePaymentsRequest: RestorePaymentsRequest): RestorePaymentsResponse

    @POST("/device/rest/api/bookmarkList")
    suspend fun registerDeviceForBookmarkList(@Body bookmarkListRegisterRequest: BookmarkListRegisterRequest): BookmarkList

    @PUT("/device/rest/api/bookmarkList")
    suspend fun syncBookmarkList(@Body bookmarkList: BookmarkList): BookmarkList

    @HTTP(method = "DELETE", path = "/device/rest/api/bookmarkList/{id}", hasBody = true)
    suspend fun unregisterDeviceForBookmarkList(
        @Path("id") deviceId: String,
        @Body bookmarkListRegisterRequest: BookmarkListRegisterRequest
    )

    /**
     * The Boolean is written as true or false in the query string.
     */
    @GET("/device/rest/api/voucher")
    suspend fun getAllVouchersForDevice(@Query(value = "validOnly") validOnly: Boolean): List<Voucher>

    /**
     * Both the voucher code and the issue id are path segments, so Retrofit percent-encodes
     * characters such as slashes instead of letting them split the path.
     */
    @POST("/device/rest/api/voucher/{code}/consumeForIssue/{issueId}")
    suspend fun consumeVoucherForIssue(@Path("code") code: String,
                                       @Path("issueId") issueId: String
    ): Voucher

    @POST("/device/rest/api/voucher/{code}/consume")
    suspend fun consumeVoucher(@Path("code") code: String): Voucher
}
