package app.di3;

import app.datamanager.DataManager;
import app.util.DateUtil;
import app.util.ImageCache;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies app.util.ImageCache through AppModule2.provideIssueDownloader. One of its inputs is the
 * app.lorsanix ImageCache, which is written fully qualified because the simple name ImageCache
 * already refers to the app.util class in this file.
 */
public final class ImageCacheFactory implements Factory<ImageCache> {
  private final AppModule2 module;

  private final Provider<app.lorsanix.ImageCache> oldImageCacheProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<DateUtil> dateUtilProvider;

  public ImageCacheFactory(AppModule2 module, Provider<app.lorsanix.ImageCache> oldImageCacheProvider,
      Provider<DataManager> dataManagerProvider, Provider<DateUtil> dateUtilProvider) {
    this.module = module;
    this.oldImageCacheProvider = oldImageCacheProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.dateUtilProvider = dateUtilProvider;
  }

  public static ImageCacheFactory create(AppModule2 module,
      Provider<app.lorsanix.ImageCache> oldImageCacheProvider,
      Provider<DataManager> dataManagerProvider, Provider<DateUtil> dateUtilProvider) {
    return new ImageCacheFactory(module, oldImageCacheProvider, dataManagerProvider, dateUtilProvider);
  }

  public static ImageCache provideImageCache(AppModule2 instance, app.lorsanix.ImageCache oldImageCache,
      DataManager dataManager, DateUtil dateUtil) {
    // A null result from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideIssueDownloader(oldImageCache, dataManager, dateUtil));
  }

  @Override
  public ImageCache get() {
    // The lorsanix cache is fetched first, before DataManager and DateUtil.
    return provideImageCache(module, oldImageCacheProvider.get(), dataManagerProvider.get(), dateUtilProvider.get());
  }
}
