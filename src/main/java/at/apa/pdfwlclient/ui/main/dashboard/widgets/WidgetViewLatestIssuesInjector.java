/*
 * Provides static setters that fill seven fields of a WidgetViewLatestIssues, one collaborator per
 * call. The setters touch disjoint fields and share no state, so their order does not matter, and
 * a repeated call overwrites the earlier value.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.audio.bus.IssueResponseBus;
import app.audio.bus.RefreshDashboardBus;
import app.config.AppConfig;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import app.util.ViewUtils;

public abstract class WidgetViewLatestIssuesInjector {

    /**
     * The AppConfig is kept in the field assetsHelper, so code in WidgetViewLatestIssues reaches
     * configuration through that name.
     */
    public static void injectAdapter(WidgetViewLatestIssues widgetViewLatestIssues, AppConfig appConfig) {
        widgetViewLatestIssues.assetsHelper = appConfig;
    }

    public static void injectNavigator(WidgetViewLatestIssues widgetViewLatestIssues, DataManager dataManager) {
        widgetViewLatestIssues.dataManager = dataManager;
    }

    public static void injectStore(WidgetViewLatestIssues widgetViewLatestIssues, PreferencesHelper preferencesHelper) {
        widgetViewLatestIssues.preferencesHelper = preferencesHelper;
    }

    /**
     * An IssueResponseBus lands in rxIssueResponseBus here, while the RefreshDashboardBus in the
     * next method goes to rxRefreshDashboardWidgetBus. The two buses stay in separate fields.
     */
    public static void injectCache(WidgetViewLatestIssues widgetViewLatestIssues, IssueResponseBus issueResponseBus) {
        widgetViewLatestIssues.rxIssueResponseBus = issueResponseBus;
    }

    public static void injectSource(WidgetViewLatestIssues widgetViewLatestIssues, RefreshDashboardBus refreshDashboardBus) {
        widgetViewLatestIssues.rxRefreshDashboardWidgetBus = refreshDashboardBus;
    }

    public static void injectPresenter(WidgetViewLatestIssues widgetViewLatestIssues, StatsManager statsManager) {
        widgetViewLatestIssues.statsManager = statsManager;
    }

    public static void injectTracker(WidgetViewLatestIssues widgetViewLatestIssues, ViewUtils viewUtils) {
        widgetViewLatestIssues.viewUtil = viewUtils;
    }
}
