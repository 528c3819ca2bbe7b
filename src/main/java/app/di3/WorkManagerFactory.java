/*
 * Supplies androidx WorkManager by passing a Context from its provider into
 * AppModule.provideWorkManager on each get(). Dagger's check throws NullPointerException if the
 * module returns null, and the factory keeps no WorkManager of its own.
 */
package app.di3;

import android.content.Context;

import androidx.work.WorkManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WorkManagerFactory implements Factory<WorkManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public WorkManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static WorkManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new WorkManagerFactory(module, contextProvider);
  }

  public static WorkManager provideWorkManager(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideWorkManager(context));
  }

  @Override
  public WorkManager get() {
    return provideWorkManager(module, contextProvider.get());
  }
}
