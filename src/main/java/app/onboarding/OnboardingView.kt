/*
 * Screen contract the onboarding presenter calls for credential errors, login success, free-days
 * text and a Context for resources.
 */
package app.onboarding

import android.content.Context
import app.ui.BaseView

interface OnboardingView : BaseView {
    override fun getViewContext(): Context
    fun showError(errorMessage: String)
    fun showEmptyCredentialsError()
    fun onLoginSuccess()
    fun initView()
    fun showFreeDays(freeDaysAsString: String)
}
