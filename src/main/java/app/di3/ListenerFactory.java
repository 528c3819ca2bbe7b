package app.di3;

import android.content.Context;
import app.dao.ContentGroupDao;

/**
 * Supplies ContentGroupDao from AppModule. The Context is read from its provider on every get(),
 * and no instance is kept between calls.
 */
public final class ListenerFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public ListenerFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ListenerFactory create(AppModule module, ta.a_2 contextProvider) {
        return new ListenerFactory(module, contextProvider);
    }

    public static ContentGroupDao provide(AppModule module, Context contextProvider) {
        return (ContentGroupDao) d7.d_2.d(module.provideContentGroupDao(contextProvider));
    }

    @Override
    public ContentGroupDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
