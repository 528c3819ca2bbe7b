/*
 * The four providers are read in a fixed order on each get(): the Activity first, then the
 * IssueOpenManager2, the AudioPlaylistBuilder and the AudioPlayerBus, and all are passed together
 * to the module's provideIssueOpener. A null result throws a NullPointerException.
 */
package app.di3;

import android.app.Activity;
import app.audio.bus.AudioPlayerBus;
import app.audio2.AudioPlaylistBuilder;
import issue.open.IssueOpenActivityHandler;
import issue.open.IssueOpenManager2;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies IssueOpenActivityHandler, built by ActivityComponent.provideIssueOpener from four dependencies
 * that are resolved on every get().
 */
public final class PdfPresenterFactory implements Factory {
    private final FragmentModule component;

    private final Provider activityProvider;

    /**
     * Yields the IssueOpenManager2; get() casts its value to that type.
     */
    private final Provider viewProvider;

    /**
     * Yields the AudioPlaylistBuilder; a provider of another type fails at the cast in get().
     */
    private final Provider gestureProvider;

    /**
     * Yields the AudioPlayerBus, which is passed as the last argument to provideIssueOpener.
     */
    private final Provider configProvider;

    /**
     * Provider order must match provide's parameter order, since get() casts each by position; a
     * swap shows up only as a ClassCastException at get().
     */
    public PdfPresenterFactory(FragmentModule component, Provider activityProvider, Provider viewProvider, Provider gestureProvider, Provider configProvider) {

        this.component = component;

        this.activityProvider = activityProvider;

        this.viewProvider = viewProvider;

        this.gestureProvider = gestureProvider;

        this.configProvider = configProvider;
    }

    public static PdfPresenterFactory create(FragmentModule component, Provider activityProvider, Provider viewProvider, Provider gestureProvider, Provider configProvider) {
        return new PdfPresenterFactory(component, activityProvider, viewProvider, gestureProvider, configProvider);
    }

    public static IssueOpenActivityHandler provide(FragmentModule component, Activity activityProvider, IssueOpenManager2 viewProvider, AudioPlaylistBuilder gestureProvider, AudioPlayerBus configProvider) {
        return (IssueOpenActivityHandler) Preconditions.checkNotNullFromProvides(component.provideIssueOpener(activityProvider, viewProvider, gestureProvider, configProvider));
    }

    @Override
    public IssueOpenActivityHandler get() {
        return provide(component, (Activity) activityProvider.get(), (IssueOpenManager2) viewProvider.get(), (AudioPlaylistBuilder) gestureProvider.get(), (AudioPlayerBus) configProvider.get());
    }
}
