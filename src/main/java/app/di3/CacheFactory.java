package app.di3;

import android.content.Context;
import content.BlockDao;

/**
 * Supplies BlockDao from AppModule. Each get() asks the context provider and the module again, so
 * this class shares no instance.
 */
public final class CacheFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public CacheFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static CacheFactory create(AppModule module, ta.a_2 contextProvider) {
        return new CacheFactory(module, contextProvider);
    }

    public static BlockDao provide(AppModule module, Context contextProvider) {
        return (BlockDao) d7.d_2.d(module.provideBlockDao(contextProvider));
    }

    @Override
    public BlockDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
