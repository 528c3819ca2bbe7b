/*
 * Loads an issue from the local database on an IO thread, turns it into the article reader's UI
 * data and hands that to the view on the main thread. If the first sub issue has no sections,
 * virtual sections are first built from the pages and saved. The presenter also listens on
 * download-progress, close-issue and section-ready buses, starts text-to-speech, toggles bookmarks
 * and builds share text. Each operation keeps its Disposable in its own field, which is disposed
 * before a new subscription replaces it. loadIssue3 records the open issue id in preferences and
 * detachView clears it.
 */
package articlereader

import android.net.Uri
import app.audio2.AudioPlaylistBuilder
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.rxbus.DownloadProgressBus
import app.rxbus.RxCloseIssueBus
import app.rxbus.RxSectionReadyBus
import app.util.AppUtils
import app.util.ArticleField
import app.util.DateUtil
import app.util.DisposableUtils
import app.util.IssueFiles
import app.util.MpsKey
import app.util.ShareTarget
import app.util.formatPageKey
import app.util.wrapWith
import articlereader2.ArticleReaderUIData
import articlereader2.ContentDrawerRow
import articlereader2.ContentDrawerSection
import articlereader2.NewsItemWithSection
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.data.model.api.ShareLinkRequest
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.model.issue.Section
import at.apa.pdfwlclient.data.model.issue.SubIssue
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.exceptions.IssueNeedsEmulationException
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import app.dao.AddOnDao
import app.dao.NewsItemDao
import app.dao.SectionDao
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.time.ZonedDateTime

