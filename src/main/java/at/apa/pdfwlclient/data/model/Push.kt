/*
 * Carries a push notification's data, with every field defaulted so each push kind fills only what
 * it needs. pushType is set after construction to one of the PUSHTYPE constants and is not part of
 * equals.
 */
package at.apa.pdfwlclient.data.model

import java.io.Serializable

/**
 * Pushmessage data object to contain every type of information independent from type of push.
 */
data class Push(
    val message: String = "",
    val issueId: String = "",
    val image: String = "",
    val weblinkUrl: String = "",
    val notificationManagerId: Int = 0,
    val pagePosition: Int = -1,
    val mutationShortCut: String = "",
    val issueDate: String = "",
    val newsTickerChannelId: String = "",
    val newsTickerItemId: String = ""

) : Serializable {
    var pushType = ""


    companion object {
        /**
         * Fixed so that instances serialized earlier can still be read back; changing it breaks
         * that.
         */
        private const val serialVersionUID = 413233612292524565L
        const val PUSHTYPE_ISSUEPUSH = "PUSHTYPE_ISSUEPUSH"
        const val PUSHTYPE_WEBLINK = "PUSHTYPE_WEBLINK"
        const val PUSHTYPE_NEWS = "PUSHTYPE_NEWS"
        const val PUSHTYPE_ALERT = "PUSHTYPE_ALERT"
        const val PUSHTYPE_BACKGROUNDPUSH = "PUSHTYPE_BACKGROUNDPUSH"
        const val PUSHTYPE_LIVECONTENT = "PUSHTYPE_LIVECONTENT"
    }
}
