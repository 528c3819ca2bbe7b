/*
 * Supplies ContentDrawerMenu through ActivityProvider.provideContentDrawerMenu, feeding it a
 * Context, ViewUtils, StatsManager and PreferencesHelper fetched from providers at each get().
 * provideContentDrawerMenu wraps the module call with Dagger's null check, and create mirrors the
 * constructor.
 */
package app.di3;

import android.content.Context;

import app.config.PreferencesHelper;
import app.stats.StatsManager;
import app.util.ViewUtils;
import at.apa.pdfwlclient.ui.articlereader.ContentDrawerMenu;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentDrawerMenuFactory implements Factory<ContentDrawerMenu> {
  /**
   * Activity-level module that holds the provider method; the same module object is reused for
   * every call.
   */
  private final ActivityProvider module;

  private final Provider<Context> contextProvider;

  private final Provider<ViewUtils> viewUtilsProvider;

  private final Provider<StatsManager> statsManagerProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public ContentDrawerMenuFactory(ActivityProvider module, Provider<Context> contextProvider,
      Provider<ViewUtils> viewUtilsProvider, Provider<StatsManager> statsManagerProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.viewUtilsProvider = viewUtilsProvider;
    this.statsManagerProvider = statsManagerProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  public static ContentDrawerMenuFactory create(ActivityProvider module,
      Provider<Context> contextProvider, Provider<ViewUtils> viewUtilsProvider,
      Provider<StatsManager> statsManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider) {
    return new ContentDrawerMenuFactory(module, contextProvider, viewUtilsProvider, statsManagerProvider, preferencesHelperProvider);
  }

  public static ContentDrawerMenu provideContentDrawerMenu(ActivityProvider instance,
      Context context, ViewUtils viewUtils, StatsManager statsManager,
      PreferencesHelper preferencesHelper) {
    // A null from the module method raises NullPointerException here rather than later, inside the
    // code that uses the menu.
    return Preconditions.checkNotNullFromProvides(instance.provideContentDrawerMenu(context, viewUtils, statsManager, preferencesHelper));
  }

  @Override
  public ContentDrawerMenu get() {
    // Each call asks every provider again, so the menu receives whatever instances those bindings
    // hand out at that moment.
    return provideContentDrawerMenu(module, contextProvider.get(), viewUtilsProvider.get(), statsManagerProvider.get(), preferencesHelperProvider.get());
  }
}
