/*
 * Renews an OAuth2 access token with the refresh-token grant, but sends the client credentials as
 * an HTTP Basic Authorization header instead of as separate arguments.
 */
package app.datamanager

import android.util.Base64
import at.apa.pdfwlclient.data.model.api.OAuth2TokenResponse
import app.util.logVerbose
import timber.log.Timber

class RenewOAuth2AccessTokenWithBasicAuthenticationCoroutine(
    private val authRefreshUrl: String,
    private val refreshToken: String,
    private val authClientId: String,
    private val authClientSecret: String,
    private val dataManager: DataManager) {


    suspend operator fun invoke(): OAuth2TokenResponse {
        // The refresh token is masked and the client secret is left out of the log entirely.
        Timber.logVerbose("DataManager -> renewOAuth2AccessToken authRefreshUrl=${authRefreshUrl}"+
                ", refreshToken=***"+
                ", authClientId=${authClientId}")

        // HTTP Basic auth joins ID and secret with a colon, e.g. ID "app" and secret "s3" give
        // "app:s3", which is then Base64-encoded.
        val identity = authClientId + ":" + authClientSecret
        // NO_WRAP keeps the encoded value on one line, since a line break would corrupt the
        // header.
        val authHeader = "Basic " + Base64.encodeToString(identity.toByteArray(), Base64.NO_WRAP)

        return dataManager.oAuth2TokenApiService.renewAccessTokenWithBasicAuthenticationCoroutine(
            authHeader,
            "refresh_token",
            refreshToken,
            authRefreshUrl)
    }
}
