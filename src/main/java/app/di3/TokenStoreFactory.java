package app.di3;

import app.print.PrintHelper;
import app.stats.StatsManager;

/**
 * Supplies PrintHelper through AppComponent.provideAnalyticsHelper, which takes only a
 * StatsManager.
 */
public final class TokenStoreFactory implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 statsManagerProvider;

    public TokenStoreFactory(AppComponent module, ta.a_2 statsManagerProvider) {

        this.module = module;

        this.statsManagerProvider = statsManagerProvider;
    }

    public static TokenStoreFactory create(AppComponent module, ta.a_2 statsManagerProvider) {
        return new TokenStoreFactory(module, statsManagerProvider);
    }

    public static PrintHelper provide(AppComponent module, StatsManager statsManager) {
        return (PrintHelper) d7.d_2.d(module.provideAnalyticsHelper(statsManager));
    }

    @Override
    public PrintHelper get() {
        // The StatsManager is fetched on every call. No PrintHelper is kept between calls.
        return provide(module, (StatsManager) statsManagerProvider.get());
    }
}
