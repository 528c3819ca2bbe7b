/*
 * Supplies the LayoutInflater from FragmentModule.provideLayoutInflater; the module is queried on
 * every get(), and a null answer throws a NullPointerException.
 */
package app.di3;

import android.view.LayoutInflater;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LayoutInflaterFactory2 implements Factory {
    private final FragmentModule component;

    public LayoutInflaterFactory2(FragmentModule component) {

        this.component = component;
    }

    public static LayoutInflaterFactory2 create(FragmentModule component) {
        return new LayoutInflaterFactory2(component);
    }

    public static LayoutInflater provide(FragmentModule component) {
        return (LayoutInflater) Preconditions.checkNotNullFromProvides(component.provideLayoutInflater());
    }

    /**
     * Delegates to provide, so the instance and static paths share one null check.
     */
    @Override
    public LayoutInflater get() {
        return provide(component);
    }
}
