/*
 * Supplies a ViewUtils from AppModule2.provideContextHelper, given a Context read from its
 * provider. Each get() repeats both steps and keeps nothing between calls.
 */
package app.di3;

import android.content.Context;
import app.util.ViewUtils;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StorageFactory implements Factory {
    private final AppModule2 module;

    private final Provider contextProvider;

    public StorageFactory(AppModule2 module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static StorageFactory create(AppModule2 module, Provider contextProvider) {
        return new StorageFactory(module, contextProvider);
    }

    /**
     * A null from the module throws a NullPointerException. The result type is what
     * PresenterFactory.get() casts its storageProvider value to.
     */
    public static ViewUtils provide(AppModule2 module, Context contextProvider) {
        return (ViewUtils) Preconditions.checkNotNullFromProvides(module.provideContextHelper(contextProvider));
    }

    @Override
    public ViewUtils get() {
        return provide(module, (Context) contextProvider.get());
    }
}