class ArticleReaderPresenter constructor(
    private val preferencesHelper: PreferencesHelper,
    private val issueModelDatabaseHelper: IssueModelDatabaseHelper,
    private val dataManager: DataManager,
    private val dateUtil: DateUtil,
    private val fileUtil: IssueFiles,
    private val rxProgressBus: DownloadProgressBus,
    private val rxCloseIssueBus: RxCloseIssueBus,
    private val rxSectionReadyBus: RxSectionReadyBus,
    private val audioPlayerHelper: AudioPlaylistBuilder,
    private val sectionsDao: SectionDao,
    private val newsItemDao: NewsItemDao,
    private val addOnDao: AddOnDao
) : BasePresenter<ArticleReaderView>() {

  /**
   * Each field holds the latest subscription of one operation. It is disposed before being
   * reassigned, so calling the same method again cancels the previous run instead of running both.
   * Each subscription is also added to the base class's subscriptions.
   */
  private var loadIssueSubscription: Disposable? = null
  private var progressSubscription: Disposable? = null
  private var closeIssueSubscription: Disposable? = null
  private var sectionReadySubscription: Disposable? = null
  private var bookmarkSubscription: Disposable? = null
  private var audioSubscription: Disposable? = null

  // -------------------------- UI Data Structures --------------------------

  private fun groupNewsItemsByTitle(sections: List<Section>): MutableMap<String, MutableList<NewsItem>> {
    // First pass: sections are grouped by title, and a null title goes under the "" key. For
    // example, sections A "Politics", B "Sport" and C "Politics" give "Politics" -> [A, C].
    // mutableMapOf keeps insertion order, so groups follow the order in which each title first
    // appears.
    val sectionsMap = mutableMapOf<String, MutableList<Section>?>()
    sections.forEach {
      val sectionTitle = it.title ?: ""
      val sectionList = sectionsMap[sectionTitle] ?: mutableListOf()
      sectionList.add(it)
      sectionsMap[sectionTitle] = sectionList
    }

    val newsItemsMap = mutableMapOf<String, MutableList<NewsItem>>()
    sectionsMap.forEach {
      val newsItemList = mutableListOf<NewsItem>()
      // The items of all sections with the same title are concatenated in section order, and
      // duplicates are kept.
      it.value?.forEach { section ->
        newsItemList.addAll(section.newsItemList)
      }
      newsItemsMap[it.key] = newsItemList
    }

    return newsItemsMap
  }

  /**
   * The path is download dir / owningIssueId / directory / text file name. If the file is missing
   * or reading it throws an IOException, the result is an empty string.
   */
  private fun NewsItem.loadNewsItemText(): String {
    val filePath =
      "${fileUtil.getDownloadDir()}${File.separator}${this.owningIssueId}${File.separator}${this.directory}${File.separator}${this.text}"

    if (File(filePath).exists()) {
      try {
        // Single newlines become spaces and the remaining newlines are doubled. Traced:
        // "a\nb\n\nc" -> "a b\n c" -> "a b\n\n c", so a blank-line break stays a paragraph break
        // and the second newline of the pair becomes a leading space.
        val articleText = fileUtil.readFile(filePath)
          .replace("\n(?!\n)".toRegex(), " ")
          .replace("\n".toRegex(), "\n\n")

        return articleText
      } catch (e: IOException) {
        Timber.e("File $filePath could not be read")
      }
    }

    return ""
  }

  private fun buildShareLink(
    shareLink: String,
    issue: Issue,
    newsItem: NewsItem,
    section: Section
  ): String {
    Timber.d("ArticleReader (${issue.id}) -> replaceShareLinkPlaceholders(): Replacing share link $shareLink")

    // Only the first sub issue's date is used, with today as the fallback. This needs at least one
    // sub issue.
    val issueDate: LocalDate = issue.subIssueList[0].issueDate ?: LocalDate.now()

    // Placeholders are filled for platform, page number, mutation shortcut, issue date and section
    // title. Page number, mutation shortcut and section title are URL-encoded with Uri.encode, and
    // null values become empty strings.
    return shareLink.wrapWith(null, null).putValue(ShareTarget.ShareLink(MpsKey.MPS_PLATFORM), "Android")
      .putValue(ShareTarget.ShareLink(MpsKey.MPS_PAGENR), Uri.encode(newsItem.pageNumber ?: ""))
      .putValue(
        ShareTarget.ShareLink(MpsKey.MPS_MUTATIONSHORTCUT),
        Uri.encode(issue.subIssueList[0].mutationShortcut ?: "")
      )
      .putValue(ShareTarget.ShareLink(MpsKey.MPS_ISSUEDATE), dateUtil.formatArticleReaderDate(issueDate))
      .putValue(ShareTarget.ShareLink(MpsKey.MPS_RESSORT), Uri.encode(section.title ?: ""))
      .format()
  }

  // --------------------------------- Subissue AR Structures ---------------------------------------

  private fun Issue.buildReaderLists(): ArticleReaderUIData {
    Timber.d("ArticleReader ($id) -> Presenter -> initArticleReaderLists: %s", this.id)
    val contentDrawerSections = mutableListOf<ContentDrawerSection>()
    val newsItemsWithSection = mutableListOf<NewsItemWithSection>()
    val pageNumberMap = mutableMapOf<String, String>()
    // The page counter is shared across all sub issues, so numbering continues. If the first sub
    // issue has 3 pages, the second sub issue's first page gets formatPageKey(4).
    var pageNumber = 1

    // Drawer sections are grouped separately for each sub issue. Equal titles in two sub issues
    // therefore give two drawer sections.
    this.subIssueList.forEach { subIssue ->
      // build contentDrawerSections
      contentDrawerSections.addAll(
        groupNewsItemsByTitle(subIssue.sectionList).map { sectionEntry ->
          ContentDrawerSection(
            sectionEntry.key,
            sectionEntry.value.map { item ->
              ContentDrawerRow(
                rowTitle = item.title ?: "",
                lead = item.lead ?: "",
                newsItemId = item.id
              )
            }
          )
        }
      )

      // build newsItemsWithSection, each news item only once
      val newsItemIds = mutableSetOf<String>()
      // The id set is recreated for each sub issue. An item repeated within one sub issue keeps
      // only its first section, but the same id in two sub issues is added twice.
      subIssue.sectionList?.forEach { section ->
        section.newsItemList?.forEach {
          if (!newsItemIds.contains(it.id)) {
            newsItemIds.add(it.id)
            newsItemsWithSection.add(NewsItemWithSection(it, section))
          }
        }
      }

      // map page ids to page numbers counted across all sub issues
      subIssue.pageList?.forEach { page ->
        pageNumberMap[page.id] = formatPageKey(pageNumber)
        pageNumber++
      }
    }

    // The issue itself is passed along with the three lists so the view gets everything in one
    // object.
    return ArticleReaderUIData(this, newsItemsWithSection, contentDrawerSections, pageNumberMap)
  }

  // --------------------------------- Sections/Emulation Structures ---------------------------------------

  private fun emulateSectionsIfNeeded(issue: Issue) {
    // Only the first sub issue's section list is checked. When it is empty, every sub issue is
    // emulated, but only if the issue is fully downloaded. Otherwise the thrown exception reaches
    // loadIssue3's error handler, which closes the reader with the compatibility-mode message.
    if (issue.subIssueList[0].sectionList.isEmpty()) {
      if (issue.isFullyDownloaded) {
        Timber.d("ArticleReader (${issue.id}) -> emulateSections")
        issue.subIssueList.forEach {
          emulateSubIssueSections(it)
        }
      } else {
        throw IssueNeedsEmulationException("IssueNeedsEmulationException")
      }
    }
  }

  /**
   * This runs on the IO thread inside loadIssue3's chain, because it reads from and writes to the
   * DAOs.
   */
  private fun emulateSubIssueSections(subIssue: SubIssue) {
    Timber.d(
      "ArticleReader (${subIssue.owningIssueId}) -> emulateSections -> for subIssue: ${subIssue.id}"
    )
    val sectionList = mutableListOf<Section>()
    val collectedSectionNewsItems = mutableMapOf<String, MutableList<NewsItem>>()

    // Each distinct chapter title gets one virtual section, and a page without a chapter becomes
    // "Page<number>". For example, p1 "News", p2 "News" and p3 (no chapter, number 5) give
    // sections p1_1 "News" and p3_2 "Page5".
    subIssue.pageList?.forEach { page ->
      val chapterTitle = if (page.chapter.isNullOrEmpty()) "Page${page.number}" else page.chapter

      // A new section is created only when no earlier section in this sub issue has the same
      // title. Its id combines the page id with the 1-based section count.
      if (sectionList.isEmpty() || sectionList.firstOrNull { it.title == chapterTitle } == null) {
        val sectionId = "${page.id}_${sectionList.size + 1}"
        val section = Section(
          id = sectionId,
          owningIssueId = subIssue.owningIssueId,
          title = chapterTitle,
          type = null,
          order = null,
          ressortOrder = 0,
          directory = subIssue.directory,
          isVirtual = true,
          subIssueId = subIssue.id
        )

        Timber.d(
          "ArticleReader (${subIssue.owningIssueId}) -> emulateSections -> new Section -- id: $sectionId - name: ${section.title}"
        )

        sectionList.add(section)
        collectedSectionNewsItems[sectionId] = mutableListOf()
      }

      // A page's items are attached to sectionList.last(), the most recently created section. This
      // is the matching section as long as the pages of one chapter are consecutive.
      this.newsItemDao.getNewsItemsForPage(page.id, page.owningIssueId).forEach { item ->
        val virtualNewsItem = NewsItem(
          id = item.id,
          owningIssueId = subIssue.owningIssueId,
          ownerId = sectionList.last().id,
          toolbartag = item.toolbartag,
          customKey = item.customKey,
          html = item.html,
          mail = item.mail,
          text = item.text,
          title = item.title,
          sharinglink = item.sharinglink,
          pageNumber = page.number,
          lead = item.lead,
          pageOrder = 0,
          directory = page.directory,
          isShowOnTop = false,
          textChars = item.textChars,
          ressort = sectionList.last().id,
          pageId = item.pageId,
          isVirtual = true
        )

        // Add-ons are looked up with the original item's ids and then re-pointed at the virtual
        // item's owner (the section id) through newItemOwnerId.
        val addOnList = this.addOnDao.getAddOns(item.id, item.owningIssueId, item.ownerId)
        addOnList.forEach { addOn ->
          addOn.newItemOwnerId = virtualNewsItem.ownerId
        }
        virtualNewsItem.addOnList = addOnList

        collectedSectionNewsItems[sectionList.last().id]?.add(virtualNewsItem)

        Timber.d(
          "ArticleReader (${subIssue.owningIssueId}) -> emulateSections -> new NewsItem -- id: ${virtualNewsItem.id} - name: ${virtualNewsItem.title}"
        )
      }
    }

    // Sections that collected no items are dropped before anything is saved.
    sectionList.removeAll { collectedSectionNewsItems[it.id]?.isEmpty() == true }

    // Each remaining section is saved, then its items, then each item's add-ons. newsItemList
    // receives a copy of the collected list.
    sectionList.forEach { section ->
      section.newsItemList = collectedSectionNewsItems[section.id]?.toList() ?: emptyList()

      this.sectionsDao.save(section)
      section.newsItemList.forEach {
        newsItemDao.save(it)

        it.addOnList.forEach { addOn ->
          addOnDao.save(addOn)
        }
      }
    }

    // Assigning the sections back onto the sub issue lets buildReaderLists, which runs next in the
    // same chain, see the emulated sections.
    subIssue.sectionList = sectionList
  }

  /**
   * The message is the header, a blank line, then the article text. The text part is empty if the
   * article file cannot be read.
   */
  private fun getFallbackShareMessage(infoText: String, newsItem: NewsItem): String {
    Timber.d(
      "ArticleReader (${newsItem.owningIssueId}) -> Presenter -> Sharing -> getFallbackShareMessage"
    )
    return "$infoText\n\n${newsItem.loadNewsItemText()}"
  }

  /**
   * Start Text-to-speech for current issue
   *
   * @param issue the issue to read aloud
   */
  fun startTextToSpeech(issue: Issue) {
    // Loading is shown before the context check. A new TTS run disposes the previous audio
    // subscription. On success the audio is played, and on error a generic TTS error is shown;
    // both paths hide loading.
    view?.showLoading()
    view?.context?.let { context ->
      DisposableUtils.dispose(this.audioSubscription)
      this.audioSubscription = this.audioPlayerHelper.createFromIssue(issue,context)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ audioPlayerObject ->
          view?.playAudio(audioPlayerObject)
          view?.hideLoading()
        }, {
          view?.showError(R.string.audio_tts_generic_error)
          view?.hideLoading()
        })

      this.audioSubscription?.let { subscriptions?.add(it) }
    }
  }

  /**
   * Subscribe to the progress and close events of the issue
   *
   * @param issueId id of the issue to track the progress bus rx event
   */
  fun observeProgressAndClose(issueId: String) {
    // progress events
    DisposableUtils.dispose(this.progressSubscription)
    // A progress event updates the bar only when its map contains this issue id, with a null value
    // shown as 0f. Any event without this issue hides the progress.
    this.progressSubscription = this.rxProgressBus.observeProgress()
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { progressEvent ->
        Timber.d("ArticleReader ($issueId) -> Presenter -> RxProgressBus progressEvent $progressEvent")

        if (progressEvent.allProgress.keys.contains(issueId)) {
          view?.setReadingProgress(progressEvent.allProgress[issueId]?.value ?: 0f)
        } else {
          view?.hideReadingProgress()
        }
      }
      .also {
        subscriptions?.add(it)
      }

    // observe close event
    DisposableUtils.dispose(this.closeIssueSubscription)
    // The reader closes only when the closed issue id equals the id it was opened with.
    this.closeIssueSubscription = this.rxCloseIssueBus.observe()
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { closeIssueId ->
        Timber.d("ArticleReader ($issueId) -> Presenter -> RxCloseIssueBus: issueId=$closeIssueId")
        if (issueId == closeIssueId) {
          view?.closeArticleReader2()
        }
      }.also {
        subscriptions?.add(it)
      }
  }

  fun observeSectionReady(issueId: String) {
    DisposableUtils.dispose(this.sectionReadySubscription)
    // Every non-null event opens its section. issueId appears only in the log message and does not
    // filter events.
    this.sectionReadySubscription = this.rxSectionReadyBus.observe()
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { sectionEvent ->
        Timber.d("ArticleReader ($issueId) -> Presenter -> RxSectionReadyBus sectionEvent: $sectionEvent")
        sectionEvent?.let {
          view?.openSection2(it.sectionId)
        }
      }.also {
        subscriptions?.add(it)
      }
  }

  /**
   * Loading, building and adding issue data/lists to layout
   *
   * @param issueId - ID of the issue
   */
  fun loadIssue3(issueId: String) {
    Timber.d("ArticleReader ($issueId) -> Presenter -> loadIssue(issueId: $issueId)")
    view?.showLoading()
    // The open issue id is stored before loading starts. detachView resets it to an empty string.
    this.preferencesHelper.setCurrentlyOpenIssueId(issueId)

    DisposableUtils.dispose(this.loadIssueSubscription)

    // Emulation (doOnNext) runs before list building (map), so the lists include any virtual
    // sections. subscribeOn puts both steps, including their DAO writes, on the IO scheduler.
    this.loadIssueSubscription = this.issueModelDatabaseHelper.loadIssue(issueId)
      .toObservable()
      .doOnNext {
        emulateSectionsIfNeeded(it)
      }
      .map { issue ->
        issue.buildReaderLists()
      }
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ data ->
        Timber.d("ArticleReader ($issueId) -> Presenter -> loadIssue complete")
        view?.showUiData(data)
      }, {
        view?.hideLoading()
        // A missing-emulation case closes the reader with an explanatory message. Any other error
        // shows the generic open error.
        when (it) {
          is IssueNeedsEmulationException -> {
            view?.closeArticleReader2(view?.context?.getString(R.string.articlereader_compatibilitymode_load_complete_issue))
          }
          else -> {
            view?.showError(R.string.articlereader_error_open_html)
          }
        }
      })

    this.loadIssueSubscription?.let { subscriptions?.add(it) }
  }

  // -------------------------- Share article stuff --------------------------

  /**
   * Android share text template
   */
  suspend fun prepareShareText(issue: Issue, newsItem: NewsItem, section: Section) {
    // This runs in the caller's coroutine context, and only the final view call switches to Main.
    // The order of choices is: the item's own share link, then a server-requested link if the
    // feature flag is on, otherwise the article text fallback.
    val infoText: String = wrapWith(
      view?.context?.resources?.getString(R.string.sharing_header) ?: ""
    ).putValue(ShareTarget.Sharing(ArticleField.APP_NAME), AppUtils.getAppName(view?.context)).format()
    val subject: String = wrapWith(
      view?.context?.resources?.getString(R.string.sharing_subject) ?: ""
    ).putValue(ShareTarget.Sharing(ArticleField.APP_NAME), AppUtils.getAppName(view?.context))
      .putValue(
        ShareTarget.Sharing(ArticleField.ISSUE_DATE),
        this.dateUtil.formatMpsDateWithoutWeekDay(issue.subIssueList[0].issueDate ?: LocalDate.now())
      )
      .putValue(ShareTarget.Sharing(ArticleField.MUTATION_NAME), issue.subIssueList[0].mutationName ?: "")
      .putValue(ShareTarget.Sharing(ArticleField.ARTICLE_TITLE), newsItem.title ?: "")
      .format()
    var shareMessageText = ""

    // When the item has a share link, its placeholders are filled by buildShareLink, and the
    // feature flag is not consulted.
    if (!newsItem.sharinglink.isNullOrEmpty()) {
      // building share text with available fallback NewsItem share link
      shareMessageText = "$infoText ${buildShareLink(newsItem.sharinglink ?: "", issue, newsItem, section)}"
    } else if (dataManager.databaseHelper.getApplicationFeatures()?.isShareLinkEnabled == true) {
      // ----------------------- Sharing with requested share link -----------------------
      if (issue.id.isEmpty() || newsItem.id.isEmpty()) {
        // With an empty issue or item id, the method returns without opening any share sheet.
        Timber.w(
          "ArticleReader (${issue.id}) -> Presenter -> Sharing -> getShareLink attributes are empty - issueId=${issue.id}, newsItemId=${newsItem.id}"
        )
        return
      }

      // Both ids are parsed with toInt, so a non-numeric id throws NumberFormatException out of
      // this function.
      val shareLinkRequest = ShareLinkRequest(
        authType = "URL",
        issueId = issue.id.toInt(),
        newsItemId = newsItem.id.toInt()
      )
      Timber.d(
        "ArticleReader (${issue.id}) -> Presenter -> Sharing -> getShareLink shareLinkRequest=$shareLinkRequest"
      )

      when (val result = dataManager.getShareLink(shareLinkRequest)) {
        is NetworkResult.Success -> {
          result.data.let {
            Timber.d("ArticleReader (${issue.id}) -> Presenter -> Sharing -> getShareLink -> $it")
            // The share text becomes the header, a space, then the URL returned by the server.
            shareMessageText = "$infoText ${it.url}"
          }
        }
        is NetworkResult.Error -> result.error.let { error ->
          Timber.e(error, "ArticleReader (${issue.id}) -> Presenter -> Sharing -> getShareLink error -> ${error.message}")


          // On a 410 for an old issue version an error is shown and no share sheet opens. Any other
          // error falls back to the header plus the article text.
          if (error is RetrofitException && error.response?.code() == 410) {
            try {
              val errorResponse = error.parseErrorResponse()
              if (errorResponse?.error == "issue_old_version") {
                Timber.w("ArticleReader (${issue.id}) -> handleRetrofitException - issue_old_version")
                view?.showError(R.string.articlereader_error_share_article_of_old_issue)
                return
              }
            } catch (e: IOException) {
              // If the error body cannot be parsed, execution falls through to the text fallback
              // below.
              Timber.e(e, "ArticleReader (${issue.id}) -> handleRetrofitException - Parsing error body of failed")
            }
            shareMessageText = this@ArticleReaderPresenter.getFallbackShareMessage(infoText, newsItem)
          } else {
            shareMessageText = this@ArticleReaderPresenter.getFallbackShareMessage(infoText, newsItem)
          }
        }
      }
    } else {
      // ----------------------- Share fallback message with article text --------------------
      shareMessageText = this@ArticleReaderPresenter.getFallbackShareMessage(infoText, newsItem)
    }
    // The view call is always made on the main thread, whichever branch built the text.
    withContext(Dispatchers.Main) {
      view?.shareArticle(shareMessageText, subject, issue.id,newsItem.id)
    }
  }

  /**
   * This only delegates: the toggle is done in the database helper.
   */
  fun toggleBookmark(newsItem: NewsItem) = setBookmarked(newsItem)

  fun setBookmarked(newsItem: NewsItem) {
    DisposableUtils.dispose(this.bookmarkSubscription)
    // A toggle replaces any pending one. On success the local bookmark change time is stored
    // before the view reopens the updated item. Errors are only logged.
    this.bookmarkSubscription = this.dataManager.databaseHelper.toggleBookmark(this.dateUtil, newsItem)
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ updatedItem ->
        Timber.i(
          "ArticleReader (${updatedItem.owningIssueId}) -> Presenter -> setBookmarked newItemId() newsItemId: %s isBookmarked: %s",
          updatedItem.id,
          updatedItem.isBookmarked
        )

        // save local bookmarks change time stamp
        val changeTS = ZonedDateTime.now()
        this.preferencesHelper.setBookmarksLocalChangeTime(this.dateUtil.formatTimeStamp(changeTS))

        // let the view open the updated newsItem
        view?.openNewsItem(updatedItem)
      }, { throwable ->
        Timber.e(throwable)
      }).also {
        subscriptions?.add(it)
      }
  }

  override fun detachView() {
    super.detachView()
    // Clearing the stored id after the base detach marks that no issue is open in the reader.
    this.preferencesHelper.setCurrentlyOpenIssueId("")
  }
}
