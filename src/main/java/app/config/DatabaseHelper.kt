/*
 * Reads and writes the app's locally stored configuration, regions, bookmarks, podcast progress,
 * cache entries and download content groups by forwarding each call to one of the injected DAOs.
 * Most methods query synchronously on the calling thread. The Single-returning ones run their
 * query only when subscribed, on whatever thread the subscription happens on. Bookmark toggling is
 * the one multi-step flow: it reads section and sub-issue rows to fill in a Bookmark, writes or
 * deletes it, and then stores the new flag on the news item. The alias functions and properties
 * near the end only forward to the methods above them.
 */
package app.config

import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.model.CacheObject
import at.apa.pdfwlclient.data.model.PodcastProgress
import at.apa.pdfwlclient.data.model.api.AboSettings
import at.apa.pdfwlclient.data.model.api.ApplicationFeatures
import at.apa.pdfwlclient.data.model.api.ApplicationSettings
import at.apa.pdfwlclient.data.model.api.ClientUpdateInfo
import at.apa.pdfwlclient.data.model.api.DashboardWidgetConfig
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.model.api.RegionGroup
import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions
import at.apa.pdfwlclient.data.model.issue.NewsItem

import app.dao.AboSettingsDao
import app.dao.ApplicationFeaturesDao
import app.dao.ApplicationSettingsDao
import app.dao.BookmarkDao
import app.dao.CacheObjectDao
import app.dao.ClientUpdateInfoDao
import app.dao.ContentGroupDao
import app.dao.ContentGroupWithItemsDao
import app.dao.DashboardWidgetConfigDao
import app.dao.DeviceDao
import app.dao.LoadableItemDao
import app.dao.MultishelfRowConfigDao
import app.dao.PodcastProgressDao
import app.dao.RegionDao
import app.dao.RegionGroupDao
import app.dao.RegionGroupWithRegionsDao

import app.util.DateUtil

import app.model.ContentGroupWithItems

import app.dao.NewsItemDao
import app.dao.SectionDao
import app.dao.SubIssueDao


import io.reactivex.Single

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.util.HashMap
import java.util.Optional
import timber.log.Timber

/**
 * Thin layer over the DAOs: each method logs, then delegates. Plain methods query on the caller's
 * thread; only getFirstMultishelfRowConfigListId switches to the IO dispatcher, and the
 * Single-returning methods run their query inside the emitter callback.
 */
