/*
 * Builds a DashboardWidgetConfigDao from AppModule and resolves the Context lazily: get() reads
 * contextProvider each time and passes that value to provideDashboardWidgetConfigDao().
 */
package app.di3;

import android.content.Context;

import app.dao.DashboardWidgetConfigDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextServiceFactory implements Factory {
  private final AppModule module;

  /**
   * Raw Provider whose value get() casts to Context, so a provider of any other type fails there
   * with ClassCastException.
   */
  private final Provider contextProvider;

  public ContextServiceFactory(AppModule module, Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DashboardWidgetConfigDao get() {
    return provide(module, (Context) contextProvider.get());
  }

  public static ContextServiceFactory create(AppModule module, Provider contextProvider) {
    return new ContextServiceFactory(module, contextProvider);
  }

  /**
   * Rejects a null DAO from the module with NullPointerException.
   */
  public static DashboardWidgetConfigDao provide(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideDashboardWidgetConfigDao(context));
  }
}
