package app.di3;

import android.content.Context;

import app.dao.DashboardWidgetConfigDao;

public final class ContextServiceFactory implements d7.b_2 {
  private final AppModule module;

  private final ta.a_2 contextProvider;

  public ContextServiceFactory(AppModule module, ta.a_2 contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DashboardWidgetConfigDao get() {
    // contextProvider is read on every call and must yield a Context, or the cast throws
    // ClassCastException.
    return provide(module, (Context) contextProvider.get());
  }

  public static ContextServiceFactory create(AppModule module, ta.a_2 contextProvider) {
    return new ContextServiceFactory(module, contextProvider);
  }

  public static DashboardWidgetConfigDao provide(AppModule instance, Context context) {
    return d7.d_2.d(instance.provideDashboardWidgetConfigDao(context));
  }
}
