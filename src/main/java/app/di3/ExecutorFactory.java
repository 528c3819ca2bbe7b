/*
 * A factory with one dependency. get() hands the bus to the static provideExecutor, which wraps
 * the module call in a null check. Each call invokes the module method again.
 */
package app.di3;

import app.issue.DashboardPresenter;
import app.rxbus.DownloadProgressBus;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Yields a DashboardPresenter from AppModule.provideMainProgressManager. requestProvider holds the
 * DownloadProgressBus it is built with and is read on every get().
 */
public final class ExecutorFactory implements Factory<DashboardPresenter> {
  private final AppModule module;

  private final Provider<DownloadProgressBus> requestProvider;

  public ExecutorFactory(AppModule module, Provider<DownloadProgressBus> requestProvider) {
    this.module = module;
    this.requestProvider = requestProvider;
  }

  public static ExecutorFactory create(AppModule module,
      Provider<DownloadProgressBus> requestProvider) {
    return new ExecutorFactory(module, requestProvider);
  }

  /**
   * Returns a DashboardPresenter despite its name. A null from provideMainProgressManager becomes
   * a NullPointerException here.
   */
  public static DashboardPresenter provideExecutor(AppModule module,
      DownloadProgressBus downloadProgressBus) {
    return Preconditions.checkNotNullFromProvides(module.provideMainProgressManager(downloadProgressBus));
  }

  @Override
  public DashboardPresenter get() {
    return provideExecutor(module, requestProvider.get());
  }
}
