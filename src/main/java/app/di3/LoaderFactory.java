/*
 * Supplies an AppConfig from AppModule2.provideAssetsHelper, given a Context taken from its
 * provider. Each get() resolves the Context and calls the module again, so no AppConfig is held
 * here.
 */
package app.di3;

import android.content.Context;
import app.config.AppConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoaderFactory implements Factory {
    private final AppModule2 module;

    private final Provider contextProvider;

    public LoaderFactory(AppModule2 module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static LoaderFactory create(AppModule2 module, Provider contextProvider) {
        return new LoaderFactory(module, contextProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null instead of an AppConfig.
     */
    public static AppConfig provide(AppModule2 module, Context contextProvider) {
        return (AppConfig) Preconditions.checkNotNullFromProvides(module.provideAssetsHelper(contextProvider));
    }

    @Override
    public AppConfig get() {
        return provide(module, (Context) contextProvider.get());
    }
}
