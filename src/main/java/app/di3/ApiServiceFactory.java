/*
 * Supplies the RetrofitHelper returned by AppModule.provideRetrofitHelper(). Each get() runs that
 * module method again, so whether one instance is shared is decided by the module, not here.
 */
package app.di3;

import at.apa.pdfwlclient.data.remote.RetrofitHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiServiceFactory implements Factory {
  private final AppModule module;

  public ApiServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RetrofitHelper get() {
    return provide(module);
  }

  public static ApiServiceFactory create(AppModule module) {
    return new ApiServiceFactory(module);
  }

  /**
   * A null from provideRetrofitHelper() becomes a NullPointerException here instead of reaching
   * the caller.
   */
  public static RetrofitHelper provide(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitHelper());
  }
}
