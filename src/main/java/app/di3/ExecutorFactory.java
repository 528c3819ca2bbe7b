package app.di3;

import app.issue.ProgressTracker;
import app.rxbus.DownloadProgressBus;
import d7.d_2;
import ta.a_2;

/**
 * Yields a ProgressTracker from AppModule.provideMainProgressManager. requestProvider holds the
 * DownloadProgressBus it is built with and is read on every get().
 */
public final class ExecutorFactory implements d7.b_2<ProgressTracker> {
  private final AppModule module;

  private final a_2<DownloadProgressBus> requestProvider;

  public ExecutorFactory(AppModule module, a_2<DownloadProgressBus> requestProvider) {
    this.module = module;
    this.requestProvider = requestProvider;
  }

  public static ExecutorFactory create(AppModule module,
      a_2<DownloadProgressBus> requestProvider) {
    return new ExecutorFactory(module, requestProvider);
  }

  public static ProgressTracker provideExecutor(AppModule module,
      DownloadProgressBus downloadProgressBus) {
    return d_2.d(module.provideMainProgressManager(downloadProgressBus));
  }

  @Override
  public ProgressTracker get() {
    return provideExecutor(module, requestProvider.get());
  }
}
