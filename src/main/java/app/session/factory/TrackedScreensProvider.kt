package app.session.factory

import app.stats.NavigationTarget
import app.stats.StatsEventType

/**
 * Default tracking set for navigation targets; implementers can override getTrackedScreens.
 */
interface TrackedScreensProvider: NavigationTarget {
    /**
     * Mixes screen views with action events such as downloads, article opens and login or logout.
     */
    fun getTrackedScreens() : Set<StatsEventType> {
        return setOf(StatsEventType.AuthenticationView,
            StatsEventType.Bookmarks,
            StatsEventType.DashBoard,
            StatsEventType.Fenlatro,
            StatsEventType.Multishelf,
            StatsEventType.ZalnoLor,
            StatsEventType.OnboardingLoginScreen,
            StatsEventType.OnboardingPrivacyScreen,
            StatsEventType.OnboardingRegionSelect,
            StatsEventType.OnboardingWelcome,
            StatsEventType.Preferences,
            StatsEventType.RegionSelect,
            StatsEventType.Search,
            StatsEventType.SearchInIssue,
            StatsEventType.StartScreen,
            StatsEventType.IssueDownloadEnds,
            StatsEventType.IssueOpen,
            StatsEventType.PresentArticle,
            StatsEventType.PushUserClickedFGDownload,
            StatsEventType.UserLogin,
            StatsEventType.UserLogout
        )
    }
}
