package app.di3;

import android.content.Context;
import app.dao.CacheObjectDao;

/**
 * Supplies CacheObjectDao from AppModule. Each get() reads the context provider and calls
 * provideCacheObjectDao again, so whether instances are shared is up to the module.
 */
public final class FormatterFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public FormatterFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static FormatterFactory create(AppModule module, ta.a_2 contextProvider) {
        return new FormatterFactory(module, contextProvider);
    }

    public static CacheObjectDao provide(AppModule module, Context contextProvider) {
        return (CacheObjectDao) d7.d_2.d(module.provideCacheObjectDao(contextProvider));
    }

    @Override
    public CacheObjectDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
