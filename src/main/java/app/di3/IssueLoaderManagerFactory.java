/*
 * Supplies IssueLoaderManager by passing an IssueLoader and a RxSelectedIssueBus into
 * AppModule.provideIssueLoaderService, then null-checking the result. Both inputs are requested
 * from their providers on every get(), and the factory keeps no instance.
 */
package app.di3;

import app.issue.IssueLoader;
import app.issue.IssueLoaderManager;
import app.rxbus.RxSelectedIssueBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IssueLoaderManagerFactory implements Factory<IssueLoaderManager> {
  private final AppModule module;

  private final Provider<IssueLoader> issueLoaderProvider;

  private final Provider<RxSelectedIssueBus> rxSelectedIssueBusProvider;

  public IssueLoaderManagerFactory(AppModule module, Provider<IssueLoader> issueLoaderProvider,
      Provider<RxSelectedIssueBus> rxSelectedIssueBusProvider) {
    this.module = module;
    this.issueLoaderProvider = issueLoaderProvider;
    this.rxSelectedIssueBusProvider = rxSelectedIssueBusProvider;
  }

  public static IssueLoaderManagerFactory create(AppModule module, Provider<IssueLoader> issueLoaderProvider,
      Provider<RxSelectedIssueBus> rxSelectedIssueBusProvider) {
    return new IssueLoaderManagerFactory(module, issueLoaderProvider, rxSelectedIssueBusProvider);
  }

  public static IssueLoaderManager provideIssueLoaderManager(AppModule instance, IssueLoader issueLoader,
      RxSelectedIssueBus rxSelectedIssueBus) {
    // The module method is named provideIssueLoaderService although it returns an
    // IssueLoaderManager; a null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideIssueLoaderService(issueLoader, rxSelectedIssueBus));
  }

  @Override
  public IssueLoaderManager get() {
    // IssueLoader is fetched before the bus, following the parameter order.
    return provideIssueLoaderManager(module, issueLoaderProvider.get(), rxSelectedIssueBusProvider.get());
  }
}
