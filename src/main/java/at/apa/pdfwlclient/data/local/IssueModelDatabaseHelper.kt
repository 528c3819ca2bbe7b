package at.apa.pdfwlclient.data.local

import app.dao.AddOnDao
import app.dao.BlockDao
import app.dao.BookmarkDao
import app.dao.IssueDao
import app.dao.NewsItemDao
import app.dao.PageDao
import app.dao.SectionDao
import app.dao.SubIssueDao
import at.apa.pdfwlclient.data.local.room.MpsRoomDb
import at.apa.pdfwlclient.data.model.issue.AddOn
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.model.issue.Page
import at.apa.pdfwlclient.data.model.issue.Section
import at.apa.pdfwlclient.data.model.issue.SubIssue
import io.reactivex.Single
import timber.log.Timber

/**
 * Stores and reads the issue model (issue, sub-issues, pages, sections, news items, blocks and
 * add-ons). Plain methods run on the caller's thread; the Single-returning ones run their query
 * when subscribed.
 */
class IssueModelDatabaseHelper(
    private val mpsRoomDb: MpsRoomDb,
    private val issueDao: IssueDao,
    private val subIssueDao: SubIssueDao,
    private val pageDao: PageDao,
    private val newsItemDao: NewsItemDao,
    private val sectionDao: SectionDao,
    private val blockDao: BlockDao,
    private val addOnDao: AddOnDao,
    private val bookmarkDao: BookmarkDao
) {

    // ------------------------------------------------------------------ saving

    /**
     * Saves the issue with everything it holds; existing rows are updated.
     */
    fun saveIssue(issue: Issue) {
        Timber.d("DB saveIssue ${issue.id}")
        mpsRoomDb.runInTransaction {
            issueDao.upsert(issue)
            issue.subIssueList.forEach { subIssue ->
                subIssueDao.upsert(subIssue)
                subIssue.pageList.forEach { savePageContent(it) }
                subIssue.sectionList.forEach { saveSectionContent(it) }
            }
        }
    }

    fun saveSubIssue(subIssue: SubIssue) {
        Timber.d("DB saveSubIssue ${subIssue.id}")
        subIssueDao.upsert(subIssue)
    }

    fun savePage(page: Page) {
        Timber.d("DB savePage ${page.id}")
        mpsRoomDb.runInTransaction { savePageContent(page) }
    }

    fun saveSection(section: Section) {
        Timber.d("DB saveSection ${section.id}")
        mpsRoomDb.runInTransaction { saveSectionContent(section) }
    }

    private fun savePageContent(page: Page) {
        pageDao.upsert(page)
        page.blockList.forEach { block ->
            blockDao.upsert(block)
            addOnDao.upsertAll(block.addOnList)
        }
        page.newsItemList.forEach { saveNewsItem(it) }
    }

    private fun saveSectionContent(section: Section) {
        sectionDao.upsert(section)
        section.newsItemList.forEach { saveNewsItem(it) }
    }

    private fun saveNewsItem(newsItem: NewsItem) {
        newsItemDao.upsert(newsItem)
        addOnDao.upsertAll(newsItem.addOnList)
    }

    // ------------------------------------------------------------------ loading

    private fun loadNewsItems(items: List<NewsItem>): List<NewsItem> {
        items.forEach { it.addOnList = addOnDao.getAddOns(it.id, it.owningIssueId, it.ownerId) }
        return items
    }

    private fun loadPageContent(page: Page): Page {
        page.blockList = blockDao.getBlocks(page.id, page.owningIssueId).onEach { block ->
            block.addOnList = addOnDao.getBlockAddOns(block.id, page.id, page.owningIssueId)
        }
        page.newsItemList = loadNewsItems(newsItemDao.getNewsItemsForPage(page.id, page.owningIssueId))
        return page
    }

    private fun loadSectionContent(section: Section): Section {
        section.newsItemList = loadNewsItems(newsItemDao.getNewsItemsForSection(section.id, section.owningIssueId))
        return section
    }

    /**
     * The issue with its sub-issues; with [withPages] their pages, with [withContent] also the
     * sections and the news items, blocks and add-ons. Null when the issue is not stored.
     */
    private fun loadIssueModel(issueId: String, withPages: Boolean, withContent: Boolean): Issue? {
        val issue = issueDao.getIssue(issueId) ?: return null
        issue.subIssueList = subIssueDao.getSubIssues(issueId).onEach { subIssue ->
            if (withPages) {
                subIssue.pageList = pageDao.getPages(issueId, subIssue.id).onEach { page ->
                    if (withContent) loadPageContent(page)
                }
            }
            if (withContent) {
                subIssue.sectionList = sectionDao.getSections(issueId, subIssue.id).onEach { loadSectionContent(it) }
            }
        }
        return issue
    }

    /**
     * Fails with NoSuchElementException when the issue is not stored.
     */
    private fun fullIssue(issueId: String): Single<Issue> = Single.fromCallable {
        loadIssueModel(issueId, withPages = true, withContent = true)
            ?: throw NoSuchElementException("Issue $issueId not in database")
    }

    fun getIssue(issueId: String): Single<Issue> = fullIssue(issueId)

    fun loadIssue(issueId: String): Single<Issue> = fullIssue(issueId)

    fun findIssue(issueId: String): Single<Issue> = fullIssue(issueId)

    fun queryById(issueId: String): Single<Issue> = fullIssue(issueId)

    fun observeIssue(issueId: String): Single<Issue> = fullIssue(issueId)

    /**
     * The issue with its sub-issues and their pages, without page content.
     */
    fun getIssuePages(issueId: String): Single<Issue> = Single.fromCallable {
        loadIssueModel(issueId, withPages = true, withContent = false)
            ?: throw NoSuchElementException("Issue $issueId not in database")
    }

    /**
     * The stored issue row without its parts, or an issue holding only the id when none is stored,
     * so its files can still be deleted.
     */
    fun getIssueModelOnlyWithKeys(issueId: String): Single<Issue> = Single.fromCallable {
        issueDao.getIssue(issueId) ?: Issue(id = issueId)
    }

    /**
     * Issues not marked as deleted, each with its sub-issues (without pages).
     */
    fun getLocalIssues(): Single<List<Issue>> = Single.fromCallable {
        issueDao.getLocalIssues().onEach { it.subIssueList = subIssueDao.getSubIssues(it.id) }
    }

    /**
     * The sub-issue with its pages (without page content).
     */
    fun getSubIssue(subIssueId: String, issueId: String): SubIssue? {
        return subIssueDao.getSubIssue(subIssueId, issueId)?.also {
            it.pageList = pageDao.getPages(issueId, subIssueId)
        }
    }

    fun findSubIssue(subIssueId: String?, issueId: String): SubIssue? = subIssueId?.let { subIssueDao.getSubIssue(it, issueId) }

    fun getPage(pageId: String, issueId: String): Page? = pageDao.getPage(pageId, issueId)

    /**
     * The page with its blocks and news items.
     */
    fun findPage(pageId: String?, issueId: String): Page? {
        if (pageId == null) return null
        return pageDao.getPage(pageId, issueId)?.let { loadPageContent(it) }
    }

    fun getSection(sectionId: String, issueId: String): Section? = sectionDao.getSection(sectionId, issueId)

    fun findSection(sectionId: String?, issueId: String): Section? {
        if (sectionId == null) return null
        return sectionDao.getSection(sectionId, issueId)
    }

    fun findNewsItem(newsItemId: String?, issueId: String): NewsItem? {
        if (newsItemId == null) return null
        return newsItemDao.getNewsItem(newsItemId, issueId)
    }

    /**
     * Fails when the news item is not stored.
     */
    fun getNewsItem(newsItemId: String, issueId: String): Single<NewsItem> = Single.fromCallable {
        newsItemDao.getNewsItem(newsItemId, issueId)?.also {
            it.addOnList = addOnDao.getAddOns(it.id, it.owningIssueId, it.ownerId)
        } ?: throw NoSuchElementException("NewsItem $newsItemId of issue $issueId not in database")
    }

    /**
     * Fails when the add-on is not stored.
     */
    fun loadAddOn(addOnId: String, issueId: String): Single<AddOn> = Single.fromCallable {
        addOnDao.getAddOn(addOnId, issueId)
            ?: throw NoSuchElementException("AddOn $addOnId of issue $issueId not in database")
    }

    fun isPageComplete(pageId: String): Boolean = pageDao.isPageComplete(pageId)

    fun getSubIssuePageCount(subIssueId: String, issueId: String): Int = pageDao.countPages(issueId, subIssueId)

    fun getPageCountForIssue(issueId: String): Single<Int> = Single.fromCallable { pageDao.countPagesOfIssue(issueId) }

    // ------------------------------------------------------------------ issue state

    private fun localIssue(issueId: String): Issue? = issueDao.getIssue(issueId)?.takeUnless { it.isDeleted }

    fun containsIssue(issueId: String): Boolean = localIssue(issueId) != null

    /**
     * True once the issue xml is stored and the issue is not marked as deleted.
     */
    fun isIssueDownloaded(issueId: String): Boolean = localIssue(issueId) != null

    fun isFullyDownloaded(issueId: String): Boolean = localIssue(issueId)?.isFullyDownloaded ?: false

    fun isIssueReadable(issueId: String?): Boolean {
        if (issueId == null) return false
        return localIssue(issueId)?.isReadable ?: false
    }

    fun setIssueReadable(issueId: String, readable: Boolean) {
        issueDao.setReadable(issueId, readable)
    }

    fun setIssueDownloaded(issueId: String, downloaded: Boolean) {
        issueDao.setFullyDownloaded(issueId, downloaded)
    }

    /**
     * Only stored issues not yet marked as deleted can be deleted.
     */
    fun isIssueDeletable(issueId: String): Boolean = localIssue(issueId) != null

    fun updateIssueDeleted(issueId: String, deleted: Boolean) {
        issueDao.setDeleted(issueId, deleted)
    }

    fun updateThumbnailSize(issueId: String?, width: Double, height: Double) {
        issueId?.let { issueDao.setThumbnailSize(it, width, height) }
    }

    fun updateBookmark2(newsItemId: String, isBookmark: Boolean) {
        newsItemDao.setBookmarked(newsItemId, isBookmark)
    }

    fun hasSubIssues(issueId: String): Boolean = subIssueDao.getSubIssues(issueId).size > 1

    /**
     * The content types of the main issue, e.g. "PDF,HTML"; empty when unknown.
     */
    fun getIssueType(issueId: String): String = subIssueDao.getSubIssues(issueId).firstOrNull()?.contentType ?: ""

    fun hasHtml(issueId: String): Boolean = getIssueType(issueId).contains("HTML")

    fun findIssueNumber(issueId: String): String? = subIssueDao.getSubIssues(issueId).firstOrNull()?.issueName

    fun findIssueTitle(issueId: String): String? = subIssueDao.getSubIssues(issueId).firstOrNull()?.let {
        if (it.mutationName.isNullOrEmpty()) it.issueName else it.mutationName
    }

    /**
     * Ids of the stored issues not marked as deleted; each issue's files live in a folder named
     * after its id.
     */
    val downloadedIssueIds: List<String>
        get() = issueDao.getLocalIssues().map { it.id }

    fun getAllDownloadedIssueMasterFolders(): List<String> = downloadedIssueIds

    val localIssueCount: Int
        get() = issueDao.countLocalIssues().toInt()

    fun countDownloadedIssues(): Single<Long> = Single.fromCallable { issueDao.countLocalIssues() }

    fun getIssueCount(): Single<Long> = Single.fromCallable { issueDao.countLocalIssues() }

    /**
     * The ids of the [count] oldest stored issues.
     */
    fun getIssueIdsToDelete(count: Int): Single<List<String>> = Single.fromCallable { issueDao.getOldestIssueIds(count) }

    /**
     * Ids of issues marked as deleted whose data is still stored.
     */
    val markedForDeletionIssues: Single<List<String>>
        get() = Single.fromCallable { issueDao.getDeletedIssueIds() }

    /**
     * One line per stored issue: id, readable and fully downloaded flags.
     */
    fun getLocalIssuesSummary(): String =
        issueDao.getLocalIssues().joinToString(separator = "; ") {
            "${it.id} (readable=${it.isReadable}, complete=${it.isFullyDownloaded})"
        }
}
