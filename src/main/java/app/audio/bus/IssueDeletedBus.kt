/*
 * Broadcasts lists of deleted issue ids through a PublishProcessor to subscribers present at send
 * time; a list sent before anyone subscribes is neither kept nor replayed, and stream returns the
 * same processor as getStream.
 */
package app.audio.bus

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import io.reactivex.processors.FlowableProcessor
import timber.log.Timber

class IssueDeletedBus {
    private val subject: FlowableProcessor<List<String>> = PublishProcessor.create<List<String>>()

    fun send(issueIds: List<String>) {
        Timber.d("RxSendIssueDeletedStatusBus send: $issueIds")

        subject.onNext(issueIds)
    }

    fun getStream(): Flowable<List<String>> {
        return subject
    }

    val stream: Flowable<List<String>>
        @JvmName("streamValue") get() = getStream()
}
