package app.error

import android.content.Context
import app.util.DateUtil
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.whitelabel.R
import timber.log.Timber

/**
 * Turns a failed API call into the message shown to the user: the server's error text from the
 * error body (message, else error_description, else error), followed by the validity range of the
 * voucher the server names in it. Without a readable body the exception's own message is used.
 */
class ApaExceptionHandler(
    private val context: Context,
    private val dateUtil: DateUtil,
) {

    fun handleError(exception: RetrofitException): String = getMessage(exception)

    fun parseErrorResponse(exception: RetrofitException): String = getMessage(exception)

    fun parseError(exception: RetrofitException): String = getMessage(exception)

    fun getMessage(exception: RetrofitException): String {
        val errorResponse = try {
            exception.parseErrorResponse()
        } catch (e: Exception) {
            Timber.w(e, "ApaExceptionHandler: error body not readable")
            null
        } ?: return exception.message ?: ""

        var message = errorResponse.message.ifEmpty { errorResponse.errorDescription }.ifEmpty { errorResponse.error }
        if (message.isEmpty()) message = exception.message ?: ""
        val voucher = errorResponse.voucher
        if (voucher?.issuesFrom != null && voucher.issuesTo != null) {
            message += " " + context.getString(
                R.string.dialog_voucher_success_validfromto,
                dateUtil.formatMpsDateWithoutWeekDay(voucher.issuesFrom),
                dateUtil.formatMpsDateWithoutWeekDay(voucher.issuesTo),
            )
        }
        return message
    }
}
