package app.di3;

import android.content.Context;
import app.config.PreferencesHelper;

/**
 * Supplies PreferencesHelper from AppComponent. The field is named module but holds the component.
 */
public final class ResourcesFactory implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 contextProvider;

    public ResourcesFactory(AppComponent module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ResourcesFactory create(AppComponent module, ta.a_2 contextProvider) {
        return new ResourcesFactory(module, contextProvider);
    }

    /**
     * The caller resolves the Context. get() reads it from the provider first.
     */
    public static PreferencesHelper provide(AppComponent module, Context contextProvider) {
        return (PreferencesHelper) d7.d_2.d(module.providePreferencesHelper(contextProvider));
    }

    @Override
    public PreferencesHelper get() {
        return provide(module, (Context) contextProvider.get());
    }
}
