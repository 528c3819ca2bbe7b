package app.di3;

import android.content.Context;
import issue.open.AccessibilityAnnouncer;

/**
 * Supplies AccessibilityAnnouncer through AppComponent.provideAccessibilityHelper, using a
 * Context.
 */
public final class DialogFactory2 implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 contextProvider;

    public DialogFactory2(AppComponent module, ta.a_2 contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static DialogFactory2 create(AppComponent module, ta.a_2 contextProvider) {
        return new DialogFactory2(module, contextProvider);
    }

    public static AccessibilityAnnouncer provide(AppComponent module, Context contextProvider) {
        return (AccessibilityAnnouncer) d7.d_2.d(module.provideAccessibilityHelper(contextProvider));
    }

    @Override
    public AccessibilityAnnouncer get() {
        // The Context is read from its provider on every call. Nothing is kept between calls.
        return provide(module, (Context) contextProvider.get());
    }
}
