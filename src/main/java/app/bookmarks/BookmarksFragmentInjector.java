/*
 * Static setters that each write one dependency straight into a field of a BookmarksFragment, so
 * those fields must be reachable from this package. The methods share no state and may run in any
 * order. Each one overwrites its field with a plain assignment and no null check.
 */
package app.bookmarks;

import app.audio.bus.StringMessageBus;
import app.lorsanix.LorsaNixHelper;
import app.config.LoginHelper;
import at.apa.pdfwlclient.ui.main.personal.bookmarks.BookmarksFragment;

public abstract class BookmarksFragmentInjector {

    public static void injectSubscriptions(
        BookmarksFragment target,
        LorsaNixHelper subscriptions
    ) {
        target.lorsaNixHelper = subscriptions;
    }

    /**
     * The fragment field written here is bookmarksActionModeCallback. Go by the parameter type and
     * the target field rather than by the method name.
     */
    public static void injectAdapter(
        BookmarksFragment target,
        BookmarksActionModeCallback adapter
    ) {
        target.bookmarksActionModeCallback = adapter;
    }

    public static void injectPresenter(
        BookmarksFragment target,
        BookmarksAdapter presenter
    ) {
        target.bookmarksAdapter = presenter;
    }

    public static void injectViewModel(
        BookmarksFragment target,
        BookmarksPresenter viewModel
    ) {
        target.bookmarksPresenter = viewModel;
    }

    /**
     * Writes the LoginHelper into the fragment's tracker field.
     */
    public static void injectRouter(BookmarksFragment target, LoginHelper router) {
        target.tracker = router;
    }

    public static void injectImageLoader(
        BookmarksFragment target,
        StringMessageBus imageLoader
    ) {
        target.rxStringMessageBus = imageLoader;
    }
}
