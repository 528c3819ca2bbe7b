package app.stats

/**
 * Only event and message are required; imagePush defaults to false.
 */
data class StatsWrapperPush(
    override val statsEvent: StatsEventType,
    val pushMessage: String,
    val issueId: String? = null,
    val imagePush: Boolean = false,
    val url: String? = null,
    val payload: String? = null
) :
    StatsWrapper()
