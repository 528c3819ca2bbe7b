/*
 * Turns app analytics requests into StatsEventData records and hands each record to every enabled
 * tracker held in the workers map. Events that name an issue, page or article are enriched by
 * DataManager's issue database helper, in a fixed order: issue, then page, then article, then
 * section and sub-issue. Nothing reaches a tracker until initStatisticFrameworks has filled the
 * workers map, because logging skips the map while it is null. Timed events are parked by event
 * name in timedEvents; the next call for the same name finishes the parked one, measures its
 * elapsed time and sends one or more events through logEvent on an IO coroutine.
 */
package app.stats

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.analytics.AnalyticsType
import app.analytics.StatsFactory
import app.datamanager.DataManager
import app.util.logVerbose
import app.util.logWarning
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.workmanager.PostDsgvoPermissionWorker
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.internal.Normalizer
import timber.log.Timber

/**
 * Shares two mutable maps across callers: the trackers built from StatsFactory and the pending
 * timed events; both are ConcurrentHashMaps so calls from UI code and the IO coroutines can touch
 * them at once.
 */
class StatsManager(
    private val statsFactory: StatsFactory,
    private val dataManager: DataManager,
    private val workManager: WorkManager
) {

    /**
     * Stays null until initStatisticFrameworks runs, and is keyed by AnalyticsType name, so each
     * framework has at most one tracker.
     */
    var workers: ConcurrentHashMap<String, StatsTrackerBase>? = null
        private set

    /**
     * Keyed by statsEvent.name, so only one pending event per event type can exist; a second event
     * of the same type finishes the first.
     */
    private var timedEvents: ConcurrentHashMap<String, TimedStatsWrapper> = ConcurrentHashMap()
    /**
     * Upper bound in seconds for a timed view, matching the seconds returned by elapsedSeconds;
     * double pages get half of it, 600.
     */
    private val timeLimit = 1200.0
    /**
     * Holds a dispatcher rather than a scope; each log call wraps it in a fresh CoroutineScope.
     */
    private var coroutineScope = Dispatchers.IO

    /**
     * Converts a millisecond timestamp into seconds elapsed, e.g. a stamp taken 90,500 ms ago
     * gives 90.5.
     */
    private fun elapsedSeconds(timestamp: Long): Double =
        (System.currentTimeMillis() - timestamp) / 1000.0


    /**
     * Drops any timed event whose progress is below 1, so views shorter than one second, or
     * article shares below one second, are only logged locally.
     */
    private fun sendTimedStats(timedStatsWrapper: TimedStatsWrapper) {
        if (timedStatsWrapper.progressValue >= 1) {
            logVerbose(Timber, "Stats -> timedEvent -> send ${timedStatsWrapper.statsEvent} with time ${timedStatsWrapper.progressValue}")
            logEvent(timedStatsWrapper)
        } else {
            logVerbose(Timber, "Stats -> timedEvent -> not sending ${timedStatsWrapper.statsEvent} because time is ${timedStatsWrapper.progressValue}")
        }
    }

    /**
     * Sets article fields from the news item, or only articleId when the item cannot be found in
     * this issue.
     */
    private fun fillArticleData(statsEventData: StatsEventData, issueId: String, articleId: String?) {
        statsEventData.articleId = articleId

        val newsItem = dataManager.issueModelDatabaseHelper.findNewsItem(articleId, issueId)

        if (newsItem != null) {
            statsEventData.articleTitle = newsItem.title
            // The headline is filled from the item's title as well.
            statsEventData.articleHeadline = newsItem.title

            statsEventData.articleCustomKey = newsItem.customKey
            // A missing character count is stored as 0.
            statsEventData.articleTextChars = newsItem.textChars ?: 0

            // fill page and (sub)issue data
            newsItem.pageId?.let { pageId ->
                fillPageData(statsEventData, issueId, pageId)
            }

            // Runs after fillPageData, so the page's chapter wins and the section title becomes
            // the chapter only when the page gave none.
            val section = dataManager.issueModelDatabaseHelper.findSection(newsItem.sectionId, issueId)
            if (!section?.title.isNullOrEmpty()) {
                statsEventData.sectionTitle = section?.title
                if (statsEventData.chapter.isNullOrEmpty()) {
                    statsEventData.chapter = section?.title
                }
            }
            // Because this runs after the page lookup, the section's sub-issue overwrites any
            // sub-issue taken from the page.
            section?.subIssueId?.let { subIssueId ->
                fillSubIssueData(statsEventData, issueId, subIssueId)
            }
        }
    }

    /**
     * Sets the issue id, number and title, then tries the issue id as a sub-issue id; a match
     * replaces issueId with the sub-issue's id and adds its content type, mutation data and date.
     */
    private fun fillIssueData(statsEventData: StatsEventData, issueId: String) {
        statsEventData.issueId = issueId

        statsEventData.issueNumber = dataManager.issueModelDatabaseHelper.findIssueNumber(issueId)
        statsEventData.issueTitle = dataManager.issueModelDatabaseHelper.findIssueTitle(issueId)

        dataManager.issueModelDatabaseHelper.findSubIssue(issueId, issueId)?.let { subIssue ->
            statsEventData.issueId = subIssue.id
            statsEventData.contentType = subIssue.contentType
            // The mutation fields are only overwritten with non-null values, so a mutationName set
            // earlier by the caller survives a sub-issue without a name.
            subIssue.mutationShortcut?.let { statsEventData.mutationShortcut = it }
            subIssue.issueOrMutationName?.let { statsEventData.mutationName = it }

            subIssue.issueDate?.let { date ->
                statsEventData.issueDate = dataManager.dateUtil.format(date)
            }
        }
    }

    /**
     * Works in two modes chosen by rightPageId: with a right page id it describes a spread,
     * otherwise a single page looked up by leftPageId.
     */
    private fun fillPageData(statsEventData: StatsEventData, issueId: String, leftPageId: String?, rightPageId: String? = null) {

        if (rightPageId != null) {
            val leftPage = dataManager.issueModelDatabaseHelper.findPage(leftPageId, issueId)
            val rightPage = dataManager.issueModelDatabaseHelper.findPage(rightPageId, issueId)

            // The chapter is only set when both pages have one; chapters "A" and "B" give "A,B",
            // equal chapters give "A".
            if (leftPage?.chapter != null && rightPage?.chapter != null) {
                if (leftPage.chapter != rightPage.chapter) {
                    statsEventData.chapter = "${leftPage.chapter},${rightPage.chapter}"
                } else {
                    statsEventData.chapter = rightPage.chapter
                }
            }
            // The ad flag is set if either page is an ad page and is never reset to false here.
            if (leftPage?.isAdPage == true || rightPage?.isAdPage == true) {
                statsEventData.isAdPage = true
            }
            statsEventData.isDoublePage = true
            // Two pages numbered 3 and 4 give "3,4"; the backup keeps the same string.
            statsEventData.pageNumbers = "${leftPage?.number},${rightPage?.number}"
            statsEventData.pageNumbersBackup = statsEventData.pageNumbers

            // Sub-issue data for a spread is taken from the left page only.
            leftPage?.subIssueId?.let { subIssueId ->
                fillSubIssueData(statsEventData, issueId, subIssueId)
            }
        } else {
            // In single-page mode the page's own flags replace any isDoublePage set earlier by the
            // caller, and null flags become false.
            statsEventData.leftPageId = leftPageId
            dataManager.issueModelDatabaseHelper.findPage(leftPageId, issueId)?.let { page ->
                statsEventData.pageNumbers = page.number
                statsEventData.pageNumbersBackup = page.number
                statsEventData.pageCustomKey = page.customKey
                statsEventData.isAdPage = page.isAdPage ?: false
                statsEventData.isDoublePage = page.isDoublePage ?: false
                statsEventData.chapter = page.chapter

                fillSubIssueData(statsEventData, issueId, page.subIssueId)
            }
        }
    }

    /**
     * Leaves the event untouched when the sub-issue id is null or not found.
     */
    private fun fillSubIssueData(statsEventData: StatsEventData, issueId: String, subIssueId: String?) {
        dataManager.issueModelDatabaseHelper.findSubIssue(subIssueId, issueId)?.let { subIssue ->
            statsEventData.subIssueId = subIssue.id
            statsEventData.subIssueName = subIssue.issueOrMutationName
            statsEventData.subIssueMutationShortcut = subIssue.mutationShortcut

            subIssue.issueDate?.let {
                statsEventData.subIssueDate = dataManager.dateUtil.format(it)
            }
        }
    }

    /**
     * Limits a duration to 1200 seconds, or 600 for a double page; 1500 single gives 1200, 700
     * double gives 600.
     */
    fun cappedTime(timePassed: Double, isDoublePage: Boolean): Double {
        return min(timePassed, if (isDoublePage) timeLimit / 2 else timeLimit)
    }

    /**
     * Builds event data straight from an IssueResponse with no database lookups; content types are
     * joined with the default ", " separator, e.g. ["a","b"] becomes "a, b", and a null list
     * leaves the field null.
     */
    fun createStatsEvent(statsEvent: StatsEventType, issueResponse: IssueResponse) : StatsEventData {
        val statsEventData = StatsEventData(statsEvent)
        statsEventData.issueId = issueResponse.issueId
        statsEventData.issueDate = dataManager.dateUtil.format(issueResponse.issueDate)
        statsEventData.mutationShortcut = issueResponse.mutation.shortcut
        statsEventData.mutationName = issueResponse.mutation.name
        statsEventData.contentType = issueResponse.contentTypes?.joinToString { it }

        return statsEventData
    }

    /**
     * One unique work name per permission with REPLACE means a newer grant or revoke for the same
     * permission replaces a still-pending one.
     */
    fun enqueuePermissionWorker(permission: String, isGranted: Boolean) {
        val processingWork = PostDsgvoPermissionWorker.createWorkName(permission)
        workManager.enqueueUniqueWork(processingWork, ExistingWorkPolicy.REPLACE, PostDsgvoPermissionWorker.scheduleJob(permission, isGranted) as OneTimeWorkRequest)
    }

    /**
     * Safe to call repeatedly: it only builds trackers for frameworks that have none, and a
     * framework for which the factory returned null is tried again on the next call.
     */
    fun initStatisticFrameworks() {

        logVerbose(Timber, "Stats -> initStatisticFrameworks")

        if (workers == null) {
            workers = ConcurrentHashMap()
        }

        AnalyticsType.values().forEach { framework ->

            if (workers?.get(framework.name) == null) {

                val worker = statsFactory.createTracker(framework)

                if (worker != null) {
                    logVerbose(Timber, "Stats -> ${framework.name} created")
                    workers?.put(framework.name, worker)
                } else {
                    logVerbose(Timber, "Stats -> ${framework.name} will not be created, worker is null")
                }
            }
        }
    }

    /**
     * Returns at once; resolving, including the database lookups, and tracking run on the IO
     * dispatcher, and separate calls are launched independently, so their order is not fixed.
     */
    fun logEvent(statsWrapper: StatsWrapper) {

        val coroutineScope = CoroutineScope(coroutineScope)
        coroutineScope.launch {
            val statsEventData: StatsEventData = resolveStatsWrapper(statsWrapper)

            workers?.let { workerMap ->
                for (worker in workerMap.entries) {
                    // Disabled trackers stay in the map but receive nothing.
                    if (worker.value.isEnabled()) {
                        worker.value.track(statsEventData)
                    }
                }
            }
        }
    }

    /**
     * Same fan-out as logEvent, but the record comes from createStatsEvent instead of the wrapper
     * resolver.
     */
    fun logEventWithIssueResponse(statsEvent: StatsEventType, issueResponse: IssueResponse) {

        val coroutineScope = CoroutineScope(coroutineScope)
        coroutineScope.launch {
            val statsEventData: StatsEventData = createStatsEvent(statsEvent, issueResponse)

            workers?.let { workerMap ->
                for (worker in workerMap.entries) {
                    if (worker.value.isEnabled()) {
                        worker.value.track(statsEventData)
                    }
                }
            }
        }
    }


    /**
     * multiple paths to removing events:
     * if new event comes in:
     *  if timedEvents.get(event.name) != null -> complete the timedEvent and then delete it
     */
    fun trackTimedEvent(timedStatsWrapper: TimedStatsWrapper, addNewEvent: Boolean) {

        // A parked event with the same name is finished whether or not a new one is added; the
        // incoming wrapper only supplies the name and, when added, becomes the new parked event.
        if (timedEvents.get(timedStatsWrapper.statsEvent.name) != null) {
            timedEvents.get(timedStatsWrapper.statsEvent.name)?.let { finishedTimedEvent ->

                val timePassed = elapsedSeconds(finishedTimedEvent.createdAt)
                when (timedStatsWrapper.statsEvent) {
                    StatsEventType.TimedPresentArticle -> {
                        // Article reading time is capped at 1200 seconds.
                        finishedTimedEvent.progressValue = cappedTime(timePassed, false)
                        sendTimedStats(finishedTimedEvent)
                    }

                    StatsEventType.TimedPresentPDFPage -> {
                        finishedTimedEvent as TimedEvent

                        // A single page gets the full capped time.
                        if (finishedTimedEvent.rightPageId == null) {
                            finishedTimedEvent.progressValue = cappedTime(timePassed, false)
                            sendTimedStats(finishedTimedEvent)
                        } else {
                            // it is a double page ! so need too send 2 events
                            finishedTimedEvent.progressValue = cappedTime(timePassed / 2, true)
                            val eventLeft = finishedTimedEvent.copy(
                                subIssueId = null, // subissue tracking is handled by articles.
                                sectionId = null, // section tracking is handled by articles
                                isDoublePage = true
                            ).apply {
                                // The halved value is assigned on the copy explicitly, so the copy
                                // carries it whatever copy() sets it to.
                                progressValue = finishedTimedEvent.progressValue
                            }
                            sendTimedStats(eventLeft)
                            // The right page is sent as its own event by moving its id into
                            // leftPageId and clearing rightPageId, so it resolves in single-page
                            // mode.
                            val eventRight = finishedTimedEvent.copy(
                                leftPageId = finishedTimedEvent.rightPageId,
                                rightPageId = null,
                                subIssueId = null, // subissue tracking is handled by articles.
                                subIssuePosition = finishedTimedEvent.subIssuePosition,
                                sectionId = null, // Section tracking is handled by articles
                                isDoublePage = true
                            ).apply {
                                progressValue = finishedTimedEvent.progressValue
                            }
                            sendTimedStats(eventRight)
                        }
                    }

                    StatsEventType.TimedPresentArticleInPDF -> {

                        finishedTimedEvent as TimedEvent

                        // Sums the character counts of all articles on the page to split the time
                        // by share.
                        val totalArticleCharacterCountOnPage = finishedTimedEvent.articles.sumOf { it.articleCharacterCount }

                        if (totalArticleCharacterCountOnPage != 0) {
                            // A total of 0 would divide by zero below, so that case is skipped.
                            finishedTimedEvent.progressValue = cappedTime(timePassed, false)

                            // split the time between the articles by their share of characters on the page
                            finishedTimedEvent.articles.forEach { articleModel ->

                                finishedTimedEvent.copy(
                                    leftPageId = articleModel.newsItem.pageId,
                                    articleId = articleModel.newsItem.id,
                                    articleCharacterCount = articleModel.articleCharacterCount,
                                    subIssuePosition = articleModel.subIssuePositionForArticle,
                                    isDoublePage = finishedTimedEvent.isDoublePage
                                ).apply {
                                    // Each article gets time times its character share, rounded to
                                    // three decimals: 120 seconds with 300 of 1200 characters
                                    // gives 30.0; 100 seconds with a one-third share gives 33.333.
                                    progressValue = (finishedTimedEvent.progressValue * (articleModel.articleCharacterCount.toFloat() / totalArticleCharacterCountOnPage) * 1000).roundToInt() / 1000.0
                                    sendTimedStats(this)
                                }
                            }
                        } else {
                            // Nothing is sent in this case, but the parked event is still removed
                            // below.
                            logWarning(Timber,"Stats -> TimedPresentArticleInPDF - totalPageCharacterCount = 0. Not tracking TimedPresentArticleInPDF")
                        }
                    }
                    StatsEventType.TimedAudioPlayerTTSArticle -> {
                        // Audio listening time is sent uncapped.
                        finishedTimedEvent.progressValue = timePassed
                        sendTimedStats(finishedTimedEvent)
                    }
                    StatsEventType.TimedAudioPlayerPodcast -> {
                        finishedTimedEvent.progressValue = timePassed
                        sendTimedStats(finishedTimedEvent)
                    }
                    else -> {
                        // Any other event type is not sent yet is still removed.
                        logWarning(Timber,"Stats -> timedEvent -> not a valid timedEvent: ${finishedTimedEvent.statsEvent}")
                    }
                }
            }
            // Removal happens whenever a parked event existed, even when nothing was sent.
            timedEvents.remove(timedStatsWrapper.statsEvent.name)
            logVerbose(Timber, "Stats -> timedEvent -> removed ${timedStatsWrapper.statsEvent}")
        }
        // With addNewEvent false the call only finishes the parked event, which ends the timing
        // for that event type.
        if (addNewEvent) {
            timedEvents[timedStatsWrapper.statsEvent.name] = timedStatsWrapper
            logVerbose(Timber,"Stats -> timedEvent -> added $timedStatsWrapper")
        }
    }

    /**
     * Maps each wrapper subtype onto a fresh StatsEventData; a subtype with no branch, or
     * StatsWrapperBasic, yields only the event name.
     */
    fun resolveStatsWrapper(statsWrapper: StatsWrapper) : StatsEventData {
        val statsEventData = StatsEventData(statsWrapper.statsEvent)
        logVerbose(Timber, "Stats -> resolveStatsWrapper for ${statsEventData.eventName}")

        when (statsWrapper) {
            is StatsEvent -> {
                // Set before fillIssueData, which can replace it with a non-null sub-issue name.
                statsEventData.mutationName = statsWrapper.mutationName
                if (statsWrapper.issueId != null) {
                    fillIssueData(statsEventData, statsWrapper.issueId)
                    // Set before fillPageData, whose single-page mode replaces it with the page's
                    // own flag.
                    statsEventData.isDoublePage = statsWrapper.isDoublePage
                    statsWrapper.leftPageId?.let { leftPageId ->
                        fillPageData(statsEventData, statsWrapper.issueId, leftPageId, statsWrapper.rightPageId)
                    }
                    // Article data is filled last so its page, section and sub-issue lookups
                    // override those from the wrapper's page ids.
                    statsWrapper.articleId?.let { articleId ->
                        fillArticleData(statsEventData,statsWrapper.issueId,articleId)
                    }
                }
                statsWrapper.addonId?.let { statsEventData.addonId = it }
                statsWrapper.pageUrl?.let { statsEventData.pageUrl = it }
                statsWrapper.url?.let { statsEventData.url = it }
            }
            is TimedEvent -> {
                // Unlike StatsEvent, a timed event always fills issue data.
                fillIssueData(statsEventData, statsWrapper.issueId)
                statsEventData.isDoublePage = statsWrapper.isDoublePage
                statsWrapper.leftPageId?.let { leftPageId ->
                    fillPageData(statsEventData, statsWrapper.issueId, leftPageId, statsWrapper.rightPageId)
                }
                statsWrapper.articleId?.let { articleId ->
                    fillArticleData(statsEventData,statsWrapper.issueId,articleId)
                }
                // Progress percent is progress divided by character count times 100, floored to
                // three decimals: 30 over 900 gives 3.333; a count of 0 gives 0.0.
                statsWrapper.articleCharacterCount?.let { articleCharacterCount ->
                    statsEventData.progressPercent = if (articleCharacterCount == 0) {
                        0.0
                    } else {
                        val progress = (statsWrapper.progressValue / articleCharacterCount) * 100
                        val tempValue = 1000.0
                        floor(progress * tempValue) / tempValue
                    }
                }

                statsWrapper.pageType?.let {
                    statsEventData.pageType = it
                }
                // For the per-article copies this is the character share of the time, not the full
                // viewing time.
                statsEventData.duration = statsWrapper.progressValue
            }
            is StatsWrapperPodcast -> {
                statsEventData.duration = statsWrapper.duration
                statsEventData.podcastFeedTitle = statsWrapper.podcastFeedTitle
                statsEventData.podcastFeedUrl = statsWrapper.podcastFeedUrl
                statsEventData.downloadFormat = statsWrapper.downloadFormat
                statsEventData.downloadSource = statsWrapper.downloadSource
                statsEventData.downloadStatus = statsWrapper.downloadStatus
                statsEventData.downloadCount = statsWrapper.downloadCount
            }
            is StatsWrapperNewsTicker -> {
                statsWrapper.apply {
                    statsEventData.newsTickerFeedTitle = newsTickerFeedTitle
                    statsEventData.newsTickerFeedUrl = newsTickerFeedUrl
                    statsEventData.newsTickerFeedItemTitle = newsTickerFeedItemTitle
                    statsEventData.newsTickerFeedItemUrl = newsTickerFeedItemUrl
                    statsEventData.newsTickerFeedItemId = newsTickerFeedItemId
                }
            }
            is StatsWrapperRssWidget -> {
                statsWrapper.apply {
                    // Widget names are lowercased and trimmed, so " News " becomes "news".
                    statsEventData.widgetName = Normalizer.lowerCase(rssWidgetName).trim()
                    statsEventData.rssFeedTitle = rssFeedTitle
                    statsEventData.rssFeedUrl = rssFeedUrl
                    statsEventData.rssFeedItemTitle = rssFeedItemTitle
                    statsEventData.rssFeedItemUrl = rssFeedItemUrl
                    statsEventData.rssFeedItemId = rssFeedItemId
                }
            }
            is StatsWrapperPush -> {
                statsWrapper.apply {
                    statsEventData.pushMessage = pushMessage
                    // Stored as the string form of the wrapper's value.
                    statsEventData.imagePush = imagePush.toString()
                    statsEventData.url = url
                    statsEventData.payload = payload

                    // Issue data is only looked up when the push carries an issue id.
                    statsWrapper.issueId?.let { fillIssueData(statsEventData, it) }
                }
            }
            is StatsWrapperUrl -> {
                statsWrapper.apply {
                    statsEventData.url = url
                    statsEventData.urlTitle = urlTitle
                }
            }
            is StatsWrapperPodcastWidget -> {
                statsWrapper.apply {
                    statsEventData.widgetName = Normalizer.lowerCase(widgetName).trim()
                    statsEventData.podcastFeedTitle = podcastFeedTitle
                    statsEventData.podcastFeedUrl = podcastFeedUrl
                }
            }
            is StatsWrapperWidget -> {
                statsWrapper.apply {
                    statsEventData.widgetName = Normalizer.lowerCase(widgetName).trim()
                    statsEventData.url = url
                }
            }
            is StatsWrapperRegionChange -> {
                statsWrapper.apply {
                    statsEventData.regionShortCut = regionShortCut
                }
            }
            is StatsWrapperVoucherCode -> {
                statsWrapper.apply {
                    statsEventData.voucherCode = voucherCode
                }
            }
            is StatsWrapperSearch -> {
                statsWrapper.apply {
                    statsEventData.searchTerm = searchTerm
                    // A search is tied to an issue only when the wrapper carries an issue id.
                    statsWrapper.issueId?.let { fillIssueData(statsEventData, it) }
                }
            }
            is StatsWrapperIssueItem -> {
                statsWrapper.apply {
                    statsEventData.issueItemType = issueItemType
                    statsEventData.issueItemId = issueItemId
                }
            }
            is StatsWrapperBasic -> {

            }
        }
        // Returns the record even when no branch matched.
        return statsEventData
    }

    /**
     * Does nothing before initStatisticFrameworks; disabled trackers are paused as well.
     */
    fun pauseWorkers() {
        workers?.let { workerMap ->
            for (worker in workerMap.entries) worker.value.pause()
        }
    }

    fun resumeWorkers() {
        workers?.let { workerMap ->
            for (worker in workerMap.entries) worker.value.resume()
        }
    }

    /**
     * Unlike event tracking, user properties go to every tracker, enabled or not.
     */
    fun setUserProperty(userPropertyKey: String, userPropertyValue: String) {
        workers?.let { workerMap ->
            for (worker in workerMap.entries) worker.value.setUserProperty(userPropertyKey, userPropertyValue)
        }
    }

    /**
     * Another name for trackTimedEvent with the same arguments.
     */
    fun logTimedEvent(timedStatsWrapper: TimedStatsWrapper, addNewEvent: Boolean) = trackTimedEvent(timedStatsWrapper, addNewEvent)

    /**
     * track, trackEvent and sendEvent are all aliases that go through logEvent.
     */
    fun track(statsWrapper: StatsWrapper) = logEvent(statsWrapper)

    fun trackEvent(statsWrapper: StatsWrapper) = logEvent(statsWrapper)

    fun sendEvent(statsWrapper: StatsWrapper) = logEvent(statsWrapper)
}
