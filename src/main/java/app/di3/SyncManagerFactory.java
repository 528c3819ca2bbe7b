/*
 * Produces a DeviceHelper through AppModule2.provideDeviceHelper(). It passes a Context and a
 * PreferencesHelper, both resolved from the two providers each time get() runs.
 */
package app.di3;

import android.content.Context;

import app.config.PreferencesHelper;
import app.util.DeviceHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SyncManagerFactory implements Factory {
  private final AppModule2 module;

  private final Provider contextProvider;

  /**
   * Holds the PreferencesHelper supplier; get() casts its value, so any other type causes a
   * ClassCastException.
   */
  private final Provider settingsProvider;

  public SyncManagerFactory(AppModule2 module, Provider contextProvider,
      Provider settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DeviceHelper get() {
    return provide(module, (Context) contextProvider.get(), (PreferencesHelper) settingsProvider.get());
  }

  public static SyncManagerFactory create(AppModule2 module, Provider contextProvider,
      Provider settingsProvider) {
    return new SyncManagerFactory(module, contextProvider, settingsProvider);
  }

  /**
   * Argument order is context then settings, matching provideDeviceHelper(); a null result throws
   * NullPointerException.
   */
  public static DeviceHelper provide(AppModule2 instance, Context context,
      PreferencesHelper settings) {
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceHelper(context, settings));
  }
}
