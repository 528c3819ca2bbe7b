/*
 * Dagger factory for PianoStatsTracker. get() reads a Context, a PreferencesHelper and an
 * AppConfig from its three untyped providers, in that order, and passes them to newInstance, which
 * calls the tracker's constructor.
 */
package app.tracking;

import android.content.Context;

import app.config.AppConfig;
import app.config.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextProviderFactory implements Factory<PianoStatsTracker> {
    private final Provider contextProvider;

    private final Provider preferencesProvider;

    private final Provider clientProvider;


    public ContextProviderFactory(Provider contextProvider, Provider preferencesProvider, Provider clientProvider) {
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.clientProvider = clientProvider;
    }

    public static ContextProviderFactory create(Provider context, Provider preferences,
                                                Provider client) {
        return new ContextProviderFactory(context, preferences, client);
    }

    public static PianoStatsTracker newInstance(Context context, PreferencesHelper dataManager, AppConfig assetsHelper) {
        return new PianoStatsTracker(context, dataManager, assetsHelper);
    }

    @Override
    public PianoStatsTracker get() {
        // Swapping the providers passed to create makes these casts throw ClassCastException. Each
        // call builds a new tracker.
        return newInstance((Context) contextProvider.get(), (PreferencesHelper) preferencesProvider.get(),
                (AppConfig) clientProvider.get());
    }
}
