package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * Answer of verifyLogin; [aboResultCode] is ALLOW, AUTH_ERROR, DENY or DENY_DEVICE_LIMIT.
 */
@Serializable
data class AboUserInfoResponse(
    val aboResultCode: String,
    val aboUserInfo: AboUserInfo? = null,
    val customerErrorMessage: String? = null,
    val customerErrorCode: String? = null
)
