package app.di3;

import android.content.Context;
import app.bookmarks.BookmarksActionModeCallback;
import app.util.ViewUtils;

/**
 * Supplies BookmarksActionModeCallback from ActivityComponent.provideViewHelper.
 */
public final class PresenterFactory implements d7.b_2 {
    private final ActivityComponent component;

    private final ta.a_2 contextProvider;

    private final ta.a_2 storageProvider;

    public PresenterFactory(ActivityComponent component, ta.a_2 contextProvider, ta.a_2 storageProvider) {

        this.component = component;

        this.contextProvider = contextProvider;

        this.storageProvider = storageProvider;
    }

    public static PresenterFactory create(ActivityComponent component, ta.a_2 contextProvider, ta.a_2 storageProvider) {
        return new PresenterFactory(component, contextProvider, storageProvider);
    }

    /**
     * storageProvider here is a resolved ViewUtils, not a provider. Arguments go to
     * provideViewHelper as Context, then ViewUtils, matching the read order in get().
     */
    public static BookmarksActionModeCallback provide(ActivityComponent component, Context contextProvider, ViewUtils storageProvider) {
        return (BookmarksActionModeCallback) d7.d_2.d(component.provideViewHelper(contextProvider, storageProvider));
    }

    @Override
    public BookmarksActionModeCallback get() {
        return provide(component, (Context) contextProvider.get(), (ViewUtils) storageProvider.get());
    }
}
