package app.di3;

import android.content.Context;
import app.config.AppConfig;

/**
 * Supplies AppConfig through AppComponent.provideAssetsHelper, using a Context read from the
 * provider on every get().
 */
public final class LoaderFactory implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 contextProvider;

    public LoaderFactory(AppComponent module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static LoaderFactory create(AppComponent module, ta.a_2 contextProvider) {
        return new LoaderFactory(module, contextProvider);
    }

    /**
     * The result must be an AppConfig, or the cast throws ClassCastException.
     */
    public static AppConfig provide(AppComponent module, Context contextProvider) {
        return (AppConfig) d7.d_2.d(module.provideAssetsHelper(contextProvider));
    }

    @Override
    public AppConfig get() {
        return provide(module, (Context) contextProvider.get());
    }
}
