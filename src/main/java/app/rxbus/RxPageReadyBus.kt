package app.rxbus

import app.log.Logger2
import r9.Subject
import r9.c
import t8.Observable

class RxPageReadyBus {
    private val subject: Subject<PageEvent> = c.create()
    fun observe(): Observable<PageEvent> {
        return subject
    }

    fun send(pageEvent: PageEvent) {
        Logger2.debug("RxPageReadyBus send: $pageEvent")
        subject.onNext(pageEvent)
    }

    /**
     * Custom toString keeps log lines short; equality still comes from pageId.
     */
    data class PageEvent(val pageId: String) {
        override fun toString(): String = "PageEvent { pageId=$pageId }"

    }
}
