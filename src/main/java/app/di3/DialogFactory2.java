/*
 * Supplies an AccessibilityAnnouncer through AppModule2.provideAccessibilityHelper, given a
 * Context drawn from the provider. Each get() repeats both the provider lookup and the module
 * call, and no instance is held here.
 */
package app.di3;

import android.content.Context;
import issue.open.AccessibilityAnnouncer;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DialogFactory2 implements Factory {
    private final AppModule2 module;

    private final Provider contextProvider;

    public DialogFactory2(AppModule2 module, Provider contextProvider) {

        this.module = module;

        this.contextProvider = contextProvider;
    }

    public static DialogFactory2 create(AppModule2 module, Provider contextProvider) {
        return new DialogFactory2(module, contextProvider);
    }

    /**
     * Throws a NullPointerException if provideAccessibilityHelper returns null; callers of this
     * static path supply the Context themselves.
     */
    public static AccessibilityAnnouncer provide(AppModule2 module, Context contextProvider) {
        return (AccessibilityAnnouncer) Preconditions.checkNotNullFromProvides(module.provideAccessibilityHelper(contextProvider));
    }

    @Override
    public AccessibilityAnnouncer get() {
        return provide(module, (Context) contextProvider.get());
    }
}
