/*
 * Supplies an AuthFlowLauncher from AppModule2.provideAppSettingsManager, which takes an
 * AppConfig, a UrlHelper, an ApplicationFeaturesDao and an AboSettingsDao. Each get() pulls all
 * four from their providers, in that order, and passes them straight to the module; no value is
 * kept between calls.
 */
package app.di3;

import app.config.AppConfig;
import app.dao.AboSettingsDao;
import app.dao.ApplicationFeaturesDao;
import app.datamanager.AuthFlowLauncher;
import app.util.UrlHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ControllerFactory2 implements Factory {
    private final AppModule2 module;

    private final Provider appConfigProvider;

    private final Provider urlHelperProvider;

    private final Provider applicationFeaturesDaoProvider;

    private final Provider aboSettingsDaoProvider;

    /**
     * The providers must be given in the same order as provide's parameters, since get() casts
     * each one to the type at that position; a mix-up surfaces as a ClassCastException at get(),
     * not here.
     */
    public ControllerFactory2(AppModule2 module, Provider appConfigProvider, Provider urlHelperProvider, Provider applicationFeaturesDaoProvider, Provider aboSettingsDaoProvider) {

        this.module = module;

        this.appConfigProvider = appConfigProvider;

        this.urlHelperProvider = urlHelperProvider;

        this.applicationFeaturesDaoProvider = applicationFeaturesDaoProvider;

        this.aboSettingsDaoProvider = aboSettingsDaoProvider;
    }

    public static ControllerFactory2 create(AppModule2 module, Provider appConfigProvider, Provider urlHelperProvider, Provider applicationFeaturesDaoProvider, Provider aboSettingsDaoProvider) {
        return new ControllerFactory2(module, appConfigProvider, urlHelperProvider, applicationFeaturesDaoProvider, aboSettingsDaoProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null.
     */
    public static AuthFlowLauncher provide(AppModule2 module, AppConfig appConfig, UrlHelper urlHelper, ApplicationFeaturesDao applicationFeaturesDao, AboSettingsDao aboSettingsDao) {
        return (AuthFlowLauncher) Preconditions.checkNotNullFromProvides(module.provideAppSettingsManager(appConfig, urlHelper, applicationFeaturesDao, aboSettingsDao));
    }

    @Override
    public AuthFlowLauncher get() {
        return provide(module, (AppConfig) appConfigProvider.get(), (UrlHelper) urlHelperProvider.get(), (ApplicationFeaturesDao) applicationFeaturesDaoProvider.get(), (AboSettingsDao) aboSettingsDaoProvider.get());
    }
}
