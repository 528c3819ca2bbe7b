package app.remotelog

import kotlinx.serialization.Serializable

/**
 * One device-log entry, posted to the device-log URL of the application settings.
 */
@Serializable
data class RemoteLogEntry(
    val level: String? = null,
    val category: String? = null,
    val time: String? = null,
    val appId: String? = null,
    val environment: String? = null,
    val deviceId: String? = null,
    val deviceType: String? = null,
    val clientInfo: String? = null,
    val objectId: String? = null,
    val message: String? = null
)
