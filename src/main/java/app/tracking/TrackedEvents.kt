package app.tracking

import app.stats.NavigationTarget
import app.stats.StatsEventType

/**
 * Any implementing class inherits this set unless it overrides getSupportedEvents.
 */
interface TrackedEvents : NavigationTarget {

    override fun getSupportedEvents(): Set<StatsEventType> {
        // The list holds screen-style names, such as ArticleViewer, and event-style names, such as
        // ArticleAddBookmark, not only screens. A new set is built on every call. setOf drops a
        // repeated entry silently, so listing a type twice changes nothing.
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
}
