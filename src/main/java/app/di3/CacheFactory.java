/*
 * Supplies a BlockDao by passing a Context, pulled from the injected provider, into
 * AppModule.provideBlockDao. Nothing is stored between calls, so each get() resolves the Context
 * and calls the module again.
 */
package app.di3;

import android.content.Context;
import app.dao.BlockDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CacheFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    public CacheFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static CacheFactory create(AppModule module, Provider contextProvider) {
        return new CacheFactory(module, contextProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null; the Context itself is passed
     * through unchecked.
     */
    public static BlockDao provide(AppModule module, Context contextProvider) {
        return (BlockDao) Preconditions.checkNotNullFromProvides(module.provideBlockDao(contextProvider));
    }

    @Override
    public BlockDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
