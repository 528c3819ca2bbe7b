package app.di3;

import android.content.Context;
import content.NewsItemDao;

/**
 * Supplies NewsItemDao from AppModule, using a Context read from the provider on every get().
 */
public final class PrefsFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public PrefsFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static PrefsFactory create(AppModule module, ta.a_2 contextProvider) {
        return new PrefsFactory(module, contextProvider);
    }

    /**
     * Usable without an instance when a Context is already at hand.
     */
    public static NewsItemDao provide(AppModule module, Context contextProvider) {
        return (NewsItemDao) d7.d_2.d(module.provideNewsItemDao(contextProvider));
    }

    @Override
    public NewsItemDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
