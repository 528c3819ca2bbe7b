package app.di3;

import d7.d_2;
import http.OkHttpSingleDownloader;

/**
 * Supplies OkHttpSingleDownloader from AppModule2.provideOkHttpSingleDownloader. That call takes
 * no arguments, so no providers are kept.
 */
public final class OkHttpSingleDownloaderFactory implements d7.b_2<OkHttpSingleDownloader> {
  private final AppModule2 module;

  public OkHttpSingleDownloaderFactory(AppModule2 module) {
    this.module = module;
  }

  public static OkHttpSingleDownloaderFactory create(AppModule2 module) {
    return new OkHttpSingleDownloaderFactory(module);
  }

  public static OkHttpSingleDownloader provideOkHttpSingleDownloader(AppModule2 module) {
    return d_2.d(module.provideOkHttpSingleDownloader());
  }

  @Override
  public OkHttpSingleDownloader get() {
    return provideOkHttpSingleDownloader(module);
  }
}
