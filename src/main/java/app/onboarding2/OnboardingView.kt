/*
 * Contract the onboarding presenter drives. Each tracker has a method to set its consent switch
 * and another to hide its row. One more method receives the linked privacy text, and another shows
 * the privacy settings.
 */
package app.onboarding2

import android.text.SpannableString
import app.ui.BaseView

interface OnboardingView : BaseView {
    fun setCXenseChecked(isActive: Boolean)
    fun setCrashlyticsChecked(isActive: Boolean)
    fun setFirebaseChecked(isActive: Boolean)
    fun setMappChecked(isActive: Boolean)
    fun setMpsAnalyticsChecked(isActive: Boolean)
    fun setOewaChecked(isActive: Boolean)
    fun setPianoAnalyticsChecked(isActive: Boolean)
    fun setPrivacyText(spannableString: SpannableString)
    fun hideCXenseViews2()
    fun hideCrashlyticsView2()
    fun hideFirebaseViews2()
    fun hideMappView()
    fun hideMpsAnalyticsViews2()
    fun hideOewaViews2()
    fun hidePianoAnalyticsViews2()
    fun showPrivacySettings(showSettings: Boolean)
}
