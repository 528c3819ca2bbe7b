/*
 * Supplies an AudioPlaylistBuilder from AppModule2.provideFileDataManager, built from IssueFiles,
 * a DateUtil and a DataManager. On each get() the three providers are read in that order and the
 * values go straight to the module; the factory keeps no builder.
 */
package app.di3;

import app.audio2.AudioPlaylistBuilder;
import app.datamanager.DataManager;
import app.util.DateUtil;
import app.util.IssueFiles;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewModelFactory implements Factory {
    private final AppModule2 module;

    private final Provider issueFilesProvider;

    private final Provider dateUtilProvider;

    private final Provider dataManagerProvider;

    /**
     * Providers must follow provide's parameter order, since get() casts each by position; a swap
     * fails at get() with a ClassCastException.
     */
    public ViewModelFactory(AppModule2 module, Provider issueFilesProvider, Provider dateUtilProvider, Provider dataManagerProvider) {

        this.module = module;

        this.issueFilesProvider = issueFilesProvider;

        this.dateUtilProvider = dateUtilProvider;

        this.dataManagerProvider = dataManagerProvider;
    }

    public static ViewModelFactory create(AppModule2 module, Provider issueFilesProvider, Provider dateUtilProvider, Provider dataManagerProvider) {
        return new ViewModelFactory(module, issueFilesProvider, dateUtilProvider, dataManagerProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null. The result type matches what
     * PdfPresenterFactory.get() casts its gestureProvider value to.
     */
    public static AudioPlaylistBuilder provide(AppModule2 module, IssueFiles issueFiles, DateUtil dateUtil, DataManager dataManager) {
        return (AudioPlaylistBuilder) Preconditions.checkNotNullFromProvides(module.provideFileDataManager(issueFiles, dateUtil, dataManager));
    }

    @Override
    public AudioPlaylistBuilder get() {
        return provide(module, (IssueFiles) issueFilesProvider.get(), (DateUtil) dateUtilProvider.get(), (DataManager) dataManagerProvider.get());
    }
}
