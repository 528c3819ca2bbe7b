/*
 * Turns each step of issue opening into Android UI for one Activity. Confirmations and warnings
 * become dialogs whose buttons call the lambdas passed in. Errors become a bottom sheet or a
 * snackbar, and the open steps start the PDF reader, the article reader, the accessibility issue
 * screen or the TTS playlist through intents. handleActivityResultForIssueOpening feeds returned
 * activity results back into IssueOpenManager2.openIssue2, passing this object as the callback, so
 * the flow can go around again. The only state kept between calls is the subscription that
 * showNewsItem uses to load the audio playlist.
 */
package issue.open

import android.app.Activity

import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.api.IssueDetailsResponseWrapper
import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.audio.AudioTTSPlaylistActivity
import at.apa.pdfwlclient.ui.dialog.offline.OfflineInfoBottomSheetFragment
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.accessibility.AccessibilityIssueActivity
import at.apa.pdfwlclient.whitelabel.R.string
import at.apa.pdfwlclient.whitelabel.R.style

import app.audio.bus.AudioPlayerBus
import app.audio2.AudioPlaylistBuilder
import app.util.DisposableUtils
import app.util.makeActivitySnackbar
import app.util.makeSnackbarFromResource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Every dialog, fragment manager, string and intent comes from the activity given here, so each
 * callback runs against that one screen.
 */
