package app.session.factory;

import android.content.Context;

import app.config.AppConfig;
import app.config.PreferencesHelper;

/**
 * Each get() builds a new CxenseStatsTracker. Nothing is cached, so callers that need one shared
 * instance must scope it themselves.
 */
public final class SessionProviderFactory implements d7.b_2 {
  private final ta.a_2 contextProvider;

  private final ta.a_2 configProvider;

  private final ta.a_2 clientProvider;

  public SessionProviderFactory(final ta.a_2 contextProvider,
      final ta.a_2 configProvider, final ta.a_2 clientProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public CxenseStatsTracker get() {
    // The casts assume the three providers yield Context, PreferencesHelper and AppConfig in this
    // order. A mismatched provider fails with ClassCastException only when get() is called.
    return createProvider((Context) contextProvider.get(), (PreferencesHelper) configProvider.get(),
        (AppConfig) clientProvider.get());
  }

  public static SessionProviderFactory create(final ta.a_2 contextProvider,
      final ta.a_2 configProvider, final ta.a_2 clientProvider) {
    return new SessionProviderFactory(contextProvider, configProvider, clientProvider);
  }

  public static CxenseStatsTracker createProvider(final Context context, final PreferencesHelper preferencesHelper,
      final AppConfig appConfig) {
    return new CxenseStatsTracker(context, preferencesHelper, appConfig);
  }
}
