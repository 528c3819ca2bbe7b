/*
 * Publishes per-issue active flags to the subscribers present at send time; events are not
 * buffered for later subscribers, and getStream hands out the processor itself.
 */
package app.audio.bus

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import io.reactivex.processors.FlowableProcessor
import timber.log.Timber

class IssueStatusBus {

    data class Status(
        val isActive: Boolean,
        val issueId: String
    )

    private val subject: FlowableProcessor<Status> = PublishProcessor.create<Status>()

    fun send(issueStatus: Status) {
        Timber.d("send: $issueStatus")

        subject.onNext(issueStatus)
    }

    fun getStream(): Flowable<Status> = subject
}
