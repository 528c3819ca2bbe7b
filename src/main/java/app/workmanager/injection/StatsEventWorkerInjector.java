/*
 * Single static setter that stores a DataManager in the worker's dataManager field.
 */
package app.workmanager.injection;

import app.datamanager.DataManager;
import at.apa.pdfwlclient.data.workmanager.StatsEventWorker;

public abstract class StatsEventWorkerInjector {

    public static void injectUseCase(StatsEventWorker target, DataManager useCase) {
        target.dataManager = useCase;
    }
}
