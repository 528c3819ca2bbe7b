/*
 * Supplies a PageDao from AppModule.providePageDao, using a Context drawn from the provider on
 * every get(); the factory keeps no result between calls.
 */
package app.di3;

import android.content.Context;
import app.dao.PageDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LocalizerFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    public LocalizerFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static LocalizerFactory create(AppModule module, Provider contextProvider) {
        return new LocalizerFactory(module, contextProvider);
    }

    /**
     * Static path for callers that already have the Context; a null from the module throws a
     * NullPointerException.
     */
    public static PageDao provide(AppModule module, Context contextProvider) {
        return (PageDao) Preconditions.checkNotNullFromProvides(module.providePageDao(contextProvider));
    }

    @Override
    public PageDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
