package app.di3;

import android.content.Context;

import app.config.PreferencesHelper;
import app.util.DeviceHelper;

public final class SyncManagerFactory implements d7.b_2 {
  private final AppComponent module;

  private final ta.a_2 contextProvider;

  private final ta.a_2 settingsProvider;

  public SyncManagerFactory(AppComponent module, ta.a_2 contextProvider,
      ta.a_2 settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DeviceHelper get() {
    // Both providers are read on every call and must yield a Context and a PreferencesHelper in
    // that order, or the casts throw ClassCastException.
    return provide(module, (Context) contextProvider.get(), (PreferencesHelper) settingsProvider.get());
  }

  public static SyncManagerFactory create(AppComponent module, ta.a_2 contextProvider,
      ta.a_2 settingsProvider) {
    return new SyncManagerFactory(module, contextProvider, settingsProvider);
  }

  public static DeviceHelper provide(AppComponent instance, Context context,
      PreferencesHelper settings) {
    return d7.d_2.d(instance.provideDeviceHelper(context, settings));
  }
}
