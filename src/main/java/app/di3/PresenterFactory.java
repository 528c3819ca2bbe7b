/*
 * Supplies a BookmarksActionModeCallback from FragmentModule.provideViewHelper, which takes a
 * Context and a ViewUtils. On each get() the Context provider is read first and the ViewUtils
 * provider second, then both go to the module; no callback is kept between calls.
 */
package app.di3;

import android.content.Context;
import app.bookmarks.BookmarksActionModeCallback;
import app.util.ViewUtils;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PresenterFactory implements Factory {
    private final FragmentModule component;

    private final Provider contextProvider;

    /**
     * Yields the ViewUtils; get() casts its value to that type.
     */
    private final Provider storageProvider;

    public PresenterFactory(FragmentModule component, Provider contextProvider, Provider storageProvider) {

        this.component = component;

        this.contextProvider = contextProvider;

        this.storageProvider = storageProvider;
    }

    public static PresenterFactory create(FragmentModule component, Provider contextProvider, Provider storageProvider) {
        return new PresenterFactory(component, contextProvider, storageProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null.
     */
    public static BookmarksActionModeCallback provide(FragmentModule component, Context contextProvider, ViewUtils storageProvider) {
        return (BookmarksActionModeCallback) Preconditions.checkNotNullFromProvides(component.provideViewHelper(contextProvider, storageProvider));
    }

    @Override
    public BookmarksActionModeCallback get() {
        return provide(component, (Context) contextProvider.get(), (ViewUtils) storageProvider.get());
    }
}
