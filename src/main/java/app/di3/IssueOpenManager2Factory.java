/*
 * Supplies IssueOpenManager2 by handing an IssueOpenManagerImpl from its provider to
 * AppModule2.provideDownloadController and null-checking the result. Code can then depend on the
 * IssueOpenManager2 type while the module decides what object stands behind it.
 */
package app.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import issue.open.IssueOpenManager2;
import issue.open.IssueOpenManagerImpl;
import javax.inject.Provider;

public final class IssueOpenManager2Factory implements Factory<IssueOpenManager2> {
  private final AppModule2 module;

  private final Provider<IssueOpenManagerImpl> issueOpenManagerImplProvider;

  public IssueOpenManager2Factory(AppModule2 module, Provider<IssueOpenManagerImpl> issueOpenManagerImplProvider) {
    this.module = module;
    this.issueOpenManagerImplProvider = issueOpenManagerImplProvider;
  }

  public static IssueOpenManager2Factory create(AppModule2 module,
      Provider<IssueOpenManagerImpl> issueOpenManagerImplProvider) {
    return new IssueOpenManager2Factory(module, issueOpenManagerImplProvider);
  }

  public static IssueOpenManager2 provideIssueOpenManager(AppModule2 instance,
      IssueOpenManagerImpl articleDownloadController) {
    // Throws NullPointerException if provideDownloadController returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideDownloadController(articleDownloadController));
  }

  @Override
  public IssueOpenManager2 get() {
    return provideIssueOpenManager(module, issueOpenManagerImplProvider.get());
  }
}
