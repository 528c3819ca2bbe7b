package app.di3;

import android.content.Context;
import app.dao.SelectedRegionDao;
import d7.d_2;
import ta.a_2;

/**
 * Supplies SelectedRegionDao through AppModule.provideRegionLinkDao. The Context is fetched from
 * its provider each time get() runs.
 */
public final class SelectedRegionDaoFactory implements d7.b_2<SelectedRegionDao> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public SelectedRegionDaoFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static SelectedRegionDaoFactory create(AppModule module, a_2<Context> contextProvider) {
    return new SelectedRegionDaoFactory(module, contextProvider);
  }

  public static SelectedRegionDao provideSelectedRegionDao(AppModule module, Context context) {
    return d_2.d(module.provideRegionLinkDao(context));
  }

  @Override
  public SelectedRegionDao get() {
    return provideSelectedRegionDao(module, contextProvider.get());
  }
}
