/*
 * Builds ArticleReaderPresenter instances from twelve Providers, covering preferences, the issue
 * database helper, data access, date and file utilities, three event buses, a playlist builder and
 * three DAOs. The constructor or create only stores the Providers. Each get call then resolves
 * every one of them and passes the values, in a fixed order, to newInstance, which calls the
 * presenter constructor. No presenter or dependency is cached in this class, so each get yields a
 * new presenter. Sharing of the underlying objects is decided entirely by the Providers.
 * newInstance can also be called directly with ready values, bypassing the Providers.
 */
package articlereader;

import app.audio2.AudioPlaylistBuilder;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.rxbus.DownloadProgressBus;
import app.rxbus.RxCloseIssueBus;
import app.rxbus.RxSectionReadyBus;
import app.util.DateUtil;
import app.util.IssueFiles;
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper;
import app.dao.AddOnDao;
import app.dao.NewsItemDao;
import app.dao.SectionDao;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ArticleSessionFactory implements Factory<ArticleReaderPresenter> {
    /**
     * All twelve fields hold Providers rather than values, so nothing is resolved until get is
     * called.
     */
    private final Provider<PreferencesHelper> preferencesHelper;
    /**
     * Holds an IssueModelDatabaseHelper despite the shorter field name.
     */
    private final Provider<IssueModelDatabaseHelper> databaseHelper;
    private final Provider<DataManager> dataManager;
    private final Provider<DateUtil> dateUtil;
    private final Provider<IssueFiles> issueFiles;
    private final Provider<DownloadProgressBus> downloadProgressBus;
    private final Provider<RxCloseIssueBus> rxCloseIssueBus;
    private final Provider<RxSectionReadyBus> rxSectionReadyBus;
    private final Provider<AudioPlaylistBuilder> audioPlaylistBuilder;
    private final Provider<SectionDao> sectionDao;
    private final Provider<NewsItemDao> newsItemDao;
    private final Provider<AddOnDao> addOnDao;

    /**
     * Only stores the Providers and performs no null checks; a null Provider surfaces later as an
     * exception in get.
     */
    public ArticleSessionFactory(
        Provider<PreferencesHelper> preferencesHelperProvider,
        Provider<IssueModelDatabaseHelper> databaseHelperProvider,
        Provider<DataManager> dataManagerProvider,
        Provider<DateUtil> dateUtilProvider,
        Provider<IssueFiles> issueFilesProvider,
        Provider<DownloadProgressBus> downloadProgressBusProvider,
        Provider<RxCloseIssueBus> rxCloseIssueBusProvider,
        Provider<RxSectionReadyBus> rxSectionReadyBusProvider,
        Provider<AudioPlaylistBuilder> audioPlaylistBuilderProvider,
        Provider<SectionDao> sectionDaoProvider,
        Provider<NewsItemDao> newsItemDaoProvider,
        Provider<AddOnDao> addOnDaoProvider
    ) {
        this.preferencesHelper = preferencesHelperProvider;
        this.databaseHelper = databaseHelperProvider;
        this.dataManager = dataManagerProvider;
        this.dateUtil = dateUtilProvider;
        this.issueFiles = issueFilesProvider;
        this.downloadProgressBus = downloadProgressBusProvider;
        this.rxCloseIssueBus = rxCloseIssueBusProvider;
        this.rxSectionReadyBus = rxSectionReadyBusProvider;
        this.audioPlaylistBuilder = audioPlaylistBuilderProvider;
        this.sectionDao = sectionDaoProvider;
        this.newsItemDao = newsItemDaoProvider;
        this.addOnDao = addOnDaoProvider;
    }

    /**
     * Static equivalent of the constructor that returns a new factory on every call and keeps no
     * reference to earlier ones.
     */
    public static ArticleSessionFactory create(
        Provider<PreferencesHelper> preferencesHelperProvider,
        Provider<IssueModelDatabaseHelper> databaseHelperProvider,
        Provider<DataManager> dataManagerProvider,
        Provider<DateUtil> dateUtilProvider,
        Provider<IssueFiles> issueFilesProvider,
        Provider<DownloadProgressBus> downloadProgressBusProvider,
        Provider<RxCloseIssueBus> rxCloseIssueBusProvider,
        Provider<RxSectionReadyBus> rxSectionReadyBusProvider,
        Provider<AudioPlaylistBuilder> audioPlaylistBuilderProvider,
        Provider<SectionDao> sectionDaoProvider,
        Provider<NewsItemDao> newsItemDaoProvider,
        Provider<AddOnDao> addOnDaoProvider
    ) {
        return new ArticleSessionFactory(
            preferencesHelperProvider,
            databaseHelperProvider,
            dataManagerProvider,
            dateUtilProvider,
            issueFilesProvider,
            downloadProgressBusProvider,
            rxCloseIssueBusProvider,
            rxSectionReadyBusProvider,
            audioPlaylistBuilderProvider,
            sectionDaoProvider,
            newsItemDaoProvider,
            addOnDaoProvider
        );
    }

    /**
     * Parameter order must match the ArticleReaderPresenter constructor. All twelve types differ,
     * so a mismatch fails to compile rather than swapping two dependencies.
     */
    public static ArticleReaderPresenter newInstance(
        PreferencesHelper preferencesHelper,
        IssueModelDatabaseHelper databaseHelper,
        DataManager dataManager,
        DateUtil dateUtil,
        IssueFiles issueFiles,
        DownloadProgressBus downloadProgressBus,
        RxCloseIssueBus rxCloseIssueBus,
        RxSectionReadyBus rxSectionReadyBus,
        AudioPlaylistBuilder audioPlaylistBuilder,
        SectionDao sectionDao,
        NewsItemDao newsItemDao,
        AddOnDao addOnDao
    ) {
        return new ArticleReaderPresenter(
            preferencesHelper,
            databaseHelper,
            dataManager,
            dateUtil,
            issueFiles,
            downloadProgressBus,
            rxCloseIssueBus,
            rxSectionReadyBus,
            audioPlaylistBuilder,
            sectionDao,
            newsItemDao,
            addOnDao
        );
    }

    @Override
    public ArticleReaderPresenter get() {
        // Calls get on each Provider in field order, from preferencesHelper through addOnDao,
        // before the presenter is constructed. If any Provider throws, the remaining ones are not
        // called and no presenter is built.
        return newInstance(
            preferencesHelper.get(),
            databaseHelper.get(),
            dataManager.get(),
            dateUtil.get(),
            issueFiles.get(),
            downloadProgressBus.get(),
            rxCloseIssueBus.get(),
            rxSectionReadyBus.get(),
            audioPlaylistBuilder.get(),
            sectionDao.get(),
            newsItemDao.get(),
            addOnDao.get()
        );
    }
}
