package at.apa.pdfwlclient.data.model

import java.io.Serializable

/**
 * A resolved deep link (see DeepLinkResolver): the [action] and the query parameters it uses. Sent
 * to MainActivity as a Serializable intent extra.
 */
data class DeepLink(
    var action: String? = null,
    var issueId: String? = null,
    var pageId: String? = null,
    var newsItemId: String? = null,
    var issueTitle: String? = null,
    var voucherToken: String? = null,
    var date: String? = null,
    var shelfKey: String? = null,
    var mutation: String? = null,
    var pagePosition: Int? = null
) : Serializable
