package app.di3;

import android.content.Context;
import app.dao.ApplicationSettingsDao;

/**
 * Supplies ApplicationSettingsDao from AppModule and asks the context provider again on every
 * get().
 */
public final class ContextServiceFactory3 implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public ContextServiceFactory3(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ContextServiceFactory3 create(AppModule module, ta.a_2 contextProvider) {
        return new ContextServiceFactory3(module, contextProvider);
    }

    /**
     * Can be called without a factory instance when a Context is already at hand.
     */
    public static ApplicationSettingsDao provide(AppModule module, Context contextProvider) {
        return (ApplicationSettingsDao) d7.d_2.d(module.provideApplicationSettingsDao(contextProvider));
    }

    @Override
    public ApplicationSettingsDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
