package app.di3;

import android.content.Context;

import app.config.PreferencesHelper;
import app.reader.ArticleWebViewClient;
import stats.StatsManager;
import app.util.UrlHelper;

public final class ProcessorFactory implements d7.b_2 {
  private final ActivityProvider module;

  private final ta.a_2 contextProvider;

  private final ta.a_2 ruleProvider;

  private final ta.a_2 modelProvider;

  private final ta.a_2 settingsProvider;

  public ProcessorFactory(ActivityProvider module, ta.a_2 contextProvider,
      ta.a_2 ruleProvider, ta.a_2 modelProvider, ta.a_2 settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.ruleProvider = ruleProvider;
    this.modelProvider = modelProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ArticleWebViewClient get() {
    // ruleProvider yields the PreferencesHelper, modelProvider the StatsManager and
    // settingsProvider the UrlHelper. A provider of another type throws ClassCastException here.
    return provide(module, (Context) contextProvider.get(), (PreferencesHelper) ruleProvider.get(), (StatsManager) modelProvider.get(), (UrlHelper) settingsProvider.get());
  }

  public static ProcessorFactory create(ActivityProvider module, ta.a_2 contextProvider,
      ta.a_2 ruleProvider, ta.a_2 modelProvider, ta.a_2 settingsProvider) {
    return new ProcessorFactory(module, contextProvider, ruleProvider, modelProvider, settingsProvider);
  }

  public static ArticleWebViewClient provide(ActivityProvider instance, Context context,
      PreferencesHelper rule, StatsManager model, UrlHelper settings) {
    // The client comes from provideDrawerPresenter, which receives the four values in this order.
    return d7.d_2.d(instance.provideDrawerPresenter(context, rule, model, settings));
  }
}
