/*
 * Callbacks through which issue search reports loading end, errors, success, empty results and
 * product-purchase requests.
 */
package app.callback

interface SearchIssueListener {

    fun hideLoading()

    fun showError(errorMessage: String)

    fun showSuccessMessage(issueId: String?, successMessage: String?)

    fun showEmptyState()

    fun openProductPurchase(issueId: String, newsItemId: String?, productId: String, isSubscription: Boolean)
}
