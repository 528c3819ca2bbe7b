/*
 * Builds an ArticleWebViewClient through ActivityProvider.provideDrawerPresenter(), fed by four
 * providers. Each get() reads every provider once and casts the values to Context,
 * PreferencesHelper, StatsManager and UrlHelper, in that order. It then passes them to the static
 * provide(), which rejects a null result.
 */
package app.di3;

import android.content.Context;

import app.config.PreferencesHelper;
import app.reader.ArticleWebViewClient;
import app.stats.StatsManager;
import app.util.UrlHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProcessorFactory implements Factory {
  private final ActivityProvider module;

  /**
   * The four Provider fields are raw, and their order must match the constructor, create() and the
   * casts in get(). A swapped provider still compiles and only fails at runtime with
   * ClassCastException.
   */
  private final Provider contextProvider;

  private final Provider ruleProvider;

  private final Provider modelProvider;

  private final Provider settingsProvider;

  public ProcessorFactory(ActivityProvider module, Provider contextProvider,
      Provider ruleProvider, Provider modelProvider, Provider settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.ruleProvider = ruleProvider;
    this.modelProvider = modelProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ArticleWebViewClient get() {
    return provide(module, (Context) contextProvider.get(), (PreferencesHelper) ruleProvider.get(), (StatsManager) modelProvider.get(), (UrlHelper) settingsProvider.get());
  }

  public static ProcessorFactory create(ActivityProvider module, Provider contextProvider,
      Provider ruleProvider, Provider modelProvider, Provider settingsProvider) {
    return new ProcessorFactory(module, contextProvider, ruleProvider, modelProvider, settingsProvider);
  }

  /**
   * Callers that already hold resolved values can use this static form without Provider wrappers;
   * a null from the module throws NullPointerException.
   */
  public static ArticleWebViewClient provide(ActivityProvider instance, Context context,
      PreferencesHelper rule, StatsManager model, UrlHelper settings) {
    return Preconditions.checkNotNullFromProvides(instance.provideDrawerPresenter(context, rule, model, settings));
  }
}
