package app.di3;

import android.content.Context;
import app.dao.BookmarkDao;

/**
 * Supplies BookmarkDao from AppModule, with a Context read on every get().
 */
public final class SettingsFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public SettingsFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static SettingsFactory create(AppModule module, ta.a_2 contextProvider) {
        return new SettingsFactory(module, contextProvider);
    }

    /**
     * Can be called without an instance when the Context is already resolved.
     */
    public static BookmarkDao provide(AppModule module, Context contextProvider) {
        return (BookmarkDao) d7.d_2.d(module.provideBookmarkDao(contextProvider));
    }

    @Override
    public BookmarkDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
