/*
 * Logs page-ready events and emits them to current subscribers with no replay, so a subscriber
 * never sees a page announced before it subscribed.
 */
package app.rxbus

import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable
import timber.log.Timber

class RxPageReadyBus {
    private val subject: FlowableProcessor<PageEvent> = PublishProcessor.create()
    fun observe(): Flowable<PageEvent> {
        return subject
    }

    fun send(pageEvent: PageEvent) {
        Timber.d("RxPageReadyBus send: $pageEvent")
        subject.onNext(pageEvent)
    }

    data class PageEvent(val pageId: String) {
        override fun toString(): String = "PageEvent { pageId=$pageId }"

    }
}
