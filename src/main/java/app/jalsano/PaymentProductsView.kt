package app.jalsano

import app.base.BaseView
import app.payment.PaymentProduct

interface PaymentProductsView : BaseView {
    fun showPaymentProducts(uiPaymentProducts: List<PaymentProduct>)
    /**
     * throwable may be null, so a fallback message is needed.
     */
    fun showError(throwable: Throwable?)
}
