/*
 * Declares a stats navigation target that reports a fixed set of supported event types and routes
 * each on-callback it overrides to one abstract track method, passing the StatsEventData through
 * unchanged. An implementer supplies only the track methods. Which method receives an event is
 * decided by the overrides here, so rerouting an event means editing its override, not the
 * implementer. Each event type follows the same pattern: an entry in the set, a track method and
 * an override that forwards to it.
 */
package app.tracking

import app.stats.NavigationTarget
import app.stats.StatsEventType
import app.stats.StatsEventData

interface TrackedEvents : NavigationTarget {

    /**
     * Builds a new set on each call. Screen types come first and action, push and timed types
     * follow, and every entry has a matching override below.
     */
    override fun getSupportedScreens(): Set<StatsEventType> {
        return setOf(
            StatsEventType.AboCodeScreen,
            StatsEventType.AccessibilityRessortOverview,
            StatsEventType.AccessibilityShelf,
            StatsEventType.ArticleViewer,
            StatsEventType.AudioPlayerPodcast,
            StatsEventType.AudioPlayerTTS,
            StatsEventType.AuthenticationView,
            StatsEventType.Bookmarks,
            StatsEventType.DashBoard,
            StatsEventType.EPaperViewer,
            StatsEventType.Fenlatro,
            StatsEventType.LiveContent,
            StatsEventType.Multishelf,
            StatsEventType.ZalnoLor,
            StatsEventType.NewsTickerScreen,
            StatsEventType.OnboardingLoginScreen,
            StatsEventType.OnboardingPrivacyScreen,
            StatsEventType.OnboardingRegionSelect,
            StatsEventType.OnboardingVersionInfo,
            StatsEventType.OnboardingWelcome,
            StatsEventType.Preferences,
            StatsEventType.RegionSelect,
            StatsEventType.Search,
            StatsEventType.SearchInIssue,
            StatsEventType.StartScreen,
            StatsEventType.AboCodeRedeem,
            StatsEventType.ArticleAddBookmark,
            StatsEventType.ArticleDeleteBookmark,
            StatsEventType.ArticleOpenLinkExternal,
            StatsEventType.ArticleOpenLinkInternal,
            StatsEventType.ArticlePrint,
            StatsEventType.ArticleShareFB,
            StatsEventType.ArticleShareMail,
            StatsEventType.ArticleShareOther,
            StatsEventType.ArticleShareTwitter,
            StatsEventType.ArticleViewerOpenTableOfContents,
            StatsEventType.AuthentificationViewPerformURLAction,
            StatsEventType.DashboardActionWidgetPerformURLAction,
            StatsEventType.DashboardIssueWidgetShowAll,
            StatsEventType.DashboardRSSWidgetOpenItem,
            StatsEventType.DashboardWebWidgetPerformURLAction,
            StatsEventType.DashboardWidgetOpenLink,
            StatsEventType.DashboardWidgetOpenPodcast,
            StatsEventType.DeeplinkUserClickedOnIssueDeeplink,
            StatsEventType.EPaperViewerOpenPageNavigation,
            StatsEventType.FenlaTroChooseDate,
            StatsEventType.FenlaTroOpenDatePicker,
            StatsEventType.InAppPurchase,
            StatsEventType.OpenSubissueDialog,
            StatsEventType.OpenWebsite,
            StatsEventType.PushUserClickedFGDownload,
            StatsEventType.PushUserClickedOnLivecontentNotification,
            StatsEventType.PushUserClickedOnNewsNotification,
            StatsEventType.PushUserClickedOnMessageNotification,
            StatsEventType.PushUserClickedOnWebLinkNotification,
            StatsEventType.SearchPerformSearchArchive,
            StatsEventType.SearchPerformSearchIssue,
            StatsEventType.SearchPerformSearchLocal,
            StatsEventType.TimedPresentArticle,
            StatsEventType.TimedPresentPDFPage,
            StatsEventType.UserLogin
        )
    }

    // The handlers PianoStatsTracker implements, and the events routed to them.

    fun trackIssuePageDisplay(statsEventData: StatsEventData)

