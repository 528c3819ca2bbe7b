/*
 * Provides static setters that each store one collaborator into a field of a WidgetViewAction. The
 * methods share no state and need no particular call order, and a repeated call replaces the
 * earlier value.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.audio.bus.RefreshDashboardBus;
import app.config.PreferencesHelper;
import app.stats.StatsManager;
import app.util.ImageCache;
import app.util.UrlHelper;

/**
 * Being abstract with only static methods, it is never instantiated. It writes the widget's fields
 * directly, which needs them to be visible from this package.
 */
public abstract class WidgetViewActionInjector {

    /**
     * The cache is stored in imageUtil as given, even if null. A null widget throws
     * NullPointerException.
     */
    public static void injectProvider(WidgetViewAction widgetViewAction, ImageCache imageCache) {
        widgetViewAction.imageUtil = imageCache;
    }

    public static void injectStore(WidgetViewAction widgetViewAction, PreferencesHelper preferencesHelper) {
        widgetViewAction.preferencesHelper = preferencesHelper;
    }

    public static void injectSource(WidgetViewAction widgetViewAction, RefreshDashboardBus refreshDashboardBus) {
        widgetViewAction.rxRefreshDashboardWidgetBus = refreshDashboardBus;
    }

    public static void injectPresenter(WidgetViewAction widgetViewAction, StatsManager statsManager) {
        widgetViewAction.statsManager = statsManager;
    }

    public static void injectScheduler(WidgetViewAction widgetViewAction, UrlHelper urlHelper) {
        widgetViewAction.urlHelper = urlHelper;
    }
}
