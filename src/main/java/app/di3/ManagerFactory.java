/*
 * Two entry points reach the same module call: the instance get() resolves the Context itself,
 * while the static provide takes one the caller already holds. Both end in the same null check.
 */
package app.di3;

import android.content.Context;
import app.dao.BookmarkSuspendDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies BookmarkSuspendDao through AppModule.provideLorsaNixDao. The Context is read from
 * its provider on every get(), and nothing is cached.
 */
public final class ManagerFactory implements Factory {
    private final AppModule module;

    /**
     * Raw Provider, so get() casts its value to Context; a provider of another type fails there
     * with a ClassCastException.
     */
    private final Provider contextProvider;

    public ManagerFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ManagerFactory create(AppModule module, Provider contextProvider) {
        return new ManagerFactory(module, contextProvider);
    }

    /**
     * Throws a NullPointerException if provideLorsaNixDao returns null.
     */
    public static BookmarkSuspendDao provide(AppModule module, Context contextProvider) {
        return (BookmarkSuspendDao) Preconditions.checkNotNullFromProvides(module.provideLorsaNixDao(contextProvider));
    }

    @Override
    public BookmarkSuspendDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
