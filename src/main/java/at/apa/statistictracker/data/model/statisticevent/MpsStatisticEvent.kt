package at.apa.statistictracker.data.model.statisticevent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An MPS statistics event: the customer code, the app installation's statistics id and the event
 * name, plus the app, device, session and content fields of the event.
 */
@Serializable
@SerialName("mps")
data class MpsStatisticEvent(
    val customerCode: String,
    val statisticsId: String,
    val eventName: String,
) : StatisticEvent() {
    var libraryVersion: String? = null

    var contentId: String? = null
    var contentType: String? = null
    var contentCategory: String? = null
    var contentLanguage: String? = null
    var contentTitle: String? = null

    var appVersion: String? = null
    var appName: String? = null
    var appPackage: String? = null
    var appLanguage: String? = null

    var sessionId: String? = null
    var sessionCount: Int? = null
    var sessionTrigger: String? = null
    var sessionReferrer: String? = null
    var pageNumber: String? = null

    var deviceModel: String? = null
    var deviceOs: String? = null
    var deviceLanguage: String? = null
    var deviceName: String? = null

    var duration: Int? = null
    var progress: Float? = null

    override fun name(): String = eventName

    override fun duration(): Int? = duration
}