    /**
     * Reached from onAboCodeScreen.
     */
    fun trackPageDisplayT(statsEventData: StatsEventData)

    /**
     * Reached from onAccessibilityRessortOverview.
     */
    fun trackPageDisplayU(statsEventData: StatsEventData)

    /**
     * Reached from onAccessibilityShelf.
     */
    fun trackPageDisplayV(statsEventData: StatsEventData)

    /**
     * Reached from onFenlaTroOpenDatePicker; the date choice itself goes to trackActionSimpleF.
     */
    fun trackActionSimpleG(statsEventData: StatsEventData)

    /**
     * Reached from onInAppPurchase.
     */
    fun trackProductClick(statsEventData: StatsEventData)

    /**
     * Reached from onSearchPerformSearchArchive; the issue and local searches each have their own
     * keyword handler below.
     */
    fun trackSearchKeyword(statsEventData: StatsEventData)

    /**
     * Reached from onSearchPerformSearchIssue.
     */
    fun trackSearchKeywordL(statsEventData: StatsEventData)

    /**
     * Reached from onSearchPerformSearchLocal.
     */
    fun trackSearchKeywordM(statsEventData: StatsEventData)

    /**
     * Reached from onArticleAddBookmark; deleting a bookmark goes to trackFullClickActionE
     * instead.
     */
    fun trackFullClickAction(statsEventData: StatsEventData)

    /**
     * Reached from onArticleViewer.
     */
    fun trackPageDisplayD0(statsEventData: StatsEventData)

    /**
     * Reached from onArticleDeleteBookmark.
     */
    fun trackFullClickActionE(statsEventData: StatsEventData)

    /**
     * Reached from onAudioPlayerPodcast.
     */
    fun trackPageDisplayE0(statsEventData: StatsEventData)

    /**
     * Reached from onAuthentificationViewPerformURLAction.
     */
    fun trackActionSimpleB(statsEventData: StatsEventData)

    /**
     * Reached from onAudioPlayerTTS.
     */
    fun trackPageDisplayB0(statsEventData: StatsEventData)

    /**
     * Reached from onAuthenticationView.
     */
    fun trackPageDisplayN0(statsEventData: StatsEventData)

    /**
     * Reached from onBookmarks.
     */
    fun trackPageDisplayJ0(statsEventData: StatsEventData)

    /**
     * Reached from onDashBoard.
     */
    fun trackPageDisplayW(statsEventData: StatsEventData)

    /**
     * Reached from onEPaperViewer.
     */
    fun trackPageDisplayX(statsEventData: StatsEventData)

    /**
     * Reached from onFenlatro.
     */
    fun trackPageDisplayY(statsEventData: StatsEventData)

    /**
     * Reached from onLiveContent.
     */
    fun trackPageDisplayZ(statsEventData: StatsEventData)

    /**
     * Reached from onMultishelf.
     */
    fun trackPageDisplayA0(statsEventData: StatsEventData)

    /**
     * Reached from onZalnoLor.
     */
    fun trackPageDisplayC0(statsEventData: StatsEventData)

    /**
     * Reached from onNewsTickerScreen.
     */
    fun trackPageDisplayF0(statsEventData: StatsEventData)

    /**
     * Reached from onOnboardingLoginScreen.
     */
    fun trackPageDisplayG0(statsEventData: StatsEventData)

    /**
     * Reached from onOnboardingPrivacyScreen.
     */
    fun trackPageDisplayH0(statsEventData: StatsEventData)

    /**
     * Reached from onArticleOpenLinkExternal; internal links go to trackClickNavigation.
     */
    fun trackClickExit(statsEventData: StatsEventData)

    /**
     * Reached from onArticleOpenLinkInternal.
     */
    fun trackClickNavigation(statsEventData: StatsEventData)

    /**
     * Reached from onTimedPresentArticle; timed PDF pages go to trackIssuePageDisplay instead.
     */
    fun trackFullPageDisplay(statsEventData: StatsEventData)

    /**
     * Reached from onOnboardingRegionSelect; the region select outside onboarding goes to
     * trackPageDisplayO0.
     */
    fun trackPageDisplayK0(statsEventData: StatsEventData)

