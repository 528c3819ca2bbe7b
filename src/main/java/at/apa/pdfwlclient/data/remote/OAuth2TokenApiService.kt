package at.apa.pdfwlclient.data.remote

import at.apa.pdfwlclient.data.model.api.OAuth2TokenResponse
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Renews the OAuth2 access token at the sign-in provider's refresh URL (AboSettings.authRefreshUrl)
 * with a refresh token. The client authenticates either with its id and secret as form fields or
 * with a Basic Authorization header.
 */
interface OAuth2TokenApiService {

    @FormUrlEncoded
    @POST
    fun renewAccessToken(
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String?,
        @Url refreshUrl: String
    ): Single<OAuth2TokenResponse>

    @FormUrlEncoded
    @POST
    fun renewAccessTokenWithBasicAuthentication(
        @Header("Authorization") authorization: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String,
        @Url refreshUrl: String
    ): Single<OAuth2TokenResponse>

    @FormUrlEncoded
    @POST
    suspend fun renewAccessTokenCoroutine(
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String?,
        @Url refreshUrl: String
    ): OAuth2TokenResponse

    @FormUrlEncoded
    @POST
    suspend fun renewAccessTokenWithBasicAuthenticationCoroutine(
        @Header("Authorization") authorization: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String,
        @Url refreshUrl: String
    ): OAuth2TokenResponse
}
