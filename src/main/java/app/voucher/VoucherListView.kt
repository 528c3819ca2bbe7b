/*
 * Screen contract for showing a voucher list and reporting error or success messages.
 */
package app.voucher

import at.apa.pdfwlclient.data.model.api.Voucher
import app.ui.BaseView

interface VoucherListView : BaseView {

    fun showVouchers(aboCodes: List<Voucher>)

    fun showError(errorMessage: String)

    fun showSuccess(successMessage: String)
}
