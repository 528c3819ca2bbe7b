/*
 * One entry of the error details list; property and message feed the joined error text.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponseDetail(
    @Suppress("unused")
    var key: String = "",
    @Suppress("unused")
    var property: String = "",
    @Suppress("unused")
    var message: String = "",
)
