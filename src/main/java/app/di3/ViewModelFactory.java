package app.di3;

import app.audio2.AudioPlaylistBuilder;
import app.datamanager.DataManager;
import app.util.DateUtil;
import app.util.IssueFiles;

/**
 * Supplies AudioPlaylistBuilder through AppComponent.provideFileDataManager, built from the issue
 * files, the date utility and the data manager.
 */
public final class ViewModelFactory implements d7.b_2 {
    private final AppComponent module;

    private final ta.a_2 issueFilesProvider;

    private final ta.a_2 dateUtilProvider;

    private final ta.a_2 dataManagerProvider;

    public ViewModelFactory(AppComponent module, ta.a_2 issueFilesProvider, ta.a_2 dateUtilProvider, ta.a_2 dataManagerProvider) {

        this.module = module;

        this.issueFilesProvider = issueFilesProvider;

        this.dateUtilProvider = dateUtilProvider;

        this.dataManagerProvider = dataManagerProvider;
    }

    public static ViewModelFactory create(AppComponent module, ta.a_2 issueFilesProvider, ta.a_2 dateUtilProvider, ta.a_2 dataManagerProvider) {
        return new ViewModelFactory(module, issueFilesProvider, dateUtilProvider, dataManagerProvider);
    }

    public static AudioPlaylistBuilder provide(AppComponent module, IssueFiles issueFiles, DateUtil dateUtil, DataManager dataManager) {
        return (AudioPlaylistBuilder) d7.d_2.d(module.provideFileDataManager(issueFiles, dateUtil, dataManager));
    }

    @Override
    public AudioPlaylistBuilder get() {
        // Providers are read in the order IssueFiles, DateUtil, DataManager. Any type mismatch
        // throws ClassCastException, and the component method is never reached.
        return provide(module, (IssueFiles) issueFilesProvider.get(), (DateUtil) dateUtilProvider.get(), (DataManager) dataManagerProvider.get());
    }
}
