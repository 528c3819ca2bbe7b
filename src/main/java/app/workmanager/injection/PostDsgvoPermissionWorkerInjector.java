/*
 * One static setter that assigns a DataManager to the worker's dataManager field without any null
 * check.
 */
package app.workmanager.injection;

import app.datamanager.DataManager;
import at.apa.pdfwlclient.data.workmanager.PostDsgvoPermissionWorker;

public abstract class PostDsgvoPermissionWorkerInjector {

    public static void injectUseCase(
        PostDsgvoPermissionWorker target,
        DataManager useCase
    ) {
        target.dataManager = useCase;
    }
}
