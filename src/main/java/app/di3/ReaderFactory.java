/*
 * Supplies a PremiumContentChecker from AppModule2.provideAuthManager, which takes a
 * PreferencesHelper, a DataManager and a LoginHelper. On each get() the three providers are read
 * in that order and their values go straight to the module; this class keeps no checker between
 * calls.
 */
package app.di3;

import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import premium.PremiumContentChecker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ReaderFactory implements Factory {
    /**
     * Module whose provideAuthManager builds each result.
     */
    private final AppModule2 component;

    private final Provider preferencesHelperProvider;

    private final Provider dataManagerProvider;

    private final Provider loginHelperProvider;

    /**
     * Argument order must match provide's parameters; get() casts each provider's value by
     * position, so a swap shows up as a ClassCastException at get().
     */
    public ReaderFactory(AppModule2 component, Provider preferencesHelperProvider, Provider dataManagerProvider, Provider loginHelperProvider) {

        this.component = component;

        this.preferencesHelperProvider = preferencesHelperProvider;

        this.dataManagerProvider = dataManagerProvider;

        this.loginHelperProvider = loginHelperProvider;
    }

    public static ReaderFactory create(AppModule2 component, Provider preferencesHelperProvider, Provider dataManagerProvider, Provider loginHelperProvider) {
        return new ReaderFactory(component, preferencesHelperProvider, dataManagerProvider, loginHelperProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null.
     */
    public static PremiumContentChecker provide(AppModule2 component, PreferencesHelper preferencesHelper, DataManager dataManager, LoginHelper loginHelper) {
        return (PremiumContentChecker) Preconditions.checkNotNullFromProvides(component.provideAuthManager(preferencesHelper, dataManager, loginHelper));
    }

    @Override
    public PremiumContentChecker get() {
        return provide(component, (PreferencesHelper) preferencesHelperProvider.get(), (DataManager) dataManagerProvider.get(), (LoginHelper) loginHelperProvider.get());
    }
}
