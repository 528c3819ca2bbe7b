/*
 * Serializable, mutable holder for a tracker's base URL and API key, both required.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class StatisticsTrackerSettings(
    var baseUrl: String,
    var apiKey: String,
)
