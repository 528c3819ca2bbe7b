/*
 * Supplies an ApplicationSettingsDao by feeding the Context from its provider into
 * AppModule.provideApplicationSettingsDao. The factory keeps no result, so each get() resolves the
 * Context again and calls the module again.
 */
package app.di3;

import android.content.Context;
import app.dao.ApplicationSettingsDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextServiceFactory3 implements Factory {
    private final AppModule module;

    /**
     * Read once per get(); because the Provider is raw, its value is cast to Context there, and a
     * value of another type fails with a ClassCastException.
     */
    private final Provider contextProvider;

    public ContextServiceFactory3(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ContextServiceFactory3 create(AppModule module, Provider contextProvider) {
        return new ContextServiceFactory3(module, contextProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null.
     */
    public static ApplicationSettingsDao provide(AppModule module, Context contextProvider) {
        return (ApplicationSettingsDao) Preconditions.checkNotNullFromProvides(module.provideApplicationSettingsDao(contextProvider));
    }

    @Override
    public ApplicationSettingsDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
