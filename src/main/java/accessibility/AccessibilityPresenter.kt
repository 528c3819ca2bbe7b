/*
 * Loads an issue from the local database and turns it into header data plus one ressort entry per
 * section, and builds text-to-speech playlists for a chosen ressort. Each public call first
 * disposes its own earlier subscription, so only the newest request of each kind can reach the
 * view. The work runs on the IO scheduler, and results are delivered on the main thread to the
 * attached AudioPlayerView. Each disposable is also added to the base presenter's subscriptions,
 * and checkViewAttached runs before any subscription is created.
 */
package accessibility

import accessibility.model.AccessibilityIssueUiData
import accessibility.model.RessortWrapper
import android.content.Context
import app.util.DateUtil
import app.util.DisposableUtils
import app.util.IssueFiles
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.ui.BasePresenter
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

class AccessibilityPresenter(private val issueModelDatabaseHelper: IssueModelDatabaseHelper,
                             private val dateUtil: DateUtil,
                             private val fileUtil: IssueFiles) : BasePresenter<AudioPlayerView>() {

  /**
   * Holds the running header load so that a repeated fetchHeaderAndRessorts2 call can cancel it
   * first.
   */
  private var headerDisposable: Disposable? = null
  /**
   * Holds the running playlist build so that a repeated createAudioPlayerObject call can cancel it
   * first.
   */
  private var audioDisposable: Disposable? = null

  fun createAudioPlayerObject(context: Context,
                              ttsActivityTitle: String,
                              ttsActivitySubTitle: String,
                              ttsActivityCoverImage: String,
                              ressortWrapper: RessortWrapper) {
    Timber.i("Accessibility -> createAudioPlayerObject")
    // Cancelling the earlier build keeps a slower, older result from replacing the playlist the
    // user chose last.
    DisposableUtils.dispose(audioDisposable)

    checkViewAttached()

    audioDisposable = createAudioSource(context, ttsActivityTitle, ttsActivitySubTitle, ttsActivityCoverImage, ressortWrapper)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io())
        .subscribe { audioPlayerObject ->
          view?.showAudioPlayer(audioPlayerObject)
        }

    // The disposable is also registered with the base presenter's subscriptions collection, which
    // is null-checked here.
    audioDisposable?.let { subscriptions?.add(it) }
  }

  private fun createAudioSource(context: Context,
                                ttsActivityTitle: String,
                                ttsActivitySubTitle: String,
                                ttsActivityCoverImage: String,
                                ressortWrapper: RessortWrapper): Single<AudioPlayerObject> {
    // fromCallable defers building the playlist until subscription, so the mapping runs on the IO
    // thread chosen by subscribeOn.
    return Single.fromCallable {
      // The ressort title becomes a leading entry created with true, and the chapters follow it.
      val ressortItem = PlaylistItem(ressortWrapper.title, true)
      // mapNotNull drops news items for which createForTTS returns null, so there can be fewer
      // chapters than news items.
      val chapters = ressortWrapper.newsItems.mapNotNull { newsItem -> PlaylistItem.createForTTS(context, fileUtil, newsItem) }

      // select first real chapter
      if (chapters.isNotEmpty()) {
        // When the first chapter is a section marker, the entry after it is selected instead. For
        // example, with [section, article A, article B], A is selected.
        if (chapters[0].isSection) {
          chapters[1].isSelectedItem = true // select the first real entry
        } else {
          chapters[0].isSelectedItem = true // select the first entry
        }
      }


      // The final list is the ressort entry followed by the chapters, so three chapters give four
      // items.
      AudioPlayerObject(
          ttsActivityTitle,
          ttsActivitySubTitle,
          ttsActivityCoverImage,
          listOf(ressortItem) + chapters
      )
    }
  }

  fun fetchHeaderAndRessorts2(issueId: String) {
    Timber.i("Accessibility -> fetchHeaderAndRessorts(issueId: $issueId)")

    DisposableUtils.dispose(headerDisposable)

    checkViewAttached()

    headerDisposable = issueModelDatabaseHelper.findIssue(issueId)
        .map { issue ->
          val firstSubIssue = issue.subIssueList.getOrNull(0)

          AccessibilityIssueUiData(
              issueName = firstSubIssue?.issueName ?: "",
              issueNameWithDate = firstSubIssue?.issueDate?.let { dateUtil.formatMpsDateWithoutWeekDay(it) } ?: "",
              thumbnailUrl = firstSubIssue?.thumbnailUrl ?: "",
              ressorts = buildRessorts(issue))
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io())
        .subscribe { accessibilityIssueUiData ->
          view?.showAccessibilityHeader(accessibilityIssueUiData)
        }

    headerDisposable?.let { subscriptions?.add(it) }
  }

  /**
   * Builds one RessortWrapper per section across all sub issues. The page range comes from the
   * pages of the section's first and last news items.
   */
  private fun buildRessorts(issue: Issue): List<RessortWrapper> {
    val pages = issue.subIssueList.flatMap { it.pageList } // get list of all sub issue pages

    // When several pages share an id, the first page's number wins, and a null number becomes "-".
    // For example, pages (p1, "3") and (p1, "4") map p1 to "3".
    val pageId2PageNumberMap: Map<String?, String /* page number */> = pages
        .groupBy { page -> page.id } // group pages by page id
        .mapValues { entry -> entry.value.getOrNull(0)?.number ?: "-" } // create mapping between page id and page number

    return issue.subIssueList
        .flatMap { it.sectionList } // get list of all sections
        .map { section ->
          val startPageId = section.newsItemList.firstOrNull()?.pageId
          val endPageId = section.newsItemList.lastOrNull()?.pageId

          // A section without a title is shown as "-".
          RessortWrapper(
              section.title ?: "-",
              pageId2PageNumberMap.getOrDefault(startPageId, "-"),
              pageId2PageNumberMap.getOrDefault(endPageId, "-"),
              section.newsItemList)
        }
  }
}
