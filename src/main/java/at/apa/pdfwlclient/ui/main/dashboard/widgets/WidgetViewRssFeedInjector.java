/*
 * Provides static setters that fill five fields of a WidgetViewRssFeed, one collaborator each.
 * They share no state and can be called in any order, and a repeated call overwrites its field.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.audio.bus.RefreshDashboardBus;
import app.config.PreferencesHelper;
import app.stats.StatsManager;
import app.util.UrlHelper;
import app.util.ViewUtils;

public abstract class WidgetViewRssFeedInjector {

    public static void injectStore(WidgetViewRssFeed widgetViewRssFeed, PreferencesHelper preferencesHelper) {
        widgetViewRssFeed.preferencesHelper = preferencesHelper;
    }

    public static void injectSource(WidgetViewRssFeed widgetViewRssFeed, RefreshDashboardBus refreshDashboardBus) {
        widgetViewRssFeed.rxRefreshDashboardWidgetBus = refreshDashboardBus;
    }

    public static void injectPresenter(WidgetViewRssFeed widgetViewRssFeed, StatsManager statsManager) {
        widgetViewRssFeed.statsManager = statsManager;
    }

    public static void injectScheduler(WidgetViewRssFeed widgetViewRssFeed, UrlHelper urlHelper) {
        widgetViewRssFeed.urlHelper = urlHelper;
    }

    /**
     * ViewUtils is kept in viewUtil. A null value is stored as is.
     */
    public static void injectTracker(WidgetViewRssFeed widgetViewRssFeed, ViewUtils viewUtils) {
        widgetViewRssFeed.viewUtil = viewUtils;
    }
}
