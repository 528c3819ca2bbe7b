package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * The premium content types of the subscriber; [aboResultCode] is OK or AUTH_ERROR.
 */
@Serializable
data class AboPremiumContentResponse(
    val aboResultCode: String,
    val contentTypes: List<String> = emptyList(),
    val customerErrorMessage: String? = null,
    val customErrorCode: String? = null
)
