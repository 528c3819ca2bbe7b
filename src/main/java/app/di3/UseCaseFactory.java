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

import issue.NewsItemDao;
import issue.SectionDao;
import issue.SubIssueDao;

/**
 * Builds the DatabaseHelper from nineteen DAO providers, each read anew on every get() call.
 */
public final class UseCaseFactory implements d7.b_2 {
  private final AppModule module;

  private final ta.a_2 multishelfRowConfigDaoProvider;

  private final ta.a_2 dashboardWidgetConfigDaoProvider;

  private final ta.a_2 regionDaoProvider;

  private final ta.a_2 regionGroupDaoProvider;

  private final ta.a_2 regionGroupWithRegionsDaoProvider;

  private final ta.a_2 applicationSettingsDaoProvider;

  private final ta.a_2 applicationFeaturesDaoProvider;

  private final ta.a_2 aboSettingsDaoProvider;

  private final ta.a_2 clientUpdateInfoDaoProvider;

  private final ta.a_2 deviceDaoProvider;

  private final ta.a_2 sectionDaoProvider;

  private final ta.a_2 subIssueDaoProvider;

  private final ta.a_2 newsItemDaoProvider;

  private final ta.a_2 bookmarkDaoProvider;

  private final ta.a_2 cacheObjectDaoProvider;

  private final ta.a_2 contentGroupDaoProvider;

  private final ta.a_2 loadableItemDaoProvider;

  private final ta.a_2 contentGroupWithItemsDaoProvider;

  private final ta.a_2 podcastProgressDaoProvider;

  /**
   * Only stores the providers. No DAO is fetched until get() runs.
   */
  public UseCaseFactory(AppModule module, ta.a_2 multishelfRowConfigDaoProvider,
      ta.a_2 dashboardWidgetConfigDaoProvider, ta.a_2 regionDaoProvider,
      ta.a_2 regionGroupDaoProvider, ta.a_2 regionGroupWithRegionsDaoProvider,
      ta.a_2 applicationSettingsDaoProvider, ta.a_2 applicationFeaturesDaoProvider,
      ta.a_2 aboSettingsDaoProvider, ta.a_2 clientUpdateInfoDaoProvider,
      ta.a_2 deviceDaoProvider,
      ta.a_2 sectionDaoProvider, ta.a_2 subIssueDaoProvider,
      ta.a_2 newsItemDaoProvider, ta.a_2 bookmarkDaoProvider,
      ta.a_2 cacheObjectDaoProvider,
      ta.a_2 contentGroupDaoProvider, ta.a_2 loadableItemDaoProvider,
      ta.a_2 contentGroupWithItemsDaoProvider, ta.a_2 podcastProgressDaoProvider) {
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
    // Each provider must yield the DAO type it is cast to. A mismatch throws ClassCastException
    // before provideDatabaseHelper runs.
    return provide(module, (MultishelfRowConfigDao) multishelfRowConfigDaoProvider.get(), (DashboardWidgetConfigDao) dashboardWidgetConfigDaoProvider.get(), (RegionDao) regionDaoProvider.get(), (RegionGroupDao) regionGroupDaoProvider.get(), (RegionGroupWithRegionsDao) regionGroupWithRegionsDaoProvider.get(), (ApplicationSettingsDao) applicationSettingsDaoProvider.get(), (ApplicationFeaturesDao) applicationFeaturesDaoProvider.get(), (AboSettingsDao) aboSettingsDaoProvider.get(), (ClientUpdateInfoDao) clientUpdateInfoDaoProvider.get(), (DeviceDao) deviceDaoProvider.get(), (SectionDao) sectionDaoProvider.get(), (SubIssueDao) subIssueDaoProvider.get(), (NewsItemDao) newsItemDaoProvider.get(), (BookmarkDao) bookmarkDaoProvider.get(), (CacheObjectDao) cacheObjectDaoProvider.get(), (ContentGroupDao) contentGroupDaoProvider.get(), (LoadableItemDao) loadableItemDaoProvider.get(), (ContentGroupWithItemsDao) contentGroupWithItemsDaoProvider.get(), (PodcastProgressDao) podcastProgressDaoProvider.get());
  }

  /**
   * Takes the same nineteen providers, in the same order, as the constructor.
   */
  public static UseCaseFactory create(AppModule module, ta.a_2 multishelfRowConfigDaoProvider,
      ta.a_2 dashboardWidgetConfigDaoProvider, ta.a_2 regionDaoProvider,
      ta.a_2 regionGroupDaoProvider, ta.a_2 regionGroupWithRegionsDaoProvider,
      ta.a_2 applicationSettingsDaoProvider, ta.a_2 applicationFeaturesDaoProvider,
      ta.a_2 aboSettingsDaoProvider, ta.a_2 clientUpdateInfoDaoProvider,
      ta.a_2 deviceDaoProvider,
      ta.a_2 sectionDaoProvider, ta.a_2 subIssueDaoProvider,
      ta.a_2 newsItemDaoProvider, ta.a_2 bookmarkDaoProvider,
      ta.a_2 cacheObjectDaoProvider,
      ta.a_2 contentGroupDaoProvider, ta.a_2 loadableItemDaoProvider,
      ta.a_2 contentGroupWithItemsDaoProvider, ta.a_2 podcastProgressDaoProvider) {
    return new UseCaseFactory(module, multishelfRowConfigDaoProvider, dashboardWidgetConfigDaoProvider, regionDaoProvider, regionGroupDaoProvider, regionGroupWithRegionsDaoProvider, applicationSettingsDaoProvider, applicationFeaturesDaoProvider, aboSettingsDaoProvider, clientUpdateInfoDaoProvider, deviceDaoProvider, sectionDaoProvider, subIssueDaoProvider, newsItemDaoProvider, bookmarkDaoProvider, cacheObjectDaoProvider, contentGroupDaoProvider, loadableItemDaoProvider, contentGroupWithItemsDaoProvider, podcastProgressDaoProvider);
  }

  /**
   * The parameter order here, in create and in the constructor must match provideDatabaseHelper.
   * The providers carry no type, so a misordered one still compiles and fails only at its cast in
   * get().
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
    return d7.d_2.d(instance.provideDatabaseHelper(multishelfRowConfigDao, dashboardWidgetConfigDao, regionDao, regionGroupDao, regionGroupWithRegionsDao, applicationSettingsDao, applicationFeaturesDao, aboSettingsDao, clientUpdateInfoDao, deviceDao, sectionDao, subIssueDao, newsItemDao, bookmarkDao, cacheObjectDao, contentGroupDao, loadableItemDao, contentGroupWithItemsDao, podcastProgressDao));
  }
}
