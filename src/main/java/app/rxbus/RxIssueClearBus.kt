/*
 * Emits issue ids to current subscribers with no replay; clear and send share one stream, so
 * subscribers tell them apart only by the value received.
 */
package app.rxbus

import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable

class RxIssueClearBus {
    private val subject: FlowableProcessor<String> = PublishProcessor.create()
    fun clear() {
        subject.onNext("")
    }

    fun send(issueId: String) {
        subject.onNext(issueId)
    }

    fun observe(): Flowable<String> {
        return subject
    }
}
