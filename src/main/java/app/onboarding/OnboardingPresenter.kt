/*
 * Drives the onboarding screen in two ways: it shows the remaining free days read from the stored
 * device record, and it checks entered credentials before passing them to LoginHelper for backend
 * verification. Free days load on an io thread and are delivered on the main thread. Login results
 * come back through a callback that turns result codes into localized messages. Results reach the
 * screen only while a view is attached, because every call goes through the nullable view.
 */
package app.onboarding

import app.config.AppConfig
import app.config.LoginHelper
import app.datamanager.DataManager
import app.util.DateUtil
import app.util.DisposableUtils
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class OnboardingPresenter(
    private val dataManager: DataManager,
    private val dateUtil: DateUtil,
    private val loginHelper: LoginHelper,
    private val mAssetsHelper: AppConfig
) : BasePresenter<OnboardingView>() {

    /**
     * The current free-days load; it is disposed before each new load, so only the latest result
     * is delivered.
     */
    private var subscription: Disposable? = null

    //region Life Cycle
    override fun attachView(mvpView: OnboardingView) {
        super.attachView(mvpView)
        // Runs after super.attachView, so the view is stored before it is initialised.
        mvpView.initView()
    }
    //endregion

    fun loadFreeDays() {
        // Does nothing when the config turns free days off.
        if (mAssetsHelper.isShowFreedays) {
            DisposableUtils.dispose(subscription)
            // If no device record exists, the callable returns null; in RxJava 2 that ends in the
            // error handler, not in showFreeDays.
            subscription = Single.fromCallable {
                dataManager.databaseHelper.getDevice()?.freedaysExpiredTime
            }
                .map { dateUtil.formatFreeDays(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ freeDaysAsString: String? ->
                    Timber.v("Onboarding -> loadFreeDays(), freeDaysAsString=$freeDaysAsString")
                    // A null formatted string is skipped and the view is left unchanged.
                    if (freeDaysAsString != null) view?.showFreeDays(freeDaysAsString)
                }, { throwable -> Timber.e(throwable, "Onboarding -> Error while loading freedays " + throwable.message) })

            // Also added to the inherited subscriptions container, if one exists.
            subscription?.let { subscriptions?.add(it) }
        }
    }

    fun onLoginClick(username: String, password: String) {
        Timber.v("Onboarding -> onLoginClick()")
        // Uses isEmpty, so input made only of whitespace still goes to the backend.
        if (username.isEmpty() || password.isEmpty()) view?.showEmptyCredentialsError()
        else performLogin(username, password)
    }

    private fun performLogin(username: String, password: String) {
        loginHelper.verifyUserOnBackend(
            object : LoginHelper.LoginCallback {
                // Null when no view is attached.
                override fun getContext2() = view?.getViewContext()

                override fun onLoginSuccess() {
                    Timber.v("Onboarding -> OnLoginVerifyCallback: onLoginSuccess()")
                    view?.onLoginSuccess()
                }

                override fun onLoginError(aboResultCode: String, customerErrorMessage: String?, customErrorCode: String?) {
                    Timber.w("Onboarding -> OnLoginVerifyCallback: onLoginError() with aboResultCode: $aboResultCode, customErrorMessage: $customerErrorMessage, customErrorCode: $customErrorCode")
                    view?.run {
                        val context = getViewContext()
                        // A non-empty server message takes priority; otherwise the code selects a
                        // string resource, e.g. "DENY" gives error_verify_login_deny and any
                        // unknown code gives the generic login error.
                        showError(
                            if (!customerErrorMessage.isNullOrEmpty()) customerErrorMessage else when (aboResultCode) {
                                "AUTH_ERROR" -> context.getString(R.string.error_verify_login_auth_error)
                                "DENY_OR_AUTH_ERROR" -> context.getString(R.string.error_verify_deny_or_auth_error)
                                "DENY" -> context.getString(R.string.error_verify_login_deny)
                                "ERROR" -> context.getString(R.string.error_verify_login_error)
                                else -> context.getString(R.string.error_verify_login_error)
                            }
                        )
                    }
                }
            },
            username, password, null
        )
    }

    /**
     * These aliases forward unchanged to attachView, onLoginClick and loadFreeDays.
     */
    fun onViewAttached(mvpView: OnboardingView) = attachView(mvpView)

    fun onLoginClick2(username: String, password: String) = onLoginClick(username, password)

    fun loadFreeDays2() = loadFreeDays()
}
