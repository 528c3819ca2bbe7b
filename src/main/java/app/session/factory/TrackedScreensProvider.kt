/*
 * Defines a stats tracker as a NavigationTarget whose screen and event callbacks are already fixed
 * here. Each callback forwards its StatsEventData unchanged to one abstract handler that an
 * implementation must supply. getTrackedScreens lists the event types covered, and every type in
 * it has a matching on… override below. An implementation supplies getStatsProvider, isReadyToSend
 * and the handlers. Readiness also serves as isEnabled. The interface holds no state of its own.
 */
package app.session.factory

import app.stats.NavigationTarget
import app.stats.StatsEventType
import app.stats.StatsEventData
import app.analytics.AnalyticsType

interface TrackedScreensProvider: NavigationTarget {
    /**
     * Builds a new set on each call. Overriding it changes which types are reported as tracked,
     * but not the routing below, which does not consult this set.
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

    /**
     * The tracker's analytics type, used in its log prefixes.
     */
    fun getStatsProvider(): AnalyticsType

    /**
     * Read on every isEnabled call, so enablement follows whatever readiness an implementation
     * reports at that moment.
     */
    fun isReadyToSend(): Boolean

    /**
     * Enablement equals readiness. An implementation would have to override isEnabled itself to
     * separate the two.
     */
    override fun isEnabled() = isReadyToSend()

    // The handlers CxenseStatsTracker implements, and the events routed to them.

    fun trackPageViewOnA(statsEventData: StatsEventData)

    fun trackPageViewOnB(statsEventData: StatsEventData)

    fun trackPageViewOnD(statsEventData: StatsEventData)

    fun trackPageViewOnF(statsEventData: StatsEventData)

    fun trackPageViewOnG(statsEventData: StatsEventData)

    fun trackPageViewOnJ(statsEventData: StatsEventData)

    fun trackPageViewOnK(statsEventData: StatsEventData)

    fun trackPageViewOnL(statsEventData: StatsEventData)

    fun trackPageViewOnN(statsEventData: StatsEventData)

    fun trackPageViewOnO(statsEventData: StatsEventData)

    fun trackPageViewOnP(statsEventData: StatsEventData)

    fun trackPageViewOnQ(statsEventData: StatsEventData)

    fun trackPageViewOnR(statsEventData: StatsEventData)

    fun trackPageViewOnS(statsEventData: StatsEventData)

    fun trackPageViewOnZ(statsEventData: StatsEventData)

    /**
     * These four handlers receive the non-screen events. Per the overrides below, they get login,
     * logout, the push download click and issue download end, in that order.
     */
    fun trackPerformanceForPage(statsEventData: StatsEventData)

    fun trackPerformanceForRnd(statsEventData: StatsEventData)

    fun trackPerformanceEvent(statsEventData: StatsEventData)

    fun trackPerformanceWithParams(statsEventData: StatsEventData)

    fun trackPageViewWithParams(statsEventData: StatsEventData)

    fun presentArticle(statsEventData: StatsEventData)

    /**
     * Screen callbacks map one to one onto the lettered page-view handlers. The letter does not
     * follow the screen's name: onMultishelf goes to G, onZalnoLor to J and onStartScreen to Z.
     * Use this table to find a screen's handler.
     */
    override fun onAuthenticationView(statsEventData: StatsEventData) = trackPageViewOnA(statsEventData)

    override fun onBookmarks(statsEventData: StatsEventData) = trackPageViewOnB(statsEventData)

    override fun onDashBoard(statsEventData: StatsEventData) = trackPageViewOnD(statsEventData)

    override fun onFenlatro(statsEventData: StatsEventData) = trackPageViewOnF(statsEventData)

    override fun onMultishelf(statsEventData: StatsEventData) = trackPageViewOnG(statsEventData)

    override fun onZalnoLor(statsEventData: StatsEventData) = trackPageViewOnJ(statsEventData)

    override fun onOnboardingLoginScreen(statsEventData: StatsEventData) = trackPageViewOnK(statsEventData)

    override fun onOnboardingPrivacyScreen(statsEventData: StatsEventData) = trackPageViewOnL(statsEventData)

    /**
     * The onboarding region screen goes to N, and the separate region screen below goes to Q, so
     * the two are reported through different handlers.
     */
    override fun onOnboardingRegionSelect(statsEventData: StatsEventData) = trackPageViewOnN(statsEventData)

    override fun onOnboardingWelcome(statsEventData: StatsEventData) = trackPageViewOnO(statsEventData)

    override fun onPreferences(statsEventData: StatsEventData) = trackPageViewOnP(statsEventData)

    override fun onRegionSelect(statsEventData: StatsEventData) = trackPageViewOnQ(statsEventData)

    override fun onSearch(statsEventData: StatsEventData) = trackPageViewOnR(statsEventData)

    override fun onSearchInIssue(statsEventData: StatsEventData) = trackPageViewOnS(statsEventData)

    override fun onStartScreen(statsEventData: StatsEventData) = trackPageViewOnZ(statsEventData)

    /**
     * Login and logout are routed to performance handlers, not to page views.
     */
    override fun onUserLogin(statsEventData: StatsEventData) = trackPerformanceForPage(statsEventData)

    override fun onUserLogout(statsEventData: StatsEventData) = trackPerformanceForRnd(statsEventData)

    override fun onPushUserClickedFGDownload(statsEventData: StatsEventData) = trackPerformanceEvent(statsEventData)

    override fun onIssueDownloadEnds(statsEventData: StatsEventData) = trackPerformanceWithParams(statsEventData)

    /**
     * Issue open is the only event sent to trackPageViewWithParams instead of a lettered handler.
     */
    override fun onIssueOpen(statsEventData: StatsEventData) = trackPageViewWithParams(statsEventData)

    /**
     * Presenting an article has its own handler and shares none of the others.
     */
    override fun onPresentArticle(statsEventData: StatsEventData) = presentArticle(statsEventData)
}
