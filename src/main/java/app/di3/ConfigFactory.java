package app.di3;

import app.audio.bus.AudioPlayerBus;

/**
 * Supplies the AudioPlayerBus held by ApiHolder. Each get() calls provideAudioPlayerBus again.
 */
public final class ConfigFactory implements d7.b_2 {
    private final ApiHolder holder;

    public ConfigFactory(ApiHolder holder) {

        this.holder = holder;
    }

    public static ConfigFactory create(ApiHolder holder) {
        return new ConfigFactory(holder);
    }

    public static AudioPlayerBus provide(ApiHolder holder) {
        return (AudioPlayerBus) d7.d_2.d(holder.provideAudioPlayerBus());
    }

    @Override
    public AudioPlayerBus get() {
        return provide(holder);
    }
}
