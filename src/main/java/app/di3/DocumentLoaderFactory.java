/*
 * Supplies a NetworkHelper by handing a Context, an AppConfig and an InternetStatusBus to
 * AppModule.provideAssetsManager. On each get() the three providers are read left to right, so the
 * Context is resolved first and the InternetStatusBus last, then the module builds the result;
 * nothing is cached here.
 */
package app.di3;

import android.content.Context;
import app.audio.bus.InternetStatusBus;
import app.config.AppConfig;
import app.network.NetworkHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DocumentLoaderFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    /**
     * Yields the AppConfig; get() casts its value to that type.
     */
    private final Provider loaderConfigProvider;

    /**
     * Yields the InternetStatusBus; a provider of another type fails with a ClassCastException at
     * the cast in get().
     */
    private final Provider listenerProvider;

    public DocumentLoaderFactory(AppModule module, Provider contextProvider, Provider loaderConfigProvider, Provider listenerProvider) {

        this.module = module;

        this.contextProvider = contextProvider;

        this.loaderConfigProvider = loaderConfigProvider;

        this.listenerProvider = listenerProvider;
    }

    public static DocumentLoaderFactory create(AppModule module, Provider contextProvider, Provider loaderConfigProvider, Provider listenerProvider) {
        return new DocumentLoaderFactory(module, contextProvider, loaderConfigProvider, listenerProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null.
     */
    public static NetworkHelper provide(AppModule module, Context contextProvider, AppConfig loaderConfigProvider, InternetStatusBus listenerProvider) {
        return (NetworkHelper) Preconditions.checkNotNullFromProvides(module.provideAssetsManager(contextProvider, loaderConfigProvider, listenerProvider));
    }

    @Override
    public NetworkHelper get() {
        return provide(module, (Context) contextProvider.get(), (AppConfig) loaderConfigProvider.get(), (InternetStatusBus) listenerProvider.get());
    }
}
