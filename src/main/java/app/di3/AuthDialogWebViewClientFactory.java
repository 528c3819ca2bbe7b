/*
 * Builds AuthDialogWebViewClient instances by passing seven dependencies into the module's
 * provideAboManager method and null-checking what it returns. Control runs from get() through the
 * static provideAuthDialogWebViewClient, which callers can also invoke directly with ready-made
 * arguments. The static create is an alternative to the constructor and takes the same arguments
 * in the same order.
 */
package app.di3;

import android.content.Context;

import app.callback.AuthDialogWebViewClient;
import app.config.LoginHelper;
import app.dao.AboSettingsDao;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import app.util.DateUtil;
import app.util.UrlHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies AuthDialogWebViewClient from JalsaNoModule. A Context and six helpers, including
 * AboSettingsDao, are fetched from their providers on each get(). This class caches none of them,
 * so any sharing comes from the bindings behind the providers.
 */
public final class AuthDialogWebViewClientFactory implements Factory<AuthDialogWebViewClient> {
  /**
   * Module instance whose provideAboManager method does the actual construction. The field is of
   * type AboManagerProvider, and the static helpers accept the same type.
   */
  private final AboManagerProvider module;

  private final Provider<Context> contextProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<LoginHelper> loginHelperProvider;

  private final Provider<StatsManager> statsManagerProvider;

  private final Provider<DateUtil> dateUtilProvider;

  private final Provider<UrlHelper> urlHelperProvider;

  private final Provider<AboSettingsDao> aboSettingsDaoProvider;

  public AuthDialogWebViewClientFactory(AboManagerProvider module, Provider<Context> contextProvider,
      Provider<DataManager> dataManagerProvider, Provider<LoginHelper> loginHelperProvider,
      Provider<StatsManager> statsManagerProvider, Provider<DateUtil> dateUtilProvider,
      Provider<UrlHelper> urlHelperProvider, Provider<AboSettingsDao> aboSettingsDaoProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.loginHelperProvider = loginHelperProvider;
    this.statsManagerProvider = statsManagerProvider;
    this.dateUtilProvider = dateUtilProvider;
    this.urlHelperProvider = urlHelperProvider;
    this.aboSettingsDaoProvider = aboSettingsDaoProvider;
  }

  public static AuthDialogWebViewClientFactory create(AboManagerProvider module,
      Provider<Context> contextProvider, Provider<DataManager> dataManagerProvider,
      Provider<LoginHelper> loginHelperProvider, Provider<StatsManager> statsManagerProvider,
      Provider<DateUtil> dateUtilProvider, Provider<UrlHelper> urlHelperProvider,
      Provider<AboSettingsDao> aboSettingsDaoProvider) {
    return new AuthDialogWebViewClientFactory(module, contextProvider, dataManagerProvider, loginHelperProvider, statsManagerProvider, dateUtilProvider, urlHelperProvider, aboSettingsDaoProvider);
  }

  /**
   * Static, so code that already holds the module and all arguments can skip the providers. It
   * adds nothing beyond the module call and a null check, which throws NullPointerException on a
   * null result.
   */
  public static AuthDialogWebViewClient provideAuthDialogWebViewClient(AboManagerProvider instance, Context context,
      DataManager dataManager, LoginHelper loginHelper, StatsManager statsManager,
      DateUtil dateUtil, UrlHelper urlHelper, AboSettingsDao aboSettingsDao) {
    return Preconditions.checkNotNullFromProvides(instance.provideAboManager(context, dataManager, loginHelper, statsManager, dateUtil, urlHelper, aboSettingsDao));
  }

  @Override
  public AuthDialogWebViewClient get() {
    // Java evaluates these arguments left to right, so the providers run in the same order as the
    // module method's parameters, from Context first to AboSettingsDao last. That order matters if
    // any provider's get() has side effects.
    return provideAuthDialogWebViewClient(module, contextProvider.get(), dataManagerProvider.get(), loginHelperProvider.get(), statsManagerProvider.get(), dateUtilProvider.get(), urlHelperProvider.get(), aboSettingsDaoProvider.get());
  }
}
