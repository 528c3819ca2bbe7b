/*
 * Assembles a DatabaseHelper from nineteen DAO objects through AppModule.provideDatabaseHelper().
 * The constructor and create() store one raw Provider per DAO. get() reads each provider once,
 * casts each value to its DAO type and hands all of them, in one fixed order, to the static
 * provide(). That method calls the module and turns a null result into a NullPointerException.
 * Nothing but the module and the providers is kept, so every get() calls the module again.
 */
package app.di3;

import app.config.DatabaseHelper;
import app.dao.AboSettingsDao;
import app.dao.ApplicationFeaturesDao;
import app.dao.ApplicationSettingsDao;
import app.dao.BookmarkDao;
import app.dao.CacheObjectDao;
import app.dao.ClientUpdateInfoDao;
import app.dao.ContentGroupDao;
import app.dao.ContentGroupWithItemsDao;
import app.dao.DashboardWidgetConfigDao;
import app.dao.DeviceDao;
import app.dao.LoadableItemDao;
import app.dao.MultishelfRowConfigDao;
import app.dao.PodcastProgressDao;
import app.dao.RegionDao;
import app.dao.RegionGroupDao;
import app.dao.RegionGroupWithRegionsDao;

import app.dao.NewsItemDao;
import app.dao.SectionDao;
import app.dao.SubIssueDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UseCaseFactory implements Factory {
  /**
   * Module whose provideDatabaseHelper() builds the result; it is always the first argument of
   * provide().
   */
  private final AppModule module;

  /**
   * All DAO providers below are raw, so a provider bound to the wrong type is caught only by the
   * matching cast in get(), as a ClassCastException at call time.
   */
  private final Provider multishelfRowConfigDaoProvider;

  private final Provider dashboardWidgetConfigDaoProvider;

  private final Provider regionDaoProvider;

  private final Provider regionGroupDaoProvider;

  private final Provider regionGroupWithRegionsDaoProvider;

  private final Provider applicationSettingsDaoProvider;

  private final Provider applicationFeaturesDaoProvider;

  private final Provider aboSettingsDaoProvider;

  private final Provider clientUpdateInfoDaoProvider;

  private final Provider deviceDaoProvider;

  private final Provider sectionDaoProvider;

  private final Provider subIssueDaoProvider;

  private final Provider newsItemDaoProvider;

  private final Provider bookmarkDaoProvider;

  private final Provider cacheObjectDaoProvider;

  private final Provider contentGroupDaoProvider;

  private final Provider loadableItemDaoProvider;

  private final Provider contentGroupWithItemsDaoProvider;

  private final Provider podcastProgressDaoProvider;

  /**
   * Every parameter after the module has the same type Provider, so the compiler cannot catch two
   * swapped arguments. The order must follow the field list and provide()'s DAO parameters, from
   * multishelfRowConfigDaoProvider through podcastProgressDaoProvider.
   */
  public UseCaseFactory(AppModule module, Provider multishelfRowConfigDaoProvider,
      Provider dashboardWidgetConfigDaoProvider, Provider regionDaoProvider,
      Provider regionGroupDaoProvider, Provider regionGroupWithRegionsDaoProvider,
      Provider applicationSettingsDaoProvider, Provider applicationFeaturesDaoProvider,
      Provider aboSettingsDaoProvider, Provider clientUpdateInfoDaoProvider,
      Provider deviceDaoProvider,
      Provider sectionDaoProvider, Provider subIssueDaoProvider,
      Provider newsItemDaoProvider, Provider bookmarkDaoProvider,
      Provider cacheObjectDaoProvider,
      Provider contentGroupDaoProvider, Provider loadableItemDaoProvider,
      Provider contentGroupWithItemsDaoProvider, Provider podcastProgressDaoProvider) {
    // No null checks happen here; a null module or provider surfaces as a NullPointerException
    // only once get() runs.
    this.module = module;
    this.multishelfRowConfigDaoProvider = multishelfRowConfigDaoProvider;
    this.dashboardWidgetConfigDaoProvider = dashboardWidgetConfigDaoProvider;
    this.regionDaoProvider = regionDaoProvider;
    this.regionGroupDaoProvider = regionGroupDaoProvider;
    this.regionGroupWithRegionsDaoProvider = regionGroupWithRegionsDaoProvider;
    this.applicationSettingsDaoProvider = applicationSettingsDaoProvider;
    this.applicationFeaturesDaoProvider = applicationFeaturesDaoProvider;
    this.aboSettingsDaoProvider = aboSettingsDaoProvider;
    this.clientUpdateInfoDaoProvider = clientUpdateInfoDaoProvider;
    this.deviceDaoProvider = deviceDaoProvider;
    this.sectionDaoProvider = sectionDaoProvider;
    this.subIssueDaoProvider = subIssueDaoProvider;
    this.newsItemDaoProvider = newsItemDaoProvider;
    this.bookmarkDaoProvider = bookmarkDaoProvider;
    this.cacheObjectDaoProvider = cacheObjectDaoProvider;
    this.contentGroupDaoProvider = contentGroupDaoProvider;
    this.loadableItemDaoProvider = loadableItemDaoProvider;
    this.contentGroupWithItemsDaoProvider = contentGroupWithItemsDaoProvider;
    this.podcastProgressDaoProvider = podcastProgressDaoProvider;
  }

  @Override
  public DatabaseHelper get() {
    // Providers are read left to right, multishelf row config first and podcast progress last. If
    // any provider throws, the call stops before the module is reached, and later providers are
    // not read.
    return provide(module, (MultishelfRowConfigDao) multishelfRowConfigDaoProvider.get(), (DashboardWidgetConfigDao) dashboardWidgetConfigDaoProvider.get(), (RegionDao) regionDaoProvider.get(), (RegionGroupDao) regionGroupDaoProvider.get(), (RegionGroupWithRegionsDao) regionGroupWithRegionsDaoProvider.get(), (ApplicationSettingsDao) applicationSettingsDaoProvider.get(), (ApplicationFeaturesDao) applicationFeaturesDaoProvider.get(), (AboSettingsDao) aboSettingsDaoProvider.get(), (ClientUpdateInfoDao) clientUpdateInfoDaoProvider.get(), (DeviceDao) deviceDaoProvider.get(), (SectionDao) sectionDaoProvider.get(), (SubIssueDao) subIssueDaoProvider.get(), (NewsItemDao) newsItemDaoProvider.get(), (BookmarkDao) bookmarkDaoProvider.get(), (CacheObjectDao) cacheObjectDaoProvider.get(), (ContentGroupDao) contentGroupDaoProvider.get(), (LoadableItemDao) loadableItemDaoProvider.get(), (ContentGroupWithItemsDao) contentGroupWithItemsDaoProvider.get(), (PodcastProgressDao) podcastProgressDaoProvider.get());
  }

  /**
   * Takes exactly the constructor's arguments in the same order and lets callers build the factory
   * without using new.
   */
  public static UseCaseFactory create(AppModule module, Provider multishelfRowConfigDaoProvider,
      Provider dashboardWidgetConfigDaoProvider, Provider regionDaoProvider,
      Provider regionGroupDaoProvider, Provider regionGroupWithRegionsDaoProvider,
      Provider applicationSettingsDaoProvider, Provider applicationFeaturesDaoProvider,
      Provider aboSettingsDaoProvider, Provider clientUpdateInfoDaoProvider,
      Provider deviceDaoProvider,
      Provider sectionDaoProvider, Provider subIssueDaoProvider,
      Provider newsItemDaoProvider, Provider bookmarkDaoProvider,
      Provider cacheObjectDaoProvider,
      Provider contentGroupDaoProvider, Provider loadableItemDaoProvider,
      Provider contentGroupWithItemsDaoProvider, Provider podcastProgressDaoProvider) {
    return new UseCaseFactory(module, multishelfRowConfigDaoProvider, dashboardWidgetConfigDaoProvider, regionDaoProvider, regionGroupDaoProvider, regionGroupWithRegionsDaoProvider, applicationSettingsDaoProvider, applicationFeaturesDaoProvider, aboSettingsDaoProvider, clientUpdateInfoDaoProvider, deviceDaoProvider, sectionDaoProvider, subIssueDaoProvider, newsItemDaoProvider, bookmarkDaoProvider, cacheObjectDaoProvider, contentGroupDaoProvider, loadableItemDaoProvider, contentGroupWithItemsDaoProvider, podcastProgressDaoProvider);
  }

  /**
   * Trace of the ordering: the module receives multishelfRowConfigDao as its first DAO argument,
   * dashboardWidgetConfigDao as its second and podcastProgressDao as its nineteenth, mirroring
   * this parameter list. Reordering these parameters without changing the call below would pass
   * the wrong DAOs, or fail to compile where the types differ.
   */
  public static DatabaseHelper provide(AppModule instance,
      MultishelfRowConfigDao multishelfRowConfigDao,
      DashboardWidgetConfigDao dashboardWidgetConfigDao, RegionDao regionDao,
      RegionGroupDao regionGroupDao, RegionGroupWithRegionsDao regionGroupWithRegionsDao,
      ApplicationSettingsDao applicationSettingsDao,
      ApplicationFeaturesDao applicationFeaturesDao, AboSettingsDao aboSettingsDao,
      ClientUpdateInfoDao clientUpdateInfoDao, DeviceDao deviceDao,
      SectionDao sectionDao, SubIssueDao subIssueDao, NewsItemDao newsItemDao,
      BookmarkDao bookmarkDao, CacheObjectDao cacheObjectDao,
      ContentGroupDao contentGroupDao,
      LoadableItemDao loadableItemDao,
      ContentGroupWithItemsDao contentGroupWithItemsDao,
      PodcastProgressDao podcastProgressDao) {
    // checkNotNullFromProvides throws NullPointerException if provideDatabaseHelper() returns
    // null, so neither get() nor provide() ever yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideDatabaseHelper(multishelfRowConfigDao, dashboardWidgetConfigDao, regionDao, regionGroupDao, regionGroupWithRegionsDao, applicationSettingsDao, applicationFeaturesDao, aboSettingsDao, clientUpdateInfoDao, deviceDao, sectionDao, subIssueDao, newsItemDao, bookmarkDao, cacheObjectDao, contentGroupDao, loadableItemDao, contentGroupWithItemsDao, podcastProgressDao));
  }
}
