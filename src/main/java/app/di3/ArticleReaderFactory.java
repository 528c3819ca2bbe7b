/*
 * Supplies ArticleReaderPopupMenu objects for injection by calling
 * ActivityProvider.provideArticleReader with a Context, ViewUtils and AppConfig taken from
 * providers at each get(). The static create and provideArticleReader methods let callers build
 * the factory, or run the module call directly, without going through an instance.
 */
package app.di3;

import android.content.Context;

import app.config.AppConfig;
import app.util.ViewUtils;
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderPopupMenu;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ArticleReaderFactory implements Factory<ArticleReaderPopupMenu> {
  private final ActivityProvider module;

  private final Provider<Context> contextProvider;

  private final Provider<ViewUtils> viewUtilsProvider;

  private final Provider<AppConfig> appConfigProvider;

  public ArticleReaderFactory(ActivityProvider module, Provider<Context> contextProvider,
      Provider<ViewUtils> viewUtilsProvider, Provider<AppConfig> appConfigProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.viewUtilsProvider = viewUtilsProvider;
    this.appConfigProvider = appConfigProvider;
  }

  public static ArticleReaderFactory create(ActivityProvider module,
      Provider<Context> contextProvider, Provider<ViewUtils> viewUtilsProvider,
      Provider<AppConfig> appConfigProvider) {
    return new ArticleReaderFactory(module, contextProvider, viewUtilsProvider, appConfigProvider);
  }

  public static ArticleReaderPopupMenu provideArticleReader(ActivityProvider instance,
      Context context, ViewUtils viewUtils, AppConfig appConfig) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null popup menu never reaches injected code.
    return Preconditions.checkNotNullFromProvides(instance.provideArticleReader(context, viewUtils, appConfig));
  }

  @Override
  public ArticleReaderPopupMenu get() {
    // The three providers are read in argument order on every call, and no result is kept between
    // calls.
    return provideArticleReader(module, contextProvider.get(), viewUtilsProvider.get(), appConfigProvider.get());
  }
}
