/*
 * Shows debug details for one issue and lets the user check its active status. loadIssue listens
 * on an issue-response bus and, on the first response, builds an Issue either from the stored
 * database record or from the response fields alone, then hands it to the view.
 * showToggleConfirmDialog asks for confirmation, fetches the issue status on an IO coroutine, then
 * updates the view on the main thread and publishes the status on a second bus. Both Rx handles
 * are kept in fields so a repeated load can dispose the previous ones.
 */
package debuginfo

import android.text.TextUtils
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.SubIssue
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.IssueResponseBus
import app.audio.bus.IssueStatusBus
import app.datamanager.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.rx.observer.ResourceSubscriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import app.util.DisposableUtils

class DebugInfoScreenPresenter(
        private val dataManager: DataManager,
        private val rxIssueResponseBus: IssueResponseBus,
        private val rxSetIssueActiveStatusBus: IssueStatusBus
) : BasePresenter<DebugInfoScreenView>() {
    /**
     * Handle of the latest database query; it is disposed before a new query starts, so only the
     * newest query reaches the view.
     */
    private var dbSubscription: Disposable? = null
    /**
     * Bus listener for the current load; replaced by each loadIssue call and disposed by the
     * handler once one event is shown.
     */
    private var busSubscription: Disposable? = null
    fun loadIssue(issueId: String, openFromDatabase: Boolean) {
        checkViewAttached()

        view?.showLoading()
        Timber.d("getIssue issueId=$issueId, openFromDatabase=$openFromDatabase")

        // Drop any earlier listener so two loads cannot both react to the same bus response.
        DisposableUtils.dispose(busSubscription)

        // wait for the issue response on the bus
        busSubscription = rxIssueResponseBus.stream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribeWith(object : ResourceSubscriber<IssueResponse?>() {

                    override fun onNext(t: IssueResponse?) {
                        onIssueResponse(t)
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e, "getIssue RxIssueResponseBus Error")
                        view?.showError("getIssue RxIssueResponseBus Error: $e")
                        view?.hideLoading()

                    }

                    override fun onComplete() {
                        Timber.d("getIssue RxIssueResponseBus Complete")
                    }

                    private fun onIssueResponse(issueResponse: IssueResponse?) {
                        Timber.d("getIssue via RxIssueResponseBus issue=" + issueResponse?.issueId)

                        // The database path looks up the issueId passed to loadIssue, not the id
                        // in the response, and takes only the active flag and visibility date from
                        // the response.
                        if (openFromDatabase) {
                            DisposableUtils.dispose(dbSubscription)

                            dbSubscription = dataManager.issueModelDatabaseHelper.queryById(issueId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .unsubscribeOn(Schedulers.io())
                                    .subscribe(
                                            { issue ->
                                                Timber.i("getIssue from db completed: issue = ${issue.id}")
                                                // A null response or a null flag shows the issue as
                                                // inactive.
                                                issue.isActive = issueResponse?.isActive ?: false
                                                issue.visibilityDate = issueResponse?.visibleDate

                                                view?.showIssue(issue)
                                                view?.hideLoading()

                                                // the bus event has been handled, stop listening
                                                DisposableUtils.dispose(busSubscription)
                                            },
                                            { error ->
                                                Timber.e(error, "getIssue from db Error")
                                                view?.showError("getIssue from db Error: $error")
                                                view?.hideLoading()
                                                // the bus event has been handled, stop listening
                                                DisposableUtils.dispose(busSubscription)
                                            }
                                    )

                            // The handle is also added to the inherited container, but only when
                            // that container is not null.
                            dbSubscription?.let { subscriptions?.add(it) }
                        } else {
                            // The Issue is built positionally from the response: a missing issueId
                            // becomes an empty string, zipBytes is widened to Long and the
                            // thumbnail sizes to Double.
                            val issue = Issue(issueResponse?.issueId ?: "", issueResponse?.zipBytes?.toLong(), true, false, java.util.Date(), false, "", issueResponse?.banderoleUrl, issueResponse?.statsId, issueResponse?.thumbWidth?.toDouble(), issueResponse?.thumbHeight?.toDouble(), issueResponse?.newsItemCount, issueResponse?.pageCount)

                            issue.isActive = issueResponse?.isActive ?: false
                            issue.visibilityDate = issueResponse?.visibleDate

                            // Content types are joined with ", ", so ["pdf", "audio"] becomes
                            // "pdf, audio", and a null list gives an empty string.
                            val subIssue = SubIssue("", issue.id, null, null, issueResponse?.mutation?.name, issueResponse?.mutation?.shortcut, TextUtils.join(", ", issueResponse?.contentTypes ?: emptyList<String>()), null, issueResponse?.issueDate, issueResponse?.firstPageThumbUrl, "")

                            issue.subIssueList = listOf(subIssue)
                            subIssue.mutationName = issueResponse?.mutation?.name
                            subIssue.mutationShortcut = issueResponse?.mutation?.shortcut
                            subIssue.issueDate = issueResponse?.issueDate
                            subIssue.contentType = TextUtils.join(", ", issueResponse?.contentTypes ?: emptyList<String>())
                            subIssue.thumbnailUrl = issueResponse?.firstPageThumbUrl

                            view?.showIssue(issue)
                            view?.hideLoading()

                            // the bus event has been handled, stop listening
                            DisposableUtils.dispose(busSubscription)
                        }
                    }
                })

        // The same container registration as for the database query.
        busSubscription?.let { subscriptions?.add(it) }
    }

    /**
     * Returns without showing anything when the view has no context. The dialog message depends on
     * the active state the caller passes in.
     */
    fun showToggleConfirmDialog(issueId: String, isActive: Boolean, issueAdminActive: Button) {
        val context = view?.context
        context ?: return

        val alertDialogBuilder = AlertDialog.Builder(context)

        if (isActive) {
            alertDialogBuilder.setMessage(R.string.debug_screen_deactivate)
        } else {
            alertDialogBuilder.setMessage(R.string.debug_screen_activate)
        }

        // Not cancelable, so the user must press OK or Cancel, and Cancel only dismisses the
        // dialog.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    view?.showLoading()
                    // The button is disabled and dimmed to 0.1 alpha when OK is pressed, and this
                    // method never re-enables it.
                    issueAdminActive.isEnabled = false
                    issueAdminActive.alpha = 0.1f

                    // The status request runs on the IO dispatcher, and the result is handled on
                    // Main because it touches the view and the bus.
                    CoroutineScope(Dispatchers.IO).launch {
                        val result = dataManager.getIssueStatus(issueId)

                        withContext(Dispatchers.Main) {
                            if (result is NetworkResult.Success) {
                                val status = result.data
                                // The view shows the state returned by the server, which may
                                // differ from the isActive value passed in.
                                view?.setActive(status.isActive)
                                view?.hideLoading()
                                // The status is sent together with issueId, so bus listeners can
                                // tell which issue changed.
                                rxSetIssueActiveStatusBus.send(IssueStatusBus.Status(status.isActive, issueId))
                            }
                            // On failure the view gets the error text and the onToggleFailed
                            // callback before loading is hidden.
                            if (result is NetworkResult.Error) {
                                Timber.e(result.error, "toggleIssueActiveStatus Error")
                                view?.showError("toggleIssueActiveStatus Error: ${result.error}")
                                view?.onToggleFailed()
                                view?.hideLoading()
                            }
                        }
                    }
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

        // The dialog is created and shown right away, and the status request starts only from the
        // OK handler.
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()

    }

}
