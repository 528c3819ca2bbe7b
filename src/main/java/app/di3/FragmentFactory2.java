/*
 * Supplies the Fragment from FragmentModule.getFragment, querying the module on each get() and
 * throwing a NullPointerException if it gives null.
 */
package app.di3;

import androidx.fragment.app.Fragment;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentFactory2 implements Factory {
    private final FragmentModule component;

    public FragmentFactory2(FragmentModule component) {

        this.component = component;
    }

    public static FragmentFactory2 create(FragmentModule component) {
        return new FragmentFactory2(component);
    }

    /**
     * Static form lets callers that already hold the module skip the factory object.
     */
    public static Fragment provide(FragmentModule component) {
        return (Fragment) Preconditions.checkNotNullFromProvides(component.getFragment());
    }

    @Override
    public Fragment get() {
        return provide(component);
    }
}
