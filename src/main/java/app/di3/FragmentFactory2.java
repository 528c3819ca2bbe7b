package app.di3;

import androidx.fragment.app.Fragment;

/**
 * Supplies the Fragment from ActivityComponent.getFragment, asking the component on every get().
 * The result must be a Fragment, or the cast throws ClassCastException.
 */
public final class FragmentFactory2 implements d7.b_2 {
    private final ActivityComponent component;

    public FragmentFactory2(ActivityComponent component) {

        this.component = component;
    }

    public static FragmentFactory2 create(ActivityComponent component) {
        return new FragmentFactory2(component);
    }

    public static Fragment provide(ActivityComponent component) {
        return (Fragment) d7.d_2.d(component.getFragment());
    }

    @Override
    public Fragment get() {
        return provide(component);
    }
}
