/*
 * Supplies IssueDownloader through AppModule2.provideDownloadManager, combining DataManager,
 * StatsManager, IssueLoaderManager and three Rx event buses. get() reads every provider and passes
 * the values to the static provideIssueDownloader, which forwards them and rejects a null result.
 * The buses and the other inputs are whatever their own bindings return, so whether this
 * downloader shares a bus with other consumers is decided by those bindings, not here.
 */
package app.di3;

import app.datamanager.DataManager;
import app.issue.IssueLoaderManager;
import app.rxbus.RxIssueClearBus;
import app.rxbus.RxIssueFullyDownloadedBus;
import app.rxbus.RxIssueReadableBus;
import app.stats.StatsManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import issue.open.IssueDownloader;
import javax.inject.Provider;

public final class IssueDownloaderFactory implements Factory<IssueDownloader> {
  private final AppModule2 module;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<StatsManager> statsManagerProvider;

  private final Provider<IssueLoaderManager> issueLoaderManagerProvider;

  /**
   * The three bus providers have distinct types, so each parameter can only be wired to its own
   * bus binding. Swapping two of them fails at compile time rather than at runtime.
   */
  private final Provider<RxIssueReadableBus> rxIssueReadableBusProvider;

  private final Provider<RxIssueFullyDownloadedBus> rxIssueFullyDownloadedBusProvider;

  private final Provider<RxIssueClearBus> rxIssueClearBusProvider;

  public IssueDownloaderFactory(AppModule2 module, Provider<DataManager> dataManagerProvider,
      Provider<StatsManager> statsManagerProvider, Provider<IssueLoaderManager> issueLoaderManagerProvider,
      Provider<RxIssueReadableBus> rxIssueReadableBusProvider, Provider<RxIssueFullyDownloadedBus> rxIssueFullyDownloadedBusProvider,
      Provider<RxIssueClearBus> rxIssueClearBusProvider) {
    this.module = module;
    this.dataManagerProvider = dataManagerProvider;
    this.statsManagerProvider = statsManagerProvider;
    this.issueLoaderManagerProvider = issueLoaderManagerProvider;
    this.rxIssueReadableBusProvider = rxIssueReadableBusProvider;
    this.rxIssueFullyDownloadedBusProvider = rxIssueFullyDownloadedBusProvider;
    this.rxIssueClearBusProvider = rxIssueClearBusProvider;
  }

  public static IssueDownloaderFactory create(AppModule2 module, Provider<DataManager> dataManagerProvider,
      Provider<StatsManager> statsManagerProvider, Provider<IssueLoaderManager> issueLoaderManagerProvider,
      Provider<RxIssueReadableBus> rxIssueReadableBusProvider, Provider<RxIssueFullyDownloadedBus> rxIssueFullyDownloadedBusProvider,
      Provider<RxIssueClearBus> rxIssueClearBusProvider) {
    return new IssueDownloaderFactory(module, dataManagerProvider, statsManagerProvider, issueLoaderManagerProvider, rxIssueReadableBusProvider, rxIssueFullyDownloadedBusProvider, rxIssueClearBusProvider);
  }

  public static IssueDownloader provideIssueDownloader(AppModule2 instance, DataManager dataManager,
      StatsManager statsManager, IssueLoaderManager issueLoaderManager,
      RxIssueReadableBus rxIssueReadableBus, RxIssueFullyDownloadedBus rxIssueFullyDownloadedBus,
      RxIssueClearBus rxIssueClearBus) {
    // A null return from provideDownloadManager throws NullPointerException here, before any
    // downloader reaches its users.
    return Preconditions.checkNotNullFromProvides(instance.provideDownloadManager(dataManager, statsManager, issueLoaderManager, rxIssueReadableBus, rxIssueFullyDownloadedBus, rxIssueClearBus));
  }

  @Override
  public IssueDownloader get() {
    // The providers are called in parameter order, DataManager first and RxIssueClearBus last, and
    // fresh values are fetched on every call.
    return provideIssueDownloader(module, dataManagerProvider.get(), statsManagerProvider.get(), issueLoaderManagerProvider.get(), rxIssueReadableBusProvider.get(), rxIssueFullyDownloadedBusProvider.get(), rxIssueClearBusProvider.get());
  }
}
