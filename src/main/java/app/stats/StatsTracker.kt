package app.stats

import timber.log.Timber

/**
 * One handler per [StatsEventType]. StatsTrackerBase.track calls the handler of the event's type
 * for the events in the tracker's supported set; a tracker overrides the handlers of the events it
 * reports. An event that reaches a handler the tracker did not override is logged as unhandled.
 * Each handler also has a short name it falls back to; the tracker families (TrackedEvents,
 * TrackedScreens, TrackedScreensProvider, TimedPresentStats, StatsEventListener) route the
 * handlers to the names their trackers implement.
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

    fun onAboCodeScreen(statsEventData: StatsEventData) = z(statsEventData)

    fun onAccessibilityRessortOverview(statsEventData: StatsEventData) = y(statsEventData)

    fun onAccessibilityShelf(statsEventData: StatsEventData) = x(statsEventData)

    fun onArticleViewer(statsEventData: StatsEventData) = w(statsEventData)

    fun onAudioPlayerPodcast(statsEventData: StatsEventData) = v(statsEventData)

    fun onAudioPlayerTTS(statsEventData: StatsEventData) = u(statsEventData)

    fun onAuthenticationView(statsEventData: StatsEventData) = t(statsEventData)

    fun onBookmarks(statsEventData: StatsEventData) = s(statsEventData)

    fun onDashBoard(statsEventData: StatsEventData) = r(statsEventData)

    fun onEPaperViewer(statsEventData: StatsEventData) = q(statsEventData)

    fun onFenlatro(statsEventData: StatsEventData) = p(statsEventData)

    fun onLiveContent(statsEventData: StatsEventData) = o(statsEventData)

    fun onMultishelf(statsEventData: StatsEventData) = n(statsEventData)

    fun onNewsTickerScreen(statsEventData: StatsEventData) = m(statsEventData)

    fun onOnboardingAboCodeScreen(statsEventData: StatsEventData) = l(statsEventData)

    fun onOnboardingLoginScreen(statsEventData: StatsEventData) = k(statsEventData)

    fun onOnboardingPrivacyScreen(statsEventData: StatsEventData) = j(statsEventData)

    fun onOnboardingRegionSelect(statsEventData: StatsEventData) = i(statsEventData)

    fun onOnboardingVersionInfo(statsEventData: StatsEventData) = h(statsEventData)

    fun onOnboardingWelcome(statsEventData: StatsEventData) = g(statsEventData)

    fun onPreferences(statsEventData: StatsEventData) = f(statsEventData)

    fun onRegionSelect(statsEventData: StatsEventData) = e(statsEventData)

    fun onSearch(statsEventData: StatsEventData) = d(statsEventData)

    fun onSearchInIssue(statsEventData: StatsEventData) = c(statsEventData)

    fun onStartScreen(statsEventData: StatsEventData) = b(statsEventData)

    fun onZalnoLor(statsEventData: StatsEventData) = Z(statsEventData)

    fun onTimedAudioPlayerPodcast(statsEventData: StatsEventData) = K(statsEventData)

    fun onTimedAudioPlayerTTSArticle(statsEventData: StatsEventData) = J(statsEventData)

    fun onTimedPresentArticle(statsEventData: StatsEventData) = g0(statsEventData)

    fun onTimedPresentArticleInPDF(statsEventData: StatsEventData) = U0(statsEventData)

    fun onTimedPresentPDFPage(statsEventData: StatsEventData) = i0(statsEventData)

    fun onIssueBackgroundDownloadBegins(statsEventData: StatsEventData) = I0(statsEventData)

    fun onIssueBackgroundDownloadEnds(statsEventData: StatsEventData) = q0(statsEventData)

    fun onIssueDownloadBegins(statsEventData: StatsEventData) = c0(statsEventData)

    fun onIssueDownloadEnds(statsEventData: StatsEventData) = X(statsEventData)

    fun onIssueNotAuthorized(statsEventData: StatsEventData) = m0(statsEventData)

    fun onIssueOpen(statsEventData: StatsEventData) = l0(statsEventData)

    fun onIssueSelectedByUser(statsEventData: StatsEventData) = O0(statsEventData)

    fun onOpenSubissueDialog(statsEventData: StatsEventData) = M0(statsEventData)

    fun onPresentArticle(statsEventData: StatsEventData) = J0(statsEventData)

    fun onPresentPDFPage(statsEventData: StatsEventData) = p0(statsEventData)

    fun onEPaperViewerOpenPageNavigation(statsEventData: StatsEventData) = K0(statsEventData)

    fun onPageOpenAddonWeblink(statsEventData: StatsEventData) = V(statsEventData)

    fun onArticleAddBookmark(statsEventData: StatsEventData) = A(statsEventData)

    fun onArticleDeleteBookmark(statsEventData: StatsEventData) = j0(statsEventData)

    fun onArticleOpenAddonSlideshow(statsEventData: StatsEventData) = r0(statsEventData)

    fun onArticleOpenAddonVideo(statsEventData: StatsEventData) = o0(statsEventData)

    fun onArticleOpenAddonWeblink(statsEventData: StatsEventData) = b0(statsEventData)

    fun onArticleOpenLinkExternal(statsEventData: StatsEventData) = W(statsEventData)

    fun onArticleOpenLinkInternal(statsEventData: StatsEventData) = Q0(statsEventData)

    fun onArticlePrint(statsEventData: StatsEventData) = h0(statsEventData)

    fun onArticleShareFB(statsEventData: StatsEventData) = B(statsEventData)

    fun onArticleShareMail(statsEventData: StatsEventData) = S0(statsEventData)

    fun onArticleShareOther(statsEventData: StatsEventData) = C0(statsEventData)

    fun onArticleShareTwitter(statsEventData: StatsEventData) = R0(statsEventData)

    fun onArticleViewerOpenTableOfContents(statsEventData: StatsEventData) = C(statsEventData)

    fun onDashboardActionWidgetPerformURLAction(statsEventData: StatsEventData) = w0(statsEventData)

    fun onDashboardIssueWidgetShowAll(statsEventData: StatsEventData) = F0(statsEventData)

    fun onDashboardRSSWidgetOpenItem(statsEventData: StatsEventData) = I(statsEventData)

    fun onDashboardRssWidgetPerformURLAction(statsEventData: StatsEventData) = k0(statsEventData)

    fun onDashboardWebWidgetPerformURLAction(statsEventData: StatsEventData) = e0(statsEventData)

    fun onDashboardWidgetOpenLink(statsEventData: StatsEventData) = s0(statsEventData)

    fun onDashboardWidgetOpenPodcast(statsEventData: StatsEventData) = v0(statsEventData)

    fun onPresentNewsTickerChannel(statsEventData: StatsEventData) = N(statsEventData)

    fun onPresentNewsTickerItem(statsEventData: StatsEventData) = x0(statsEventData)

    fun onDeeplinkUserClickedOnIssueDeeplink(statsEventData: StatsEventData) = u0(statsEventData)

    fun onDeeplinkUserClickedOnVoucherDeeplink(statsEventData: StatsEventData) = Q(statsEventData)

    fun onPushReceivedBGDownload(statsEventData: StatsEventData) = E0(statsEventData)

    fun onPushUserClickedFGDownload(statsEventData: StatsEventData) = a0(statsEventData)

    fun onPushUserClickedOnLivecontentNotification(statsEventData: StatsEventData) = z0(statsEventData)

    fun onPushUserClickedOnMessageNotification(statsEventData: StatsEventData) = L(statsEventData)

    fun onPushUserClickedOnNewsNotification(statsEventData: StatsEventData) = L0(statsEventData)

    fun onPushUserClickedOnWebLinkNotification(statsEventData: StatsEventData) = A0(statsEventData)

    fun onReceivedPushNotification(statsEventData: StatsEventData) = Y(statsEventData)

    fun onSearchPerformSearchArchive(statsEventData: StatsEventData) = t0(statsEventData)

    fun onSearchPerformSearchIssue(statsEventData: StatsEventData) = G0(statsEventData)

    fun onSearchPerformSearchLocal(statsEventData: StatsEventData) = O(statsEventData)

    fun onAboCodeRedeem(statsEventData: StatsEventData) = B0(statsEventData)

    fun onActivateRemoteLogging(statsEventData: StatsEventData) = H0(statsEventData)

    fun onAuthentificationViewPerformURLAction(statsEventData: StatsEventData) = T(statsEventData)

    fun onCustomEventFromWebView(statsEventData: StatsEventData) = D(statsEventData)

    fun onFenlaTroChooseDate(statsEventData: StatsEventData) = H(statsEventData)

    fun onFenlaTroOpenDatePicker(statsEventData: StatsEventData) = y0(statsEventData)

    fun onInAppPurchase(statsEventData: StatsEventData) = T0(statsEventData)

    fun onOpenWebsite(statsEventData: StatsEventData) = d0(statsEventData)

    fun onPreferencesSendFeedback(statsEventData: StatsEventData) = P0(statsEventData)

    fun onRegionChange(statsEventData: StatsEventData) = f0(statsEventData)

    fun onUserLogin(statsEventData: StatsEventData) = D0(statsEventData)

    fun onUserLogout(statsEventData: StatsEventData) = F(statsEventData)

    // The same handlers under their short names, which the remote-log tracker overrides.

    fun z(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun y(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun x(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun w(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun v(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun u(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun t(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun s(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun r(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun q(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun p(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun o(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun n(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun m(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun l(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun k(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun j(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun i(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun h(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun g(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun f(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun e(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun d(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun c(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun b(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun Z(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun K(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun J(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun g0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun U0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun i0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun I0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun q0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun c0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun X(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun m0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun l0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun O0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun M0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun J0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun p0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun K0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun V(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun A(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun j0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun r0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun o0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun b0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun W(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun Q0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun h0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun B(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun S0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun C0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun R0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun C(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun w0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun F0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun I(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun k0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun e0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun s0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun v0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun N(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun x0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun u0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun Q(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun E0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun a0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun z0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun L(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun L0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun A0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun Y(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun t0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun G0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun O(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun B0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun H0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun T(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun D(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun H(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun y0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun T0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun d0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun P0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun f0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun D0(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun F(statsEventData: StatsEventData) = reportUnhandledStatsEvent(statsEventData)

    fun reportUnhandledStatsEvent(statsEventData: StatsEventData) {
        Timber.w("Stats -> StatsEvent ${statsEventData.eventType} in filteredList of ${this::class.java.simpleName} but method not implemented")
    }
}
