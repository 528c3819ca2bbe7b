package app.di3;

import app.config.AppConfig;
import app.dao.AboSettingsDao;
import app.dao.ApplicationFeaturesDao;
import app.datamanager.AuthFlowLauncher;
import app.util.UrlHelper;

/**
 * Supplies AuthFlowLauncher through AppComponent.provideAppSettingsManager, built from the config,
 * the URL helper and two settings DAOs. ScreenModelFactory supplies the UrlHelper type used here.
 */
public final class ControllerFactory2 implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 appConfigProvider;

    private final ta.a_2 urlHelperProvider;

    private final ta.a_2 applicationFeaturesDaoProvider;

    private final ta.a_2 aboSettingsDaoProvider;

    public ControllerFactory2(AppComponent module, ta.a_2 appConfigProvider, ta.a_2 urlHelperProvider, ta.a_2 applicationFeaturesDaoProvider, ta.a_2 aboSettingsDaoProvider) {

        this.module = module;

        this.appConfigProvider = appConfigProvider;

        this.urlHelperProvider = urlHelperProvider;

        this.applicationFeaturesDaoProvider = applicationFeaturesDaoProvider;

        this.aboSettingsDaoProvider = aboSettingsDaoProvider;
    }

    public static ControllerFactory2 create(AppComponent module, ta.a_2 appConfigProvider, ta.a_2 urlHelperProvider, ta.a_2 applicationFeaturesDaoProvider, ta.a_2 aboSettingsDaoProvider) {
        return new ControllerFactory2(module, appConfigProvider, urlHelperProvider, applicationFeaturesDaoProvider, aboSettingsDaoProvider);
    }

    public static AuthFlowLauncher provide(AppComponent module, AppConfig appConfig, UrlHelper urlHelper, ApplicationFeaturesDao applicationFeaturesDao, AboSettingsDao aboSettingsDao) {
        return (AuthFlowLauncher) d7.d_2.d(module.provideAppSettingsManager(appConfig, urlHelper, applicationFeaturesDao, aboSettingsDao));
    }

    @Override
    public AuthFlowLauncher get() {
        // Providers are read in the order AppConfig, UrlHelper, ApplicationFeaturesDao,
        // AboSettingsDao. A mismatched type throws ClassCastException before
        // provideAppSettingsManager runs.
        return provide(module, (AppConfig) appConfigProvider.get(), (UrlHelper) urlHelperProvider.get(), (ApplicationFeaturesDao) applicationFeaturesDaoProvider.get(), (AboSettingsDao) aboSettingsDaoProvider.get());
    }
}
