package app.di3;

import android.content.Context;
import app.billing.BillingManager;
import app.datamanager.DataManager;
import app.stats.StatsManager;

/**
 * Supplies BillingManager through AppComponent.provideStatsTracker, built from a Context, a
 * DataManager and a StatsManager.
 */
public final class PrinterFactory implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 contextProvider;

    private final ta.a_2 dataManagerProvider;

    private final ta.a_2 statsManagerProvider;

    public PrinterFactory(AppComponent module, ta.a_2 contextProvider, ta.a_2 dataManagerProvider, ta.a_2 statsManagerProvider) {

        this.module = module;

        this.contextProvider = contextProvider;

        this.dataManagerProvider = dataManagerProvider;

        this.statsManagerProvider = statsManagerProvider;
    }

    public static PrinterFactory create(AppComponent module, ta.a_2 contextProvider, ta.a_2 dataManagerProvider, ta.a_2 statsManagerProvider) {
        return new PrinterFactory(module, contextProvider, dataManagerProvider, statsManagerProvider);
    }

    public static BillingManager provide(AppComponent module, Context contextProvider, DataManager dataManager, StatsManager statsManager) {
        return (BillingManager) d7.d_2.d(module.provideStatsTracker(contextProvider, dataManager, statsManager));
    }

    @Override
    public BillingManager get() {
        // Each call reads all three providers in argument order and builds again through the
        // component. A wrong type throws ClassCastException at its cast.
        return provide(module, (Context) contextProvider.get(), (DataManager) dataManagerProvider.get(), (StatsManager) statsManagerProvider.get());
    }
}
