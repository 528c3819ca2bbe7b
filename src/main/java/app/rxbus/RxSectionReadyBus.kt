/*
 * Logs each section event and hands it to current subscribers only, with no replay; the data class
 * makes events with the same section id equal.
 */
package app.rxbus

import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable
import timber.log.Timber

class RxSectionReadyBus {
    private val subject: FlowableProcessor<SectionEvent> = PublishProcessor.create()
    fun observe(): Flowable<SectionEvent> {
        return subject
    }

    fun send(sectionEvent: SectionEvent) {
        Timber.d("RxSectionReadyBus send: $sectionEvent")
        subject.onNext(sectionEvent)
    }

    data class SectionEvent(val sectionId: String) {
        override fun toString(): String = "SectionEvent { sectionId=$sectionId }"

    }
}
