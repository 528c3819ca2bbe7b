/*
 * Yields the HttpClientHolder from AppModule2.provideHttpClientHolder, which takes no arguments,
 * so the factory holds only the module.
 */
package app.di3;

import dagger.internal.Preconditions;
import app.network.HttpClientHolder;
import dagger.internal.Factory;

public final class HttpClientHolderFactory implements Factory<HttpClientHolder> {
  private final AppModule2 module;

  public HttpClientHolderFactory(AppModule2 module) {
    this.module = module;
  }

  public static HttpClientHolderFactory create(AppModule2 module) {
    return new HttpClientHolderFactory(module);
  }

  /**
   * Whether repeated calls share one holder depends on the module method; this method adds only
   * the null check.
   */
  public static HttpClientHolder provideHttpClientHolder(AppModule2 module) {
    return Preconditions.checkNotNullFromProvides(module.provideHttpClientHolder());
  }

  @Override
  public HttpClientHolder get() {
    return provideHttpClientHolder(module);
  }
}
