/*
 * Static setters filling three fields of a DeleteIssuesWorker: the DataManager in dataManager, the
 * IssueFiles instance in fileUtil and the IssueDao in issueDao. Each call only assigns, with no
 * checks, and call order does not matter.
 */
package app.workmanager.injection;

import app.datamanager.DataManager;
import app.util.IssueFiles;
import at.apa.pdfwlclient.data.workmanager.DeleteIssuesWorker;
import app.dao.IssueDao;

public abstract class DeleteIssuesWorkerInjector {

    public static void injectUseCase(DeleteIssuesWorker target, DataManager useCase) {
        target.dataManager = useCase;
    }

    public static void injectPreferences(
        DeleteIssuesWorker target,
        IssueFiles preferences
    ) {
        target.fileUtil = preferences;
    }

    public static void injectFileStore(DeleteIssuesWorker target, IssueDao fileStore) {
        target.issueDao = fileStore;
    }
}
