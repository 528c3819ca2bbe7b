package app.di3;

import android.content.Context;
import content.PageDao;

/**
 * Supplies PageDao from AppModule, with a Context read on every get(). Whether instances are
 * shared is up to providePageDao.
 */
public final class LocalizerFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public LocalizerFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static LocalizerFactory create(AppModule module, ta.a_2 contextProvider) {
        return new LocalizerFactory(module, contextProvider);
    }

    public static PageDao provide(AppModule module, Context contextProvider) {
        return (PageDao) d7.d_2.d(module.providePageDao(contextProvider));
    }

    @Override
    public PageDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
