package app.rxbus

import app.log.Logger2
import r9.Subject
import r9.c
import t8.Observable

class RxIssueFullyDownloadedBus {

    private val subject: Subject<String> = c.create()

    /**
     * Logs, then emits the id of an issue reported as fully downloaded.
     */
    fun send(issueId: String) {
        Logger2.debug("RxIssueFullyDownloadedBus -> send IssueFullyDownloaded: $issueId")
        subject.onNext(issueId)
    }

    fun observe(): Observable<String> {
        return subject
    }
}
