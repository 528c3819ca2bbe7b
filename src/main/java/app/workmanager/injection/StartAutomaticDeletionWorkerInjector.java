/*
 * Static setters placing a DataManager and a PreferencesHelper into a
 * StartAutomaticDeletionWorker's fields. Each is a plain assignment, so calling one twice keeps
 * only the last value.
 */
package app.workmanager.injection;

import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import at.apa.pdfwlclient.data.workmanager.StartAutomaticDeletionWorker;

public abstract class StartAutomaticDeletionWorkerInjector {

    public static void injectUseCase(
        StartAutomaticDeletionWorker target,
        DataManager useCase
    ) {
        target.dataManager = useCase;
    }

    public static void injectStorage(
        StartAutomaticDeletionWorker target,
        PreferencesHelper storage
    ) {
        target.preferencesHelper = storage;
    }
}
