package app.di3;

import android.content.Context;
import app.dao.BookmarkSuspendDao;

/**
 * Supplies BookmarkSuspendDao through AppModule.provideLorsaNixDao. The Context is read from
 * its provider on every get(), and nothing is cached.
 */
public final class ManagerFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public ManagerFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ManagerFactory create(AppModule module, ta.a_2 contextProvider) {
        return new ManagerFactory(module, contextProvider);
    }

    public static BookmarkSuspendDao provide(AppModule module, Context contextProvider) {
        return (BookmarkSuspendDao) d7.d_2.d(module.provideLorsaNixDao(contextProvider));
    }

    @Override
    public BookmarkSuspendDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
