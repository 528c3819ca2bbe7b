/*
 * Declares the handlers a Mapp tracker must implement and routes each NavigationTarget event
 * callback to one of them. getSupportedEvents lists 28 event types, and exactly one on* override
 * below exists for each of them. Each override forwards its StatsEventData unchanged to a
 * different track* method, so every one of the 28 declared handlers has exactly one caller here.
 * initialize delegates to initMapp, so a tracker's setup result is whatever that method returns.
 */
package app.mapp

import app.stats.NavigationTarget
import app.stats.StatsEventType
import app.stats.StatsEventData
import app.stats.StatsTrackerBase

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

    /**
     * MappStatsTracker returns itself when Mapp is configured and null otherwise. initialize
     * passes that value on unchanged.
     */
    fun initMapp(): StatsTrackerBase?

    override fun initialize() = initMapp()

    // The handlers MappStatsTracker implements, and the events routed to them.

    fun trackDownloadStarted(statsEventData: StatsEventData)

    fun trackDownloadFinished(statsEventData: StatsEventData)

    fun trackPodcastScreen(statsEventData: StatsEventData)

    fun trackTtsScreen(statsEventData: StatsEventData)

    fun trackArticleScreen(statsEventData: StatsEventData)

    fun trackPdfPageScreen(statsEventData: StatsEventData)

    /**
     * Called from onAboCodeScreen below. The label is the data's event type name.
     */
    fun trackIssueScreen(statsEventData: StatsEventData)

    fun trackAudioPodcastScreen(statsEventData: StatsEventData)

    fun trackAudioTtsScreen(statsEventData: StatsEventData)

    /**
     * Called from onFenlatro below.
     */
    fun trackSectionScreen(statsEventData: StatsEventData)

    fun trackSearchScreen(statsEventData: StatsEventData)

    /**
     * Called from onOnboardingPrivacyScreen below.
     */
    fun trackSettingsScreen(statsEventData: StatsEventData)

    fun trackLoginScreen(statsEventData: StatsEventData)

    fun trackRegionScreen(statsEventData: StatsEventData)

    fun trackStartScreen(statsEventData: StatsEventData)

    fun trackOnboardingScreen(statsEventData: StatsEventData)

    fun trackBookmarksScreen(statsEventData: StatsEventData)

    fun trackZalnoLorScreen(statsEventData: StatsEventData)

    fun trackLiveContentScreen(statsEventData: StatsEventData)

    fun trackShelfScreen(statsEventData: StatsEventData)

    fun trackPreferencesScreen(statsEventData: StatsEventData)

    fun trackSearchInIssueScreen(statsEventData: StatsEventData)

    /**
     * Called from onOnboardingVersionInfo below.
     */
    fun trackAbout(statsEventData: StatsEventData)

    fun trackDashboardScreen(statsEventData: StatsEventData)

    /**
     * Called from onOnboardingLoginScreen below, not from onTimedPresentArticle.
     */
    fun trackTimedArticle(statsEventData: StatsEventData)

    /**
     * Called from onOnboardingRegionSelect below, not from onTimedPresentPDFPage.
     */
    fun trackTimedPdfPage(statsEventData: StatsEventData)

    fun trackWidgetOpenLink(statsEventData: StatsEventData)

    fun trackWidgetPodcast(statsEventData: StatsEventData)

    /**
     * The foreground download end goes to trackDownloadStarted, whose key ends in "8".
     */
    override fun onIssueDownloadEnds(statsEventData: StatsEventData) = trackDownloadStarted(statsEventData)

    /**
     * The background download end goes to trackDownloadFinished, whose key ends in "9".
     */
    override fun onIssueBackgroundDownloadEnds(statsEventData: StatsEventData) = trackDownloadFinished(statsEventData)

    /**
     * Timed podcast playback reaches trackPodcastScreen, which adds duration and an episode label.
     */
    override fun onTimedAudioPlayerPodcast(statsEventData: StatsEventData) = trackPodcastScreen(statsEventData)

    /**
     * Timed TTS playback reaches trackTtsScreen, which sends every issue, sub-issue and article
     * field.
     */
    override fun onTimedAudioPlayerTTSArticle(statsEventData: StatsEventData) = trackTtsScreen(statsEventData)

    /**
     * Timed article presentation reaches the handler that builds a ressort/title/date label with
     * full details.
     */
    override fun onTimedPresentArticle(statsEventData: StatsEventData) = trackArticleScreen(statsEventData)

    /**
     * Timed PDF page presentation reaches the handler that sends issue and sub-issue fields but no
     * article fields.
     */
    override fun onTimedPresentPDFPage(statsEventData: StatsEventData) = trackPdfPageScreen(statsEventData)

    /**
     * The abo code screen is reported with base parameters only.
     */
    override fun onAboCodeScreen(statsEventData: StatsEventData) = trackIssueScreen(statsEventData)

    override fun onAudioPlayerPodcast(statsEventData: StatsEventData) = trackAudioPodcastScreen(statsEventData)

    override fun onAudioPlayerTTS(statsEventData: StatsEventData) = trackAudioTtsScreen(statsEventData)

    /**
     * Fenlatro events go to trackSectionScreen, labelled with the event type name.
     */
    override fun onFenlatro(statsEventData: StatsEventData) = trackSectionScreen(statsEventData)

    override fun onSearch(statsEventData: StatsEventData) = trackSearchScreen(statsEventData)

    /**
     * The privacy onboarding screen is reported through trackSettingsScreen, whose label is the
     * data's event type name.
     */
    override fun onOnboardingPrivacyScreen(statsEventData: StatsEventData) = trackSettingsScreen(statsEventData)

    /**
     * The authentication view is reported through trackLoginScreen.
     */
    override fun onAuthenticationView(statsEventData: StatsEventData) = trackLoginScreen(statsEventData)

    override fun onRegionSelect(statsEventData: StatsEventData) = trackRegionScreen(statsEventData)

    override fun onStartScreen(statsEventData: StatsEventData) = trackStartScreen(statsEventData)

    override fun onOnboardingWelcome(statsEventData: StatsEventData) = trackOnboardingScreen(statsEventData)

    override fun onBookmarks(statsEventData: StatsEventData) = trackBookmarksScreen(statsEventData)

    override fun onZalnoLor(statsEventData: StatsEventData) = trackZalnoLorScreen(statsEventData)

    override fun onLiveContent(statsEventData: StatsEventData) = trackLiveContentScreen(statsEventData)

    /**
     * Multishelf events go to trackShelfScreen.
     */
    override fun onMultishelf(statsEventData: StatsEventData) = trackShelfScreen(statsEventData)

    override fun onPreferences(statsEventData: StatsEventData) = trackPreferencesScreen(statsEventData)

    override fun onSearchInIssue(statsEventData: StatsEventData) = trackSearchInIssueScreen(statsEventData)

    /**
     * The version info onboarding screen goes to trackAbout.
     */
    override fun onOnboardingVersionInfo(statsEventData: StatsEventData) = trackAbout(statsEventData)

    override fun onDashBoard(statsEventData: StatsEventData) = trackDashboardScreen(statsEventData)

    /**
     * Forwarded to trackTimedArticle, which sends base parameters only, under the event type name.
     */
    override fun onOnboardingLoginScreen(statsEventData: StatsEventData) = trackTimedArticle(statsEventData)

    /**
     * Forwarded to trackTimedPdfPage, which likewise sends base parameters only.
     */
    override fun onOnboardingRegionSelect(statsEventData: StatsEventData) = trackTimedPdfPage(statsEventData)

    /**
     * Widget link opens go to trackWidgetOpenLink, the only handler that truncates its label.
     */
    override fun onDashboardWidgetOpenLink(statsEventData: StatsEventData) = trackWidgetOpenLink(statsEventData)

    /**
     * Widget podcast opens go to trackWidgetPodcast, which labels the screen with the podcast
     * name.
     */
    override fun onDashboardWidgetOpenPodcast(statsEventData: StatsEventData) = trackWidgetPodcast(statsEventData)
}
