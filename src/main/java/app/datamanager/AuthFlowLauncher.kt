/*
 * Chooses which authentication screen to open and builds its Intent: either JalsaNoActivity,
 * filled with issue data or abo error details, or the web-based AuthActivity loaded with a URL
 * from UrlHelper. Most entry points first call observeAuthFlags, which reads the native-view and
 * app-auth flags off the main thread and passes them to an enabled or notEnabled callback on the
 * main thread. That callback builds the Intent and starts it through the caller's
 * ActivityResultLauncher. Paths that need a URL fetch it as a Single and keep that subscription in
 * the shared disposable field, disposing the previous one first.
 */
package app.datamanager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import at.apa.pdfwlclient.ui.authentification.jalsano.JalsaNoActivity
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidanceBottomSheetFragment
import at.apa.pdfwlclient.whitelabel.R
import app.config.AppConfig
import app.dao.AboSettingsDao
import app.dao.ApplicationFeaturesDao
import app.util.DisposableUtils
import app.util.UrlHelper
import userguidance.UserGuidanceType
import issue.open.AboErrorWrapper
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Handles auth-flow feature-flag resolution and Intent construction for all 6 auth-entry paths.
 */
class AuthFlowLauncher(
    private val assetsHelper: AppConfig,
    private val urlHelper: UrlHelper,
    private val applicationFeaturesDao: ApplicationFeaturesDao,
    private val aboSettingsDao: AboSettingsDao,
) {

    /**
     * Holds the one pending URL subscription shared by the issue, abo-result, login and voucher
     * paths; each disposes it before replacing it, so a second call cancels an earlier URL request
     * that has not yet delivered and two screens are not opened from stale requests.
     */
    private var disposable: Disposable? = null

    /** Reads the native-auth feature flag from DAO synchronously. */
    private fun readJalsaNoFlag(): Boolean? {
        // Returns the stored flag only when both the features object and the flag are present, and
        // false when either is missing, so absent configuration reads as "native view not
        // enabled".
        return if (applicationFeaturesDao.applicationFeatures != null
            && applicationFeaturesDao.applicationFeatures?.isJalsaNoViewEnabled != null
        ) {
            applicationFeaturesDao.applicationFeatures?.isJalsaNoViewEnabled
        } else {
            false
        }
    }

    /** Reads the app-auth feature flag from DAO synchronously. */
    private fun readAppAuthFlag(): Boolean? {
        // Same fallback rule as readJalsaNoFlag: a missing abo settings object or missing flag
        // yields false.
        return if (aboSettingsDao.aboSettings != null
            && aboSettingsDao.aboSettings?.isAppAuthEnabled != null
        ) {
            aboSettingsDao.aboSettings?.isAppAuthEnabled
        } else {
            false
        }
    }

    /**
     * Reads the two auth feature flags from their DAOs on a background scheduler and calls
     * [enabled] with `isAppAuthEnabled` when the native auth view is enabled, or [notEnabled]
     * with `isAppAuthEnabled` otherwise. The result is delivered on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun observeAuthFlags(
        enabled: (Boolean) -> Unit,
        notEnabled: (Boolean) -> Unit,
    ) {
        // Both reads are wrapped in Singles so they run when subscribed, on the io scheduler set
        // below, instead of on the calling thread.
        val jalsaNoObs = Single.fromCallable<Boolean> { readJalsaNoFlag() }
        val appAuthObs = Single.fromCallable<Boolean> { readAppAuthFlag() }
        // zip waits for both flags and pairs them; for example (true, false) takes the enabled
        // branch with isAppAuthEnabled = false, while (false, true) takes notEnabled with true.
        Single.zip<Boolean, Boolean, Pair<Boolean, Boolean>>(
            jalsaNoObs, appAuthObs,
        ) { isJalsaNoViewEnabled, isAppAuthEnabled -> Pair(isJalsaNoViewEnabled, isAppAuthEnabled) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pair ->
                if (pair.first) {
                    enabled(pair.second)
                } else {
                    notEnabled(pair.second)
                }
            }
    }

    /**
     * Opens authentication for one issue. With the native view enabled, JalsaNoActivity gets the
     * issue fields, thumbnail and abo error. Otherwise, an empty configured abo URL shows a
     * not-authorized guidance sheet, and a non-empty one opens the issue's web page in
     * AuthActivity with the error details added. Unlike launchAuthView and handleAboResult, the
     * app-auth flag is ignored when the native view is off.
     */
    fun openAuthViewForIssue2(
        fragment: Fragment,
        registerForActivityResult: ActivityResultLauncher<Intent>,
        tag: String,
        issueId: String,
        mutationName: String,
        mutationShortcut: String,
        newsItemId: String?,
        formattedDate: String,
        thumbnail: String,
        aboErrorWrapper: AboErrorWrapper,
    ) {
        Timber.d("openAuthViewForIssue(fragment: " + fragment + ", tag: " + tag + ", issueId: " + issueId + ", mutationName: " + mutationName + ", mutationShortcut: " + mutationShortcut + ", newsItemId=" + newsItemId + ", formattedDate: " + formattedDate + ", thumbnail: " + thumbnail + ", aboErrorWrapper: " + aboErrorWrapper + ")")
        observeAuthFlags(
            enabled = { isAppAuthEnabled ->
                val intent = JalsaNoActivity.createIntent(
                    fragment.requireActivity(),
                    issueId,
                    mutationName,
                    mutationShortcut,
                    formattedDate,
                    newsItemId,
                    thumbnail,
                    aboErrorWrapper.aboResultCode,
                    aboErrorWrapper.customerErrorMessage,
                    aboErrorWrapper.customerErrorCode,
                    false,
                    false,
                    isAppAuthEnabled,
                )
                registerForActivityResult.launch(intent)
            },
            notEnabled = { _ ->
                if (assetsHelper.urlAbo.isEmpty()) {
                    // The sheet is attached to the host activity's fragment manager, not the
                    // fragment's child manager, under the caller's tag.
                    val userGuidanceBottomSheetFragment = UserGuidanceBottomSheetFragment.newInstance(UserGuidanceType.USERGUIDANCE_SHOW_NOTAUTHORIZED)
                    val fm = fragment.requireActivity().supportFragmentManager
                    userGuidanceBottomSheetFragment.showOnce(fm, tag)
                } else {
                    DisposableUtils.dispose(disposable)
                    // The web URL is specific to the issue (mutationShortcut plus formattedDate).
                    // The abo error details are then added by appendErrorMessageToUrl.
                    disposable = urlHelper.getIssueUrl(mutationShortcut, formattedDate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe { aboUrl: String ->
                        val intent = AuthActivity.createIntent(
                            fragment.requireActivity(),
                            urlHelper.buildAboErrorUrl(
                                aboUrl,
                                aboErrorWrapper.aboResultCode,
                                aboErrorWrapper.customerErrorMessage,
                                aboErrorWrapper.customerErrorCode,
                            ),
                            issueId,
                            newsItemId,
                        )
                        registerForActivityResult.launch(intent)
                    }
                }
            },
        )
    }

    /**
     * Opens JalsaNoActivity directly, without reading any flags and without issue or error data;
     * the trailing arguments true, false, true match what launchAuthView passes when app auth is
     * on.
     */
    fun launchJalsaNo(activity: Activity, registerForActivityResult: ActivityResultLauncher<Intent>) {
        val intent: Intent = JalsaNoActivity.createIntent(
            activity,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            true,
            false,
            true,
        )
        registerForActivityResult.launch(intent)
    }

    /**
     * Any non-empty voucherOnly value, for example voucherOnly=1 or even voucherOnly=false,
     * selects the voucher page with the link's voucherCode, which is null when absent; otherwise
     * the regular auth flow starts with openedAfterOnboarding left false.
     */
    fun handleDeepLink(activity: Activity, registerForActivityResult: ActivityResultLauncher<Intent>, uri: Uri) {
        val voucherOnly = uri.getQueryParameter("voucherOnly")
        if (!voucherOnly.isNullOrEmpty()) {
            openVoucherOnlyAuthView(activity, registerForActivityResult, uri.getQueryParameter("voucherCode"))
        } else {
            launchAuthView(activity, registerForActivityResult)
        }
    }

    /**
     * Reopens authentication after an abo result. The native view receives the result code and
     * customer error. When the native view is off but app auth is on, JalsaNoActivity is still
     * used, with app auth passed as true. Only when both flags are off does the raw user-data URL
     * get the error details through buildAboErrorUrl and open in AuthActivity with an empty issue
     * id and no news item.
     */
    fun handleAboResult(activity: Activity, registerForActivityResult: ActivityResultLauncher<Intent>, aboResultCode: String, customerErrorMessage: String?, customerErrorCode: String?) {
        observeAuthFlags(
            enabled = { isAppAuthEnabled ->
                val intent = JalsaNoActivity.createIntent(
                    activity,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    aboResultCode,
                    customerErrorMessage,
                    customerErrorCode,
                    true,
                    false,
                    isAppAuthEnabled,
                )
                registerForActivityResult.launch(intent)
            },
            notEnabled = { isAppAuthEnabled ->
                if (isAppAuthEnabled) {
                    // Same Intent as the enabled branch except the last argument is fixed to true,
                    // which equals isAppAuthEnabled here.
                    val intent = JalsaNoActivity.createIntent(
                        activity,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        aboResultCode,
                        customerErrorMessage,
                        customerErrorCode,
                        true,
                        false,
                        true,
                    )
                    registerForActivityResult.launch(intent)
                } else {
                    DisposableUtils.dispose(disposable)
                    disposable = urlHelper.getRawUserDataUrl().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe { aboUrl: String ->
                        val intent = AuthActivity.createIntent(
                            activity,
                            urlHelper.buildAboErrorUrl(aboUrl, aboResultCode, customerErrorMessage, customerErrorCode),
                            "",
                            null,
                        )
                        registerForActivityResult.launch(intent)
                    }
                }
            },
        )
    }

    /**
     * Same three-way choice as handleAboResult but carries no error data, so JalsaNoActivity gets
     * only the trailing flags and the web branch opens the plain user-data URL.
     */
    fun launchAuthView(activity: Activity, registerForActivityResult: ActivityResultLauncher<Intent>, openedAfterOnboarding: Boolean = false) {
        observeAuthFlags(
            enabled = { isAppAuthEnabled ->
                val intent = JalsaNoActivity.createIntent(
                    activity,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    true,
                    false,
                    isAppAuthEnabled,
                )
                registerForActivityResult.launch(intent)
            },
            notEnabled = { isAppAuthEnabled ->
                if (isAppAuthEnabled) {
                    val intent = JalsaNoActivity.createIntent(
                        activity,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        true,
                        false,
                        true,
                    )
                    registerForActivityResult.launch(intent)
                } else {
                    // openedAfterOnboarding only matters on this web branch, where true picks
                    // getUserDataUrl and false, the default, picks getRawUserDataUrl.
                    val aboUrlObs = if (openedAfterOnboarding) urlHelper.getUserDataUrl() else urlHelper.getRawUserDataUrl()
                    DisposableUtils.dispose(disposable)
                    disposable = aboUrlObs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe { aboUrl: String ->
                        val intent = AuthActivity.createIntent(
                            activity,
                            aboUrl,
                            "",
                            null,
                        )
                        registerForActivityResult.launch(intent)
                        // overridePendingTransition applies to the activity start just made, so it
                        // must come right after launch to set the slide_in and slide_stay
                        // animations for this transition.
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_stay)
                    }
                }
            },
        )
    }

    /**
     * Skips the flag check entirely and always uses the web AuthActivity, loading the voucher URL
     * that UrlHelper builds from voucherCode, which may be null.
     */
    fun openVoucherOnlyAuthView(activity: Activity, registerForActivityResult: ActivityResultLauncher<Intent>, voucherCode: String?) {
        DisposableUtils.dispose(disposable)
        disposable = urlHelper.getVoucherUrl(voucherCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe { voucherUrl: String? ->
            if (voucherUrl != null) {
                val intent = AuthActivity.createIntent(
                    activity,
                    voucherUrl,
                    "",
                    null,
                )
                registerForActivityResult.launch(intent)
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_stay)
            } else {
                Timber.w("openVoucherOnlyAuthView: authUrl is null")
            }
        }
    }

    /**
     * Login entry point that forwards to launchAuthView, keeping its false default for
     * openedAfterOnboarding.
     */
    fun showLogin(activity: Activity, registerForActivityResult: ActivityResultLauncher<Intent>, openedAfterOnboarding: Boolean = false) =
        launchAuthView(activity, registerForActivityResult, openedAfterOnboarding)

    /**
     * Voucher entry point that forwards to openVoucherOnlyAuthView unchanged.
     */
    fun showAboCode(activity: Activity, registerForActivityResult: ActivityResultLauncher<Intent>, voucherCode: String?) =
        openVoucherOnlyAuthView(activity, registerForActivityResult, voucherCode)

}

/**
 * Extension with the same parameter types as the member; inside it the call resolves to the member
 * function, because Kotlin prefers members over extensions, so it only forwards the renamed
 * arguments in the same order.
 */
fun AuthFlowLauncher.openAuthViewForIssue2(
    fragment: Fragment,
    activityResultLauncher: ActivityResultLauncher<Intent>,
    callingFragmentId: String,
    issueId: String,
    mutation: String,
    mutationShortcut: String,
    newsItemId: String?,
    coverDate: String,
    thumbUrl: String,
    errorWrapper: AboErrorWrapper,
) = openAuthViewForIssue2(fragment, activityResultLauncher, callingFragmentId, issueId, mutation, mutationShortcut, newsItemId, coverDate, thumbUrl, errorWrapper)
