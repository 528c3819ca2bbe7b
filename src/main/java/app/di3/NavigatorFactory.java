/*
 * Supplies the BookmarksAdapter that FragmentModule.provideViewHolderFactory returns, asking the
 * module on every get() and throwing a NullPointerException if the answer is null.
 */
package app.di3;

import app.bookmarks.BookmarksAdapter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NavigatorFactory implements Factory {
    private final FragmentModule component;

    public NavigatorFactory(FragmentModule component) {

        this.component = component;
    }

    public static NavigatorFactory create(FragmentModule component) {
        return new NavigatorFactory(component);
    }

    /**
     * Static form for callers that hold the module; it applies the same null check as get().
     */
    public static BookmarksAdapter provide(FragmentModule component) {
        return (BookmarksAdapter) Preconditions.checkNotNullFromProvides(component.provideViewHolderFactory());
    }

    @Override
    public BookmarksAdapter get() {
        return provide(component);
    }
}
