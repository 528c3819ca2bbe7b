/*
 * Supplies a ContentGroupDao by passing a Context from the provider into
 * AppModule.provideContentGroupDao. Both the lookup and the module call happen again on each
 * get(); this factory stores no DAO.
 */
package app.di3;

import android.content.Context;
import app.dao.ContentGroupDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ListenerFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    public ListenerFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ListenerFactory create(AppModule module, Provider contextProvider) {
        return new ListenerFactory(module, contextProvider);
    }

    /**
     * A null from provideContentGroupDao becomes a NullPointerException, never a null result.
     */
    public static ContentGroupDao provide(AppModule module, Context contextProvider) {
        return (ContentGroupDao) Preconditions.checkNotNullFromProvides(module.provideContentGroupDao(contextProvider));
    }

    @Override
    public ContentGroupDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
