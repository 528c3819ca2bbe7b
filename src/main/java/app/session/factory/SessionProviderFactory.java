/*
 * Dependency factory that builds a new tracker object from three providers. get() pulls the
 * current value of each provider, casts them to Context, PreferencesHelper and AppConfig in that
 * order, and passes them to createProvider, which constructs the tracker. Each get() call makes a
 * new tracker, and nothing is cached here.
 */
package app.session.factory;

import android.content.Context;

import app.config.AppConfig;
import app.config.PreferencesHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionProviderFactory implements Factory {
  private final Provider contextProvider;

  private final Provider configProvider;

  private final Provider clientProvider;

  public SessionProviderFactory(final Provider contextProvider,
      final Provider configProvider, final Provider clientProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public CxenseStatsTracker get() {
    // A provider whose value is not of the cast type fails here with ClassCastException.
    return createProvider((Context) contextProvider.get(), (PreferencesHelper) configProvider.get(),
        (AppConfig) clientProvider.get());
  }

  public static SessionProviderFactory create(final Provider contextProvider,
      final Provider configProvider, final Provider clientProvider) {
    return new SessionProviderFactory(contextProvider, configProvider, clientProvider);
  }

  public static CxenseStatsTracker createProvider(final Context context, final PreferencesHelper preferencesHelper,
      final AppConfig appConfig) {
    return new CxenseStatsTracker(context, preferencesHelper, appConfig);
  }
}
