package app.mapp

import app.stats.NavigationTarget
import app.stats.StatsEventType

/**
 * this defines which screens are tracked for this provider.
 */
interface TrackedScreens : NavigationTarget {
    /**
     * Every call builds a new set. Trackers that mix in this interface, such as MappStatsTracker,
     * inherit this list unless they override it.
     */
    override fun getSupportedEvents(): Set<StatsEventType> = setOf(
                StatsEventType.AboCodeScreen,
                StatsEventType.AudioPlayerPodcast,
                StatsEventType.AudioPlayerTTS,
                StatsEventType.AuthenticationView,
                StatsEventType.Bookmarks,
                StatsEventType.DashBoard,
                StatsEventType.Fenlatro,
                StatsEventType.LiveContent,
                StatsEventType.Multishelf,
                StatsEventType.ZalnoLor,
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
                StatsEventType.DashboardWidgetOpenLink,
                StatsEventType.DashboardWidgetOpenPodcast,
                StatsEventType.TimedAudioPlayerPodcast,
                StatsEventType.TimedAudioPlayerTTSArticle,
                StatsEventType.TimedPresentArticle,
                StatsEventType.TimedPresentPDFPage,
                StatsEventType.IssueBackgroundDownloadEnds,
                StatsEventType.IssueDownloadEnds
        )
}
