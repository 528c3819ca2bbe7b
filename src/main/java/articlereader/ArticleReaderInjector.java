/*
 * Sets the dependencies of an ArticleReaderActivity, with one static method per field. Each method
 * assigns its argument directly with no checks, so these fields must be visible from this package.
 * The methods touch separate fields and share no state, so their call order does not matter.
 * Method and parameter names often differ from the field and type they handle; the field written
 * is the reliable guide.
 */
package articlereader;

import app.audio.bus.AudioPlayerBus;
import app.audio2.AudioPlayerController;
import app.lorsanix.LorsaNixHelper;
import app.config.AppConfig;
import app.config.PreferencesHelper;
import app.issue.IssueLoaderManager;
import app.print.PrintHelper;
import app.reader.ArticleWebViewClient;
import app.stats.StatsManager;
import app.util.DeviceHelper;
import app.util.FirebaseCrashlyticsHelper;
import app.util.IssueFiles;
import app.util.ViewUtils;
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity;
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderPopupMenu;
import at.apa.pdfwlclient.ui.articlereader.ContentDrawerMenu;
import at.apa.pdfwlclient.util.articlereader.SynchronousJavascriptInterface;

public abstract class ArticleReaderInjector {

    public static void injectSession(ArticleReaderActivity target, ArticleReaderPresenter session) {
        target.articleReaderPresenter = session;
    }

    public static void injectTracker(
        ArticleReaderActivity target,
        ArticleWebViewClient tracker
    ) {
        target.articleReaderWebViewClient = tracker;
    }

    /**
     * Writes the AppConfig into the activity's assetsHelper field.
     */
    public static void injectPreferences(
        ArticleReaderActivity target,
        AppConfig preferences
    ) {
        target.assetsHelper = preferences;
    }

    /**
     * The AudioPlayerController goes into the audioPlayerController field.
     */
    public static void injectReaderSettings(
        ArticleReaderActivity target,
        AudioPlayerController readerSettings
    ) {
        target.audioPlayerController = readerSettings;
    }

    public static void injectSubscriptions(
        ArticleReaderActivity target,
        LorsaNixHelper subscriptions
    ) {
        target.lorsaNixHelper = subscriptions;
    }

    public static void injectDrawerMenu(
        ArticleReaderActivity target,
        ContentDrawerMenu drawerMenu
    ) {
        target.contentDrawerMenu = drawerMenu;
    }

    /**
     * Stores the DeviceHelper in deviceHelper.
     */
    public static void injectImageLoader(
        ArticleReaderActivity target,
        DeviceHelper imageLoader
    ) {
        target.deviceHelper = imageLoader;
    }

    /**
     * Stores the IssueFiles instance in fileUtil.
     */
    public static void injectConnectivity(
        ArticleReaderActivity target,
        IssueFiles connectivity
    ) {
        target.fileUtil = connectivity;
    }

    /**
     * Stores the FirebaseCrashlyticsHelper in firebaseUtil.
     */
    public static void injectLicense(
        ArticleReaderActivity target,
        FirebaseCrashlyticsHelper license
    ) {
        target.firebaseUtil = license;
    }

    /**
     * Stores the IssueLoaderManager in issueDownloadManager.
     */
    public static void injectAnalytics(
        ArticleReaderActivity target,
        IssueLoaderManager analytics
    ) {
        target.issueDownloadManager = analytics;
    }

    /**
     * Stores the ArticleReaderPopupMenu in popupWindowMenu.
     */
    public static void injectBookmarkHandler(
        ArticleReaderActivity target,
        ArticleReaderPopupMenu bookmarkHandler
    ) {
        target.popupWindowMenu = bookmarkHandler;
    }

    public static void injectStorage(
        ArticleReaderActivity target,
        PreferencesHelper storage
    ) {
        target.preferencesHelper = storage;
    }

    public static void injectNavigator(
        ArticleReaderActivity target,
        PrintHelper navigator
    ) {
        target.printHelper = navigator;
    }

    /**
     * Stores the AudioPlayerBus in rxAudioPlayerObjectBus.
     */
    public static void injectDownloader(
        ArticleReaderActivity target,
        AudioPlayerBus downloader
    ) {
        target.rxAudioPlayerObjectBus = downloader;
    }

    /**
     * Stores the StatsManager in statsManager.
     */
    public static void injectFontProvider(
        ArticleReaderActivity target,
        StatsManager fontProvider
    ) {
        target.statsManager = fontProvider;
    }

    public static void injectJsInterface(
        ArticleReaderActivity target,
        SynchronousJavascriptInterface jsInterface
    ) {
        target.synchronousJavascriptInterface = jsInterface;
    }

    /**
     * Stores the ViewUtils instance in viewUtil.
     */
    public static void injectNetwork(
        ArticleReaderActivity target,
        ViewUtils network
    ) {
        target.viewUtil = network;
    }
}
