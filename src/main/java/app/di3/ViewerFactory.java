/*
 * Supplies an AudioPlayerController from AppModule.provideAudioManager, built from a Context, a
 * DataManager and a StatsManager. Each get() reads the three providers in that order and passes
 * the values to the module; no controller is held between calls.
 */
package app.di3;

import android.content.Context;
import app.audio2.AudioPlayerController;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewerFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    private final Provider dataManagerProvider;

    private final Provider statsManagerProvider;

    /**
     * Order matters: get() casts each provider's value by its position, so swapping
     * dataManagerProvider and statsManagerProvider fails only at get(), with a ClassCastException.
     */
    public ViewerFactory(AppModule module, Provider contextProvider, Provider dataManagerProvider, Provider statsManagerProvider) {

        this.module = module;

        this.contextProvider = contextProvider;

        this.dataManagerProvider = dataManagerProvider;

        this.statsManagerProvider = statsManagerProvider;
    }

    public static ViewerFactory create(AppModule module, Provider contextProvider, Provider dataManagerProvider, Provider statsManagerProvider) {
        return new ViewerFactory(module, contextProvider, dataManagerProvider, statsManagerProvider);
    }

    /**
     * Throws a NullPointerException if provideAudioManager returns null.
     */
    public static AudioPlayerController provide(AppModule module, Context contextProvider, DataManager dataManager, StatsManager statsManager) {
        return (AudioPlayerController) Preconditions.checkNotNullFromProvides(module.provideAudioManager(contextProvider, dataManager, statsManager));
    }

    @Override
    public AudioPlayerController get() {
        return provide(module, (Context) contextProvider.get(), (DataManager) dataManagerProvider.get(), (StatsManager) statsManagerProvider.get());
    }
}