    /**
     * Reached from onOnboardingVersionInfo.
     */
    fun trackPageDisplayP0(statsEventData: StatsEventData)

    /**
     * Reached from onArticlePrint.
     */
    fun trackFullClickActionK(statsEventData: StatsEventData)

    /**
     * Reached from onOnboardingWelcome.
     */
    fun trackPageDisplayL0(statsEventData: StatsEventData)

    /**
     * Reached from onArticleShareFB. Each share channel has its own click-exit handler.
     */
    fun trackClickExitL(statsEventData: StatsEventData)

    /**
     * Reached from onPreferences.
     */
    fun trackPageDisplayM0(statsEventData: StatsEventData)

    /**
     * Reached from onArticleShareMail.
     */
    fun trackClickExitM(statsEventData: StatsEventData)

    /**
     * Reached from onArticleShareOther.
     */
    fun trackClickExitN(statsEventData: StatsEventData)

    /**
     * Reached from onRegionSelect.
     */
    fun trackPageDisplayO0(statsEventData: StatsEventData)

    /**
     * Reached from onArticleShareTwitter.
     */
    fun trackClickExitO(statsEventData: StatsEventData)

    /**
     * Reached from onOpenSubissueDialog.
     */
    fun trackActionSimpleP(statsEventData: StatsEventData)

    /**
     * Reached from onSearch, the search screen itself, not a performed search.
     */
    fun trackPageDisplayQ0(statsEventData: StatsEventData)

    /**
     * Reached from onOpenWebsite.
     */
    fun trackActionSimpleQ(statsEventData: StatsEventData)

    /**
     * Reached from onSearchInIssue.
     */
    fun trackPageDisplayR0(statsEventData: StatsEventData)

    /**
     * Reached from onStartScreen.
     */
    fun trackPageDisplayS0(statsEventData: StatsEventData)

    /**
     * Reached from onDashboardRSSWidgetOpenItem.
     */
    fun trackFeedItemClick(statsEventData: StatsEventData)

    /**
     * Reached from onArticleViewerOpenTableOfContents.
     */
    fun trackPageDisplayT0(statsEventData: StatsEventData)

    /**
     * Reached from onDashboardActionWidgetPerformURLAction; the web widget's URL action goes to
     * trackWidgetActionX.
     */
    fun trackWidgetClickU(statsEventData: StatsEventData)

    /**
     * Reached from onEPaperViewerOpenPageNavigation.
     */
    fun trackPageDisplayU0(statsEventData: StatsEventData)

    /**
     * Reached from onUserLogin.
     */
    fun trackLoginSuccessful(statsEventData: StatsEventData)

    /**
     * Reached from onDashboardWidgetOpenPodcast.
     */
    fun trackFeedClick(statsEventData: StatsEventData)

    /**
     * Reached from onDashboardIssueWidgetShowAll.
     */
    fun trackWidgetActionY(statsEventData: StatsEventData)

    /**
     * Reached from onDashboardWebWidgetPerformURLAction.
     */
    fun trackWidgetActionX(statsEventData: StatsEventData)

    /**
     * Reached from onDashboardWidgetOpenLink.
     */
    fun trackWidgetClick(statsEventData: StatsEventData)

    /**
     * Reached from onPushUserClickedOnWebLinkNotification. Each push notification kind has its own
     * handler.
     */
    fun trackPushSimpleH(statsEventData: StatsEventData)

    /**
     * Reached from onPushUserClickedOnMessageNotification.
     */
    fun trackPushSimpleG(statsEventData: StatsEventData)

    /**
     * Reached from onFenlaTroChooseDate.
     */
    fun trackActionSimpleF(statsEventData: StatsEventData)

    /**
     * Reached from onPushUserClickedOnNewsNotification.
     */
    fun trackPushSimpleF(statsEventData: StatsEventData)

    /**
     * Reached from onPushUserClickedOnLivecontentNotification.
     */
    fun trackPushSimple(statsEventData: StatsEventData)

    /**
     * Reached from onPushUserClickedFGDownload.
     */
    fun trackIssuePush(statsEventData: StatsEventData)

