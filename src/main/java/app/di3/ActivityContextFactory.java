package app.di3;

import android.content.Context;

/**
 * Supplies a Context from ActivityComponent.provideContext rather than from a provider, asking the
 * component on every get().
 */
public final class ActivityContextFactory implements d7.b_2 {
    private final ActivityComponent component;

    public ActivityContextFactory(ActivityComponent component) {

        this.component = component;
    }

    public static ActivityContextFactory create(ActivityComponent component) {
        return new ActivityContextFactory(component);
    }

    public static Context provide(ActivityComponent component) {
        return (Context) d7.d_2.d(component.provideContext());
    }

    @Override
    public Context get() {
        return provide(component);
    }
}
