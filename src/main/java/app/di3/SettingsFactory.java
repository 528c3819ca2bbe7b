/*
 * Supplies a BookmarkDao from AppModule.provideBookmarkDao, given a Context taken from the
 * provider on each get(). The module is called every time, and no DAO is stored here.
 */
package app.di3;

import android.content.Context;
import app.dao.BookmarkDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SettingsFactory implements Factory {
    private final AppModule module;

    private final Provider contextProvider;

    public SettingsFactory(AppModule module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static SettingsFactory create(AppModule module, Provider contextProvider) {
        return new SettingsFactory(module, contextProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null; the Context is passed on
     * unchecked.
     */
    public static BookmarkDao provide(AppModule module, Context contextProvider) {
        return (BookmarkDao) Preconditions.checkNotNullFromProvides(module.provideBookmarkDao(contextProvider));
    }

    @Override
    public BookmarkDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
