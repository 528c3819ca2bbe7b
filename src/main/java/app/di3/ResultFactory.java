/*
 * Produces an ImageCache from AppModule2.provideDownloadHelper(). It passes an IssueFiles from
 * repositoryProvider and an OkHttpSingleDownloader from mapperProvider, and both are read again on
 * every get().
 */
package app.di3;

import app.lorsanix.ImageCache;
import app.util.IssueFiles;

import download.OkHttpSingleDownloader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ResultFactory implements Factory {
  private final AppModule2 module;

  /**
   * get() casts this provider's value to IssueFiles and mapperProvider's value to
   * OkHttpSingleDownloader; any other type fails with ClassCastException.
   */
  private final Provider repositoryProvider;

  private final Provider mapperProvider;

  public ResultFactory(AppModule2 module, Provider repositoryProvider,
      Provider mapperProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public ImageCache get() {
    return provide(module, (IssueFiles) repositoryProvider.get(), (OkHttpSingleDownloader) mapperProvider.get());
  }

  public static ResultFactory create(AppModule2 module, Provider repositoryProvider,
      Provider mapperProvider) {
    return new ResultFactory(module, repositoryProvider, mapperProvider);
  }

  /**
   * Throws NullPointerException if provideDownloadHelper() returns null.
   */
  public static ImageCache provide(AppModule2 instance, IssueFiles repository,
      OkHttpSingleDownloader mapper) {
    return Preconditions.checkNotNullFromProvides(instance.provideDownloadHelper(repository, mapper));
  }
}
