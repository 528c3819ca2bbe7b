/*
 * Provides static setters that fill eight fields of a WidgetViewOfflineAction, one collaborator
 * per call. The setters write disjoint fields and keep no state of their own, so they can run in
 * any order, and calling one twice leaves the last value.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.audio.bus.RefreshDashboardBus;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.util.DateUtil;
import app.util.ImageCache;
import app.util.IssueFiles;
import app.util.UrlHelper;

public abstract class WidgetViewOfflineActionInjector {

    public static void injectNavigator(WidgetViewOfflineAction widgetViewOfflineAction, DataManager dataManager) {
        widgetViewOfflineAction.dataManager = dataManager;
    }

    public static void injectReceiver(WidgetViewOfflineAction widgetViewOfflineAction, DateUtil dateUtil) {
        widgetViewOfflineAction.dateUtil = dateUtil;
    }

    /**
     * This parameter is app.lorsanix.ImageCache, written out in full because the simple name
     * ImageCache already refers to the imported app.util.ImageCache. It is stored in
     * downloadHelper.
     */
    public static void injectOutput(WidgetViewOfflineAction widgetViewOfflineAction, app.lorsanix.ImageCache downloadHelper) {
        widgetViewOfflineAction.downloadHelper = downloadHelper;
    }

    /**
     * The IssueFiles instance is kept in the field fileUtil.
     */
    public static void injectQueue(WidgetViewOfflineAction widgetViewOfflineAction, IssueFiles issueFiles) {
        widgetViewOfflineAction.fileUtil = issueFiles;
    }

    /**
     * This ImageCache is the imported app.util type, stored in imageUtil. It is a different type
     * from the downloadHelper parameter above, so the two cannot be swapped.
     */
    public static void injectProvider(WidgetViewOfflineAction widgetViewOfflineAction, ImageCache imageCache) {
        widgetViewOfflineAction.imageUtil = imageCache;
    }

    public static void injectStore(WidgetViewOfflineAction widgetViewOfflineAction, PreferencesHelper preferencesHelper) {
        widgetViewOfflineAction.preferencesHelper = preferencesHelper;
    }

    public static void injectSource(WidgetViewOfflineAction widgetViewOfflineAction, RefreshDashboardBus refreshDashboardBus) {
        widgetViewOfflineAction.rxRefreshDashboardWidgetBus = refreshDashboardBus;
    }

    public static void injectScheduler(WidgetViewOfflineAction widgetViewOfflineAction, UrlHelper urlHelper) {
        widgetViewOfflineAction.urlHelper = urlHelper;
    }
}
