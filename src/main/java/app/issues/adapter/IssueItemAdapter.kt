/*
 * Feeds a RecyclerView with issue cards and keeps them in step with several app-wide event buses.
 * The constructor picks one layout and sizing rule from the widget type, and every view holder
 * shares it. setIssues fills the list and subscribes to the download progress, readable, spinner,
 * deleted and active-status streams, all delivered on the main thread. Their handlers change the
 * IssueResponse objects held in the issues list, then call notifyItemChanged with an integer
 * payload that the payload-aware onBindViewHolder turns into a narrow holder update.
 * unregisterSubscriptions stops every stream through one CompositeDisposable.
 */
package app.issues.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.issues.adapter.ItemSizeMode.FIXED_HEIGHT
import app.issues.adapter.ItemSizeMode.FIXED_HEIGHT_HERO
import app.issues.adapter.ItemSizeMode.FIXED_WIDTH
import app.issues.adapter.ItemSizeMode.FIXED_WIDTH_HERO
import app.issues.adapter.WidgetType.FENLATRO
import app.issues.adapter.WidgetType.ISSUE_BOTTOMSHEET
import app.issues.adapter.WidgetType.MULTISHELF
import app.issues.adapter.WidgetType.ZALNOLOR
import app.issues.adapter.WidgetType.SUBMUTATION_DIALOG
import app.issues.adapter.WidgetType.WIDGET_LATESTISSUES_LIST
import app.issues.adapter.WidgetType.WIDGET_LATESTISSUES_PAGER
import app.audio.bus.IssueDeletedBus
import app.audio.bus.IssueStatusBus
import app.audio.bus.StringMessageBus
import app.config.AppConfig
import app.config.PreferencesHelper
import app.issue.IssueLoaderManager
import app.rxbus.DownloadProgressBus
import app.rxbus.RxIssueCenterSpinnerBus
import app.rxbus.RxIssueReadableBus
import app.rxbus.isPaused
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.DisposableUtils
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.main.submutationsdialog.SubmutationsDialog
import at.apa.pdfwlclient.whitelabel.R
import java.util.Hashtable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber

/**
 * rowPositionInMultiShelf only matters for MULTISHELF, and issueWidth, issueHeight and
 * dashboardWidget are only used by the two latest-issues widget types.
 */
