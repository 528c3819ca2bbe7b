/*
 * Supplies an IssueLoader from AppModule.provideIssueLoader, which needs a Context plus thirteen
 * further dependencies: data, preferences, HTTP, login, issue files and parsing, stats, the
 * dashboard presenter and five Rx buses. Each dependency sits behind its own raw Provider; get()
 * reads all fourteen on every call, casts each, and passes them positionally. The field comments
 * give the type get() casts each one to, and the constructor and create must receive providers in
 * exactly this order or get() fails with ClassCastException.
 */
package app.di3;

import android.content.Context;

import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.issue.IssueContentParser;
import app.issue.IssueLoader;
import app.issue.DashboardPresenter;
import app.network.HttpClientHolder;
import app.rxbus.RxCloseIssueBus;
import app.rxbus.RxDownloadFailedBus;
import app.rxbus.RxIssueClearBus;
import app.rxbus.RxIssueFullyDownloadedBus;
import app.rxbus.RxSelectedIssueBus;
import app.stats.StatsManager;
import app.util.IssueFiles;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayerComponentFactory implements Factory {
  private final AppModule module;

  /**
   * Cast to Context; the first argument to provideIssueLoader, and the numbering in the comments
   * below counts from it.
   */
  private final Provider contextProvider;

  /**
   * Cast to DataManager; second argument.
   */
  private final Provider sessionProvider;

  /**
   * Cast to PreferencesHelper; third argument.
   */
  private final Provider settingsProvider;

  /**
   * Cast to HttpClientHolder; fourth argument.
   */
  private final Provider volumeProvider;

  /**
   * Cast to LoginHelper; fifth argument.
   */
  private final Provider listenerProvider;

  /**
   * Cast to IssueFiles; sixth argument.
   */
  private final Provider ttsProvider;

  /**
   * Cast to IssueContentParser; seventh argument.
   */
  private final Provider playbackProvider;

  /**
   * Cast to StatsManager; eighth argument.
   */
  private final Provider loggerProvider;

  /**
   * Cast to DashboardPresenter; ninth argument.
   */
  private final Provider playerSettingsProvider;

  /**
   * Cast to RxCloseIssueBus; tenth argument.
   */
  private final Provider ttsAdapterProvider;

  /**
   * Cast to RxDownloadFailedBus; eleventh argument.
   */
  private final Provider engineProvider;

  /**
   * Cast to RxIssueClearBus; twelfth argument.
   */
  private final Provider cacheProvider;

  /**
   * Cast to RxIssueFullyDownloadedBus; thirteenth argument.
   */
  private final Provider schedulerProvider;

  /**
   * Cast to RxSelectedIssueBus; fourteenth and last argument.
   */
  private final Provider ttsCallbackProvider;

  public PlayerComponentFactory(AppModule module, Provider contextProvider, Provider sessionProvider,
      Provider settingsProvider, Provider volumeProvider, Provider listenerProvider,
      Provider ttsProvider, Provider playbackProvider, Provider loggerProvider,
      Provider playerSettingsProvider, Provider ttsAdapterProvider,
      Provider engineProvider, Provider cacheProvider,
      Provider schedulerProvider, Provider ttsCallbackProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
    this.settingsProvider = settingsProvider;
    this.volumeProvider = volumeProvider;
    this.listenerProvider = listenerProvider;
    this.ttsProvider = ttsProvider;
    this.playbackProvider = playbackProvider;
    this.loggerProvider = loggerProvider;
    this.playerSettingsProvider = playerSettingsProvider;
    this.ttsAdapterProvider = ttsAdapterProvider;
    this.engineProvider = engineProvider;
    this.cacheProvider = cacheProvider;
    this.schedulerProvider = schedulerProvider;
    this.ttsCallbackProvider = ttsCallbackProvider;
  }

  public static PlayerComponentFactory create(AppModule module, Provider contextProvider,
      Provider sessionProvider, Provider settingsProvider, Provider volumeProvider,
      Provider listenerProvider, Provider ttsProvider, Provider playbackProvider,
      Provider loggerProvider, Provider playerSettingsProvider,
      Provider ttsAdapterProvider, Provider engineProvider,
      Provider cacheProvider, Provider schedulerProvider,
      Provider ttsCallbackProvider) {
    return new PlayerComponentFactory(module, contextProvider, sessionProvider, settingsProvider, volumeProvider,
        listenerProvider, ttsProvider, playbackProvider, loggerProvider, playerSettingsProvider,
        ttsAdapterProvider, engineProvider, cacheProvider, schedulerProvider, ttsCallbackProvider);
  }

  /**
   * Static form for values already resolved; it forwards all fourteen in the same order and throws
   * NullPointerException if the module returns null.
   */
  public static IssueLoader providePlayerComponent(AppModule instance, Context hardware,
      DataManager manager, PreferencesHelper helper, HttpClientHolder networkUtils,
      LoginHelper loginHelper, IssueFiles files, IssueContentParser parser,
      StatsManager helper_, DashboardPresenter dm, RxCloseIssueBus issueFiles_,
      RxDownloadFailedBus progressLimits, RxIssueClearBus presenter,
      RxIssueFullyDownloadedBus issueKey, RxSelectedIssueBus bus) {
    return Preconditions.checkNotNullFromProvides(instance.provideIssueLoader(hardware, manager, helper, networkUtils, loginHelper, files, parser, helper_, dm, issueFiles_, progressLimits, presenter, issueKey, bus));
  }

  @Override
  public IssueLoader get() {
    return providePlayerComponent(module, (Context) contextProvider.get(), (DataManager) sessionProvider.get(),
        (PreferencesHelper) settingsProvider.get(), (HttpClientHolder) volumeProvider.get(),
        (LoginHelper) listenerProvider.get(), (IssueFiles) ttsProvider.get(), (IssueContentParser) playbackProvider.get(),
        (StatsManager) loggerProvider.get(), (DashboardPresenter) playerSettingsProvider.get(),
        (RxCloseIssueBus) ttsAdapterProvider.get(), (RxDownloadFailedBus) engineProvider.get(),
        (RxIssueClearBus) cacheProvider.get(), (RxIssueFullyDownloadedBus) schedulerProvider.get(),
        (RxSelectedIssueBus) ttsCallbackProvider.get());
  }
}
