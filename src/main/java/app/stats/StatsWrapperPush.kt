/*
 * Holds a push stats event; its optional fields default to null, and imagePush defaults to false.
 */
package app.stats

data class StatsWrapperPush(
    override val statsEvent: StatsEventType,
    val pushMessage: String,
    val issueId: String? = null,
    val imagePush: Boolean = false,
    val url: String? = null,
    val payload: String? = null
) :
    StatsWrapper()

/**
 * Maps isPushWithImage to imagePush and weblinkUrl to url, leaving issueId and payload null.
 */
fun StatsWrapperPush(statsEvent: StatsEventType, pushMessage: String, isPushWithImage: Boolean, weblinkUrl: String? = null) =
    StatsWrapperPush(statsEvent, pushMessage, imagePush = isPushWithImage, url = weblinkUrl)
