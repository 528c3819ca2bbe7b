package app.di3;

import android.content.Context;
import app.config.PreferencesHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies PreferencesHelper from AppComponent. The field is named module but holds the component.
 */
public final class ResourcesFactory implements Factory {
    private final AppComponent module;

    private final Provider contextProvider;

    public ResourcesFactory(AppComponent module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ResourcesFactory create(AppComponent module, Provider contextProvider) {
        return new ResourcesFactory(module, contextProvider);
    }

    /**
     * The caller resolves the Context. get() reads it from the provider first.
     */
    public static PreferencesHelper provide(AppComponent module, Context contextProvider) {
        return (PreferencesHelper) Preconditions.checkNotNullFromProvides(module.providePreferencesHelper(contextProvider));
    }

    @Override
    public PreferencesHelper get() {
        return provide(module, (Context) contextProvider.get());
    }
}
