package app.di3;

import android.content.Context;
import app.util.ViewUtils;

/**
 * Supplies ViewUtils through AppComponent.provideContextHelper, using a Context. PresenterFactory
 * takes a ViewUtils provider as its storageProvider.
 */
public final class StorageFactory implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 contextProvider;

    public StorageFactory(AppComponent module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static StorageFactory create(AppComponent module, ta.a_2 contextProvider) {
        return new StorageFactory(module, contextProvider);
    }

    public static ViewUtils provide(AppComponent module, Context contextProvider) {
        return (ViewUtils) d7.d_2.d(module.provideContextHelper(contextProvider));
    }

    @Override
    public ViewUtils get() {
        return provide(module, (Context) contextProvider.get());
    }
}
