/*
 * Supplies SubIssueDao from AppModule.provideSubIssueDao, using a Context fetched from its
 * provider on each get(). A null result throws NullPointerException.
 */
package app.di3;

import android.content.Context;

import app.dao.SubIssueDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SubIssueDaoFactory implements Factory<SubIssueDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public SubIssueDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static SubIssueDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new SubIssueDaoFactory(module, contextProvider);
  }

  public static SubIssueDao provideSubIssueDao(AppModule instance, Context context) {
    // The static form takes the Context directly, for callers that already hold one, and keeps the
    // same null check.
    return Preconditions.checkNotNullFromProvides(instance.provideSubIssueDao(context));
  }

  @Override
  public SubIssueDao get() {
    return provideSubIssueDao(module, contextProvider.get());
  }
}
