/*
 * Loads locally stored issues from the database, converts each one into an IssueResponse for the
 * shelf, sorts them newest first and hands them to the attached view, and it also triggers
 * deletion of chosen issues. Loading runs on the io scheduler and delivers on the main thread.
 * Each new load disposes the previous one, and the subscription is added to the base presenter's
 * subscriptions. During conversion, missing thumbnail sizes are filled from the first page or from
 * fixed defaults and written back to the database.
 */
package zalnolor

import app.datamanager.DataManager
import app.util.DeviceHelper
import app.util.DisposableUtils
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.api.MutationResponse
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.SubIssue
import at.apa.pdfwlclient.ui.BasePresenter
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.time.LocalDate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class ZalnoLorPresenter(private val dataManager: DataManager, private val deviceHelper: DeviceHelper)
    : BasePresenter<ZalnoLorView>() {
    /**
     * Only one local load is kept at a time, because loadLocalIssues2 disposes this before
     * starting another.
     */
    private var loadDisposable: Disposable? = null
    private val activeDownloads: MutableMap<String, Disposable?> = HashMap<String, Disposable?>()

    private fun toIssueResponses(issues: List<Issue>): List<IssueResponse> {
        val result: MutableList<IssueResponse> =
            ArrayList<IssueResponse>()
        for (issue in issues) {
            // Only the first sub-issue supplies names, date, thumbnail and pages, so an issue with
            // an empty subIssueList throws here.
            val subIssue: SubIssue = issue.subIssueList.get(0)
            val name: String? = subIssue.issueOrMutationName
            val shortcut: String? = subIssue.mutationShortcut
            val mutationResponse: MutationResponse = MutationResponse(
                false,
                if (name == null) "" else name,
                if (shortcut == null) "" else shortcut
            )

            // A missing issue date falls back to today, so such issues sort at or near the top.
            val issueResponse = IssueResponse(
                issue.id, subIssue.issueDate ?: LocalDate.now(),
                null, subIssue.issueName ?: "",
                subIssue.thumbnailUrl ?: "",
                mutationResponse
            )

            // Makes one database query per issue, which runs on the io thread when called from the
            // load chain.
            val hasSubIssues: Boolean = dataManager.getIssueModelDatabaseHelper().hasSubIssues(issue.id)
            issueResponse.hasSubIssues = hasSubIssues

            val zipBytes: Long? = issue.bytesOfAllZips
            if (zipBytes != null) {
                // Long to Int conversion keeps only the low 32 bits, so sizes above Int.MAX_VALUE
                // wrap around.
                issueResponse.zipBytes = zipBytes.toInt()
            }

            // Width and height each default to 0.0 when null, and the arrays only pick index 0 and
            // 1.
            var thumbWidth = doubleArrayOf(
                issue.width ?: 0.0,
                issue.height ?: 0.0
            )[0]

            var thumbHeight =
                doubleArrayOf(issue.width ?: 0.0, issue.height ?: 0.0).get(
                    1
                )

            val def = doubleArrayOf(280.0, 480.0)

            // If either dimension is 0, both are replaced. For example, width 600.0 with a null
            // height gives height 0.0, so the first page's size is used, with 280 or 480 for any
            // null page dimension. With no pages the size is 280 × 480. The chosen size is then
            // saved.
            if (thumbWidth == 0.0 || thumbHeight == 0.0) { // set default values
                if (subIssue.pageList.size > 0) {
                    thumbWidth = subIssue.pageList[0].width ?: def[0]

                    thumbHeight = subIssue.pageList[0].height ?: def[1]

                    saveThumbnailSize(issue.id, thumbWidth, thumbHeight)
                } else {
                    thumbWidth = def[0]
                    thumbHeight = def[1]
                    saveThumbnailSize(issue.id, thumbWidth, thumbHeight)
                }
            }

            // toInt truncates, so 595.7 becomes 595.
            issueResponse.thumbWidth = thumbWidth.toInt()
            issueResponse.thumbHeight = thumbHeight.toInt()
            issueResponse.readable = true

            issueResponse.alreadyPurchased = true
            issueResponse.banderoleUrl = issue.banderoleUrl

            // With the preference flag set, any tracked download for this issue is disposed and
            // isActive is not set here. Otherwise the issue is marked active.
            if (deviceHelper.getPreferenceFlag()) {
                if (activeDownloads.containsKey(issue.id)) {
                    DisposableUtils.dispose(activeDownloads[issue.id])
                }
            } else {
                issueResponse.isActive = true
            }

            result.add(issueResponse)
        }

        return result
    }

    // saves the thumbnail size of an issue to the database
    private fun saveThumbnailSize(issueId: String?, width: Double, height: Double) {
        dataManager.getIssueModelDatabaseHelper().updateThumbnailSize(issueId, width, height)
    }

    /**
     * Loading is hidden right after triggerIssueDelete returns. An empty list does nothing, not
     * even the attached-view check.
     */
    fun deleteIssues(issueIds: List<String>) {
        if (issueIds.isNotEmpty()) {
            checkViewAttached()
            view?.showLoading()
            dataManager.triggerIssueDelete(issueIds, 0)
            view?.hideLoading()
        }
    }

    fun loadLocalIssues2(isSwipeToRefresh: Boolean) {
        Timber.v("### loadLocalIssues")
        checkViewAttached()
        DisposableUtils.dispose(loadDisposable)
        // A swipe refresh ends with hideRefreshing instead of hideLoading, so the loading view is
        // shown only for other loads.
        if (!isSwipeToRefresh)
            view?.showLoading()

        loadDisposable = dataManager.getIssueModelDatabaseHelper().getLocalIssues()
                .flatMap { issues -> Single.just(toIssueResponses(issues).sortedWith(Comparator { a, b ->
                    b.issueDate.compareTo(a.issueDate)
                })) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe( { issueModels ->
                    Timber.v("loadLocalIssues() onComplete()")
                    // The view may detach while the query runs, so issues are delivered only when
                    // it is attached, but the hide calls still go through the nullable view.
                    if (this.isViewAttached)
                        view?.showLocalIssues(issueModels)
                    if (isSwipeToRefresh)
                        view?.hideRefreshing()
                    else
                        view?.hideLoading()

                }, { error ->
                    Timber.e(error, "loadLocalIssues exception=%s", error.message)
                    if (isSwipeToRefresh)
                        view?.hideRefreshing()
                    else
                        view?.hideLoading()
                })
                .also { d -> if (d != null) subscriptions?.add(d) }
    }

    /**
     * Public entry point that passes the flag to loadLocalIssues2 unchanged.
     */
    fun loadLocalIssues(isSwipeToRefresh: Boolean) = loadLocalIssues2(isSwipeToRefresh)
}
