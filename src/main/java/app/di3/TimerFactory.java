package app.di3;

import android.content.Context;
import app.dao.PodcastProgressDao;

/**
 * Supplies PodcastProgressDao from AppModule, reading the Context provider on every get() and
 * keeping no instance between calls.
 */
public final class TimerFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public TimerFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static TimerFactory create(AppModule module, ta.a_2 contextProvider) {
        return new TimerFactory(module, contextProvider);
    }

    public static PodcastProgressDao provide(AppModule module, Context contextProvider) {
        return (PodcastProgressDao) d7.d_2.d(module.providePodcastProgressDao(contextProvider));
    }

    @Override
    public PodcastProgressDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
