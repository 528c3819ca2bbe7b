package app.di3;

import android.view.LayoutInflater;

/**
 * Supplies the LayoutInflater from ActivityComponent.provideLayoutInflater and asks the component
 * again on every get().
 */
public final class LayoutInflaterFactory2 implements d7.b_2 {
    private final ActivityComponent component;

    public LayoutInflaterFactory2(ActivityComponent component) {

        this.component = component;
    }

    public static LayoutInflaterFactory2 create(ActivityComponent component) {
        return new LayoutInflaterFactory2(component);
    }

    public static LayoutInflater provide(ActivityComponent component) {
        return (LayoutInflater) d7.d_2.d(component.provideLayoutInflater());
    }

    @Override
    public LayoutInflater get() {
        return provide(component);
    }
}
