package app.rxbus

import r9.Subject
import r9.c
import t8.Observable

class RxIssueClearBus {
    private val subject: Subject<String> = c.create()
    /**
     * Clears by emitting an empty string, so an empty issue id would look the same.
     */
    fun clear() {
        subject.onNext("")
    }

    fun send(issueId: String) {
        subject.onNext(issueId)
    }

    fun observe(): Observable<String> {
        return subject
    }
}
