/*
 * Provides static setters that store six collaborators into fields of a WidgetViewVideoCast, among
 * them an audio player controller and a text-to-speech player manager. Each call fills one field,
 * and no call relies on another.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets;

import at.apa.pdfwlclient.audio.tts.TtsPlayerManager;
import app.audio2.AudioPlayerController;
import app.audio.bus.RefreshDashboardBus;
import app.config.PreferencesHelper;
import app.util.UrlHelper;
import app.util.ViewUtils;

public abstract class WidgetViewVideoCastInjector {

    /**
     * The AudioPlayerController is stored in the field audioPlayer.
     */
    public static void injectCastSession(WidgetViewVideoCast widgetViewVideoCast, AudioPlayerController audioPlayerController) {
        widgetViewVideoCast.audioPlayer = audioPlayerController;
    }

    public static void injectStore(WidgetViewVideoCast widgetViewVideoCast, PreferencesHelper preferencesHelper) {
        widgetViewVideoCast.preferencesHelper = preferencesHelper;
    }

    public static void injectSource(WidgetViewVideoCast widgetViewVideoCast, RefreshDashboardBus refreshDashboardBus) {
        widgetViewVideoCast.rxRefreshDashboardWidgetBus = refreshDashboardBus;
    }

    /**
     * The TtsPlayerManager goes into ttsPlayer, so the widget holds both an audio player and a
     * speech player side by side.
     */
    public static void injectSpeaker(WidgetViewVideoCast widgetViewVideoCast, TtsPlayerManager ttsPlayerManager) {
        widgetViewVideoCast.ttsPlayer = ttsPlayerManager;
    }

    public static void injectScheduler(WidgetViewVideoCast widgetViewVideoCast, UrlHelper urlHelper) {
        widgetViewVideoCast.urlHelper = urlHelper;
    }

    public static void injectTracker(WidgetViewVideoCast widgetViewVideoCast, ViewUtils viewUtils) {
        widgetViewVideoCast.viewUtil = viewUtils;
    }
}
