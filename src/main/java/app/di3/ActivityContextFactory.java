/*
 * Hands out the Context that FragmentModule.provideContext returns, asking the module again on
 * every get() and throwing a NullPointerException instead of returning null.
 */
package app.di3;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityContextFactory implements Factory {
    private final FragmentModule component;

    public ActivityContextFactory(FragmentModule component) {

        this.component = component;
    }

    public static ActivityContextFactory create(FragmentModule component) {
        return new ActivityContextFactory(component);
    }

    /**
     * Static entry point, so callers that already hold the module can skip building a factory
     * instance.
     */
    public static Context provide(FragmentModule component) {
        return (Context) Preconditions.checkNotNullFromProvides(component.provideContext());
    }

    @Override
    public Context get() {
        return provide(component);
    }
}
