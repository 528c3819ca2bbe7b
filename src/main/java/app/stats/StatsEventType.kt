/*
 * Lists every event type the app logs, grouped under comment headings that mean nothing to the
 * compiler. Each constant pairs with a StatsTracker handler named on plus the constant's name, and
 * NavigationTarget's default sets take all constants through values(), so a new constant enters
 * every default set at once and needs a matching handler in StatsTracker. Ordinals follow
 * declaration order.
 */
package app.stats

/**
 * The events the app logs. The constant's name is what the trackers send as event or page name.
 */
enum class StatsEventType {
    // screens
    AboCodeScreen,
    AccessibilityRessortOverview,
    AccessibilityShelf,
    ArticleViewer,
    AudioPlayerPodcast,
    AudioPlayerTTS,
    AuthenticationView,
    Bookmarks,
    DashBoard,
    EPaperViewer,
    Fenlatro,
    LiveContent,
    Multishelf,
    NewsTickerScreen,
    OnboardingAboCodeScreen,
    OnboardingLoginScreen,
    OnboardingPrivacyScreen,
    OnboardingRegionSelect,
    OnboardingVersionInfo,
    OnboardingWelcome,
    Preferences,
    RegionSelect,
    Search,
    SearchInIssue,
    StartScreen,
    ZalnoLor,

    // timed events
    TimedAudioPlayerPodcast,
    TimedAudioPlayerTTSArticle,
    TimedPresentArticle,
    TimedPresentArticleInPDF,
    TimedPresentPDFPage,

    // issue
    IssueBackgroundDownloadBegins,
    IssueBackgroundDownloadEnds,
    IssueDownloadBegins,
    IssueDownloadEnds,
    IssueNotAuthorized,
    IssueOpen,
    IssueSelectedByUser,
    OpenSubissueDialog,
    PresentArticle,
    PresentPDFPage,
    EPaperViewerOpenPageNavigation,
    PageOpenAddonWeblink,

    // article
    ArticleAddBookmark,
    ArticleDeleteBookmark,
    ArticleOpenAddonSlideshow,
    ArticleOpenAddonVideo,
    ArticleOpenAddonWeblink,
    ArticleOpenLinkExternal,
    ArticleOpenLinkInternal,
    ArticlePrint,
    ArticleShareFB,
    ArticleShareMail,
    ArticleShareOther,
    ArticleShareTwitter,
    ArticleViewerOpenTableOfContents,

    // dashboard
    DashboardActionWidgetPerformURLAction,
    DashboardIssueWidgetShowAll,
    DashboardRSSWidgetOpenItem,
    /**
     * The casing differs from DashboardRSSWidgetOpenItem; names are case-sensitive and used as
     * written, so the two stay separate constants.
     */
    DashboardRssWidgetPerformURLAction,
    DashboardWebWidgetPerformURLAction,
    DashboardWidgetOpenLink,
    DashboardWidgetOpenPodcast,

    // news ticker
    PresentNewsTickerChannel,
    PresentNewsTickerItem,

    // push and deep links
    DeeplinkUserClickedOnIssueDeeplink,
    DeeplinkUserClickedOnVoucherDeeplink,
    PushReceivedBGDownload,
    PushUserClickedFGDownload,
    PushUserClickedOnLivecontentNotification,
    PushUserClickedOnMessageNotification,
    PushUserClickedOnNewsNotification,
    PushUserClickedOnWebLinkNotification,
    ReceivedPushNotification,

    // search
    SearchPerformSearchArchive,
    SearchPerformSearchIssue,
    SearchPerformSearchLocal,

    // other actions
    AboCodeRedeem,
    ActivateRemoteLogging,
    /**
     * Spelled differently from AuthenticationView; its handler
     * onAuthentificationViewPerformURLAction copies this spelling, and changing either breaks the
     * pairing.
     */
    AuthentificationViewPerformURLAction,
    CustomEventFromWebView,
    /**
     * FenlaTro here and Fenlatro among the screens are distinct constants with distinct handlers.
     */
    FenlaTroChooseDate,
    FenlaTroOpenDatePicker,
    InAppPurchase,
    OpenWebsite,
    PreferencesSendFeedback,
    RegionChange,
    UserLogin,
    UserLogout,
}
