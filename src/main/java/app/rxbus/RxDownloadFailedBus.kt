/*
 * Passes download-failed flags to current subscribers with no replay; reset emits false on the
 * same stream, exactly like send(false).
 */
package app.rxbus

import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable

class RxDownloadFailedBus {

    private val subject: FlowableProcessor<Boolean> = PublishProcessor.create()

    fun reset() {
        subject.onNext(false)
    }

    fun send(downloadFailed: Boolean) {
        subject.onNext(downloadFailed)
    }

    fun observe(): Flowable<Boolean> {
        return subject
    }

}
