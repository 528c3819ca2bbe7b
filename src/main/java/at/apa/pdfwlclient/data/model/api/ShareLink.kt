/*
 * Serializable holder for an optional JWT and URL, each defaulting to null.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class ShareLink (
    val jwt:String?=null,
    val url:String?=null
)
