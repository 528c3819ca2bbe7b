package app.di3;

import android.content.Context;
import app.audio2.AudioPlayerController;
import app.datamanager.DataManager;
import app.stats.StatsManager;

/**
 * Supplies AudioPlayerController through AppModule.provideAudioManager. Nothing is cached here:
 * each get() resolves all three providers and calls the module again.
 */
public final class ViewerFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    private final ta.a_2 dataManagerProvider;

    private final ta.a_2 statsManagerProvider;

    public ViewerFactory(AppModule module, ta.a_2 contextProvider, ta.a_2 dataManagerProvider, ta.a_2 statsManagerProvider) {

        this.module = module;

        this.contextProvider = contextProvider;

        this.dataManagerProvider = dataManagerProvider;

        this.statsManagerProvider = statsManagerProvider;
    }

    public static ViewerFactory create(AppModule module, ta.a_2 contextProvider, ta.a_2 dataManagerProvider, ta.a_2 statsManagerProvider) {
        return new ViewerFactory(module, contextProvider, dataManagerProvider, statsManagerProvider);
    }

    public static AudioPlayerController provide(AppModule module, Context contextProvider, DataManager dataManager, StatsManager statsManager) {
        return (AudioPlayerController) d7.d_2.d(module.provideAudioManager(contextProvider, dataManager, statsManager));
    }

    @Override
    public AudioPlayerController get() {
        // Providers are read in argument order: context, data manager, stats manager. A value of
        // the wrong type fails its cast with ClassCastException.
        return provide(module, (Context) contextProvider.get(), (DataManager) dataManagerProvider.get(), (StatsManager) statsManagerProvider.get());
    }
}
