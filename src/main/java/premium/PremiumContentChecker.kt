/*
 * Decides whether the current user may open content of a given premium type and reports the result
 * through one of three callbacks. Empty types are allowed at once, and logged-out users are sent
 * to the auth view. Logged-in users are checked against a set of allowed content types. That set
 * is fetched from the server when the stored timestamp of the last fetch is more than a day old,
 * and read from preferences otherwise. An authentication error from the server leads to a remote
 * logout, then a local logout, then the auth view.
 */
package premium

import android.text.format.DateUtils
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.util.DisposableUtils
import app.util.logVerbose
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

class PremiumContentChecker(private val preferencesHelper: PreferencesHelper,
                            private val dataManager: DataManager,
                            private val loginHelper: LoginHelper) {

  /**
   * Holds the in-flight content-types fetch. Starting a new fetch disposes the previous one, so
   * only the newest request reports back.
   */
  private var contentTypesDisposable: Disposable? = null
  /**
   * Holds the in-flight remote logout started on an AUTH_ERROR response. Starting a new logout
   * disposes the previous one.
   */
  private var logoutDisposable: Disposable? = null

  /**
   * The callbacks run synchronously on the calling thread on the cached, empty-type and logged-out
   * paths. After a server fetch they run on the main thread.
   */
  fun runPremiumContentCheck2(contentType: String?,
                              onAllowed: () -> Unit,
                              onNotAllowed: () -> Unit,
                              onOpenAuthView: (
                                  authResponseCode: String?,
                                  authResponseMessage: String?,
                                  authResponseCodeExtra: String?) -> Unit) {

    Timber.v("runPremiumContentCheck() for content type: $contentType")

    // Both null and an empty string count as non-premium content.
    if (contentType.isNullOrEmpty()) {
      Timber.v("runPremiumContentCheck() - passed content type is no premium content")
      onAllowed()

    } else if (!loginHelper.isLoggedIn()) {
      Timber.v("runPremiumContentCheck() - premium content but not logged in. Opening auth view")
      // The three nulls mean there is no server error code or message to show.
      onOpenAuthView(null, null, null)

    } else {
      // For example, a last fetch 25 hours ago exceeds DAY_IN_MILLIS and triggers a new fetch. At
      // exactly 24 hours the stored set is used.
      if (System.currentTimeMillis() - preferencesHelper.lastPremiumContentTypesCall > DateUtils.DAY_IN_MILLIS) {
        Timber.v("runPremiumContentCheck() - last /premiumContentTypes call is older than 24 hours")

        DisposableUtils.dispose(contentTypesDisposable)
        contentTypesDisposable = dataManager.fetchAndSavePremiumContentTypes(loginHelper.buildAboCredentials(), loginHelper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(
                { premiumContentTypesResponse ->
                  Timber.logVerbose("runPremiumContentCheck() - fetched premiumContentTypesResponse=$premiumContentTypesResponse")

                  // Only OK and AUTH_ERROR lead to a callback. For any other code the result is
                  // only logged, and none of the three callbacks runs.
                  when (premiumContentTypesResponse.aboResultCode) {
                    "OK" -> checkPremiumContentTypes2(premiumContentTypesResponse.contentTypes.toSet(), contentType, onAllowed, onNotAllowed)
                    "AUTH_ERROR" -> {
                      DisposableUtils.dispose(logoutDisposable)
                      logoutDisposable = dataManager.logout(loginHelper.buildAboCredentials(), true, loginHelper)
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .unsubscribeOn(Schedulers.io())
                          .subscribe(
                              {
                                // The user is logged out locally without a statistic event or
                                // logout message. The auth view then receives the server's result
                                // code, message and extra code.
                                loginHelper.logoutUserLocally(sendStatisticEvent = false, sendLogoutMessage = false)
                                onOpenAuthView(premiumContentTypesResponse.aboResultCode, premiumContentTypesResponse.customerErrorMessage, premiumContentTypesResponse.customErrorCode)
                              },
                              { e ->
                                Timber.e(e, "logoutAndLoadAuthViewUrlWithErrors() - Remote logout failed, however still continuing with opening authview")
                                // The failure branch repeats the success branch, so the auth view
                                // opens whatever the outcome of the remote logout.
                                loginHelper.logoutUserLocally(sendStatisticEvent = false, sendLogoutMessage = false)
                                onOpenAuthView(premiumContentTypesResponse.aboResultCode, premiumContentTypesResponse.customerErrorMessage, premiumContentTypesResponse.customErrorCode)
                              })

                    }
                    else -> Timber.w("runPremiumContentCheck() - premiumContentTypesResponse status ${premiumContentTypesResponse.aboResultCode} is not supported, doing nothing")
                  }
                },
                { e ->
                  Timber.e(e, "runPremiumContentCheck() - fetching premium content types failed")

                  // A failed fetch denies access and does not fall back to the stored content
                  // types.
                  onNotAllowed()
                })
      } else {
        Timber.v("runPremiumContentCheck() - last /premiumContentTypes call is not older than 24 hours. Reading from preferences")

        // If no set is stored, the empty set denies every premium type.
        val premiumContentTypes = preferencesHelper.getPremiumContentTypes() ?: emptySet()

        checkPremiumContentTypes2(premiumContentTypes, contentType, onAllowed, onNotAllowed)
      }
    }
  }

  /**
   * Exact, case-sensitive set membership decides the result. For example, {"sport"} does not allow
   * "Sport".
   */
  private fun checkPremiumContentTypes2(premiumContentTypes: Set<String>,
                                        contentType: String,
                                        onAllowed: () -> Unit,
                                        onNotAllowed: () -> Unit) {
    Timber.v("checkPremiumContentTypes(premiumContentTypes: $premiumContentTypes, contentType: $contentType)")

    if (premiumContentTypes.contains(contentType)) {
      Timber.v("checkPremiumContentTypes() - user allowed")
      onAllowed()
    } else {
      Timber.v("checkPremiumContentTypes() - user not allowed")
      onNotAllowed()
    }
  }
}
