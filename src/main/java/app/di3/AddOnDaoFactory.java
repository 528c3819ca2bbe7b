/*
 * Supplies an AddOnDao by handing a Context from its provider to AppModule.provideAddOnDao each
 * time get() runs.
 */
package app.di3;

import android.content.Context;
import dagger.internal.Preconditions;
import app.dao.AddOnDao;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class AddOnDaoFactory implements Factory<AddOnDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AddOnDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static AddOnDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AddOnDaoFactory(module, contextProvider);
  }

  /**
   * Callers that already hold a Context can use this static form and skip the provider. A null
   * from the module raises NullPointerException instead of being returned.
   */
  public static AddOnDao provideAddOnDao(AppModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideAddOnDao(context));
  }

  @Override
  public AddOnDao get() {
    return provideAddOnDao(module, contextProvider.get());
  }
}
