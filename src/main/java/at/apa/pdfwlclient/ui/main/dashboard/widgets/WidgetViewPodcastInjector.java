/*
 * Provides static setters that place six collaborators into fields of a WidgetViewPodcast,
 * including preferences, an audio player bus, a dashboard refresh bus, stats, URL and view
 * helpers. Each call writes one field, and the calls need no order.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import app.audio.bus.AudioPlayerBus;
import app.audio.bus.RefreshDashboardBus;
import app.config.PreferencesHelper;
import app.stats.StatsManager;
import app.util.UrlHelper;
import app.util.ViewUtils;

public abstract class WidgetViewPodcastInjector {

    public static void injectStore(WidgetViewPodcast widgetViewPodcast, PreferencesHelper preferencesHelper) {
        widgetViewPodcast.preferencesHelper = preferencesHelper;
    }

    /**
     * The AudioPlayerBus is stored in rxAudioPlayerObjectBus, and the dashboard refresh bus goes
     * to a separate field.
     */
    public static void injectPlayer(WidgetViewPodcast widgetViewPodcast, AudioPlayerBus audioPlayerBus) {
        widgetViewPodcast.rxAudioPlayerObjectBus = audioPlayerBus;
    }

    public static void injectSource(WidgetViewPodcast widgetViewPodcast, RefreshDashboardBus refreshDashboardBus) {
        widgetViewPodcast.rxRefreshDashboardWidgetBus = refreshDashboardBus;
    }

    public static void injectPresenter(WidgetViewPodcast widgetViewPodcast, StatsManager statsManager) {
        widgetViewPodcast.statsManager = statsManager;
    }

    public static void injectScheduler(WidgetViewPodcast widgetViewPodcast, UrlHelper urlHelper) {
        widgetViewPodcast.urlHelper = urlHelper;
    }

    public static void injectTracker(WidgetViewPodcast widgetViewPodcast, ViewUtils viewUtils) {
        widgetViewPodcast.viewUtil = viewUtils;
    }
}
