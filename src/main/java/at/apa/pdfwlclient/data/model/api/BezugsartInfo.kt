package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * How the issue is obtained: FREE, KAUF, ABO, ABO_IAP or GUTSCHEIN.
 */
@Serializable
data class BezugsartInfo(
    val bezugsart: String? = null
)
