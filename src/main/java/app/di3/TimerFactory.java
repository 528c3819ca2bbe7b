/*
 * Supplies a PodcastProgressDao from AppModule.providePodcastProgressDao, using a Context read
 * from the provider. Each get() does both steps again, so no DAO is kept in this class.
 */
package app.di3;

import android.content.Context;
import app.dao.PodcastProgressDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TimerFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    public TimerFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static TimerFactory create(AppModule module, Provider contextProvider) {
        return new TimerFactory(module, contextProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null; callers of this static path pass
     * the Context directly.
     */
    public static PodcastProgressDao provide(AppModule module, Context contextProvider) {
        return (PodcastProgressDao) Preconditions.checkNotNullFromProvides(module.providePodcastProgressDao(contextProvider));
    }

    @Override
    public PodcastProgressDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
