/*
 * Screen contract that receives payment products to show, or a possibly null error.
 */
package app.jalsano

import app.ui.BaseView
import payment.UiPaymentProduct

interface PaymentProductsView : BaseView {
    fun showPaymentProducts(uiPaymentProducts: List<UiPaymentProduct>)
    fun showError(throwable: Throwable?)
}
