package app.di3;

import android.content.Context;
import app.config.AppConfig;
import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import app.util.DateUtil;
import app.util.UrlHelper;

/**
 * Supplies UrlHelper from AppComponent.provideUrlHelper, which needs seven dependencies. Each
 * get() resolves all of them and builds through the component again.
 */
public final class ScreenModelFactory implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 contextProvider;

    private final ta.a_2 dataManagerProvider;

    private final ta.a_2 preferencesHelperProvider;

    private final ta.a_2 appConfigProvider;

    private final ta.a_2 loginHelperProvider;

    private final ta.a_2 statsManagerProvider;

    private final ta.a_2 dateUtilProvider;

    /**
     * The constructor and create() take providers in the same order as provide() takes values.
     * Swapping two providers would only fail at a cast in get().
     */
    public ScreenModelFactory(AppComponent module, ta.a_2 contextProvider, ta.a_2 dataManagerProvider, ta.a_2 preferencesHelperProvider, ta.a_2 appConfigProvider, ta.a_2 loginHelperProvider, ta.a_2 statsManagerProvider, ta.a_2 dateUtilProvider) {

        this.module = module;

        this.contextProvider = contextProvider;

        this.dataManagerProvider = dataManagerProvider;

        this.preferencesHelperProvider = preferencesHelperProvider;

        this.appConfigProvider = appConfigProvider;

        this.loginHelperProvider = loginHelperProvider;

        this.statsManagerProvider = statsManagerProvider;

        this.dateUtilProvider = dateUtilProvider;
    }

    public static ScreenModelFactory create(AppComponent module, ta.a_2 contextProvider, ta.a_2 dataManagerProvider, ta.a_2 preferencesHelperProvider, ta.a_2 appConfigProvider, ta.a_2 loginHelperProvider, ta.a_2 statsManagerProvider, ta.a_2 dateUtilProvider) {
        return new ScreenModelFactory(module, contextProvider, dataManagerProvider, preferencesHelperProvider, appConfigProvider, loginHelperProvider, statsManagerProvider, dateUtilProvider);
    }

    public static UrlHelper provide(AppComponent module, Context contextProvider, DataManager dataManager, PreferencesHelper preferencesHelper, AppConfig appConfig, LoginHelper loginHelper, StatsManager statsManager, DateUtil dateUtil) {
        return (UrlHelper) d7.d_2.d(module.provideUrlHelper(contextProvider, dataManager, preferencesHelper, appConfig, loginHelper, statsManager, dateUtil));
    }

    @Override
    public UrlHelper get() {
        // Providers are read left to right in the order of provideUrlHelper's parameters. A
        // provider of the wrong type throws ClassCastException before the component is called.
        return provide(module, (Context) contextProvider.get(), (DataManager) dataManagerProvider.get(), (PreferencesHelper) preferencesHelperProvider.get(), (AppConfig) appConfigProvider.get(), (LoginHelper) loginHelperProvider.get(), (StatsManager) statsManagerProvider.get(), (DateUtil) dateUtilProvider.get());
    }
}
