/*
 * Static setters that put the database helper and the issue-open manager into a
 * BackgroundPushWorker's fields. They are independent, keep no state and can run in either order.
 */
package app.workmanager.injection;

import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper;
import at.apa.pdfwlclient.data.workmanager.BackgroundPushWorker;

import issue.open.IssueOpenManager2;

public abstract class BackgroundPushWorkerInjector {

    public static void injectDatabase(BackgroundPushWorker target, IssueModelDatabaseHelper database) {
        target.issueModelDatabaseHelper = database;
    }

    public static void injectRepository(
        BackgroundPushWorker target,
        IssueOpenManager2 repository
    ) {
        target.issueOpenManager = repository;
    }
}
