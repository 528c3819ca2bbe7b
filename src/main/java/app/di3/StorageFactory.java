package app.di3;

import android.content.Context;
import app.util.ViewUtils;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies ViewUtils through AppComponent.provideContextHelper, using a Context. PresenterFactory
 * takes a ViewUtils provider as its storageProvider.
 */
public final class StorageFactory implements Factory {
    private final AppComponent module;

    private final Provider contextProvider;

    public StorageFactory(AppComponent module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static StorageFactory create(AppComponent module, Provider contextProvider) {
        return new StorageFactory(module, contextProvider);
    }

    public static ViewUtils provide(AppComponent module, Context contextProvider) {
        return (ViewUtils) Preconditions.checkNotNullFromProvides(module.provideContextHelper(contextProvider));
    }

    @Override
    public ViewUtils get() {
        return provide(module, (Context) contextProvider.get());
    }
}
