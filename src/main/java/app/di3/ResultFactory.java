package app.di3;

import app.lorsanix.ImageCache;
import app.util.IssueFiles;

import download.OkHttpSingleDownloader;

public final class ResultFactory implements d7.b_2 {
  private final AppComponent module;

  private final ta.a_2 repositoryProvider;

  private final ta.a_2 mapperProvider;

  public ResultFactory(AppComponent module, ta.a_2 repositoryProvider,
      ta.a_2 mapperProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public ImageCache get() {
    // repositoryProvider must yield an IssueFiles and mapperProvider an OkHttpSingleDownloader.
    // Both are read on every call, and a wrong type throws ClassCastException.
    return provide(module, (IssueFiles) repositoryProvider.get(), (OkHttpSingleDownloader) mapperProvider.get());
  }

  public static ResultFactory create(AppComponent module, ta.a_2 repositoryProvider,
      ta.a_2 mapperProvider) {
    return new ResultFactory(module, repositoryProvider, mapperProvider);
  }

  public static ImageCache provide(AppComponent instance, IssueFiles repository,
      OkHttpSingleDownloader mapper) {
    return d7.d_2.d(instance.provideDownloadHelper(repository, mapper));
  }
}
