/*
 * Supplies the AudioPlayerBus returned by RxBusModule.provideRxMessageBus, asking the module on
 * each get() and throwing a NullPointerException if it returns null.
 */
package app.di3;

import app.audio.bus.AudioPlayerBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigFactory implements Factory {
    private final RxBusModule holder;

    public ConfigFactory(RxBusModule holder) {

        this.holder = holder;
    }

    public static ConfigFactory create(RxBusModule holder) {
        return new ConfigFactory(holder);
    }

    /**
     * Usable without a factory instance when the caller already holds the module.
     */
    public static AudioPlayerBus provide(RxBusModule holder) {
        return (AudioPlayerBus) Preconditions.checkNotNullFromProvides(holder.provideRxMessageBus());
    }

    @Override
    public AudioPlayerBus get() {
        return provide(holder);
    }
}
