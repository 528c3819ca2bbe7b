package app.di3;

import android.content.Context;
import app.audio.bus.InternetStatusBus;
import app.config.AppConfig;
import app.network.NetworkHelper;

/**
 * Supplies NetworkHelper through AppModule.provideAssetsManager. Each get() makes a new module
 * call and reads every provider again.
 */
public final class DocumentLoaderFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    private final ta.a_2 loaderConfigProvider;

    private final ta.a_2 listenerProvider;

    public DocumentLoaderFactory(AppModule module, ta.a_2 contextProvider, ta.a_2 loaderConfigProvider, ta.a_2 listenerProvider) {

        this.module = module;

        this.contextProvider = contextProvider;

        this.loaderConfigProvider = loaderConfigProvider;

        this.listenerProvider = listenerProvider;
    }

    public static DocumentLoaderFactory create(AppModule module, ta.a_2 contextProvider, ta.a_2 loaderConfigProvider, ta.a_2 listenerProvider) {
        return new DocumentLoaderFactory(module, contextProvider, loaderConfigProvider, listenerProvider);
    }

    /**
     * Takes resolved values, not providers, despite the parameter names. They are passed to
     * provideAssetsManager in the order Context, AppConfig, InternetStatusBus.
     */
    public static NetworkHelper provide(AppModule module, Context contextProvider, AppConfig loaderConfigProvider, InternetStatusBus listenerProvider) {
        return (NetworkHelper) d7.d_2.d(module.provideAssetsManager(contextProvider, loaderConfigProvider, listenerProvider));
    }

    @Override
    public NetworkHelper get() {
        return provide(module, (Context) contextProvider.get(), (AppConfig) loaderConfigProvider.get(), (InternetStatusBus) listenerProvider.get());
    }
}
