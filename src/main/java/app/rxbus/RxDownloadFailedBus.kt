package app.rxbus

import r9.Subject
import r9.c
import t8.Observable

class RxDownloadFailedBus {

    private val subject: Subject<Boolean> = c.create()

    /**
     * Emits false, the same as send(false).
     */
    fun reset() {
        subject.onNext(false)
    }

    fun send(downloadFailed: Boolean) {
        subject.onNext(downloadFailed)
    }

    fun observe(): Observable<Boolean> {
        return subject
    }

}