class IssueItemAdapter(
    val type: WidgetType,
    private val rowPositionInMultiShelf: Int, // the first row of a multishelf may show hero-sized issues
    private val issueWidth: Int,
    private val issueHeight: Int,
    private val dashboardWidget: DashboardWidget?,
    private val context: Context,
    private val layoutInflater: LayoutInflater,
    val listener: Fragment,
    private val deviceHelper: DeviceHelper,
    private val assetsHelper: AppConfig,
    private val dateUtil: DateUtil,
    private val preferencesHelper: PreferencesHelper,
    private val issueDownloadManager: IssueLoaderManager,
    private val rxProgressBus: DownloadProgressBus,
    private val rxIssueCenterSpinnerBus: RxIssueCenterSpinnerBus,
    private val rxIssueReadableBus: RxIssueReadableBus,
    private val rxSetIssueActiveStatusBus: IssueStatusBus,
    private val rxSendIssueDeletedStatusBus: IssueDeletedBus,
    private val rxStringMessageBus: StringMessageBus
) : RecyclerView.Adapter<IssueItemViewHolder>() {
    /**
     * Holds the running applyProgress pipeline, so the next progress event can drop and dispose it
     * before starting a new pass over the list; otherwise passes from earlier events would keep
     * running side by side.
     */
    private var progressDisposable: Disposable? = null
    /**
     * Every bus subscription and the current progress pipeline are added here, so
     * unregisterSubscriptions can end all of them in one call.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Assigned once in init and passed unchanged to each holder from onCreateViewHolder.
     */
    private var itemConfig: IssueItemConfig

    companion object
    /**
     * Backing list for all rows; every position handed to a notify call is an index into it, so it
     * is read and changed on the main thread by the bus handlers.
     */
    private val issues = mutableListOf<IssueResponse>()

    init {
        Timber.v("IssueItemAdapter -> type=$type")
        // Sizes are truncated to Int, and -1 fills the unused dimension. For example, a fixed
        // recycler height of 300 with a divisor of 2.5 gives rows 120 high.
        itemConfig = when (type) {
            // The hero flag here does not check rowPositionInMultiShelf, so it applies to every
            // FENLATRO adapter. A height is only computed when the flag is on; otherwise it stays
            // -1.
            FENLATRO -> IssueItemConfig(
                R.layout.item_issue_fixedwidth, FENLATRO,
                if (assetsHelper.isFenlatroHighlightFirstRow) FIXED_WIDTH_HERO else FIXED_WIDTH, context.resources.getDimension(R.dimen.issues_gridview_fixed_width).toInt(),
                if (assetsHelper.isFenlatroHighlightFirstRow) (context.resources.getDimension(R.dimen.multishelf_recyclerview_fixed_height) / ResourcesCompat.getFloat(context.resources, R.dimen.multishelf_fixedissueheight_divisor)).toInt() else -1
            )
            // Only row 0 of a multishelf can get hero sizing, and only when the config flag is
            // set. Every later row uses FIXED_HEIGHT at the same computed height.
            MULTISHELF -> {
                IssueItemConfig(
                    R.layout.item_issue_fixedheight, MULTISHELF,
                    if (assetsHelper.isMultishelfHighlightFirstRow && rowPositionInMultiShelf == 0) FIXED_HEIGHT_HERO else FIXED_HEIGHT, -1,
                    (context.resources.getDimension(R.dimen.multishelf_recyclerview_fixed_height) / ResourcesCompat.getFloat(context.resources, R.dimen.multishelf_fixedissueheight_divisor)).toInt()
                )
            }
            // Fixed width with no hero variant and no height.
            ZALNOLOR -> IssueItemConfig(
                R.layout.item_issue_fixedwidth, ZALNOLOR,
                FIXED_WIDTH, context.resources.getDimension(R.dimen.issues_gridview_fixed_width).toInt(), -1
            )
            // The bottom sheet takes its height directly from its own dimension, with no divisor.
            ISSUE_BOTTOMSHEET -> IssueItemConfig(
                R.layout.item_issue_fixedheight, ISSUE_BOTTOMSHEET,
                FIXED_HEIGHT, -1,
                context.resources.getDimension(R.dimen.bottomsheet_issue_fixed_height).toInt()
            )
            // Same base height as MULTISHELF but divided by the submutations divisor, so these
            // cards can differ in size from shelf cards.
            SUBMUTATION_DIALOG -> IssueItemConfig(
                R.layout.item_issue_fixedheight, SUBMUTATION_DIALOG,
                FIXED_HEIGHT, -1,
                (context.resources.getDimension(R.dimen.multishelf_recyclerview_fixed_height) / ResourcesCompat.getFloat(context.resources, R.dimen.submutations_shelf_fixedissueheight_divisor)).toInt()
            )
            // The two widget types take their size from the constructor and are the only configs
            // that receive dashboardWidget.
            WIDGET_LATESTISSUES_PAGER -> IssueItemConfig(
                R.layout.item_issue_viewpager, WIDGET_LATESTISSUES_PAGER,
                FIXED_HEIGHT, issueWidth, issueHeight, dashboardWidget
            )
            WIDGET_LATESTISSUES_LIST -> IssueItemConfig(
                R.layout.item_issue_fixedheight, WIDGET_LATESTISSUES_LIST,
                FIXED_HEIGHT, issueWidth, issueHeight, dashboardWidget
            )
        }
    }

    /**
     * Puts the widget type in every log line, because several adapters of different types can run
     * at once.
     */
    private fun buildLogTag() = "IssueItemAdapter ($type)"

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    fun getIssue(position: Int) = issues[position]

    /**
     * Appends without calling any notify method and without registering subscriptions, so the
     * caller must notify the RecyclerView itself.
     */
    fun addIssues(list: List<IssueResponse>) {
        issues.addAll(list)
    }

    /**
     * Subscribes before replacing the data; each stream's earlier subscription is disposed first,
     * so repeated calls do not stack handlers. No notify call is made here either.
     */
    fun setIssues(list: List<IssueResponse>) {
        registerSubscriptions()
        issues.clear()
        issues.addAll(list)
    }

    /**
     * Returns -1 when no issue has the id; with duplicate ids the first one wins.
     */
    fun indexOfIssue(issueId: String) : Int {
        return issues.indexOfFirst { it.issueId == issueId }
    }

    override fun getItemCount(): Int {
        return issues.size
    }

    /**
     * Only logs; no per-holder state is released here.
     */
    override fun onViewRecycled(holder: IssueItemViewHolder) {
        super.onViewRecycled(holder)
        Timber.v("${buildLogTag()} -> onViewRecycled position=${holder.layoutPosition}")
    }

    /**
     * Full bind, used when a row has no payload.
     */
    override fun onBindViewHolder(holder: IssueItemViewHolder, position: Int) {
        holder.bind2(getIssue(position), position)
    }

    /**
     * Integers other than 1, 2, 3, 6, 7 and 10, and any payload that is not an Int, are ignored,
     * so the row keeps what it already shows. Several payloads merged into one pass are applied in
     * list order.
     */
    override fun onBindViewHolder(holder: IssueItemViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            // payloads: 1 progress, 2/3 selection on/off, 6/7 spinner on/off, 10 active icon
            payloads.forEach {
                if (it is Int) {
                    when (it) {
                        1 -> {
                            // Draws from the progress fields that applyProgress or
                            // markDeletedIssue set on the model beforehand.
                            holder.bindProgress(getIssue(position), true)
                        }
                        2 -> {

                            holder.bindSelection(position, true)
                        }
                        3 -> {

                            holder.bindSelection(position, false)
                        }
                        6 -> {

                            holder.bindSpinner(position, true)
                        }
                        7 -> {

                            holder.bindSpinner(position, false)
                        }
                        10 -> {

                            // Shows the active flag that updateActiveState wrote just before it
                            // sent payload 10.
                            holder.bindActiveIcon(issues[position])
                        }

                    }
                }
            }
        } else {
            // With no payloads, the base class falls back to the two-argument overload, which does
            // a full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * viewType is ignored, so every row of this adapter inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueItemViewHolder {
        val view = layoutInflater.inflate(itemConfig.layoutResId, parent, false)
        return IssueItemViewHolder(view, listener, itemConfig, deviceHelper, assetsHelper, dateUtil,
            preferencesHelper, issueDownloadManager)
    }

    /**
     * Stops every stream and the progress pipeline, so after this call no bus event updates the
     * rows.
     */
    fun unregisterSubscriptions() {
        Timber.v("${buildLogTag()} -> unregisterSubscriptions")
        compositeDisposable.dispose()
    }

    /**
     * One handle for each stream, so registerSubscriptions can dispose exactly the old
     * subscription of that kind before it replaces it.
     */
    private var progressBusDisposable: Disposable? = null
    private var readableDisposable: Disposable? = null
    private var spinnerDisposable: Disposable? = null
    private var activeStatusDisposable: Disposable? = null
    private var deletedStatusDisposable: Disposable? = null

    /**
     * Each block follows the same steps: dispose the old handle, subscribe on the io scheduler,
     * deliver on the main thread so list changes and notify calls stay on that thread, then add
     * the new handle to compositeDisposable.
     */
    private fun registerSubscriptions() {
        Timber.v("${buildLogTag()} -> registerSubscriptions")
        DisposableUtils.dispose(progressBusDisposable)
        progressBusDisposable = rxProgressBus
            .observeProgress()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                DisposableSubscriber<DownloadProgressBus.ProgressEvent>() {
                override fun onNext(progressEvent: DownloadProgressBus.ProgressEvent) {
                    // An empty progress map is skipped, so rows keep the last progress they were
                    // given.
                    if (progressEvent.allProgress.isNotEmpty()) {
                        applyProgress(progressEvent.allProgress)
                    }
                }

                override fun onError(e: Throwable) {
                    Timber.e(e, "${buildLogTag()} -> RxProgressBus Error prepareProgressSubscription: ${e.message}")
                }

                override fun onComplete() {
                    Timber.v("${buildLogTag()} -> RxProgressBus onComplete")
                }
            })
        progressBusDisposable?.let(compositeDisposable::add)

        DisposableUtils.dispose(readableDisposable)
        readableDisposable = rxIssueReadableBus
                .observeIssueId()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSubscriber<String>() {
                    override fun onNext(issueId: String) {
                        Timber.v("${buildLogTag()} -> RxIssueReadableBus -> issueId=$issueId")
                        // The issue is matched either as a row or as the first sub-issue of a
                        // bundle row.
                        updateIssueDownloaded(issueId)
                    }
                    override fun onError(e: Throwable) {
                        Timber.d(e)
                    }
                    override fun onComplete() {}
                })
        readableDisposable?.let(compositeDisposable::add)

        DisposableUtils.dispose(spinnerDisposable)
        spinnerDisposable = rxIssueCenterSpinnerBus.observe()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<RxIssueCenterSpinnerBus.IssueCenterEvent>() {
                override fun onError(e: Throwable) {
                }
                override fun onNext(issueCenterEvent: RxIssueCenterSpinnerBus.IssueCenterEvent) {
                    Timber.v("${buildLogTag()} -> RxIssueCenterSpinnerBus -> issueCenterEvent=$issueCenterEvent")
                    // Events for issues this adapter does not hold are ignored. Payload 6 shows
                    // the centre spinner and 7 hides it.
                    val index = indexOfIssue(issueCenterEvent.issueId)
                    if (index >= 0) {
                        notifyItemChanged(index, if (issueCenterEvent.showSpinner) 6 else 7)
                    }
                }
                override fun onComplete() {}
            })
        spinnerDisposable?.let(compositeDisposable::add)

            DisposableUtils.dispose(deletedStatusDisposable)
            deletedStatusDisposable = rxSendIssueDeletedStatusBus.getStream()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribeWith(object : DisposableSubscriber<List<String>>() {
                    override fun onError(e: Throwable) {
                        Timber.e(e, "${buildLogTag()} -> RxSendIssueDeletedStatusBus Error: ${e.message}")
                    }

                    override fun onNext(issueDeleted: List<String>) {
                        if (issueDeleted.isNotEmpty()) {
                            Timber.v("${buildLogTag()} -> RxSendIssueDeletedStatusBus onNext: $issueDeleted")

                            // In ZALNOLOR lists the deleted rows are removed. Every other type
                            // keeps the row and resets its download state so it can be downloaded
                            // again.
                            if (type == ZALNOLOR) {
                                Timber.v("RxSendIssueDeletedStatusBus - Removing deleted issue (triggered from automatic deletion) from my issues view")
                                removeItems(issueDeleted)
                            } else {
                                issueDeleted.forEach {
                                    markDeletedIssue(it)
                                }
                            }
                        }
                    }




                    override fun onComplete() {}
                })
            deletedStatusDisposable?.let(compositeDisposable::add)

        DisposableUtils.dispose(activeStatusDisposable)
        activeStatusDisposable = rxSetIssueActiveStatusBus.getStream()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

            .subscribeWith(object : DisposableSubscriber<IssueStatusBus.Status>() {
                override fun onError(e: Throwable) {
                    Timber.e(e, "${buildLogTag()} -> RxSetIssueActiveStatusBus Error: ${e.message}")
                }

                override fun onNext(status: IssueStatusBus.Status) {
                    Timber.v("${buildLogTag()} -> RxSetIssueActiveStatusBus onNext: $status")
                    // Unknown ids are ignored inside updateActiveState.
                    updateActiveState(status.issueId, status.isActive)
                }

                override fun onComplete() {}
            })
        activeStatusDisposable?.let(compositeDisposable::add)
    }

    /**
     * Maps a progress event onto the list. For example, with A at value 40, not paused, and B
     * missing from the map, A gets progress 40 and B gets -1. A is redrawn only if its host is
     * showing, because 40 is below 100, and B is never redrawn.
     */
    private fun applyProgress(progressItems: Hashtable<String, DownloadProgressBus.ProgressItem>) {
        progressDisposable?.let(compositeDisposable::delete)
        DisposableUtils.dispose(progressDisposable)
        // toList makes a snapshot for the io thread to walk, while the IssueResponse objects
        // inside it stay shared with the list the rows read.
        progressDisposable = Single.just(issues.toList())
        .flattenAsFlowable { it }
            .map { issueResponse ->
                val progress: Float
                val paused: Boolean
                val progressItem = progressItems[issueResponse.issueId]
                if (progressItem != null) {
                    progress = progressItem.value
                    paused = progressItem.isPaused
                } else {
                    progress = -1F
                    paused = false
                }
                issueResponse.changeProgress(progress, paused)
                // Three things follow from the index looked up below on the main thread. Rows are
                // only redrawn when the download has reached 100 or the hosting screen is showing.
                // Other listener types only get the finished state. Rows whose progress is -1 are
                // updated in the model but not redrawn.
                issueResponse
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { indexOfIssue(it.issueId) }
            .filter { it >= 0 }
            .filter { position ->
                issues[position].downloadProgress >= 100 || when (listener) {
                is BaseFragment -> listener.isShowing
                is SubmutationsDialog -> listener.isDialogShowing
                else -> false
            }
        }
            .filter {
                // The redraw happens here as a side effect of the filter, so the subscriber's
                // onNext has nothing left to do.
                val filterVert = issues[it].downloadProgress != -1F
                if (filterVert) {
                    notifyItemChanged(it, 1)
                }
                filterVert
            }
            .unsubscribeOn(Schedulers.io())
            .subscribe(
                { _: Int ->
                },
                {
                    Timber.w("${buildLogTag()} -> updateDownloadProgress -> error: ${it.message}")
                }
            )
        progressDisposable?.let(compositeDisposable::add)

    }

    /**
     * Both checks run on every row, so one row can get two payload-1 redraws. A bundle is matched
     * only through its first sub-issue.
     */
    fun updateIssueDownloaded(issueId: String) {
        issues.forEachIndexed { index, response ->
            //subissue is buendel single issue - so singleissue downloaded it is inside buendel
            val subIssues = response.subIssues
            if (subIssues != null && subIssues.isNotEmpty() && subIssues[0].issueId == issueId) {
                Timber.v("${buildLogTag()} -> updateIssueDownloaded update buendel: ${response.issueId}")
                // Marks the bundle as bought once its single issue is readable, which the progress
                // bind then shows.
                response.alreadyPurchased = true
                notifyItemChanged(index, 1)
            }

            if (response.issueId == issueId) {
                Timber.v("${buildLogTag()} -> updateIssueDownloaded $issueId")
                response.readable = true
                notifyItemChanged(index, 1)
            }
        }
    }

    /**
     * Walks backwards so removals do not shift the indices not yet visited. Rows that stay get a
     * full rebind. For example, deleting B from [A, B, C] sends changed 2, removed 1, then changed
     * 0.
     */
    fun removeItems(issuesToDelete: List<String>) {
        Timber.v("${buildLogTag()} -> removeItems $issuesToDelete")

        for (i in issues.indices.reversed()) {
            if (issuesToDelete.contains(issues[i].issueId)) {
                issues.removeAt(i)
                notifyItemRemoved(i)
            } else {
                notifyItemChanged(i)
            }
        }
    }


    /**
     * Uses the first row with the id and does nothing when there is none.
     */
    fun updateActiveState(issueId: String, active: Boolean) {
        issues.firstOrNull { it.issueId == issueId }?.let {
            Timber.v("${buildLogTag()} -> toggleActiveIcon $issueId")
            it.active = active
            notifyItemChanged(indexOfIssue(issueId), 10)
        }

    }

    /**
     * Resets the row to not readable, bought and without progress, so payload 1 redraws it as
     * downloadable again without removing it.
     */
    fun markDeletedIssue(issueId: String) {
        issues.firstOrNull { it.issueId == issueId }?.let {

            Timber.v("${buildLogTag()} -> toggleDownloadIconAfterDelete $issueId")
            it.readable = false
            it.alreadyPurchased = true
            it.downloadProgress = -1F
            notifyItemChanged(indexOfIssue(issueId), 1)
        }
    }

    /**
     * Same as removeItems, under another name.
     */
    fun removeIssues(issuesToDelete: List<String>) = removeItems(issuesToDelete)
}
