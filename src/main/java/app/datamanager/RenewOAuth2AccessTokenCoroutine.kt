/*
 * Renews an OAuth2 access token with a refresh-token grant, passing the client ID and secret as
 * call arguments to the given refresh URL through DataManager's token API service.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.OAuth2TokenResponse
import app.util.logVerbose
import timber.log.Timber

class RenewOAuth2AccessTokenCoroutine(
    private val authRefreshUrl: String,
    private val refreshToken: String,
    private val authClientId: String,
    private val authClientSecret: String,
    private val dataManager: DataManager) {

    suspend operator fun invoke(): OAuth2TokenResponse {
        // The refresh token and client secret are masked as *** in the log, while the URL and
        // client ID appear in clear.
        Timber.logVerbose(
            "DataManager -> renewAccessTokenCoroutine "+
                    "authRefreshUrl=$authRefreshUrl, "+
                    "refreshToken=***, "+
                    "authClientId=$authClientId, "+
                    "authClientSecret=***")

        // "refresh_token" is the OAuth2 grant type; the arguments go in the order grant type,
        // token, client ID, secret, URL.
        return dataManager.oAuth2TokenApiService.renewAccessTokenCoroutine(
            "refresh_token",
            refreshToken,
            authClientId,
            authClientSecret,
            authRefreshUrl)
    }

}
