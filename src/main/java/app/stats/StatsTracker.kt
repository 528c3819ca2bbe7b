/*
 * Declares the contract every statistics tracker implements: isEnabled and initialize must be
 * supplied, pause and resume default to doing nothing, and each StatsEventType constant has a
 * handler named on plus the constant's name. Every handler's default body forwards to
 * reportUnhandledStatsEvent, so an implementer overrides only the handlers it reports and inherits
 * a warning for the rest. Handlers receive a StatsEventData and return Unit. The interface keeps
 * no state, so anything a tracker needs between calls lives in the implementing class.
 */
package app.stats

import timber.log.Timber

/**
 * One handler per [StatsEventType]. StatsTrackerBase.track calls the handler of the event's type
 * for the events in the tracker's supported set; a tracker overrides the handlers of the events it
 * reports. An event that reaches a handler the tracker did not override is logged as unhandled.
 * The tracker families (TrackedEvents, TrackedScreens, TrackedScreensProvider, TimedPresentStats,
 * StatsEventListener) route the handlers to the names their trackers implement.
 */
interface StatsTracker {

    /**
     * Whether events are sent now (the user's consent and the tracker's own setting).
     */
    fun isEnabled(): Boolean

    /**
     * Sets the tracker up and returns it, or null when its framework is not active.
     */
    fun initialize(): StatsTrackerBase?

    /**
     * The app went to the background.
     */
    fun pause() {}

    /**
     * The app came to the foreground.
     */
    fun resume() {}

    /**
     * Every handler has this shape. The return type is inferred as Unit from
     * reportUnhandledStatsEvent, so overrides must also return Unit, and an override replaces the
     * warning unless it calls the default itself.
     */
    fun onAboCodeScreen(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onAccessibilityRessortOverview(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onAccessibilityShelf(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleViewer(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onAudioPlayerPodcast(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onAudioPlayerTTS(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onAuthenticationView(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onBookmarks(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onDashBoard(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onEPaperViewer(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * onFenlatro handles the Fenlatro screen; onFenlaTroChooseDate and onFenlaTroOpenDatePicker
     * further down keep the other capitalisation of their constants.
     */
    fun onFenlatro(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onLiveContent(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onMultishelf(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onNewsTickerScreen(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onOnboardingAboCodeScreen(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onOnboardingLoginScreen(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onOnboardingPrivacyScreen(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onOnboardingRegionSelect(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onOnboardingVersionInfo(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onOnboardingWelcome(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPreferences(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onRegionSelect(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onSearch(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onSearchInIssue(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onStartScreen(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onZalnoLor(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * The timed handlers are separate from their untimed names, so a tracker that reports
     * PresentArticle does not receive TimedPresentArticle through onPresentArticle; each needs its
     * own override.
     */
    fun onTimedAudioPlayerPodcast(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onTimedAudioPlayerTTSArticle(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onTimedPresentArticle(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onTimedPresentArticleInPDF(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onTimedPresentPDFPage(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * Background and foreground download begin and end events each have their own handler;
     * overriding only a begins handler leaves the matching ends event logged as unhandled.
     */
    fun onIssueBackgroundDownloadBegins(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onIssueBackgroundDownloadEnds(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onIssueDownloadBegins(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onIssueDownloadEnds(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onIssueNotAuthorized(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * onIssueOpen and onIssueSelectedByUser are distinct handlers; which one runs depends on the
     * event type the caller put in the StatsEvent, not on anything here.
     */
    fun onIssueOpen(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onIssueSelectedByUser(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onOpenSubissueDialog(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPresentArticle(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPresentPDFPage(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onEPaperViewerOpenPageNavigation(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPageOpenAddonWeblink(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * Bookmark add and delete are separate constants; a tracker that overrides one still logs the
     * other as unhandled when both are in its supported set.
     */
    fun onArticleAddBookmark(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleDeleteBookmark(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleOpenAddonSlideshow(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleOpenAddonVideo(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleOpenAddonWeblink(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleOpenLinkExternal(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleOpenLinkInternal(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticlePrint(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleShareFB(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleShareMail(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleShareOther(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleShareTwitter(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onArticleViewerOpenTableOfContents(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * onDashboardRssWidgetPerformURLAction and onDashboardRSSWidgetOpenItem keep the differing
     * casing of their constants.
     */
    fun onDashboardActionWidgetPerformURLAction(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onDashboardIssueWidgetShowAll(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onDashboardRSSWidgetOpenItem(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onDashboardRssWidgetPerformURLAction(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onDashboardWebWidgetPerformURLAction(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onDashboardWidgetOpenLink(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onDashboardWidgetOpenPodcast(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPresentNewsTickerChannel(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPresentNewsTickerItem(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * No field is guaranteed for these handlers: any StatsEventData field that was not set is
     * null, or false for the two Boolean flags, while the device fields keep their defaults.
     */
    fun onDeeplinkUserClickedOnIssueDeeplink(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onDeeplinkUserClickedOnVoucherDeeplink(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * A received push and a user's click on a notification are separate constants, so a tracker
     * reporting both overrides this handler and the onPushUserClicked ones.
     */
    fun onPushReceivedBGDownload(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPushUserClickedFGDownload(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPushUserClickedOnLivecontentNotification(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPushUserClickedOnMessageNotification(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPushUserClickedOnNewsNotification(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPushUserClickedOnWebLinkNotification(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onReceivedPushNotification(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * Three search handlers cover the archive, issue and local searches; none delegates to
     * another, so each one a tracker reports must be overridden.
     */
    fun onSearchPerformSearchArchive(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onSearchPerformSearchIssue(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onSearchPerformSearchLocal(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onAboCodeRedeem(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onActivateRemoteLogging(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * The handler name copies the constant's spelling Authentification, which differs from
     * onAuthenticationView above.
     */
    fun onAuthentificationViewPerformURLAction(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onCustomEventFromWebView(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onFenlaTroChooseDate(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onFenlaTroOpenDatePicker(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * In StatsEventData, productType and productId share storage with issueItemType and
     * issueItemId, so a handler that reads either pair gets the same values.
     */
    fun onInAppPurchase(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onOpenWebsite(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onPreferencesSendFeedback(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onRegionChange(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun onUserLogin(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * The last handler, matching the last enum constant UserLogout; a constant added after it
     * needs a handler added here too.
     */
    fun onUserLogout(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    /**
     * The default target of every handler. It only logs, so an unhandled event is dropped without
     * an error and tracking continues; calling it from an override keeps the warning for an event
     * the tracker chooses to skip.
     */
    fun reportUnhandledStatsEvent(statsEventData: StatsEventData) {
        // eventType prints through the enum's toString as its name, and
        // this::class.java.simpleName is the concrete tracker's class. A tracker MyTracker without
        // onIssueOpen therefore logs "Stats -> StatsEvent IssueOpen in filteredList of MyTracker
        // but method not implemented". Timber outputs it only if a tree is planted.
        Timber.w("Stats -> StatsEvent ${statsEventData.eventType} in filteredList of ${this::class.java.simpleName} but method not implemented")
    }
}
