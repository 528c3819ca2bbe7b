/*
 * Relays download progress maps to observers and drops an event equal to the last one sent.
 * Equality is by content: the same keys, and the same value and paused flag for each key. The
 * latest event is kept and re-emitted when someone subscribes.
 */
package app.rxbus

import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.Flowable
import java.util.Hashtable
import timber.log.Timber

class DownloadProgressBus {
    private var lastEvent: ProgressEvent? = null
    private val subject: FlowableProcessor<ProgressEvent> = BehaviorProcessor.create()
    fun sendProgress(progressEvent: ProgressEvent) {
        // Example: {a=(0.5,false)} after {a=(0.5,false)} is dropped, while {a=(0.5,true)} or a map
        // that adds key b is sent.
        if (lastEvent == null || lastEvent != progressEvent) {
            Timber.d("download -> sendDownloadProgress: $progressEvent")
            lastEvent = progressEvent
            subject.onNext(progressEvent)
        }
    }
    data class ProgressItem(var value: Float, var paused: Boolean)
    class ProgressEvent(val allProgress: Hashtable<String, ProgressItem>) {
        val progressByIssueId: Hashtable<String, ProgressItem>
            get() = allProgress

        /**
         * Checks sizes first, then that every key of other exists here with the same value and
         * paused flag; equal sizes plus that test mean the key sets are equal.
         */
        override fun equals(other: Any?): Boolean {
            var b = false
            if (other is ProgressEvent) {
                b = true
                if (allProgress.size == other.allProgress.size) {
                    for ((key, value) in other.allProgress) {
                        if (!allProgress.containsKey(key) || allProgress[key]?.value != value.value || allProgress[key]?.paused != value.paused) {
                            b = false // differs from previously received data, send it
                            break
                        }
                    }
                } else {
                    b = false // amount of files have changed
                }
            }
            return b
        }

        override fun hashCode(): Int {
            return allProgress.hashCode()
        }

        override fun toString(): String = "ProgressEvent(allProgress=$allProgress)"
    }

    fun observeProgress(): Flowable<ProgressEvent> {
        // Runs per subscriber: any stored lastEvent goes through the shared subject again, so
        // subscribers already attached receive it too.
        return subject.doOnSubscribe { if (lastEvent != null) {
            Timber.d("download -> send onSubscribe: $lastEvent")
            subject.onNext(lastEvent!!)
        } else {
            Timber.e("download -> lastEvent = null, send nothing onSubscribe")
        } }
    }
}

// Other names some readers use for the fields of a progress item.

val DownloadProgressBus.ProgressItem.isPaused: Boolean
    get() = paused

val DownloadProgressBus.ProgressItem.progress: Float
    get() = value
