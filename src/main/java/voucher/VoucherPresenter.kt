/*
 * Suspending calls into DataManager whose results go to the attached voucher view. When no view is
 * attached, the results are dropped. redeemAboCode logs a statistics event only after a successful
 * redemption, then builds the success text from the response using the context and the date util.
 */
package voucher

import android.content.Context
import app.datamanager.DataManager
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperVoucherCode
import app.util.DateUtil
import app.voucher.VoucherListView
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.ui.BasePresenter
import javax.inject.Inject
import timber.log.Timber

/**
 * Loads the device's vouchers and redeems an abo code for the voucher screens.
 */
class VoucherPresenter @Inject constructor(
    private val context: Context,
    private val dataManager: DataManager,
    private val dateUtil: DateUtil,
    private val statsManager: StatsManager,
) : BasePresenter<VoucherListView>() {

    /**
     * A failed load shows an empty list.
     */
    suspend fun loadVouchers() {
        // view is read after the call returns, so a view detached in the meantime receives
        // nothing.
        when (val result = dataManager.getAllVouchers(true)) {
            is NetworkResult.Success -> view?.showVouchers(result.data)
            is NetworkResult.Error -> {
                Timber.e(result.error, "VoucherPresenter: loadVouchers failed")
                view?.showVouchers(emptyList())
            }
        }
    }

    suspend fun redeemAboCode(code: String) {
        Timber.d("VoucherPresenter: redeemAboCode $code")
        when (val result = dataManager.consumeVoucher(code)) {
            is NetworkResult.Success -> {
                // Logged before the view update, and only on success.
                statsManager.logEvent(StatsWrapperVoucherCode(StatsEventType.AboCodeRedeem, code))
                view?.showSuccess(result.data.getVoucherSuccessMessage(context, dateUtil))
            }
            is NetworkResult.Error -> {
                val exception = result.error
                Timber.e(exception, "VoucherPresenter: redeemAboCode failed")
                // A RetrofitException gets its text from the exception handler. Any other error
                // shows its own message, or an empty string when it has none.
                val message = if (exception is RetrofitException) {
                    dataManager.apaExceptionHandler.getMessage(exception)
                } else {
                    exception.message ?: ""
                }
                view?.showError(message)
            }
        }
    }
}
