/*
 * Supplies a ClientUpdateInfoDao built by AppModule.provideClientUpdateInfoDao from a Context. The
 * Context comes from the injected provider on each get(), and the module is called each time, so
 * this factory itself does no caching.
 */
package app.di3;

import android.content.Context;
import app.dao.ClientUpdateInfoDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConverterFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    public ConverterFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ConverterFactory create(AppModule module, Provider contextProvider) {
        return new ConverterFactory(module, contextProvider);
    }

    /**
     * A null from the module ends in a NullPointerException rather than a null result.
     */
    public static ClientUpdateInfoDao provide(AppModule module, Context contextProvider) {
        return (ClientUpdateInfoDao) Preconditions.checkNotNullFromProvides(module.provideClientUpdateInfoDao(contextProvider));
    }

    @Override
    public ClientUpdateInfoDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
