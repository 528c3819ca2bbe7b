/*
 * Supplies SectionDao by passing a Context to AppModule.provideSectionDao and null-checking the
 * result. IssueModelDatabaseHelperFactory takes a SectionDao among its inputs.
 */
package app.di3;

import android.content.Context;

import app.dao.SectionDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SectionDaoFactory implements Factory<SectionDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public SectionDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static SectionDaoFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new SectionDaoFactory(module, contextProvider);
  }

  public static SectionDao provideSectionDao(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideSectionDao(context));
  }

  @Override
  public SectionDao get() {
    // The Context is fetched on every call, and no DAO is cached here.
    return provideSectionDao(module, contextProvider.get());
  }
}
