/*
 * Models a voucher read through kotlinx.serialization, with the issue dates parsed by
 * LocalDateSerializer and the JSON key "valid" mapped to isValid, and builds the success text
 * shown after it is redeemed.
 */
package at.apa.pdfwlclient.data.model.api

import android.content.Context
import app.util.DateUtil
import app.util.LocalDateSerializer
import at.apa.pdfwlclient.whitelabel.R
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Voucher(
    val name: String? = null,
    val code: String? = null,
    @Serializable(with = LocalDateSerializer::class)
    val issuesFrom: LocalDate? = null,
    @Serializable(with = LocalDateSerializer::class)
    val issuesTo: LocalDate? = null,
    @SerialName("valid")
    val isValid: Boolean? = null,
    val mutationMatchMode: String? = null,
    val validFrom: String? = null,
    val validTo: String? = null,
) {

    fun getVoucherSuccessMessage(
        context: Context,
        dateUtil: DateUtil,
    ): String {
        var msg = context.getString(R.string.dialog_voucher_success, code)

        // Both issue dates must be present to add the date range; if either one is null, the
        // message holds only the code.
        if (issuesFrom != null && issuesTo != null) {
            val msgValidationDateInfo = context.getString(
                R.string.dialog_voucher_success_validfromto,
                dateUtil.formatMpsDateWithoutWeekDay(issuesFrom),
                dateUtil.formatMpsDateWithoutWeekDay(issuesTo),
            )
            // A space separates the range text from the code sentence.
            msg += " $msgValidationDateInfo"
        }

        return msg
    }
}
