/*
 * Handles OAuth2 token renewal errors as a (Throwable) -> Unit callback. Every error is logged. An
 * OAuth2ApiException also triggers a remote logout followed by a local logout.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.AboCredentials
import at.apa.pdfwlclient.data.remote.OAuth2ApiException
import app.config.LoginHelper
import app.util.logWtf
import timber.log.Timber

class RenewOAuthErrorHandler(
    private val dataManager: DataManager,
    private val credentials: AboCredentials,
    private val loginHelper: LoginHelper) : (Throwable) -> Unit{

    override fun invoke(error: Throwable) {
        Timber.logWtf(error, "OAuth -> renewOAuth2AccessToken error=${error.message}")

        // A rejected OAuth2 renewal ends the session: log out remotely, then locally.
        if (error is OAuth2ApiException) {
            // onErrorComplete turns a failed remote logout into completion, so the local logout in
            // doOnComplete still runs. blockingGet makes the calling thread wait until the chain
            // ends.
            dataManager.logout(credentials, false, loginHelper)
                .onErrorComplete()
                .doOnComplete {
                    retryLogin(loginHelper)
                }
                .blockingGet()
        }
    }

    private fun retryLogin(loginHelper: LoginHelper) {
        loginHelper.logoutUserLocally(false, true)
    }
}
