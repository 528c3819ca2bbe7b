/*
 * Supplies a UrlHelper from AppModule2.provideUrlHelper, which needs seven inputs: a Context, a
 * DataManager, a PreferencesHelper, an AppConfig, a LoginHelper, a StatsManager and a DateUtil. On
 * each get() the seven providers are read in exactly that order, left to right, and the values are
 * passed to the module at once; nothing is cached, so each call asks all seven providers again.
 */
package app.di3;

import android.content.Context;
import app.config.AppConfig;
import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import app.util.DateUtil;
import app.util.UrlHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScreenModelFactory implements Factory {
    private final AppModule2 module;

    private final Provider contextProvider;

    private final Provider dataManagerProvider;

    private final Provider preferencesHelperProvider;

    private final Provider appConfigProvider;

    private final Provider loginHelperProvider;

    private final Provider statsManagerProvider;

    private final Provider dateUtilProvider;

    /**
     * With seven raw Providers, position is the only check: get() casts by slot, so swapping, say,
     * preferencesHelperProvider and appConfigProvider compiles and fails only at get() with a
     * ClassCastException.
     */
    public ScreenModelFactory(AppModule2 module, Provider contextProvider, Provider dataManagerProvider, Provider preferencesHelperProvider, Provider appConfigProvider, Provider loginHelperProvider, Provider statsManagerProvider, Provider dateUtilProvider) {

        this.module = module;

        this.contextProvider = contextProvider;

        this.dataManagerProvider = dataManagerProvider;

        this.preferencesHelperProvider = preferencesHelperProvider;

        this.appConfigProvider = appConfigProvider;

        this.loginHelperProvider = loginHelperProvider;

        this.statsManagerProvider = statsManagerProvider;

        this.dateUtilProvider = dateUtilProvider;
    }

    public static ScreenModelFactory create(AppModule2 module, Provider contextProvider, Provider dataManagerProvider, Provider preferencesHelperProvider, Provider appConfigProvider, Provider loginHelperProvider, Provider statsManagerProvider, Provider dateUtilProvider) {
        return new ScreenModelFactory(module, contextProvider, dataManagerProvider, preferencesHelperProvider, appConfigProvider, loginHelperProvider, statsManagerProvider, dateUtilProvider);
    }

    /**
     * Throws a NullPointerException if provideUrlHelper returns null.
     */
    public static UrlHelper provide(AppModule2 module, Context contextProvider, DataManager dataManager, PreferencesHelper preferencesHelper, AppConfig appConfig, LoginHelper loginHelper, StatsManager statsManager, DateUtil dateUtil) {
        return (UrlHelper) Preconditions.checkNotNullFromProvides(module.provideUrlHelper(contextProvider, dataManager, preferencesHelper, appConfig, loginHelper, statsManager, dateUtil));
    }

    /**
     * The UrlHelper returned here is the type that ControllerFactory2.get() casts its
     * urlHelperProvider value to.
     */
    @Override
    public UrlHelper get() {
        return provide(module, (Context) contextProvider.get(), (DataManager) dataManagerProvider.get(), (PreferencesHelper) preferencesHelperProvider.get(), (AppConfig) appConfigProvider.get(), (LoginHelper) loginHelperProvider.get(), (StatsManager) statsManagerProvider.get(), (DateUtil) dateUtilProvider.get());
    }
}
