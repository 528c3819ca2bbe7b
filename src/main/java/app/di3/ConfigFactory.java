package app.di3;

import app.audio.bus.AudioPlayerBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the AudioPlayerBus held by ApiHolder. Each get() calls provideAudioPlayerBus again.
 */
public final class ConfigFactory implements Factory {
    private final ApiHolder holder;

    public ConfigFactory(ApiHolder holder) {

        this.holder = holder;
    }

    public static ConfigFactory create(ApiHolder holder) {
        return new ConfigFactory(holder);
    }

    public static AudioPlayerBus provide(ApiHolder holder) {
        return (AudioPlayerBus) Preconditions.checkNotNullFromProvides(holder.provideAudioPlayerBus());
    }

    @Override
    public AudioPlayerBus get() {
        return provide(holder);
    }
}
