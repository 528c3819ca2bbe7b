package app.di3;

import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import premium.PremiumContentChecker;

/**
 * Builds a PremiumContentChecker through AppComponent.provideAuthManager. It holds no instance, so
 * every get() runs that method again.
 */
public final class ReaderFactory implements d7.b_2 {
    private final AppComponent component;

    private final ta.a_2 preferencesHelperProvider;

    private final ta.a_2 dataManagerProvider;

    private final ta.a_2 loginHelperProvider;

    public ReaderFactory(AppComponent component, ta.a_2 preferencesHelperProvider, ta.a_2 dataManagerProvider, ta.a_2 loginHelperProvider) {

        this.component = component;

        this.preferencesHelperProvider = preferencesHelperProvider;

        this.dataManagerProvider = dataManagerProvider;

        this.loginHelperProvider = loginHelperProvider;
    }

    public static ReaderFactory create(AppComponent component, ta.a_2 preferencesHelperProvider, ta.a_2 dataManagerProvider, ta.a_2 loginHelperProvider) {
        return new ReaderFactory(component, preferencesHelperProvider, dataManagerProvider, loginHelperProvider);
    }

    public static PremiumContentChecker provide(AppComponent component, PreferencesHelper preferencesHelper, DataManager dataManager, LoginHelper loginHelper) {
        return (PremiumContentChecker) d7.d_2.d(component.provideAuthManager(preferencesHelper, dataManager, loginHelper));
    }

    @Override
    public PremiumContentChecker get() {
        // Providers are read left to right: preferences, data manager, login helper. A provider
        // that yields another type fails here with ClassCastException.
        return provide(component, (PreferencesHelper) preferencesHelperProvider.get(), (DataManager) dataManagerProvider.get(), (LoginHelper) loginHelperProvider.get());
    }
}
