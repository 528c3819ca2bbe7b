package app.statistics

import app.config.ConfigRepository
import app.session.SessionStore
import app.store.ConfigStore
import at.apa.statistictracker.data.model.statisticevent.StatisticEvent
import at.apa.statistictracker.data.remote.StatsRemoteSource
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import userproperty.UserProperty

/**
 * Stores the tracked events and user properties and sends the stored events to the backend in
 * batches. An event is deleted once the backend has accepted it; events the backend did not take
 * stay stored for the next dispatch.
 */
class StatisticsRepository(
    private val configStore: ConfigStore,
    private val configRepository: ConfigRepository,
    private val sessionStore: SessionStore,
    private val remoteSource: StatsRemoteSource
) {
    private val json = Json { encodeDefaults = true }
    private val dispatchMutex = Mutex()

    fun trackStatisticEvent(statisticEvent: StatisticEvent) {
        val payload = json.encodeToString(StatisticEvent.serializer(), statisticEvent)
        configStore.insertEvent(sessionStore.sessionId, System.currentTimeMillis(), payload)
    }

    fun setUserProperty(userProperty: UserProperty) {
        configStore.putUserProperty(userProperty.key, userProperty.value)
    }

    /**
     * Sends every stored event, [BATCH_SIZE] at a time, until none is left or a batch fails. Runs
     * one at a time, so a periodic dispatch and the one on stop never send an event twice.
     */
    suspend fun dispatchStatisticEventsToBackend() = dispatchMutex.withLock {
        if (configRepository.baseUrl.isNullOrEmpty()) {
            StatisticsTracker.warn(TAG, "dispatchStatisticEventsToBackend() - no backend configured")
            return@withLock
        }
        while (true) {
            val events = configStore.getEvents(BATCH_SIZE)
            if (events.isEmpty()) break

            val batch = JsonObject(
                mapOf(
                    "userProperties" to json.encodeToJsonElement(configStore.getUserProperties()),
                    "events" to JsonArray(events.map { event ->
                        JsonObject(
                            mapOf(
                                "sessionId" to JsonPrimitive(event.sessionId),
                                "createdAt" to JsonPrimitive(event.createdAt),
                                "event" to json.parseToJsonElement(event.payload)
                            )
                        )
                    })
                )
            )

            if (!remoteSource.sendStatisticEvents(batch.toString())) {
                StatisticsTracker.warn(TAG, "dispatchStatisticEventsToBackend() - ${events.size} events kept for the next dispatch")
                break
            }
            configStore.deleteEvents(events.map { it.id })
            StatisticsTracker.debug(TAG, "dispatchStatisticEventsToBackend() - ${events.size} events sent")
        }
    }

    private companion object {
        const val TAG = "StatisticsRepository"
        const val BATCH_SIZE = 100
    }
}
