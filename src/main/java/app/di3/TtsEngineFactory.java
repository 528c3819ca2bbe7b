/*
 * Supplies TtsPlayerManager through AppModule.provideTextToSpeechHelper, passing a Context,
 * PreferencesHelper, DataManager, StatsManager, DeviceHelper and AppConfig. get() pulls all six
 * from their providers and hands them to the static provideTtsEngine, which forwards them
 * unchanged and throws NullPointerException if the module returns null. The class name, the static
 * method name and the module method name each differ from the returned type.
 */
package app.di3;

import android.content.Context;

import app.config.AppConfig;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import app.util.DeviceHelper;
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TtsEngineFactory implements Factory<TtsPlayerManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<StatsManager> statsManagerProvider;

  private final Provider<DeviceHelper> deviceHelperProvider;

  private final Provider<AppConfig> appConfigProvider;

  /**
   * Takes six providers plus the module; create passes them to this constructor in the same order.
   */
  public TtsEngineFactory(AppModule module, Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider, Provider<DataManager> dataManagerProvider,
      Provider<StatsManager> statsManagerProvider, Provider<DeviceHelper> deviceHelperProvider,
      Provider<AppConfig> appConfigProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.statsManagerProvider = statsManagerProvider;
    this.deviceHelperProvider = deviceHelperProvider;
    this.appConfigProvider = appConfigProvider;
  }

  public static TtsEngineFactory create(AppModule module, Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider, Provider<DataManager> dataManagerProvider,
      Provider<StatsManager> statsManagerProvider, Provider<DeviceHelper> deviceHelperProvider,
      Provider<AppConfig> appConfigProvider) {
    return new TtsEngineFactory(module, contextProvider, preferencesHelperProvider, dataManagerProvider, statsManagerProvider, deviceHelperProvider, appConfigProvider);
  }

  public static TtsPlayerManager provideTtsEngine(AppModule instance, Context context,
      PreferencesHelper preferencesHelper, DataManager dataManager, StatsManager statsManager,
      DeviceHelper deviceHelper, AppConfig appConfig) {
    // The argument order matches the module method, with Context first and AppConfig last.
    return Preconditions.checkNotNullFromProvides(instance.provideTextToSpeechHelper(context, preferencesHelper, dataManager, statsManager, deviceHelper, appConfig));
  }

  @Override
  public TtsPlayerManager get() {
    // Every provider is called again on each get(), so the manager is built from whatever those
    // bindings return at that moment.
    return provideTtsEngine(module, contextProvider.get(), preferencesHelperProvider.get(), dataManagerProvider.get(), statsManagerProvider.get(), deviceHelperProvider.get(), appConfigProvider.get());
  }
}