    /**
     * Reached from onAboCodeRedeem; the abo code screen itself goes to trackPageDisplayT.
     */
    fun trackActionSimple(statsEventData: StatsEventData)

    /**
     * Reached from onDeeplinkUserClickedOnIssueDeeplink.
     */
    fun trackIssueAction(statsEventData: StatsEventData)

    /**
     * The overrides below are one-line delegations with no filtering, so every event of a type
     * reaches its handler with the same data object.
     */
    override fun onTimedPresentPDFPage(statsEventData: StatsEventData) = trackIssuePageDisplay(statsEventData)

    override fun onAboCodeScreen(statsEventData: StatsEventData) = trackPageDisplayT(statsEventData)

    override fun onAccessibilityRessortOverview(statsEventData: StatsEventData) = trackPageDisplayU(statsEventData)

    override fun onAccessibilityShelf(statsEventData: StatsEventData) = trackPageDisplayV(statsEventData)

    override fun onFenlaTroOpenDatePicker(statsEventData: StatsEventData) = trackActionSimpleG(statsEventData)

    override fun onInAppPurchase(statsEventData: StatsEventData) = trackProductClick(statsEventData)

    override fun onSearchPerformSearchArchive(statsEventData: StatsEventData) = trackSearchKeyword(statsEventData)

    override fun onSearchPerformSearchIssue(statsEventData: StatsEventData) = trackSearchKeywordL(statsEventData)

    override fun onSearchPerformSearchLocal(statsEventData: StatsEventData) = trackSearchKeywordM(statsEventData)

    /**
     * Adding and deleting bookmarks go to two different full-click handlers, so each needs its own
     * implementation.
     */
    override fun onArticleAddBookmark(statsEventData: StatsEventData) = trackFullClickAction(statsEventData)

    override fun onArticleViewer(statsEventData: StatsEventData) = trackPageDisplayD0(statsEventData)

    override fun onArticleDeleteBookmark(statsEventData: StatsEventData) = trackFullClickActionE(statsEventData)

    override fun onAudioPlayerPodcast(statsEventData: StatsEventData) = trackPageDisplayE0(statsEventData)

    override fun onAuthentificationViewPerformURLAction(statsEventData: StatsEventData) = trackActionSimpleB(statsEventData)

    override fun onAudioPlayerTTS(statsEventData: StatsEventData) = trackPageDisplayB0(statsEventData)

    override fun onAuthenticationView(statsEventData: StatsEventData) = trackPageDisplayN0(statsEventData)

    override fun onBookmarks(statsEventData: StatsEventData) = trackPageDisplayJ0(statsEventData)

    override fun onDashBoard(statsEventData: StatsEventData) = trackPageDisplayW(statsEventData)

    override fun onEPaperViewer(statsEventData: StatsEventData) = trackPageDisplayX(statsEventData)

    override fun onFenlatro(statsEventData: StatsEventData) = trackPageDisplayY(statsEventData)

    override fun onLiveContent(statsEventData: StatsEventData) = trackPageDisplayZ(statsEventData)

    override fun onMultishelf(statsEventData: StatsEventData) = trackPageDisplayA0(statsEventData)

    override fun onZalnoLor(statsEventData: StatsEventData) = trackPageDisplayC0(statsEventData)

    override fun onNewsTickerScreen(statsEventData: StatsEventData) = trackPageDisplayF0(statsEventData)

    override fun onOnboardingLoginScreen(statsEventData: StatsEventData) = trackPageDisplayG0(statsEventData)

    override fun onOnboardingPrivacyScreen(statsEventData: StatsEventData) = trackPageDisplayH0(statsEventData)

    /**
     * External and internal article links are split between a click-exit and a click-navigation
     * handler.
     */
    override fun onArticleOpenLinkExternal(statsEventData: StatsEventData) = trackClickExit(statsEventData)

    override fun onArticleOpenLinkInternal(statsEventData: StatsEventData) = trackClickNavigation(statsEventData)

    override fun onTimedPresentArticle(statsEventData: StatsEventData) = trackFullPageDisplay(statsEventData)

    override fun onOnboardingRegionSelect(statsEventData: StatsEventData) = trackPageDisplayK0(statsEventData)

