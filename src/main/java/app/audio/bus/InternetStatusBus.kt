/*
 * Keeps the latest network state (internet present, server reachable) in a BehaviorProcessor, so
 * each new subscriber first gets the current state. send forwards an event only when it differs
 * from the last one. getStream is the raw processor, while stream delivers on the Android main
 * thread.
 */
package app.audio.bus

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import timber.log.Timber

class InternetStatusBus {

    data class InternetEvent(
        val isWithInternet: Boolean,
        val isServerReachable: Boolean
    )

    private val subject: FlowableProcessor<InternetEvent> = BehaviorProcessor.create<InternetEvent>()

    private var lastEvent: InternetEvent? = null

    fun send(internetEvent: InternetEvent) {
        // Data class equality compares both flags, so repeating the same pair is dropped and
        // subscribers see only changes; the first event always passes because lastEvent starts
        // null.
        if (lastEvent != internetEvent) {
            lastEvent = internetEvent
            Timber.d("NETWORK - event sent - $internetEvent")
            subject.onNext(internetEvent)
        } else {
            Timber.d("NETWORK - no need to send event")
        }
    }

    fun getStream(): Flowable<InternetEvent> = subject

    /** The screens' view of the state: delivered on the main thread, as they show dialogs and views. */
    val stream: Flowable<InternetEvent>
        @JvmName("streamValue") get() = getStream().observeOn(AndroidSchedulers.mainThread())

}
