/*
 * Logs and emits the id of an issue whose download finished to current subscribers; a subscriber
 * that joins later gets no earlier ids.
 */
package app.rxbus

import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable
import timber.log.Timber

class RxIssueFullyDownloadedBus {

    private val subject: FlowableProcessor<String> = PublishProcessor.create()

    fun send(issueId: String) {
        Timber.d("RxIssueFullyDownloadedBus -> send IssueFullyDownloaded: $issueId")
        subject.onNext(issueId)
    }

    fun observe(): Flowable<String> {
        return subject
    }
}
