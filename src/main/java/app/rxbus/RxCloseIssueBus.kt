package app.rxbus

import app.log.Logger2
import r9.Subject
import r9.c
import t8.Observable

class RxCloseIssueBus {

    private val subject: Subject<String> = c.create()

    /**
     * Logs the id, then emits it on the subject that observe() exposes.
     */
    fun send(issueId: String) {
        Logger2.debug("RxCloseIssueBus -> send issueId=$issueId")
        subject.onNext(issueId)
    }

    fun observe(): Observable<String> {
        // Typed as Observable so callers get no onNext of their own.
        return subject
    }
}
