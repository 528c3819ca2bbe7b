package app.di3;

import d7.d_2;
import http.HttpClientHolder;

/**
 * Supplies the HttpClientHolder from AppModule2.provideHttpClientHolder. That call takes no
 * arguments, so no providers are held.
 */
public final class HttpClientHolderFactory implements d7.b_2<HttpClientHolder> {
  private final AppModule2 module;

  public HttpClientHolderFactory(AppModule2 module) {
    this.module = module;
  }

  public static HttpClientHolderFactory create(AppModule2 module) {
    return new HttpClientHolderFactory(module);
  }

  public static HttpClientHolder provideHttpClientHolder(AppModule2 module) {
    return d_2.d(module.provideHttpClientHolder());
  }

  @Override
  public HttpClientHolder get() {
    return provideHttpClientHolder(module);
  }
}
