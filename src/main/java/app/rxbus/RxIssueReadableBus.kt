/*
 * Carries issues and issue ids on two separate streams with no replay; a subscriber to one never
 * sees what is sent on the other, so senders must pick the stream their listeners watch.
 */
package app.rxbus

import at.apa.pdfwlclient.data.model.issue.Issue
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable
import timber.log.Timber

class RxIssueReadableBus {
    private val issueSubject: FlowableProcessor<Issue> = PublishProcessor.create()
    private val issueIdSubject: FlowableProcessor<String> = PublishProcessor.create()
    fun sendIssue(issue: Issue) {
        // Logs only the id.
        Timber.d("RxIssueReadableBus -> sendIssue: " + issue.id)
        issueSubject.onNext(issue)
    }

    fun sendIssueId(issueId: String) {
        Timber.d("RxIssueReadableBus -> sendIssueId: $issueId")
        issueIdSubject.onNext(issueId)
    }

    fun observeIssue(): Flowable<Issue> {
        return issueSubject
    }

    fun observeIssueId(): Flowable<String> {
        return issueIdSubject
    }
}
