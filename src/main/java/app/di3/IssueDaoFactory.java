/*
 * Supplies IssueDao by handing the Context from its provider to AppModule.provideIssueDao; a null
 * result is rejected with NullPointerException.
 */
package app.di3;

import android.content.Context;

import app.dao.IssueDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IssueDaoFactory implements Factory<IssueDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public IssueDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static IssueDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new IssueDaoFactory(module, contextProvider);
  }

  /**
   * Static entry point that takes a ready Context, so callers can bypass the provider and still
   * get the same null check.
   */
  public static IssueDao provideIssueDao(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideIssueDao(context));
  }

  @Override
  public IssueDao get() {
    return provideIssueDao(module, contextProvider.get());
  }
}
