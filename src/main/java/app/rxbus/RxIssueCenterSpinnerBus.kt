package app.rxbus

import app.log.Logger2
import r9.Subject
import r9.c
import t8.Observable

class RxIssueCenterSpinnerBus {
    private val subject: Subject<IssueCenterEvent> = c.create()
    fun send(issueCenterEvent: IssueCenterEvent) {
        Logger2.debug("RxIssueCenterSpinnerBus -> send issueCenterEvent: $issueCenterEvent")
        subject.onNext(issueCenterEvent)
    }

    fun observe(): Observable<IssueCenterEvent> {
        return subject
    }

    /**
     * Pairs an issue id with whether its spinner should show; equal fields mean equal events.
     */
    data class IssueCenterEvent(val issueId: String, val showSpinner: Boolean)
}
