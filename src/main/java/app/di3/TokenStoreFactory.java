/*
 * Supplies a PrintHelper from AppModule2.provideAnalyticsHelper, given a StatsManager read from
 * its provider. Each get() resolves the StatsManager and calls the module again, storing nothing.
 */
package app.di3;

import app.print.PrintHelper;
import app.stats.StatsManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TokenStoreFactory implements Factory {
    private final AppModule2 module;

    /**
     * Raw Provider; get() casts its value to StatsManager.
     */
    private final Provider statsManagerProvider;

    public TokenStoreFactory(AppModule2 module, Provider statsManagerProvider) {

        this.module = module;

        this.statsManagerProvider = statsManagerProvider;
    }

    public static TokenStoreFactory create(AppModule2 module, Provider statsManagerProvider) {
        return new TokenStoreFactory(module, statsManagerProvider);
    }

    /**
     * A null from the module throws a NullPointerException rather than reaching the caller.
     */
    public static PrintHelper provide(AppModule2 module, StatsManager statsManager) {
        return (PrintHelper) Preconditions.checkNotNullFromProvides(module.provideAnalyticsHelper(statsManager));
    }

    @Override
    public PrintHelper get() {
        return provide(module, (StatsManager) statsManagerProvider.get());
    }
}
