/*
 * Tells current subscribers, with no replay, whether to show or hide the spinner for one issue id,
 * logging each event first.
 */
package app.rxbus

import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable
import timber.log.Timber

class RxIssueCenterSpinnerBus {
    private val subject: FlowableProcessor<IssueCenterEvent> = PublishProcessor.create()
    fun send(issueCenterEvent: IssueCenterEvent) {
        Timber.d("RxIssueCenterSpinnerBus -> send issueCenterEvent: $issueCenterEvent")
        subject.onNext(issueCenterEvent)
    }

    fun observe(): Flowable<IssueCenterEvent> {
        return subject
    }

    /**
     * Equal when both id and flag match.
     */
    data class IssueCenterEvent(val issueId: String, val showSpinner: Boolean)
}
