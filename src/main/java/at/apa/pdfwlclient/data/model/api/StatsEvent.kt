/*
 * Serializable event pairing an issue id with an event type, each defaulting to null.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class StatsEvent(
    val issueId: String? = null,
    val eventType: String? = null,
)