class DatabaseHelper(private val multishelfRowConfigDao: MultishelfRowConfigDao,
                     private val dashboardWidgetConfigDao: DashboardWidgetConfigDao,
                     private val regionDao: RegionDao,
                     private val regionGroupDao: RegionGroupDao,
                     private val regionGroupWithRegionsDao: RegionGroupWithRegionsDao,
                     private val applicationSettingsDao: ApplicationSettingsDao,
                     private val applicationFeaturesDao: ApplicationFeaturesDao,
                     private val aboSettingsDao: AboSettingsDao,
                     private val clientUpdateInfoDao: ClientUpdateInfoDao,
                     private val deviceDao: DeviceDao,
                     private val sectionDao: SectionDao,
                     private val subIssueDao: SubIssueDao,
                     private val newsItemDao: NewsItemDao,
                     private val bookmarkDao: BookmarkDao,

                     private val cacheObjectDao: CacheObjectDao,
                     private val contentGroupDao: ContentGroupDao,
                     private val loadableItemDao: LoadableItemDao,
                     private val contentGroupWithLoadableItemsDao: ContentGroupWithItemsDao,
                     private val podcastProgressDao: PodcastProgressDao
) {

    //ClientUpdateInfo
    fun getClientUpdateInfo(): ClientUpdateInfo? {
        Timber.d("DB getClientUpdateInfo ")
        return clientUpdateInfoDao.getClientUpdateInfo()
    }

    //Device
    fun getDevice(): Device? {
        Timber.d("DB getDevice")
        return deviceDao.getDevice()
    }

    //MultishelfRowConfig
    suspend fun getFirstMultishelfRowConfigListId(): Int {
        // The DAO call runs on the IO dispatcher and the coroutine resumes in the caller's context
        // with the id, so this is safe to call from a main-thread coroutine.
        return withContext(Dispatchers.IO) {
            Timber.d("DB getFirstMultishelfRowConfigListId")
            multishelfRowConfigDao.getCategoryId()
        }
    }

    //DashboardWidgetConfig
    fun getDashboardWidgetConfigByKey(key: String): Single<Optional<DashboardWidgetConfig>> {
        // Nothing is queried when this method is called; the lambda runs on every subscription, so
        // each subscriber triggers its own DAO lookup.
        return Single.create { singleEmitter ->
            run {
                // A subscriber that disposed before the lambda ran gets no emission, and the DAO
                // is not touched at all.
                if (singleEmitter.isDisposed) {
                    return@create
                }
                Timber.d("DB getDashboardWidgetConfigByKey " + key)
                // RxJava does not allow a Single to emit null, so a missing row is wrapped as
                // Optional.empty() instead of being passed through as null.
                val result = dashboardWidgetConfigDao.getDashboardWidgetConfig(key)?.let {
                    Optional.of(it)
                }
                singleEmitter.onSuccess(result ?: Optional.empty())
            }
        }
    }


    //RegionGroup
    fun getAllRegionGroupsWithRegions(): Single<List<RegionGroupWithRegions>> {
        // This log line is written when the Single is built, even if it is never subscribed, while
        // the query itself waits for subscription.
        Timber.d("DB getAllRegionGroupsWithRegions")
        return Single.create { singleEmitter ->
            run {
                if (singleEmitter.isDisposed) {
                    return@create
                }
                // If the DAO throws here, Single.create routes the exception to the subscriber's
                // onError instead of letting it escape.
                val regionGroupsWithRegions: List<RegionGroupWithRegions> = regionGroupWithRegionsDao.getRegionGroupsWithRegions()

                singleEmitter.onSuccess(regionGroupsWithRegions)
            }
        }

    }

    /**
     * Same result as getSelectedRegion; kept so callers using either name read the same row.
     */
    fun getRegion(): Region? = getSelectedRegion()

    //Region
    fun getSelectedRegion(): Region? {
        Timber.d("DB getSelectedRegion")
        return regionDao.getSelectedRegion()
    }

    //ApplicationSettings
    fun getApplicationSettings(): ApplicationSettings? {
        Timber.d("DB getApplicationSettings")
        return applicationSettingsDao.getApplicationSettings()
    }

    fun getEmergencyStatusUrl(): String {
        Timber.d("DB getEmergencyStatusUrl")
        // Yields an empty string both when no settings row exists and when its emergencyStatusUrl
        // is null, so callers cannot tell those two cases apart.
        return applicationSettingsDao.getApplicationSettings()?.emergencyStatusUrl ?: ""
    }

    //ApplicationFeatures
    fun getApplicationFeatures(): ApplicationFeatures? {
        Timber.d("DB getApplicationFeatures")
        return applicationFeaturesDao.getApplicationFeatures()
    }

    //AboSettings
    fun getAboSettings(): AboSettings? {
        Timber.d("DB getAboSettings")
        return aboSettingsDao.getAboSettings()
    }

    //Bookmark
    fun getAllBookmarks2(): Single<List<Bookmark>> {
        return Single.create { singleEmitter ->
            run {
                if (singleEmitter.isDisposed) {
                    return@create
                }
                val bookmarks = bookmarkDao.getAllBookmarks()


                // The branch only picks the log message; an empty list is still emitted through
                // onSuccess, never as an error.
                if (bookmarks.isEmpty()) {
                    Timber.d("DB getAllBookmarks() onQueryResult EMPTY")
                } else {
                    Timber.d("DB getAllBookmarks() onQueryResult OK")
                }
                val list = bookmarks.toList()

                singleEmitter.onSuccess(list)
            }
        }
    }

    fun getAllBookmarksFromIssue(issueId: String): List<Bookmark> {
        Timber.d("DB getAllBookmarkFromIssue issueId=" + issueId)
        return bookmarkDao.getBookmarksByIssue(issueId)
    }


    /**
     * Alias of getAllDashboardWidgetConfigs; it returns the same lazy Single.
     */
    fun getDashboardWidgetConfigs(): Single<List<DashboardWidgetConfig>> = getAllDashboardWidgetConfigs()

    //DashboardWidgetConfig
    fun getAllDashboardWidgetConfigs(): Single<List<DashboardWidgetConfig>> {
        return Single.create { singleEmitter ->
            run {
                if (singleEmitter.isDisposed) {
                    return@create
                }
                Timber.d("DB getAllDashboardWidgetConfigs")

                val result = dashboardWidgetConfigDao.getAllDashboardWidgetConfigs()

                singleEmitter.onSuccess(result)
            }
        }
    }

    //Insert --------------------------------------------------------------------------------------------

    //AboSettings
    fun insertOrUpdateAboSettings(aboSettings: AboSettings) {
        Timber.d("DB insertOrUpdateAboSettings")
        aboSettingsDao.upsert(aboSettings)
    }

    //ApplicationFeatures
    fun insertOrUpdateApplicationFeatures(applicationFeatures: ApplicationFeatures?) {
        // A null argument is ignored silently, without a log line or a DAO call;
        // insertOrUpdateClientUpdateInfo below behaves the same way.
        applicationFeatures?.let {
            Timber.d("DB insertOrUpdateApplicationFeatures")
            applicationFeaturesDao.upsert(it)
        }
    }

    //ApplicationSettings
    fun insertOrUpdateApplicationSettings(applicationSettings: ApplicationSettings) {
        Timber.d("DB insertOrUpdateApplicationSettingsSync")
        applicationSettingsDao.upsert(applicationSettings)
    }

    //ClientUpdateInfo
    fun insertOrUpdateClientUpdateInfo(clientUpdateInfo: ClientUpdateInfo?) {
        clientUpdateInfo?.let {
            Timber.d("DB insertOrUpdateClientUpdateInfo")
            clientUpdateInfoDao.upsert(it)
        }
    }

    //DashboardWidgetConfig
    fun insertOrUpdateDashboardWidgetConfigs(dashboardWidgetConfigs: List<DashboardWidgetConfig>) {
        Timber.d("DB insertOrUpdateDashboardWidgetConfigListSync")
        dashboardWidgetConfigDao.upsertAll(dashboardWidgetConfigs)
    }

    //MultishelfRowConfig
    fun insertOrUpdateMultishelfRowConfigs(multishelfRowConfigs: List<MultishelfRowConfig>) {
        Timber.d("DB insertOrUpdateMultishelfRowConfigListSync")
        multishelfRowConfigDao.upsertAll(multishelfRowConfigs)
    }

    //RegionGroup
    fun insertOrUpdateRegionGroups(regionGroups: List<RegionGroup>) {
        Timber.d("DB insertOrUpdateRegionGroupsSync")
        regionGroupDao.upsertAll(regionGroups)
    }

    //Region
    fun insertOrUpdateRegions(regions: List<Region>) {
        Timber.d("DB insertOrUpdateRegionListSync")
        regionDao.upsertAll(regions)
    }

    fun saveDevice(device: Device) {
        Timber.d("DB saveDeviceSync")
        deviceDao.upsert(device)
    }

    //Delete--------------------------------------------------------------------------------------------

    //Region
    fun removeAllRegionsAndGroups() {
        // Regions are deleted first and region groups second, as two separate DAO calls in that
        // order.
        Timber.d("DB removeAllRegionsAndGroups")
        regionDao.deleteAllRegions()
        regionGroupDao.deleteAllRegionGroups()
    }

    //AboSettings
    fun deleteAboSettings(aboSettings: AboSettings) {
        Timber.d("DB deleteAboSettings")
        aboSettingsDao.delete(aboSettings)
    }

    /**
     * The map's keys are never read; only the news item ids in its values are deleted.
     */
    fun deleteBookmarkList2(bookmarksToDeleteByIssues: HashMap<String, List<String>>): Single<HashMap<String, List<String>>> {
        Timber.d("DB deleteBookmarkList()")
        return Single.create { singleEmitter ->
            run {
                if (singleEmitter.isDisposed) {
                    return@create
                }
                // Each id is deleted with its own DAO call. For example, {"A": ["n1", "n2"], "B":
                // ["n3"]} makes three deleteByNewsItemId calls.
                bookmarksToDeleteByIssues.values.forEach {
                    it.forEach { newsItemId ->
                        bookmarkDao.deleteByNewsItemId(newsItemId)
                    }
                }

                // The same map instance that was passed in is emitted, so the caller gets back
                // exactly what it asked to delete.
                singleEmitter.onSuccess(bookmarksToDeleteByIssues)
            }
        }
    }

    fun deleteBookmark(id: String?) {
        Timber.d("DB deleteLorsaNix: " + id)
        // A null id is logged but causes no delete.
        id?.let {
            bookmarkDao.deleteByNewsItemId(it)
        }
    }

    //Set--------------------------------------------------------------------------------------------

    //Region
    fun setRegionSelection(regionShortCut: String) {
        Timber.d("DB setRegionSelection (" + regionShortCut + ")")
        // Deselecting every region first means a previously selected region does not stay selected
        // next to the new one, as long as selectRegion marks only the matching row.
        regionDao.deselectAllRegions()
        regionDao.selectRegion(regionShortCut)
    }

    fun setContentGroupPaused(groupId: String, pause: Boolean) {
        Timber.d("download -> DB pauseContentGroupSync groupId: $groupId, pause: $pause")
        // The pause flag is written through the loadable-item DAO by group id, not through the
        // content-group DAO.
        loadableItemDao.setPaused(groupId, pause)
    }

    fun updateGroupPriorityForLoadableItem(groupId: String, priority: Int) {
        Timber.d("download -> DB updateGroupPriorityForLoadableItem groupId: $groupId, priority: $priority")
        loadableItemDao.setGroupPrio(groupId, priority)
    }

    fun toggleBookmark(dateUtil: DateUtil, newsItem: NewsItem): Single<NewsItem> = updateBookmark2(dateUtil, newsItem)

    //Bookmark
    fun updateBookmark2(dateUtil: DateUtil, newsItem: NewsItem): Single<NewsItem> {
        // The log shows the flag as it is before the toggle, and it is written when the Single is
        // built rather than when it runs.
        Timber.d("DB updateBookmark() newsItemId: " + newsItem.id + " bookmarked: " + newsItem.isBookmarked)
        return Single.create { singleEmitter ->
            run {
                if (singleEmitter.isDisposed) {
                    return@create
                }
                // The passed NewsItem is modified in place. Every subscription flips isBookmarked
                // again, so subscribing twice undoes the first toggle.
                newsItem.let {

                    if (!it.isBookmarked) {
                        it.isBookmarked = true
                        // The three per-type addon counters start at 0 so the loop below can
                        // increment them; addonCount is set separately from the list size.
                        val bookmark = Bookmark(
                            newsItemId = it.id,
                            newsItemName = it.title,
                            newsItemLead = it.lead,
                            addonSlideshowCount = 0, addonVideoCount = 0, addonLinkCount = 0
                        )
                        val sectionId = it.sectionId
                        // With no sectionId, or no section found for this sectionId and
                        // owningIssueId, the bookmark is saved without issue id, issue title,
                        // issue date, page id or chapter title.
                        sectionId?.let { sid ->
                            val section = sectionDao.getSection(sid, it.owningIssueId)
                            section?.let { sec ->
                                val subIssue = subIssueDao.getSubIssue(
                                    sec.subIssueId,
                                    sec.owningIssueId
                                )
                                // The issue id comes from the section's owningIssueId, and the
                                // title and date come from the sub-issue. A missing sub-issue
                                // leaves only the title and date null.
                                bookmark.issueId = sec.owningIssueId
                                bookmark.issueTitle = subIssue?.issueOrMutationName
                                bookmark.issueDate = subIssue?.issueDate?.let { date ->
                                    dateUtil.formatMpsDate(date)
                                }
                                bookmark.pageId = it.pageId
                                bookmark.chapterTitle = sec.title
                            }
                        }
                        // addonCount counts every addon, but only the types slideshow, video and
                        // weblink have their own counter. For example, [slideshow, video,
                        // slideshow, audio] gives addonCount 4, slideshow 2, video 1 and link 0.
                        if (!it.addOnList.isNullOrEmpty()) {
                            bookmark.addonCount = it.addOnList.size
                            it.addOnList.forEach { addon ->
                                when (addon.type) {
                                    "slideshow" -> {

                                        // The ?: 1 branch applies only if the counter is null;
                                        // since it starts at 0, the first slideshow makes it 1.
                                        bookmark.addonSlideshowCount =
                                            bookmark.addonSlideshowCount?.plus(1) ?: 1
                                    }

                                    "video" -> {
                                        bookmark.addonVideoCount = bookmark.addonVideoCount?.plus(1) ?: 1
                                    }

                                    "weblink" -> {
                                        bookmark.addonLinkCount = bookmark.addonLinkCount?.plus(1) ?: 1
                                    }
                                }
                            }
                        } else {
                            bookmark.addonCount = 0
                        }
                        // Writes through bookmarkDao.insert; how an existing row with the same key
                        // is handled is up to that DAO method.
                        saveBookmark(bookmark)
                    } else {
                        // Un-bookmarking removes every bookmark row for this news item id, with no
                        // section or issue lookup.
                        it.isBookmarked = false
                        bookmarkDao.deleteByNewsItemId(it.id)
                    }

                    // Runs in both branches, so the news item table always ends up with the same
                    // flag that was just set on the in-memory object.
                    newsItemDao.setBookmarked(it.id, it.isBookmarked)

                    // The same NewsItem instance is emitted, now holding the toggled isBookmarked
                    // value.
                    singleEmitter.onSuccess(it)
                }
            }
        }
    }

    fun saveBookmark(model: Bookmark) {
        Timber.d("DB saveLorsaNix " + model.newsItemId)
        bookmarkDao.insert(model)
    }

    fun updatePodcastProgress(guid: String, progress: Int) {
        Timber.d("DB updatePodcastProgressSync guid: $guid, progress: $progress")
        val pp = PodcastProgress(guid, progress)
        podcastProgressDao.upsert(pp)
    }

    fun getPodcastProgress(guid: String): Int {
        // With no stored row for this guid, the method returns 0, the same value as a stored
        // progress of 0.
        val pp = podcastProgressDao.getPodcastProgress(guid)
        pp?.let {
            return it.progress
        }
        return 0
    }

    fun deletePodcastProgress(guid: String) {
        podcastProgressDao.deletePodcastProgress(guid)
    }

    fun getAllContentGroupsWithLoadableItems(): List<ContentGroupWithItems> {
        Timber.d("download -> DB getAllContentGroupsWithLoadableItemsSync ")
        val contentGroups = contentGroupWithLoadableItemsDao.getAllContentGroups()
        return contentGroups
    }

    fun getCacheObject(url: String?): Single<CacheObject> {
        return Single.create { singleEmitter ->
            run {
                if (singleEmitter.isDisposed) {
                    return@create
                }
                // Both a null url and an unknown url lead to onError below, so subscribers must
                // handle the error path to cover a cache miss.
                val cacheObject: CacheObject? = if (url === null) null else cacheObjectDao.getCacheObject(url)
                cacheObject?.let {
                    Timber.d("DB Cache -> getCacheObjectFromUrl $url, cacheObject=$cacheObject")
                    singleEmitter.onSuccess(it)
                } ?: run {
                    // The miss is reported as a plain Throwable carrying only a message, so
                    // callers cannot tell a null url from a missing row by its type.
                    singleEmitter.onError(Throwable("No cacheObject found == null"))
                }
            }
        }
    }

    fun saveCacheObject(downloadUrl: String?, lastModified: Long) {
        downloadUrl?.let {
            // Stores the given lastModified together with the current wall-clock time in
            // milliseconds. A null downloadUrl writes nothing and logs nothing.
            val cacheObject = CacheObject(it, lastModified, System.currentTimeMillis())
            Timber.i("ImageCache -> save cacheObject: " + cacheObject)
            cacheObjectDao.insert(cacheObject)
        }
    }

    fun saveContentGroup(model: ContentGroupWithItems) {
        // component1 and component2 are the destructuring accessors of ContentGroupWithItems: the
        // group row and its loadable items.
        val contentGroup = model.component1()
        val loadableItems = model.component2()
        Timber.d("download -> DB saveContentGroupSync contentGroup: ${contentGroup.groupId}")
        // The group is upserted before its items, in two separate DAO calls.
        contentGroupDao.upsert(contentGroup)
        loadableItemDao.upsertAll(loadableItems)
    }

    fun deleteContentGroup(groupId: String) {
        Timber.d("download -> DB deleteContentGroupSync groupId: $groupId")
        // Only contentGroupDao is called with the group id; loadableItemDao is not called here.
        contentGroupDao.deleteByGroupId(groupId)
    }

    fun updateLoadableItem(
        groupId: String,
        itemId: String,
        size: Long
    ) {
        Timber.d("download -> DB updateLoadableItem groupId: $groupId, itemId: $itemId, length: $size")
        // Stores size as the item's content length, keyed by both groupId and itemId;
        // setDownloadedBytes forwards here.
        loadableItemDao.setContentLength(groupId, itemId, size)
    }
    
    
    fun getMultishelfRowConfigByKey(key: String): Single<MultishelfRowConfig> {
        return Single.create { singleEmitter ->
            run {
                if (singleEmitter.isDisposed) {
                    return@create
                }
                Timber.d("DB getMultishelfRowConfigByKey " + key)
                // A missing row for this key ends in onError rather than a null emission, because
                // a Single cannot emit null.
                val result = multishelfRowConfigDao.getMultishelfRowConfig(key)
                result?.let {
                    singleEmitter.onSuccess(it)
                } ?: run {
                    singleEmitter.onError(Throwable("No multishelfRowConfig found == null"))
                }
            }
        }
    }


    // Property names some callers read the settings above under.

    val aboSettings: AboSettings?
        @JvmName("aboSettingsValue")
        get() = getAboSettings()

    val selectedRegion: Region?
        @JvmName("selectedRegionValue")
        get() = getSelectedRegion()

    val device: Device?
        @JvmName("deviceValue")
        get() = getDevice()

    /**
     * Widens the Int progress to Long, so a guid with no stored progress returns 0L.
     */
    fun getCurrentProgress(guid: String): Long = getPodcastProgress(guid).toLong()

    val applicationFeatures: ApplicationFeatures?
        @JvmName("applicationFeaturesValue")
        get() = getApplicationFeatures()

    val applicationSettings: ApplicationSettings?
        @JvmName("applicationSettingsValue")
        get() = getApplicationSettings()

    val region: Region?
        @JvmName("regionValue")
        get() = getRegion()

    /**
     * Each read of this property builds a new, unsubscribed Single, so the bookmark query runs
     * again for every read that is subscribed.
     */
    val allBookmarks2: Single<List<Bookmark>>
        @JvmName("allBookmarks2Value")
        get() = getAllBookmarks2()

    /**
     * A null id is accepted and ignored, just like deleteBookmark.
     */
    fun deleteByNewsItemId(id: String?) = deleteBookmark(id)

    fun saveSelectedRegion(regionShortCut: String) = setRegionSelection(regionShortCut)

    fun getCacheImage(url: String?): Single<CacheObject> = getCacheObject(url)

    fun updateLastModified(downloadUrl: String?, lastModified: Long) = saveCacheObject(downloadUrl, lastModified)

    fun getBookmarksByIssue(issueId: String): List<Bookmark> = getAllBookmarksFromIssue(issueId)

    // Names the issue loader uses for the content-group calls above.

    fun setDownloadedBytes(groupId: String, itemId: String, size: Long) = updateLoadableItem(groupId, itemId, size)

    /**
     * Forwards to setContentGroupPaused, which sets the pause flag on the group's loadable items.
     */
    fun setGroupPaused(groupId: String, pause: Boolean) = setContentGroupPaused(groupId, pause)

    /**
     * Forwards to updateGroupPriorityForLoadableItem, which writes the priority through
     * loadableItemDao by group id.
     */
    fun setGroupPriority(groupId: String, priority: Int) = updateGroupPriorityForLoadableItem(groupId, priority)

    /**
     * Runs the query synchronously on the caller's thread, unlike the Single-based readers above.
     */
    fun getContentGroups(): List<ContentGroupWithItems> = getAllContentGroupsWithLoadableItems()
}
