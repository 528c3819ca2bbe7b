/*
 * Supplies ProvidedValue by calling ValueModule.provideValue on every get, and checkNotNull turns
 * a null result into an exception. The factory holds no state, so create returns one shared
 * instance, built on first use through the holder class.
 */
package app.di.provider;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ProvidedValueFactory implements Factory<ProvidedValue> {
    @Override
    public ProvidedValue get() {
        return provideValue();
    }

    public static ProvidedValue provideValue() {
        return Preconditions.checkNotNull(ValueModule.provideValue(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvidedValueFactory create() {
        return SingletonHolder.instance;
    }

    private static abstract class SingletonHolder {
        private static final ProvidedValueFactory instance = new ProvidedValueFactory();
    }
}
