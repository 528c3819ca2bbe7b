/*
 * Holds the current maintenance state as an Optional in a BehaviorProcessor, so new subscribers
 * get the last value sent. send wraps an event in a present Optional, while reset pushes an empty
 * one to mean that no maintenance event applies; subscribers must handle both cases.
 */
package app.audio.bus

import app.util.logVerbose
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import java.util.Optional
import timber.log.Timber

class MaintenanceBus {

    data class MaintenanceEvent(
        val isMaintenanceActive: Boolean,
        val url: String,
        val isRefreshLayoutsAfterBecomingActive: Boolean
    ) {
        /**
         * The Boolean property already compiles to a JVM getter named isMaintenanceActive, so this
         * function needs another JVM name to avoid a signature clash.
         */
        @JvmName("isMaintenanceActiveCall")
        fun isMaintenanceActive(): Boolean = isMaintenanceActive
    }

    private val subject: FlowableProcessor<Optional<MaintenanceEvent>> = BehaviorProcessor.create<Optional<MaintenanceEvent>>()

    fun reset() {
        Timber.logVerbose("Maintenance -> reset")

        subject.onNext(Optional.empty())
    }

    fun send(event: MaintenanceEvent) {
        Timber.logVerbose("Maintenance -> sent $event")

        subject.onNext(Optional.of(event))
    }

    fun getStream(): Flowable<Optional<MaintenanceEvent>> {
        return subject
    }

    val stream: Flowable<Optional<MaintenanceEvent>>
        @JvmName("streamValue") get() = getStream()
}
