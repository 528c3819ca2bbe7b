package app.rxbus

import app.log.Logger2
import at.apa.pdfwlclient.data.model.issue.Issue
import r9.Subject
import r9.c
import t8.Observable

class RxIssueReadableBus {
    /**
     * Two separate streams, whole Issue objects and bare ids; a send on one never reaches
     * observers of the other.
     */
    private val issueSubject: Subject<Issue> = c.create()
    private val issueIdSubject: Subject<String> = c.create()
    fun sendIssue(issue: Issue) {
        Logger2.debug("RxIssueReadableBus -> sendIssue: " + issue.id)
        issueSubject.onNext(issue)
    }

    fun sendIssueId(issueId: String) {
        Logger2.debug("RxIssueReadableBus -> sendIssueId: $issueId")
        issueIdSubject.onNext(issueId)
    }

    fun observeIssue(): Observable<Issue> {
        return issueSubject
    }

    fun observeIssueId(): Observable<String> {
        return issueIdSubject
    }
}
