/*
 * Static setters that each write one dependency straight into one field of an
 * InAppWebViewActivity. No method checks for null or touches another field, so every setter whose
 * field the activity uses must run before the activity reads that field.
 */
package app.injection;

import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity;

import app.config.AppConfig;
import app.config.PreferencesHelper;
import app.datamanager.AuthFlowLauncher;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import app.util.UrlHelper;
import app.util.ViewUtils;

public abstract class InAppWebViewActivityInjector {
  /**
   * Stores the AppConfig in the field named assetsHelper.
   */
  public static void injectAppConfig(final InAppWebViewActivity instance, final AppConfig appConfig) {
    instance.assetsHelper = appConfig;
  }

  /**
   * The launcher goes into authViewManager.
   */
  public static void injectAuthFlowLauncher(final InAppWebViewActivity instance, final AuthFlowLauncher authFlowLauncher) {
    instance.authViewManager = authFlowLauncher;
  }

  public static void injectDataManager(final InAppWebViewActivity instance, final DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  /**
   * The PodcastPresenter is stored in inAppWebViewPresenter.
   */
  public static void injectPodcastPresenter(final InAppWebViewActivity instance, final PodcastPresenter podcastPresenter) {
    instance.inAppWebViewPresenter = podcastPresenter;
  }

  public static void injectPreferencesHelper(final InAppWebViewActivity instance, final PreferencesHelper preferencesHelper) {
    instance.preferencesHelper = preferencesHelper;
  }

  public static void injectStatsManager(final InAppWebViewActivity instance, final StatsManager statsManager) {
    instance.statsManager = statsManager;
  }

  public static void injectUrlHelper(final InAppWebViewActivity instance, final UrlHelper urlHelper) {
    instance.urlHelper = urlHelper;
  }

  public static void injectViewUtils(final InAppWebViewActivity instance, final ViewUtils viewUtils) {
    // Stores into the field named viewUtil.
    instance.viewUtil = viewUtils;
  }
}
