/*
 * Performs a remote logout with the given credentials as a suspend call, optionally checking or
 * renewing the OAuth2 access token first.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.AboCredentials
import app.config.LoginHelper
import timber.log.Timber

class LogoutCoroutine(
    private val checkOauth2AccessToken: Boolean,
    private val dataManager: DataManager,
    private val credentials: AboCredentials,
    private val loginHelper: LoginHelper) {


    suspend operator fun invoke(){
        Timber.d("DataManager -> logoutCoroutine (checkOauth2AccessToken=$checkOauth2AccessToken)")
        // The token step finishes before the logout request is sent, and if it throws, no logout
        // request is made.
        if (checkOauth2AccessToken) {
            dataManager.callCheckOrRenewOAuth2AccessToken(credentials, loginHelper)
        }
        dataManager.apiService.logoutCoroutine(credentials)
    }
}