    override fun onOnboardingVersionInfo(statsEventData: StatsEventData) = trackPageDisplayP0(statsEventData)

    override fun onArticlePrint(statsEventData: StatsEventData) = trackFullClickActionK(statsEventData)

    override fun onOnboardingWelcome(statsEventData: StatsEventData) = trackPageDisplayL0(statsEventData)

    /**
     * Facebook, mail, other and Twitter shares go to four separate click-exit handlers rather than
     * one shared one.
     */
    override fun onArticleShareFB(statsEventData: StatsEventData) = trackClickExitL(statsEventData)

    override fun onPreferences(statsEventData: StatsEventData) = trackPageDisplayM0(statsEventData)

    override fun onArticleShareMail(statsEventData: StatsEventData) = trackClickExitM(statsEventData)

    override fun onArticleShareOther(statsEventData: StatsEventData) = trackClickExitN(statsEventData)

    override fun onRegionSelect(statsEventData: StatsEventData) = trackPageDisplayO0(statsEventData)

    override fun onArticleShareTwitter(statsEventData: StatsEventData) = trackClickExitO(statsEventData)

    override fun onOpenSubissueDialog(statsEventData: StatsEventData) = trackActionSimpleP(statsEventData)

    override fun onSearch(statsEventData: StatsEventData) = trackPageDisplayQ0(statsEventData)

    override fun onOpenWebsite(statsEventData: StatsEventData) = trackActionSimpleQ(statsEventData)

    override fun onSearchInIssue(statsEventData: StatsEventData) = trackPageDisplayR0(statsEventData)

    override fun onStartScreen(statsEventData: StatsEventData) = trackPageDisplayS0(statsEventData)

    override fun onDashboardRSSWidgetOpenItem(statsEventData: StatsEventData) = trackFeedItemClick(statsEventData)

    override fun onArticleViewerOpenTableOfContents(statsEventData: StatsEventData) = trackPageDisplayT0(statsEventData)

    override fun onDashboardActionWidgetPerformURLAction(statsEventData: StatsEventData) = trackWidgetClickU(statsEventData)

    override fun onEPaperViewerOpenPageNavigation(statsEventData: StatsEventData) = trackPageDisplayU0(statsEventData)

    override fun onUserLogin(statsEventData: StatsEventData) = trackLoginSuccessful(statsEventData)

    override fun onDashboardWidgetOpenPodcast(statsEventData: StatsEventData) = trackFeedClick(statsEventData)

    override fun onDashboardIssueWidgetShowAll(statsEventData: StatsEventData) = trackWidgetActionY(statsEventData)

    override fun onDashboardWebWidgetPerformURLAction(statsEventData: StatsEventData) = trackWidgetActionX(statsEventData)

    override fun onDashboardWidgetOpenLink(statsEventData: StatsEventData) = trackWidgetClick(statsEventData)

    /**
     * Web link, message, news and live content notifications each go to their own push handler,
     * and the download push goes to trackIssuePush.
     */
    override fun onPushUserClickedOnWebLinkNotification(statsEventData: StatsEventData) = trackPushSimpleH(statsEventData)

    override fun onPushUserClickedOnMessageNotification(statsEventData: StatsEventData) = trackPushSimpleG(statsEventData)

    override fun onFenlaTroChooseDate(statsEventData: StatsEventData) = trackActionSimpleF(statsEventData)

    override fun onPushUserClickedOnNewsNotification(statsEventData: StatsEventData) = trackPushSimpleF(statsEventData)

    override fun onPushUserClickedOnLivecontentNotification(statsEventData: StatsEventData) = trackPushSimple(statsEventData)

    override fun onPushUserClickedFGDownload(statsEventData: StatsEventData) = trackIssuePush(statsEventData)

    override fun onAboCodeRedeem(statsEventData: StatsEventData) = trackActionSimple(statsEventData)

    /**
     * An issue deeplink click goes to trackIssueAction and not to any push handler.
     */
    override fun onDeeplinkUserClickedOnIssueDeeplink(statsEventData: StatsEventData) = trackIssueAction(statsEventData)
}
