/*
 * Connects a home view to backend lookups and to a string message bus. The suspend methods make
 * their DataManager calls on the caller's dispatcher and switch to Dispatchers.Main only to touch
 * the view or start an activity. One method opens the category screen for a dashboard widget key.
 * Another finds an issue either by id or by mutation shortcut and date. A third loads an issue's
 * sub-issues. subscribeMessages keeps one live bus subscription in a field and also registers it
 * with the base presenter's subscriptions.
 */
package app.callback2

import android.app.Activity
import app.audio.bus.StringMessageBus
import app.datamanager.DataManager
import app.util.DisposableUtils
import app.util.logDebug
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.whitelabel.R
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.rx.observer.ResourceSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Optional
import timber.log.Timber

class MainPresenter2(
    private val dataManager: DataManager,
    private val messageBus: StringMessageBus
) : BasePresenter<HomeView>() {

    /**
     * Holds the current bus subscription so that calling subscribeMessages again disposes the old
     * one before it is replaced.
     */
    private var subscription: Disposable? = null

    /**
     * Opens FenlaTroActivity only when the fetched widget config has a non-null categoryId. A null
     * id does nothing and logs nothing. Errors are only logged, and no view method is called.
     */
    suspend fun openDashboardWidget(activity: Activity, dashboardWidgetKey: String) {
        when (val apiResponse = dataManager.getDashboardWidgetConfigByKey(dashboardWidgetKey)) {
            is NetworkResult.Success -> {
                val dashboardWidget = apiResponse.data
                val categoryID = dashboardWidget.categoryId
                if (categoryID != null) {
                    Timber.i("deeplink -> onDeepLink, getDashboardWidgetConfigByKey $dashboardWidgetKey -> open Fenlatro")
                    // The activity is started on the main dispatcher, while the config lookup
                    // above stays on whatever dispatcher the caller used.
                    withContext(Dispatchers.Main) {
                        FenlaTroActivity.start(
                            activity = activity,
                            fenlaTroRowConfigId = categoryID.toInt(),
                            title = dashboardWidget.title,
                            isOpenedFromDashboard = true,
                            openDatePicker = false
                        )
                    }
                }
            }

            is NetworkResult.Error -> {
                Timber.e(
                    apiResponse.error,
                    "Error while getting DashboardWidgetConfigByKey"
                )
            }
        }
    }

    /**
     * Tries the sources in order: a non-empty issueId wins, and otherwise a non-empty
     * mutationShortCut is used together with date. pageId, newsItemId and pagePosition are only
     * passed on to openIssue.
     */
    suspend fun loadIssueFromBackend(
        issueId: String?,
        pageId: String?,
        newsItemId: String?,
        mutationShortCut: String?,
        date: String?,
        pagePosition: Int
    ) {
        Timber.i("getIssueFromBackendById -> issueId=$issueId, pageId=$pageId, newsItemId=$newsItemId, mutationShortCut=$mutationShortCut, date=$date")
        checkViewAttached()

        withContext(Dispatchers.Main) {
            view?.showLoading()
        }

        // Stays null only when both issueId and mutationShortCut are null or empty, which leads to
        // the warning branch below.
        var apiResponse: NetworkResult<IssueResponse>? = null
        if (!issueId.isNullOrEmpty()) {
            apiResponse = dataManager.getIssue(issueId)
        } else if (!mutationShortCut.isNullOrEmpty()) {
            // A null date is sent as an empty string. On success the returned number is used as
            // the issue id, so data 12 becomes getIssue("12").
            when (val apiResponseCount = dataManager.getIssueCountByMutationAndDate(mutationShortCut, date.orEmpty())) {
                is NetworkResult.Success -> {
                    apiResponse = dataManager.getIssue(apiResponseCount.data.toInt().toString())
                }
                is NetworkResult.Error -> {
                    // Wraps the count failure as an issue failure so that the single main-thread
                    // block below handles both errors with the same snackbar.
                    apiResponse = NetworkResult.Error(apiResponseCount.error)
                }
            }
        }

        withContext(Dispatchers.Main) {
            if (apiResponse != null) {
                when (apiResponse) {
                    is NetworkResult.Success -> {
                        val issue = apiResponse.data
                        Timber.i("getIssueFromBackendById -> $issue")
                        view?.openIssue(issue, pageId, newsItemId, pagePosition)
                        view?.hideLoading()
                    }

                    is NetworkResult.Error -> {
                        Timber.e(
                            apiResponse.error,
                            "getIssueFromBackendById -> Error while getIssueFromBackendById"
                        )
                        view?.hideLoading()
                        view?.showSnackbar(R.string.error_issuenotavailable)
                    }
                }
            } else {
                Timber.w("getIssueFromBackendById -> lacks valid parameters")
                view?.hideLoading()
            }
        }
    }

    /**
     * Fetches the child issues of the given issue and fills in per-item flags before showing them.
     * The parent issue is changed in place.
     */
    suspend fun loadSubIssues(issue: IssueResponse) {
        checkViewAttached()
        withContext(Dispatchers.Main) {
            view?.showLoading()
        }

        when (val apiResponse = dataManager.getIssueResponseList(issue.issueId)) {
            is NetworkResult.Success -> {
                val issueList = apiResponse.data
                // Each child gets its readable flag from the local issue database and copies the
                // parent's purchase flag. This runs before the switch to Main.
                issueList.forEach { issueResponse ->
                    issueResponse.isReadable =
                        dataManager.issueModelDatabaseHelper.isIssueReadable(issueResponse.issueId)
                    issueResponse.isAlreadyPurchased = issue.isAlreadyPurchased
                }
                // An empty result leaves the parent's sub-issues untouched, but showIssueGroup is
                // still called with the empty list.
                if (issueList.isNotEmpty()) {
                    issue.setSubIssues(issueList)
                }
                withContext(Dispatchers.Main) {
                    Timber.logDebug("getSubIssues onNext: $issueList")
                    view?.showIssueGroup(issueList, issue)
                    view?.hideLoading()
                }
            }

            is NetworkResult.Error -> {
                withContext(Dispatchers.Main) {
                    view?.hideLoading()
                    // Only RetrofitException errors reach the view. Any other error just hides the
                    // loading state and is logged.
                    if (apiResponse.error is RetrofitException) {
                        view?.showApiError(apiResponse.error)
                    }
                    Timber.i("getSubIssues exception: ${apiResponse.error.message}")
                }
            }
        }
    }

    fun subscribeMessages() {
        checkViewAttached()
        DisposableUtils.dispose(subscription)
        // The stream is subscribed on the io scheduler and delivered on the Android main thread,
        // so view calls in onNext run on the UI thread.
        subscription = messageBus.stream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ResourceSubscriber<Optional<String>>() {
                override fun onNext(o: Optional<String>) {
                    // Empty Optionals and messages that arrive while no view is attached are
                    // skipped, and reset is not called for them.
                    if (o.isPresent && isViewAttached) {
                        Timber.i("rxStringMessageBus: " + o.get())
                        val message = o.get()!!
                        // Expects text after a single '#'. For example,
                        // "MESSAGE_ABOCODE_CONSUMED#Welcome" shows "Welcome", while a message with
                        // a second '#' splits into three parts and shows nothing.
                        if (message.contains("MESSAGE_ABOCODE_CONSUMED")) {
                            val parts = message.split("#")
                            if (parts.size == 2) {
                                view?.showInfo(parts[1])
                            }
                        } else if (message == "MESSAGE_SHOW_MESSAGE_BOOKMARKS_REGISTERED") {
                            // Needs the view's context to resolve the string resource. If
                            // getViewContext returns null, nothing is shown.
                            view?.let { homeView ->
                                homeView.getViewContext()?.let { context ->
                                    homeView.showInfo(
                                        context.resources.getString(R.string.bookmarks_sync_notification_text)
                                    )
                                }
                            }
                        } else {
                            view?.showMessage(message)
                        }
                        // Called after every handled message, even when the branch above showed
                        // nothing.
                        messageBus.reset()
                    }
                }

                override fun onComplete() {}
                // Errors from the bus are ignored, so after an error no further messages reach the
                // view.
                override fun onError(e: Throwable) {}
            })

        // Registering the subscription with the base presenter's subscriptions ties its disposal
        // to them as well; if that collection is null, it is not registered.
        subscription?.let { subscriptions?.add(it) }
    }
}
