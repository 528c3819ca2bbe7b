/*
 * Supplies a CacheObjectDao made by AppModule.provideCacheObjectDao from a Context. Every get()
 * asks the Context provider and the module afresh; this class holds only its two fields and no
 * result.
 */
package app.di3;

import android.content.Context;
import app.dao.CacheObjectDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FormatterFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    public FormatterFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static FormatterFactory create(AppModule module, Provider contextProvider) {
        return new FormatterFactory(module, contextProvider);
    }

    /**
     * Rejects a null from the module with a NullPointerException; the Context is passed on as
     * given.
     */
    public static CacheObjectDao provide(AppModule module, Context contextProvider) {
        return (CacheObjectDao) Preconditions.checkNotNullFromProvides(module.provideCacheObjectDao(contextProvider));
    }

    @Override
    public CacheObjectDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
