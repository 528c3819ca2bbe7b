package app.di3;

import app.bookmarks.BookmarksAdapter;

/**
 * Supplies BookmarksAdapter from ActivityComponent.provideViewHolderFactory. Its result must be a
 * BookmarksAdapter, or the cast throws ClassCastException.
 */
public final class NavigatorFactory implements d7.b_2 {
    private final ActivityComponent component;

    public NavigatorFactory(ActivityComponent component) {

        this.component = component;
    }

    public static NavigatorFactory create(ActivityComponent component) {
        return new NavigatorFactory(component);
    }

    public static BookmarksAdapter provide(ActivityComponent component) {
        return (BookmarksAdapter) d7.d_2.d(component.provideViewHolderFactory());
    }

    @Override
    public BookmarksAdapter get() {
        return provide(component);
    }
}
