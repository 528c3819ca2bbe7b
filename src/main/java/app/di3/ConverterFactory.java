package app.di3;

import android.content.Context;
import app.dao.ClientUpdateInfoDao;

/**
 * Supplies ClientUpdateInfoDao from AppModule. The Context is read from its provider on every
 * get(), and nothing is held between calls.
 */
public final class ConverterFactory implements d7.b_2 {
    private final AppModule module;

    private final ta.a_2 contextProvider;

    public ConverterFactory(AppModule module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static ConverterFactory create(AppModule module, ta.a_2 contextProvider) {
        return new ConverterFactory(module, contextProvider);
    }

    public static ClientUpdateInfoDao provide(AppModule module, Context contextProvider) {
        return (ClientUpdateInfoDao) d7.d_2.d(module.provideClientUpdateInfoDao(contextProvider));
    }

    @Override
    public ClientUpdateInfoDao get() {
        return provide(module, (Context) contextProvider.get());
    }
}