class IssueOpenActivityHandler(
    private val activity: Activity,
    private val issueOpenManager: IssueOpenManager2,
    private val audioPlayerHelper: AudioPlaylistBuilder,
    private val rxAudioPlayerObjectBus: AudioPlayerBus
) : IssueOpenView
{
    // Only showNewsItem sets this, and it disposes the previous value first, so at most one
    // playlist load is pending at a time.
    private var disposable: Disposable? = null

    override fun dismiss()
    {
        Timber.v("IssueOpen: closeIssueBottomSheet()")

        (activity as? AppCompatActivity)?.let { baseActivity ->
            val bottomSheetFragment = baseActivity.supportFragmentManager.findFragmentByTag("IssueBottomSheetFragment_FLAG")

            // Search order: the activity's own fragment manager comes first, and then the child
            // managers of its top-level fragments. The first IssueBottomSheetFragment found under
            // the tag is dismissed, and if none is found the call does nothing.
            when (bottomSheetFragment)
            {
                !is IssueBottomSheetFragment ->
                {
                    // The bottom sheet may also be hosted by the child fragment manager of a shown fragment
                    val fragments = baseActivity.supportFragmentManager.fragments

                    for (fragment in fragments)
                    {
                        // Only added fragments have their child managers searched; any fragment
                        // that is not added is just logged and skipped.
                        if (fragment.isAdded)
                        {
                            val bottomSheetFragmentInChildFragment = fragment.childFragmentManager.findFragmentByTag("IssueBottomSheetFragment_FLAG")

                            when (bottomSheetFragmentInChildFragment)
                            {
                                !is IssueBottomSheetFragment -> continue
                                else ->
                                {
                                    Timber.v("IssueOpen: closeIssueBottomSheet() via fragment/childFragmentManager")
                                    (bottomSheetFragmentInChildFragment as? IssueBottomSheetFragment)?.dismiss()
                                    // Returns right after the first match, so later fragments are
                                    // not searched and at most one sheet is dismissed.
                                    return
                                }
                            }
                        }
                        else
                        {
                            Timber.w("IssueOpen: closeIssueBottomSheet(): do not call, fragment is not added!")
                        }
                    }
                }

                else ->
                {
                    Timber.v("IssueOpen: closeIssueBottomSheet() via activity/supportFragmentManager")
                    (bottomSheetFragment as? IssueBottomSheetFragment)?.dismiss()
                }
            }
        }
    }

    override fun confirmDelete(deleteCount: Int, deleteClickedNewsItem: Boolean, onDelete: () -> Unit)
    {
        Timber.v("IssueOpen: showDeleteBookmarkDialog(deleteCount: $deleteCount, deleteClickedNewsItem: $deleteClickedNewsItem)")

        // The message is the formatted string with the count filled in as text. For example,
        // deleteCount 3 passes "3". When the clicked news item is among the deleted ones, a space
        // and an appendix are added.
        AlertDialog.Builder(activity, style.AppCompatAlertDialogStyle)
            .setMessage(
                activity.getString(string.update_issue_delete_bookmark_not_found)
                    .format(deleteCount.toString()).let { originalMessage ->
                        if (deleteClickedNewsItem)
                        {
                            originalMessage +
                                    " " +
                                    activity.getString(string.update_issue_delete_bookmark_not_found_appendix)
                        }
                        else
                        {
                            originalMessage
                        }
                    }
            )
            .setCancelable(false)
            .setPositiveButton(string.ok) { _, _ -> onDelete() }
            .create().show()
    }

    override fun showNewsItem(issueId: String, newsItemId: String)
    {
        Timber.v("IssueOpen: openAccessibilityAudioPlayer(issueId: $issueId, newsItemId: $newsItemId)")

        // Disposing the old subscription first keeps an earlier, slower load from launching a
        // second playlist screen after this one.
        DisposableUtils.dispose(disposable)

        // The playlist is built on the io scheduler and the screen is launched on the main thread.
        // A null AudioPlayerObject returns from the lambda early, so nothing opens.
        disposable = audioPlayerHelper
            .loadForNewsItem(activity, issueId, newsItemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe { audioPlayerObject: AudioPlayerObject? ->
                AudioTTSPlaylistActivity.launch(
                    activity,
                    AudioTTSPlaylistActivity.TTSType.Accessibility,
                    issueId,
                    audioPlayerObject ?: return@subscribe,
                    rxAudioPlayerObjectBus,
                    newsItemId,
                    true
                )
            }
    }

    override fun showError(error: IssueOpenError)
    {
        Timber.v("IssueOpen: showErrorMessage(error: $error)")

        // Each error kind has its own UI: Offline shows a bottom sheet, Cancelled shows a fixed
        // snackbar and Other shows its own message text.
        when (error)
        {
            is IssueOpenError.Offline ->
            {
                // The cast requires the host activity to be a BaseActivity whenever an Offline
                // error is shown.
                OfflineInfoBottomSheetFragment.createFragment().showOnce((activity as BaseActivity).supportFragmentManager, "IssueOpen")
            }

            is IssueOpenError.Cancelled ->
            {
                activity.makeSnackbarFromResource(string.error_issuenotavailable).show()
            }

            is IssueOpenError.Other ->
            {
                activity.makeActivitySnackbar(error.message).show()
            }
        }
    }

    override fun showDownloadStarted(issueId: String)
    {
        Timber.v("IssueOpen: openAccessibilityIssue(issueId: $issueId)")

        // Starts the accessibility issue screen for the given issue; no other data is passed.
        activity.startActivity(
            AccessibilityIssueActivity.createIntent(
                activity = activity,
                issueId = issueId
            )
        )
    }

    override fun askAcceptDownload(issueDetailsResponseWrapper: IssueDetailsResponseWrapper, onAccept: () -> (Unit), onDecline: () -> Unit)
    {
        Timber.v("IssueOpen: showDownloadSizeWarningDialog(issueDetailsResponseWrapper: $issueDetailsResponseWrapper)")

        // The size is shown in whole MiB through integer division, so decimals are dropped. For
        // example, 5,500,000 bytes gives 5,500,000 / 1024 = 5371, and 5371 / 1024 = 5. Text part b
        // is joined straight after the number with no space.
        val issueSizeHint = activity.getString(string.error_issuesize_warning_dialog_text_a) +
                " " +
                (issueDetailsResponseWrapper.issue.zipBytes / 1024 / 1024) +
                activity.getString(string.error_issuesize_warning_dialog_text_b)

        // Because the dialog cannot be cancelled, the user must press one of the two buttons, so
        // exactly one of onAccept or onDecline runs.
        AlertDialog.Builder(activity, style.AppCompatAlertDialogStyle)
            .setMessage(issueSizeHint)
            .setCancelable(false)
            .setPositiveButton(string.download) { _, _ -> onAccept() }
            .setNegativeButton(string.cancel) { _, _ -> onDecline() }
            .create().show()
    }

    override fun ensureDeviceLimit(onEnsureDeviceLimit: () -> (Unit), onCancel: () -> (Unit))
    {
        Timber.v("IssueOpen: showDeviceLimitDialog()")

        // This dialog can be cancelled. Dismissing it with back or an outside tap calls neither
        // onEnsureDeviceLimit nor onCancel.
        AlertDialog.Builder(activity, style.AppCompatAlertDialogStyle)
            .setMessage(activity.getString(string.error_subscriptionusedontoomanydevices))
            .setCancelable(true)
            .setPositiveButton(string.ok) { _, _ -> onEnsureDeviceLimit() }
            .setNegativeButton(string.no) { _, _ -> onCancel() }
            .create().show()
    }

    override fun openIssuePage(issueId: String, pageIdToOpen: String?, pagePositionToOpen: Int?)
    {
        Timber.v("IssueOpen: openPdfReader(issueId: $issueId, pageIdToOpen: $pageIdToOpen, pagePositionToOpen: $pagePositionToOpen)")

        activity.startActivity(
            PDFReaderActivity.createIntent(
                activity = activity,
                issueId = issueId,
                pageId = pageIdToOpen,
                pagePosition = pagePositionToOpen ?: -1
            )
        )
    }

    override fun openIssue(issueId: String, newsItemToOpen: String?, isHtmlOnly: Boolean, showEPaperButton: Boolean)
    {
        Timber.v("IssueOpen: openArticleReader(issueId: $issueId, newsItemToOpen: $newsItemToOpen, isHtmlOnly: $isHtmlOnly, showEPaperButton: $showEPaperButton)")

        activity.startActivity(
            ArticleReaderActivity.createIntent(
                activity = activity,
                issueId = issueId,
                newsItemId = newsItemToOpen,
                isHtmlOnly = isHtmlOnly,
                showEPaperButton = showEPaperButton
            )
        )
    }

    override fun askUpdateLocalIssue(onUpdateLocalIssue: () -> (Unit), onOpenOutdatedLocalIssue: () -> (Unit))
    {
        Timber.v("IssueOpen: showUpdatedIssueVersionDialog()")

        // The dialog cannot be cancelled, so the user must choose between updating and opening the
        // outdated local copy.
        AlertDialog.Builder(activity, style.AppCompatAlertDialogStyle)
            .setMessage(string.update_issue_dialog_text)
            .setTitle(string.update_issue_dialog_header)
            .setCancelable(false)
            .setPositiveButton(string.update_issue_dialog_update) { _, _ -> onUpdateLocalIssue() }
            .setNegativeButton(string.update_issue_dialog_keepold) { _, _ -> onOpenOutdatedLocalIssue() }
            .create().show()
    }

    override fun showLoading()
    {
        Timber.v("IssueOpen: showNotEnoughDownloadSpaceDialog()")

        // Shows the not-enough-free-space message. Its only button just closes the dialog and
        // calls nothing back.
        AlertDialog.Builder(activity, style.AppCompatAlertDialogStyle)
            .setMessage(string.error_not_enough_free_space_dialog_text)
            .setCancelable(false)
            .setPositiveButton(string.ok) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    // Only the three listed result codes lead to action; any other code, or a result that carries
    // no issue id, is ignored.
    suspend fun handleActivityResultForIssueOpening(
        activityResult: ActivityResult
    )
    {
        Timber.v("handleOnActivityResultForIssueOpening(${activityResult.resultCode}," + activityResult.data)

        // Result codes after which the returned issue is opened again
        when (activityResult.resultCode)
        {
            3081,
            3085,
            3080 ->
            {
                // Reads the issue id that the finished screen put into its result intent under
                // this key.
                val issueId = activityResult.data?.getStringExtra("BUNDLE_ISSUE_ID")

                if (null != issueId)
                {
                    // The news item id is optional; when it is null, the issue is opened without a
                    // target article.
                    val newsItemId = activityResult.data?.getStringExtra("BUNDLE_NEWSITEM_ID")

                    // Passes this handler back as the callback, so the next steps of opening land
                    // in the methods above. No invalid-subscription handler is given on this path.
                    issueOpenManager.openIssue2(
                        issueId = issueId,
                        issueOpenMetaData = IssueOpenMetaData(
                            newsItemId = newsItemId
                        ),
                        issueOpenActivityCallback = this@IssueOpenActivityHandler,
                        invalidAboHandler = null
                    )
                }
            }
        }
    }

    companion object
    {
    }
}
