package app.di3;

import android.content.Context;
import d7.d_2;
import ta.a_2;
import crash.AppExceptionHandler;
import app.util.DateUtil;

/**
 * Builds the AppExceptionHandler from AppModule using a Context and a DateUtil. handlerProvider
 * supplies the DateUtil, not a handler.
 */
public final class AppExceptionHandlerFactory implements d7.b_2<AppExceptionHandler> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  private final a_2<DateUtil> handlerProvider;

  public AppExceptionHandlerFactory(AppModule module, a_2<Context> contextProvider,
      a_2<DateUtil> handlerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
  }

  public static AppExceptionHandlerFactory create(AppModule module, a_2<Context> contextProvider,
      a_2<DateUtil> handlerProvider) {
    return new AppExceptionHandlerFactory(module, contextProvider, handlerProvider);
  }

  public static AppExceptionHandler provideAppExceptionHandler(AppModule module, Context context,
      DateUtil dateUtil) {
    return d_2.d(module.provideAppExceptionHandler(context, dateUtil));
  }

  @Override
  public AppExceptionHandler get() {
    // Both providers are read on each get(), so every call hands the module their current results.
    return provideAppExceptionHandler(module, contextProvider.get(), handlerProvider.get());
  }
}
