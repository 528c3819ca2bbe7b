/*
 * Supplies LocalDataSource through AppModule.provideKtxDatabaseHelper, combining a
 * DeviceSuspendDao, a SelectedRegionDao and a BookmarkSuspendDao fetched at each get(). The static
 * provideLocalDataSource forwards them and rejects a null result with NullPointerException.
 */
package app.di3;

import app.dao.BookmarkSuspendDao;
import app.dao.DeviceSuspendDao;
import app.dao.SelectedRegionDao;
import app.datamanager.LocalDataSource;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LocalDataSourceFactory implements Factory<LocalDataSource> {
  private final AppModule module;

  /**
   * The field names leave out the Suspend part of the type names: deviceDaoProvider yields a
   * DeviceSuspendDao and bookmarkDaoProvider yields a BookmarkSuspendDao. These are different
   * types from the DeviceDao and BookmarkDao used elsewhere in this package.
   */
  private final Provider<DeviceSuspendDao> deviceDaoProvider;

  private final Provider<SelectedRegionDao> selectedRegionDaoProvider;

  private final Provider<BookmarkSuspendDao> bookmarkDaoProvider;

  public LocalDataSourceFactory(AppModule module, Provider<DeviceSuspendDao> deviceDaoProvider,
      Provider<SelectedRegionDao> selectedRegionDaoProvider, Provider<BookmarkSuspendDao> bookmarkDaoProvider) {
    this.module = module;
    this.deviceDaoProvider = deviceDaoProvider;
    this.selectedRegionDaoProvider = selectedRegionDaoProvider;
    this.bookmarkDaoProvider = bookmarkDaoProvider;
  }

  public static LocalDataSourceFactory create(AppModule module,
      Provider<DeviceSuspendDao> deviceDaoProvider, Provider<SelectedRegionDao> selectedRegionDaoProvider,
      Provider<BookmarkSuspendDao> bookmarkDaoProvider) {
    return new LocalDataSourceFactory(module, deviceDaoProvider, selectedRegionDaoProvider, bookmarkDaoProvider);
  }

  public static LocalDataSource provideLocalDataSource(AppModule instance, DeviceSuspendDao deviceDao,
      SelectedRegionDao selectedRegionDao, BookmarkSuspendDao bookmarkDao) {
    return Preconditions.checkNotNullFromProvides(instance.provideKtxDatabaseHelper(deviceDao, selectedRegionDao, bookmarkDao));
  }

  @Override
  public LocalDataSource get() {
    // The order is device, then selected region, then bookmark, matching the module parameters.
    return provideLocalDataSource(module, deviceDaoProvider.get(), selectedRegionDaoProvider.get(), bookmarkDaoProvider.get());
  }
}
