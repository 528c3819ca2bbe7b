package app.di3;

import at.apa.pdfwlclient.data.remote.RetrofitHelper;

public final class ApiServiceFactory implements d7.b_2 {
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
   * Calls provideRetrofitHelper on every call. Nothing here keeps the result.
   */
  public static RetrofitHelper provide(AppModule instance) {
    return d7.d_2.d(instance.provideRetrofitHelper());
  }
}
