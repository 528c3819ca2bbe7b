/*
 * Each get() draws a Context and then a DateUtil from its two providers and hands them to
 * AppModule.provideApaExceptionHandler through the static method. That method throws
 * NullPointerException rather than return a null handler.
 */
package app.di3;

import android.content.Context;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.error.ApaExceptionHandler;
import app.util.DateUtil;
import dagger.internal.Factory;

/**
 * Builds the ApaExceptionHandler from AppModule using a Context and a DateUtil. handlerProvider
 * supplies the DateUtil, not a handler.
 */
public final class AppExceptionHandlerFactory implements Factory<ApaExceptionHandler> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DateUtil> handlerProvider;

  public AppExceptionHandlerFactory(AppModule module, Provider<Context> contextProvider,
      Provider<DateUtil> handlerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
  }

  public static AppExceptionHandlerFactory create(AppModule module, Provider<Context> contextProvider,
      Provider<DateUtil> handlerProvider) {
    return new AppExceptionHandlerFactory(module, contextProvider, handlerProvider);
  }

  /**
   * The module method it calls is named provideApaExceptionHandler. Code that already holds a
   * Context and a DateUtil can build the handler here without the providers.
   */
  public static ApaExceptionHandler provideAppExceptionHandler(AppModule module, Context context,
      DateUtil dateUtil) {
    return Preconditions.checkNotNullFromProvides(module.provideApaExceptionHandler(context, dateUtil));
  }

  @Override
  public ApaExceptionHandler get() {
    return provideAppExceptionHandler(module, contextProvider.get(), handlerProvider.get());
  }
}
