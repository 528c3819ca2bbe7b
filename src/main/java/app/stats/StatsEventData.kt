/*
 * Holds one event's data as a mutable record. The event type is required; the other constructor
 * properties start null or false, except deviceModel, deviceOs and deviceLanguage, which read
 * Build and Locale.getDefault() each time an instance is made. The body adds second names that
 * store nothing: each getter reads a constructor property, and leftPageId, issueItemType and
 * issueItemId also write through to pageId, productType and productId. Data-class equals,
 * hashCode, toString and copy use only the constructor properties, so two events with matching
 * fields are equal whichever name was used to set them.
 */
package app.stats

import android.os.Build
import java.util.Locale

/**
 * The payload the trackers read for one event. StatsManager fills it from a [StatsWrapper] and the
 * issue database; fields it has no value for stay null.
 */
data class StatsEventData(
    val eventType: StatsEventType,

    // issue
    var issueId: String? = null,
    var issueNumber: String? = null,
    var issueTitle: String? = null,
    var issueDate: String? = null,
    var contentType: String? = null,
    var mutationShortcut: String? = null,
    var mutationName: String? = null,
    var bezugsArt: String? = null,
    var statsId: String? = null,

    // sub-issue
    var subIssueId: String? = null,
    var subIssueName: String? = null,
    var subIssueMutationShortcut: String? = null,
    var subIssueDate: String? = null,

    // page
    var pageId: String? = null,
    var pageNumbers: String? = null,
    var pageNumbersBackup: String? = null,
    var pageCustomKey: String? = null,
    var isAdPage: Boolean = false,
    var isDoublePage: Boolean = false,
    var chapter: String? = null,
    var pageType: String? = null,
    var pageUrl: String? = null,

    // article
    var articleId: String? = null,
    var articleTitle: String? = null,
    var articleHeadline: String? = null,
    var articleCustomKey: String? = null,
    var articleTextChars: Int? = null,
    var sectionTitle: String? = null,
    var contentLanguage: String? = null,
    var defaultName: String? = null,
    var addonId: String? = null,

    // time
    var duration: Double? = null,
    var progressPercent: Double? = null,

    // audio
    var podcastFeedTitle: String? = null,
    var podcastFeedUrl: String? = null,
    var episodeTitle: String? = null,
    var ttsVoice: String? = null,
    var downloadFormat: String? = null,
    var downloadSource: String? = null,
    var downloadStatus: String? = null,
    var downloadCount: Int? = null,

    // news ticker
    var newsTickerFeedTitle: String? = null,
    var newsTickerFeedUrl: String? = null,
    var newsTickerFeedItemTitle: String? = null,
    var newsTickerFeedItemUrl: String? = null,
    var newsTickerFeedItemId: String? = null,

    // widgets
    var widgetName: String? = null,
    var widgetSection: String? = null,
    var widgetTitle: String? = null,
    var rssFeedTitle: String? = null,
    var rssFeedUrl: String? = null,
    var rssFeedItemTitle: String? = null,
    var rssFeedItemUrl: String? = null,
    var rssFeedItemId: String? = null,

    // push, links and actions
    var pushMessage: String? = null,
    var imagePush: String? = null,
    var payload: String? = null,
    var customPayload: String? = null,
    var url: String? = null,
    var urlTitle: String? = null,
    var regionShortCut: String? = null,
    var voucherCode: String? = null,
    var searchTerm: String? = null,
    var productType: String? = null,
    var productId: String? = null,
    var networkStatus: String? = null,

    // app, device and session
    var appName: String? = null,
    var appVersion: String? = null,
    var appPackage: String? = null,
    var appLanguage: String? = null,
    var deviceModel: String? = Build.MODEL,
    var deviceOs: String? = "Android ${Build.VERSION.RELEASE}",
    var deviceLanguage: String? = Locale.getDefault().toLanguageTag(),
    var sessionId: String? = null,
    var sessionCount: Int? = null,
    var sessionTrigger: String? = null,
    var sessionReferrer: String? = null,
) {
    // Other names the trackers and StatsManager read and write these fields under.

    val type: StatsEventType
        get() = eventType

    // The enum constant's declared name, so IssueOpen yields "IssueOpen"; renaming a constant
    // changes this string.
    val eventName: String
        get() = eventType.name

    // Both mutation and issueMutation read mutationShortcut; the long name is read through
    // issueMutationName instead.
    val mutation: String?
        get() = mutationShortcut

    val issueMutation: String?
        get() = mutationShortcut

    val issueMutationName: String?
        get() = mutationName

    val issueType: String?
        get() = bezugsArt

    val issueContentType: String?
        get() = contentType

    val subIssueMutation: String?
        get() = subIssueMutationShortcut

    // Reads subIssueName, since the sub-issue has no field of its own for a mutation name.
    val subIssueMutationName: String?
        get() = subIssueName

    // pageNr reads pageNumbersBackup while pageNrShort reads pageNumbers, so setting only
    // pageNumbers leaves pageNr null.
    val pageNr: String?
        get() = pageNumbersBackup

    val pageNrShort: String?
        get() = pageNumbers

    val pageDoublePage: Boolean
        get() = isDoublePage

    val adPage: Boolean
        get() = isAdPage

    // ressortTitle and pageRessortTitle both read chapter; the article's section comes through
    // articleRessortTitle from sectionTitle.
    val ressortTitle: String?
        get() = chapter

    val pageRessortTitle: String?
        get() = chapter

    val pageCID: String?
        get() = pageCustomKey

    val articleTitleOnly: String?
        get() = articleHeadline

    val articleRessortTitle: String?
        get() = sectionTitle

    val characterCount: Int?
        get() = articleTextChars

    val articleCID: String?
        get() = articleCustomKey

    // Null until progressPercent is set; no value is computed here.
    val articleReadingRate: Double?
        get() = progressPercent

    val podcastName: String?
        get() = podcastFeedTitle

    val pushPayload: String?
        get() = payload

    val regionShortcut: String?
        get() = regionShortCut

    // Writing leftPageId overwrites pageId, and reading either returns the last value written
    // through either name.
    var leftPageId: String?
        get() = pageId
        set(value) { pageId = value }

    // issueItemType and issueItemId share storage with productType and productId, so setting one
    // pair changes the other.
    var issueItemType: String?
        get() = productType
        set(value) { productType = value }

    var issueItemId: String?
        get() = productId
        set(value) { productId = value }
}
