/*
 * Supplies a NewsItemDao from AppModule.provideNewsItemDao, given a Context read from the
 * provider. Each get() repeats the lookup and the module call, so this class holds no DAO.
 */
package app.di3;

import android.content.Context;
import app.dao.NewsItemDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PrefsFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    public PrefsFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static PrefsFactory create(AppModule module, Provider contextProvider) {
        return new PrefsFactory(module, contextProvider);
    }

    /**
     * Rejects a null from the module with a NullPointerException; the Context argument is not
     * checked.
     */
    public static NewsItemDao provide(AppModule module, Context contextProvider) {
        return (NewsItemDao) Preconditions.checkNotNullFromProvides(module.provideNewsItemDao(contextProvider));
    }

    @Override
    public NewsItemDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
