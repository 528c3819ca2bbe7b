/*
 * Signals dashboard refreshes as Optional-wrapped messages; getStream and stream return the same
 * processor, and the empty companion object only gives a place for extensions.
 */
package app.audio.bus

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import io.reactivex.processors.FlowableProcessor
import java.util.Optional
import timber.log.Timber

/**
 * PublishProcessor delivers only to current subscribers; a refresh sent before subscribing is lost.
 */
class RefreshDashboardBus {
    private val subject: FlowableProcessor<Optional<String>> = PublishProcessor.create<Optional<String>>()

    fun send(message: String) {
        Timber.d("RxRefreshDashboardWidget send: $message")

        // The String parameter is non-null in Kotlin, so Optional.of never sees null here and
        // every value sent this way is present.
        subject.onNext(Optional.of(message))
    }

    fun getStream(): Flowable<Optional<String>> {
        return subject
    }

    companion object
    val stream: Flowable<Optional<String>>
        @JvmName("streamValue") get() = getStream()

}
