/*
 * Dagger factory that builds an AudioPodcastPresenter from two untyped providers. get() pulls a
 * UrlHelper from the first and an AudioPlayerBus from the second, then hands both to newInstance,
 * which calls the constructor.
 */
package app.dashboard;

import app.audio.bus.AudioPlayerBus;
import app.util.UrlHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresenterFactory implements Factory<AudioPodcastPresenter> {
    private final Provider firstProvider;

    private final Provider secondProvider;

    public PresenterFactory(Provider firstProvider, Provider secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static PresenterFactory create(Provider firstProvider, Provider secondProvider) {
        return new PresenterFactory(firstProvider, secondProvider);
    }

    public static AudioPodcastPresenter newInstance(UrlHelper createPullrRepository, AudioPlayerBus audioPlayerBus) {
        return new AudioPodcastPresenter(createPullrRepository, audioPlayerBus);
    }

    @Override
    public AudioPodcastPresenter get() {
        // Each call constructs a new presenter. The casts throw ClassCastException if a provider
        // yields another type, so the order of providers given to create matters.
        return newInstance((UrlHelper) firstProvider.get(), (AudioPlayerBus) secondProvider.get());
    }
}
