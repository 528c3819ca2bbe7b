package app.rxbus

import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable
import timber.log.Timber

class RxCloseIssueBus {

    private val subject: FlowableProcessor<String> = PublishProcessor.create()

    /**
     * Logs the id, then emits it on the subject that observe() exposes.
     */
    fun send(issueId: String) {
        Timber.d("RxCloseIssueBus -> send issueId=$issueId")
        subject.onNext(issueId)
    }

    fun observe(): Flowable<String> {
        // Typed as Flowable so callers get no onNext of their own.
        return subject
    }
}
