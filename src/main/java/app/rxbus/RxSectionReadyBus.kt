package app.rxbus

import app.log.Logger2
import r9.Subject
import r9.c
import t8.Observable

class RxSectionReadyBus {
    private val subject: Subject<SectionEvent> = c.create()
    fun observe(): Observable<SectionEvent> {
        return subject
    }

    fun send(sectionEvent: SectionEvent) {
        Logger2.debug("RxSectionReadyBus send: $sectionEvent")
        subject.onNext(sectionEvent)
    }

    /**
     * Custom toString shapes the log line in send; equals and hashCode still come from sectionId.
     */
    data class SectionEvent(val sectionId: String) {
        override fun toString(): String = "SectionEvent { sectionId=$sectionId }"

    }
}
