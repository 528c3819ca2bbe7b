/*
 * Holds the latest string message in a BehaviorProcessor. reset replaces it with an empty
 * Optional, so a subscriber joining after a reset gets empty instead of the earlier message.
 */
package app.audio.bus

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import java.util.Optional
import timber.log.Timber

class StringMessageBus {
    private val subject: FlowableProcessor<Optional<String>> = BehaviorProcessor.create<Optional<String>>()

    fun reset() {
        subject.onNext(Optional.empty())
    }

    fun send(message: String) {
        Timber.d("RxStringMessageBus send: $message")

        subject.onNext(Optional.of(message))
    }

    fun getStream(): Flowable<Optional<String>> {
        return subject
    }

    val stream: Flowable<Optional<String>>
        @JvmName("streamValue") get() = getStream()

    companion object

}
