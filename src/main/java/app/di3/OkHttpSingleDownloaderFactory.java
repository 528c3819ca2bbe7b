/*
 * Yields an OkHttpSingleDownloader from AppModule2.provideOkHttpSingleDownloader. With no
 * dependencies to resolve, get() simply forwards to the static method.
 */
package app.di3;

import dagger.internal.Preconditions;
import download.OkHttpSingleDownloader;
import dagger.internal.Factory;

public final class OkHttpSingleDownloaderFactory implements Factory<OkHttpSingleDownloader> {
  private final AppModule2 module;

  public OkHttpSingleDownloaderFactory(AppModule2 module) {
    this.module = module;
  }

  public static OkHttpSingleDownloaderFactory create(AppModule2 module) {
    return new OkHttpSingleDownloaderFactory(module);
  }

  /**
   * Each call reaches the module again; the only thing added here is the NullPointerException on a
   * null result.
   */
  public static OkHttpSingleDownloader provideOkHttpSingleDownloader(AppModule2 module) {
    return Preconditions.checkNotNullFromProvides(module.provideOkHttpSingleDownloader());
  }

  @Override
  public OkHttpSingleDownloader get() {
    return provideOkHttpSingleDownloader(module);
  }
}
