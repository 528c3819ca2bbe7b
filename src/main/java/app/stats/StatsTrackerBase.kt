package app.stats

import app.analytics.AnalyticsType

/**
 * Base of the trackers StatsManager fans events out to. [initialize] sets a tracker up and returns
 * it, or null when its framework is not active; [track] hands an event of the supported set to its
 * handler.
 */
abstract class StatsTrackerBase : StatsTracker, NavigationTarget {

    abstract val analyticsType: AnalyticsType

    /**
     * Whether events are sent now (the user's consent and the tracker's own setting).
     */
    abstract fun isEnabled(): Boolean

    abstract fun initialize(): StatsTrackerBase?

    open fun setUserProperty(userPropertyKey: String, userPropertyValue: String) {}

    /**
     * The app went to the background.
     */
    open fun pause() {}

    /**
     * The app came to the foreground.
     */
    open fun resume() {}

    fun track(statsEventData: StatsEventData) {
        if (statsEventData.eventType !in getSupportedEvents()) return

        when (statsEventData.eventType) {
            StatsEventType.AboCodeScreen -> onAboCodeScreen(statsEventData)
            StatsEventType.AccessibilityRessortOverview -> onAccessibilityRessortOverview(statsEventData)
            StatsEventType.AccessibilityShelf -> onAccessibilityShelf(statsEventData)
            StatsEventType.ArticleViewer -> onArticleViewer(statsEventData)
            StatsEventType.AudioPlayerPodcast -> onAudioPlayerPodcast(statsEventData)
            StatsEventType.AudioPlayerTTS -> onAudioPlayerTTS(statsEventData)
            StatsEventType.AuthenticationView -> onAuthenticationView(statsEventData)
            StatsEventType.Bookmarks -> onBookmarks(statsEventData)
            StatsEventType.DashBoard -> onDashBoard(statsEventData)
            StatsEventType.EPaperViewer -> onEPaperViewer(statsEventData)
            StatsEventType.Fenlatro -> onFenlatro(statsEventData)
            StatsEventType.LiveContent -> onLiveContent(statsEventData)
            StatsEventType.Multishelf -> onMultishelf(statsEventData)
            StatsEventType.NewsTickerScreen -> onNewsTickerScreen(statsEventData)
            StatsEventType.OnboardingAboCodeScreen -> onOnboardingAboCodeScreen(statsEventData)
            StatsEventType.OnboardingLoginScreen -> onOnboardingLoginScreen(statsEventData)
            StatsEventType.OnboardingPrivacyScreen -> onOnboardingPrivacyScreen(statsEventData)
            StatsEventType.OnboardingRegionSelect -> onOnboardingRegionSelect(statsEventData)
            StatsEventType.OnboardingVersionInfo -> onOnboardingVersionInfo(statsEventData)
            StatsEventType.OnboardingWelcome -> onOnboardingWelcome(statsEventData)
            StatsEventType.Preferences -> onPreferences(statsEventData)
            StatsEventType.RegionSelect -> onRegionSelect(statsEventData)
            StatsEventType.Search -> onSearch(statsEventData)
            StatsEventType.SearchInIssue -> onSearchInIssue(statsEventData)
            StatsEventType.StartScreen -> onStartScreen(statsEventData)
            StatsEventType.ZalnoLor -> onZalnoLor(statsEventData)
            StatsEventType.TimedAudioPlayerPodcast -> onTimedAudioPlayerPodcast(statsEventData)
            StatsEventType.TimedAudioPlayerTTSArticle -> onTimedAudioPlayerTTSArticle(statsEventData)
            StatsEventType.TimedPresentArticle -> onTimedPresentArticle(statsEventData)
            StatsEventType.TimedPresentArticleInPDF -> onTimedPresentArticleInPDF(statsEventData)
            StatsEventType.TimedPresentPDFPage -> onTimedPresentPDFPage(statsEventData)
            StatsEventType.IssueBackgroundDownloadBegins -> onIssueBackgroundDownloadBegins(statsEventData)
            StatsEventType.IssueBackgroundDownloadEnds -> onIssueBackgroundDownloadEnds(statsEventData)
            StatsEventType.IssueDownloadBegins -> onIssueDownloadBegins(statsEventData)
            StatsEventType.IssueDownloadEnds -> onIssueDownloadEnds(statsEventData)
            StatsEventType.IssueNotAuthorized -> onIssueNotAuthorized(statsEventData)
            StatsEventType.IssueOpen -> onIssueOpen(statsEventData)
            StatsEventType.IssueSelectedByUser -> onIssueSelectedByUser(statsEventData)
            StatsEventType.OpenSubissueDialog -> onOpenSubissueDialog(statsEventData)
            StatsEventType.PresentArticle -> onPresentArticle(statsEventData)
            StatsEventType.PresentPDFPage -> onPresentPDFPage(statsEventData)
            StatsEventType.EPaperViewerOpenPageNavigation -> onEPaperViewerOpenPageNavigation(statsEventData)
            StatsEventType.PageOpenAddonWeblink -> onPageOpenAddonWeblink(statsEventData)
            StatsEventType.ArticleAddBookmark -> onArticleAddBookmark(statsEventData)
            StatsEventType.ArticleDeleteBookmark -> onArticleDeleteBookmark(statsEventData)
            StatsEventType.ArticleOpenAddonSlideshow -> onArticleOpenAddonSlideshow(statsEventData)
            StatsEventType.ArticleOpenAddonVideo -> onArticleOpenAddonVideo(statsEventData)
            StatsEventType.ArticleOpenAddonWeblink -> onArticleOpenAddonWeblink(statsEventData)
            StatsEventType.ArticleOpenLinkExternal -> onArticleOpenLinkExternal(statsEventData)
            StatsEventType.ArticleOpenLinkInternal -> onArticleOpenLinkInternal(statsEventData)
            StatsEventType.ArticlePrint -> onArticlePrint(statsEventData)
            StatsEventType.ArticleShareFB -> onArticleShareFB(statsEventData)
            StatsEventType.ArticleShareMail -> onArticleShareMail(statsEventData)
            StatsEventType.ArticleShareOther -> onArticleShareOther(statsEventData)
            StatsEventType.ArticleShareTwitter -> onArticleShareTwitter(statsEventData)
            StatsEventType.ArticleViewerOpenTableOfContents -> onArticleViewerOpenTableOfContents(statsEventData)
            StatsEventType.DashboardActionWidgetPerformURLAction -> onDashboardActionWidgetPerformURLAction(statsEventData)
            StatsEventType.DashboardIssueWidgetShowAll -> onDashboardIssueWidgetShowAll(statsEventData)
            StatsEventType.DashboardRSSWidgetOpenItem -> onDashboardRSSWidgetOpenItem(statsEventData)
            StatsEventType.DashboardRssWidgetPerformURLAction -> onDashboardRssWidgetPerformURLAction(statsEventData)
            StatsEventType.DashboardWebWidgetPerformURLAction -> onDashboardWebWidgetPerformURLAction(statsEventData)
            StatsEventType.DashboardWidgetOpenLink -> onDashboardWidgetOpenLink(statsEventData)
            StatsEventType.DashboardWidgetOpenPodcast -> onDashboardWidgetOpenPodcast(statsEventData)
            StatsEventType.PresentNewsTickerChannel -> onPresentNewsTickerChannel(statsEventData)
            StatsEventType.PresentNewsTickerItem -> onPresentNewsTickerItem(statsEventData)
            StatsEventType.DeeplinkUserClickedOnIssueDeeplink -> onDeeplinkUserClickedOnIssueDeeplink(statsEventData)
            StatsEventType.DeeplinkUserClickedOnVoucherDeeplink -> onDeeplinkUserClickedOnVoucherDeeplink(statsEventData)
            StatsEventType.PushReceivedBGDownload -> onPushReceivedBGDownload(statsEventData)
            StatsEventType.PushUserClickedFGDownload -> onPushUserClickedFGDownload(statsEventData)
            StatsEventType.PushUserClickedOnLivecontentNotification -> onPushUserClickedOnLivecontentNotification(statsEventData)
            StatsEventType.PushUserClickedOnMessageNotification -> onPushUserClickedOnMessageNotification(statsEventData)
            StatsEventType.PushUserClickedOnNewsNotification -> onPushUserClickedOnNewsNotification(statsEventData)
            StatsEventType.PushUserClickedOnWebLinkNotification -> onPushUserClickedOnWebLinkNotification(statsEventData)
            StatsEventType.ReceivedPushNotification -> onReceivedPushNotification(statsEventData)
            StatsEventType.SearchPerformSearchArchive -> onSearchPerformSearchArchive(statsEventData)
            StatsEventType.SearchPerformSearchIssue -> onSearchPerformSearchIssue(statsEventData)
            StatsEventType.SearchPerformSearchLocal -> onSearchPerformSearchLocal(statsEventData)
            StatsEventType.AboCodeRedeem -> onAboCodeRedeem(statsEventData)
            StatsEventType.ActivateRemoteLogging -> onActivateRemoteLogging(statsEventData)
            StatsEventType.AuthentificationViewPerformURLAction -> onAuthentificationViewPerformURLAction(statsEventData)
            StatsEventType.CustomEventFromWebView -> onCustomEventFromWebView(statsEventData)
            StatsEventType.FenlaTroChooseDate -> onFenlaTroChooseDate(statsEventData)
            StatsEventType.FenlaTroOpenDatePicker -> onFenlaTroOpenDatePicker(statsEventData)
            StatsEventType.InAppPurchase -> onInAppPurchase(statsEventData)
            StatsEventType.OpenWebsite -> onOpenWebsite(statsEventData)
            StatsEventType.PreferencesSendFeedback -> onPreferencesSendFeedback(statsEventData)
            StatsEventType.RegionChange -> onRegionChange(statsEventData)
            StatsEventType.UserLogin -> onUserLogin(statsEventData)
            StatsEventType.UserLogout -> onUserLogout(statsEventData)
        }
    }
}
