/*
 * Supplies a PreferencesHelper from AppModule2.providePreferencesHelper, given a Context from the
 * provider. Every get() repeats the lookup and the module call, so the factory itself holds no
 * helper.
 */
package app.di3;

import android.content.Context;
import app.config.PreferencesHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ResourcesFactory implements Factory {
    private final AppModule2 module;

    private final Provider contextProvider;

    public ResourcesFactory(AppModule2 module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ResourcesFactory create(AppModule2 module, Provider contextProvider) {
        return new ResourcesFactory(module, contextProvider);
    }

    /**
     * A null from the module throws a NullPointerException; ReaderFactory and ScreenModelFactory
     * both take a PreferencesHelper as input.
     */
    public static PreferencesHelper provide(AppModule2 module, Context contextProvider) {
        return (PreferencesHelper) Preconditions.checkNotNullFromProvides(module.providePreferencesHelper(contextProvider));
    }

    @Override
    public PreferencesHelper get() {
        return provide(module, (Context) contextProvider.get());
    }
}
