/*
 * Supplies IssueFiles by calling AppModule2.provideFileUtil with a Context taken from its provider
 * at each get(); the module method's name differs from the returned type. A null result throws
 * NullPointerException.
 */
package app.di3;

import android.content.Context;

import app.util.IssueFiles;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IssueFilesFactory implements Factory<IssueFiles> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  public IssueFilesFactory(AppModule2 module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static IssueFilesFactory create(AppModule2 module, Provider<Context> contextProvider) {
    return new IssueFilesFactory(module, contextProvider);
  }

  public static IssueFiles provideIssueFiles(AppModule2 instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideFileUtil(context));
  }

  @Override
  public IssueFiles get() {
    // Nothing is stored, so every call goes back to the module.
    return provideIssueFiles(module, contextProvider.get());
  }
}
