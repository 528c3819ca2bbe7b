/*
 * Supplies a BillingManager from AppModule2.provideStatsTracker, built from a Context, a
 * DataManager and a StatsManager. Each get() reads the three providers in that order and passes
 * the values straight to the module; nothing is cached in this class.
 */
package app.di3;

import android.content.Context;
import app.billing.BillingManager;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PrinterFactory implements Factory {
    private final AppModule2 module;

    private final Provider contextProvider;

    private final Provider dataManagerProvider;

    private final Provider statsManagerProvider;

    /**
     * Providers must come in provide's parameter order; get() casts each by position, so a swap
     * fails only later with a ClassCastException.
     */
    public PrinterFactory(AppModule2 module, Provider contextProvider, Provider dataManagerProvider, Provider statsManagerProvider) {

        this.module = module;

        this.contextProvider = contextProvider;

        this.dataManagerProvider = dataManagerProvider;

        this.statsManagerProvider = statsManagerProvider;
    }

    public static PrinterFactory create(AppModule2 module, Provider contextProvider, Provider dataManagerProvider, Provider statsManagerProvider) {
        return new PrinterFactory(module, contextProvider, dataManagerProvider, statsManagerProvider);
    }

    /**
     * A null from provideStatsTracker throws a NullPointerException.
     */
    public static BillingManager provide(AppModule2 module, Context contextProvider, DataManager dataManager, StatsManager statsManager) {
        return (BillingManager) Preconditions.checkNotNullFromProvides(module.provideStatsTracker(contextProvider, dataManager, statsManager));
    }

    @Override
    public BillingManager get() {
        return provide(module, (Context) contextProvider.get(), (DataManager) dataManagerProvider.get(), (StatsManager) statsManagerProvider.get());
    }
}
