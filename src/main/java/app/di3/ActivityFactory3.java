/*
 * Supplies the Activity from FragmentModule.provideActivity; each get() asks the module again, and
 * a null result throws a NullPointerException instead of being returned.
 */
package app.di3;

import android.app.Activity;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityFactory3 implements Factory {
    private final FragmentModule component;

    public ActivityFactory3(FragmentModule component) {

        this.component = component;
    }

    public static ActivityFactory3 create(FragmentModule component) {
        return new ActivityFactory3(component);
    }

    public static Activity provide(FragmentModule component) {
        return (Activity) Preconditions.checkNotNullFromProvides(component.provideActivity());
    }

    /**
     * Delegates to the static provide so both paths share the same null check.
     */
    @Override
    public Activity get() {
        return provide(component);
    }
}
