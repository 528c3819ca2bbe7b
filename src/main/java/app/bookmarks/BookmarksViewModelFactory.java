/*
 * Builds BookmarksPresenter instances: the constructor or create stores eight Providers, and each
 * get call pulls one value from every Provider and hands them to newInstance, which calls the
 * presenter constructor. Nothing is cached here, so a new presenter comes back on every get.
 * Whether its dependencies are shared depends only on what the Providers return. The static
 * newInstance also lets callers build a presenter from ready values without any Provider.
 */
package app.bookmarks;

import app.audio.bus.StringMessageBus;
import app.config.DatabaseHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.rxbus.RxIssueReadableBus;
import app.stats.StatsManager;
import app.util.DateUtil;
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class BookmarksViewModelFactory implements Factory<BookmarksPresenter> {
    /**
     * Providers are held instead of their values, so each dependency is resolved when get runs
     * rather than when the factory is constructed.
     */
    private final Provider<DataManager> dataManager;
    private final Provider<DateUtil> dateUtil;
    private final Provider<DatabaseHelper> databaseHelper;
    private final Provider<IssueModelDatabaseHelper> issueModelDatabase;
    private final Provider<PreferencesHelper> preferencesHelper;
    private final Provider<StatsManager> statsManager;
    private final Provider<StringMessageBus> rxStringMessageBus;
    private final Provider<RxIssueReadableBus> rxIssueReadableBus;

    public BookmarksViewModelFactory(
        Provider<DataManager> dataManagerProvider,
        Provider<DateUtil> dateUtilProvider,
        Provider<DatabaseHelper> databaseHelperProvider,
        Provider<IssueModelDatabaseHelper> issueModelDatabaseProvider,
        Provider<PreferencesHelper> preferencesHelperProvider,
        Provider<StatsManager> statsManagerProvider,
        Provider<StringMessageBus> rxStringMessageBusProvider,
        Provider<RxIssueReadableBus> rxIssueReadableBusProvider
    ) {
        this.dataManager = dataManagerProvider;
        this.dateUtil = dateUtilProvider;
        this.databaseHelper = databaseHelperProvider;
        this.issueModelDatabase = issueModelDatabaseProvider;
        this.preferencesHelper = preferencesHelperProvider;
        this.statsManager = statsManagerProvider;
        this.rxStringMessageBus = rxStringMessageBusProvider;
        this.rxIssueReadableBus = rxIssueReadableBusProvider;
    }

    /**
     * Static entry point equivalent to the constructor, returning a new factory on each call. None
     * of the Providers is checked for null, so a null one fails only later, when get dereferences
     * it.
     */
    public static BookmarksViewModelFactory create(
        Provider<DataManager> dataManagerProvider,
        Provider<DateUtil> dateUtilProvider,
        Provider<DatabaseHelper> databaseHelperProvider,
        Provider<IssueModelDatabaseHelper> issueModelDatabaseProvider,
        Provider<PreferencesHelper> preferencesHelperProvider,
        Provider<StatsManager> statsManagerProvider,
        Provider<StringMessageBus> rxStringMessageBusProvider,
        Provider<RxIssueReadableBus> rxIssueReadableBusProvider
    ) {
        return new BookmarksViewModelFactory(
            dataManagerProvider,
            dateUtilProvider,
            databaseHelperProvider,
            issueModelDatabaseProvider,
            preferencesHelperProvider,
            statsManagerProvider,
            rxStringMessageBusProvider,
            rxIssueReadableBusProvider
        );
    }

    /**
     * Argument order must match the BookmarksPresenter constructor. All eight parameter types
     * differ, so a reordering shows up as a type error rather than a silent swap.
     */
    public static BookmarksPresenter newInstance(
        DataManager dataManager,
        DateUtil dateUtil,
        DatabaseHelper databaseHelper,
        IssueModelDatabaseHelper issueModelDatabase,
        PreferencesHelper preferencesHelper,
        StatsManager statsManager,
        StringMessageBus rxStringMessageBus,
        RxIssueReadableBus rxIssueReadableBus
    ) {
        return new BookmarksPresenter(
            dataManager,
            dateUtil,
            databaseHelper,
            issueModelDatabase,
            preferencesHelper,
            statsManager,
            rxStringMessageBus,
            rxIssueReadableBus
        );
    }

    @Override
    public BookmarksPresenter get() {
        // Calls get on all eight Providers in field order before constructing anything; if any
        // Provider throws, no presenter is built.
        return newInstance(
            dataManager.get(),
            dateUtil.get(),
            databaseHelper.get(),
            issueModelDatabase.get(),
            preferencesHelper.get(),
            statsManager.get(),
            rxStringMessageBus.get(),
            rxIssueReadableBus.get()
        );
    }
}
