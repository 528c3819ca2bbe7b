package app.di3;

import android.app.Activity;
import app.audio.bus.AudioPlayerBus;
import app.audio2.AudioPlaylistBuilder;
import issue.open.IssueOpenHandler;
import issue.open.IssueOpenManager2;

/**
 * Supplies IssueOpenHandler, built by ActivityComponent.provideIssueOpener from four dependencies
 * that are resolved on every get().
 */
public final class PdfPresenterFactory implements d7.b_2 {
    private final ActivityComponent component;

    private final ta.a_2 activityProvider;

    private final ta.a_2 viewProvider;

    private final ta.a_2 gestureProvider;

    private final ta.a_2 configProvider;

    public PdfPresenterFactory(ActivityComponent component, ta.a_2 activityProvider, ta.a_2 viewProvider, ta.a_2 gestureProvider, ta.a_2 configProvider) {

        this.component = component;

        this.activityProvider = activityProvider;

        this.viewProvider = viewProvider;

        this.gestureProvider = gestureProvider;

        this.configProvider = configProvider;
    }

    public static PdfPresenterFactory create(ActivityComponent component, ta.a_2 activityProvider, ta.a_2 viewProvider, ta.a_2 gestureProvider, ta.a_2 configProvider) {
        return new PdfPresenterFactory(component, activityProvider, viewProvider, gestureProvider, configProvider);
    }

    /**
     * Values arrive resolved despite the provider-style names: activityProvider is the Activity,
     * viewProvider the IssueOpenManager2, gestureProvider the AudioPlaylistBuilder, configProvider
     * the AudioPlayerBus. Their order must match provideIssueOpener.
     */
    public static IssueOpenHandler provide(ActivityComponent component, Activity activityProvider, IssueOpenManager2 viewProvider, AudioPlaylistBuilder gestureProvider, AudioPlayerBus configProvider) {
        return (IssueOpenHandler) d7.d_2.d(component.provideIssueOpener(activityProvider, viewProvider, gestureProvider, configProvider));
    }

    @Override
    public IssueOpenHandler get() {
        return provide(component, (Activity) activityProvider.get(), (IssueOpenManager2) viewProvider.get(), (AudioPlaylistBuilder) gestureProvider.get(), (AudioPlayerBus) configProvider.get());
    }
}
