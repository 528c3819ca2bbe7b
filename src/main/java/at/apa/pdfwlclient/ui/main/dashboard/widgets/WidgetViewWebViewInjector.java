/*
 * Provides static setters that fill five fields of a WidgetViewWebView, one collaborator each.
 * They share no state and can be called in any order, and a later call overwrites the earlier
 * value.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.audio.bus.RefreshDashboardBus;
import app.config.PreferencesHelper;
import app.stats.StatsManager;
import app.util.UrlHelper;
import app.util.ViewUtils;

public abstract class WidgetViewWebViewInjector {

    public static void injectStore(WidgetViewWebView widgetViewWebView, PreferencesHelper preferencesHelper) {
        widgetViewWebView.preferencesHelper = preferencesHelper;
    }

    public static void injectSource(WidgetViewWebView widgetViewWebView, RefreshDashboardBus refreshDashboardBus) {
        widgetViewWebView.rxRefreshDashboardWidgetBus = refreshDashboardBus;
    }

    public static void injectPresenter(WidgetViewWebView widgetViewWebView, StatsManager statsManager) {
        widgetViewWebView.statsManager = statsManager;
    }

    public static void injectScheduler(WidgetViewWebView widgetViewWebView, UrlHelper urlHelper) {
        widgetViewWebView.urlHelper = urlHelper;
    }

    /**
     * ViewUtils is kept in viewUtil. A null widget throws NullPointerException.
     */
    public static void injectTracker(WidgetViewWebView widgetViewWebView, ViewUtils viewUtils) {
        widgetViewWebView.viewUtil = viewUtils;
    }
}
