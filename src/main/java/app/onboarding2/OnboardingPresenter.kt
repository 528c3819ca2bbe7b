/*
 * Drives the onboarding privacy screen. It decides which analytics and crash-reporting consent
 * switches appear, keeps each switch in step with its stored preference, and turns annotated spans
 * in the privacy text into clickable links. A row's visibility depends on two AppConfig flags per
 * tracker: one says the tracker is active, the other says onboarding should show it. Stored
 * consent lives in PreferencesHelper. The view calls the init methods to set up rows, the switch
 * callbacks to persist toggles, and allowAllStatisticTrackers for blanket consent.
 */
package app.onboarding2

import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import app.config.AppConfig
import app.config.PreferencesHelper
import app.util.UrlHelper
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import timber.log.Timber

class OnboardingPresenter(
    private val assetsHelper: AppConfig,
    private val preferencesHelper: PreferencesHelper,
    private val urlHelper: UrlHelper
) : BasePresenter<OnboardingView>() {

    /**
     * Click target placed over one annotation in the privacy text; the annotation's value chooses
     * the action. Any value other than the three handled ones does nothing on click. The span
     * holds the presenter so it can reach the view and urlHelper.
     */
    class PrivacyLinkSpan(
        private val annotation: Annotation,
        private val presenter: OnboardingPresenter
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            // Each link value maps to a string resource holding the URL, resolved through the
            // view's context at click time.
            if (annotation.value == "privacy_apa_link") {
                presenter.urlHelper.openExternalUrl(presenter.view?.getViewContext(),
                    presenter.view?.getViewContext()?.getString(R.string.prefs_apaprivacy_url)
                )
            } else if (annotation.value == "privacy_link") {
                presenter.urlHelper.openExternalUrl(presenter.view?.getViewContext(),
                    presenter.view?.getViewContext()?.getString(R.string.privacy_url)
                )
            } else if (annotation.value == "privacy_settings") {
                // This value opens the privacy settings inside the screen instead of an external
                // URL.
                presenter.view?.showPrivacySettings(true)
            }
        }

        /**
         * Replaces ClickableSpan's default drawing without calling super, so the link color is not
         * applied. Underlining is supplied separately by the UnderlineSpan added in
         * setPrivacyInfoText.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Grants consent for every tracker whose active flag is set in AppConfig, whether or not
     * onboarding shows that tracker's row, and ticks the matching switch. Trackers that are not
     * active keep their stored value, while crash reporting is switched on with no flag check.
     */
    fun allowAllStatisticTrackers() {
        Timber.d("Onboarding -> allowAllStatisticTrackers")
        if (assetsHelper.isLoggingMappIsActive) {
            preferencesHelper.isSettingsStatisticsMappLoggingEnabled = true
            view?.setMappChecked(true)
        }
        if (assetsHelper.isLoggingCxenseIsActive) {
            preferencesHelper.isSettingsStatisticsCxenseLoggingEnabled = true
            view?.setCXenseChecked(true)
        }
        if (assetsHelper.isLoggingPianoAnalyticsIsActive) {
            preferencesHelper.isSettingsStatisticsPianoAnalyticsLoggingEnabled = true
            view?.setPianoAnalyticsChecked(true)
        }
        if (assetsHelper.isLoggingFirebaseAnalyticsActive) {
            preferencesHelper.isSettingsStatisticsFirebaseLoggingEnabled = true
            view?.setFirebaseChecked(true)
        }
        if (assetsHelper.isLoggingOewaIsActive) {
            preferencesHelper.isSettingsStatisticsOewaLoggingEnabled = true
            view?.setOewaChecked(true)
        }
        if (assetsHelper.isLoggingMpsAnalyticsIsActive) {
            preferencesHelper.isSettingsMpsAnalyticsLoggingEnabled = true
            view?.setMpsAnalyticsChecked(true)
        }

        // also for Crashlytics
        preferencesHelper.isCrashlyticsLoggingEnabled = true
        view?.setCrashlyticsChecked(true)
    }

    /**
     * A row is shown only when both flags are true, with its switch set from the stored
     * preference. For example, active true and show false hides the row and leaves the preference
     * unchanged.
     */
    fun initCXenseViews() {
        Timber.d("Onboarding -> initCXenseViews()")
        if (assetsHelper.isLoggingCxenseIsActive
            && assetsHelper.isDsgvoOnboardingShowCxense
        ) {
            view?.setCXenseChecked(preferencesHelper.isSettingsStatisticsCxenseLoggingEnabled)
        } else {
            view?.hideCXenseViews2()
        }
    }

    /**
     * Unlike the other rows, crash reporting visibility depends on the onboarding flag alone, with
     * no active check.
     */
    fun initCrashlyticsView() {
        Timber.d("Onboarding -> initCrashlyticsView()")
        if (assetsHelper.isDsgvoOnboardingShowCrashlytics) {
            view?.setCrashlyticsChecked(preferencesHelper.isCrashlyticsLoggingEnabled)
        } else {
            view?.hideCrashlyticsView2()
        }
    }

    fun initFirebaseViews() {
        Timber.d("Onboarding -> initFirebaseViews()")
        if (assetsHelper.isLoggingFirebaseAnalyticsActive
            && assetsHelper.isDsgvoOnboardingShowFirebaseAnalytics
        ) {
            view?.setFirebaseChecked(preferencesHelper.isSettingsStatisticsFirebaseLoggingEnabled)
        } else {
            view?.hideFirebaseViews2()
        }
    }

    fun initMappViews() {
        Timber.d("Onboarding -> initMappViews()")
        if (assetsHelper.isLoggingMappIsActive
            && assetsHelper.isDsgvoOnboardingShowMapp
        ) {
            view?.setMappChecked(preferencesHelper.isSettingsStatisticsMappLoggingEnabled)
        } else {
            view?.hideMappView()
        }
    }

    fun initMpsAnalyticsViews() {
        Timber.d("Onboarding -> initMpsAnalyticsViews()")
        if (assetsHelper.isLoggingMpsAnalyticsIsActive
            && assetsHelper.isDsgvoOnboardingShowMpsAnalytics
        ) {
            view?.setMpsAnalyticsChecked(preferencesHelper.isSettingsMpsAnalyticsLoggingEnabled)
        } else {
            view?.hideMpsAnalyticsViews2()
        }
    }

    fun initOewaViews() {
        Timber.d("Onboarding -> initOewaViews()")
        if (assetsHelper.isLoggingOewaIsActive
            && assetsHelper.isDsgvoOnboardingShowOewa
        ) {
            view?.setOewaChecked(preferencesHelper.isSettingsStatisticsOewaLoggingEnabled)
        } else {
            view?.hideOewaViews2()
        }
    }

    fun initPianoAnalyticsViews() {
        Timber.d("initPianoAnalyticsViews()")
        if (assetsHelper.isLoggingPianoAnalyticsIsActive
            && assetsHelper.isDsgvoOnboardingShowPianoAnalytics
        ) {
            view?.setPianoAnalyticsChecked(preferencesHelper.isSettingsStatisticsPianoAnalyticsLoggingEnabled)
        } else {
            view?.hidePianoAnalyticsViews2()
        }
    }

    /**
     * The switch callbacks only persist the new value. The switch already displays it, so the view
     * is not called back.
     */
    fun onCXenseSwitchChanged2(isChecked: Boolean) {
        Timber.d("Onboarding -> onCXenseSwitchChanged(isChecked=%s)", isChecked)
        preferencesHelper.isSettingsStatisticsCxenseLoggingEnabled = isChecked
    }

    fun onCrashlyticsSwitchChanged2(isChecked: Boolean) {
        Timber.d("Onboarding -> onCrashlyticsSwitchChanged(isChecked=%s)", isChecked)
        preferencesHelper.isCrashlyticsLoggingEnabled = isChecked
    }

    fun onFirebaseSwitchChanged2(isChecked: Boolean) {
        Timber.d("Onboarding -> onFirebaseSwitchChanged(isChecked=%s)", isChecked)
        preferencesHelper.isSettingsStatisticsFirebaseLoggingEnabled = isChecked
    }

    fun onMappSwitchChanged2(isChecked: Boolean) {
        Timber.d("Onboarding -> onMappSwitchChanged(isChecked=%s)", isChecked)
        preferencesHelper.isSettingsStatisticsMappLoggingEnabled = isChecked
    }

    fun onMpsAnalyticsSwitchChanged2(isChecked: Boolean) {
        Timber.d("Onboarding -> onMpsAnalyticsSwitchChanged(isChecked=%s)", isChecked)
        preferencesHelper.isSettingsMpsAnalyticsLoggingEnabled = isChecked
    }

    fun onOewaSwitchChanged2(isChecked: Boolean) {
        Timber.d("Onboarding -> onOewaSwitchChanged(isChecked=%s)", isChecked)
        preferencesHelper.isSettingsStatisticsOewaLoggingEnabled = isChecked
    }

    fun onPianoAnalyticsSwitchChanged2(isChecked: Boolean) {
        Timber.d("onPianoAnalyticsSwitchChanged(isChecked=%s)", isChecked)
        preferencesHelper.isSettingsStatisticsPianoAnalyticsLoggingEnabled = isChecked
    }

    /**
     * getText is used instead of getString so the annotation spans from the string resource are
     * kept. The text is then copied into a SpannableString because a SpannedString cannot take new
     * spans.
     */
    fun setPrivacyInfoText() {
        val str = view?.getViewContext()?.getText(R.string.onboarding_privacy_info_text) as SpannedString
        val s = SpannableString(str)
        val annotations = str.getSpans(0, str.length, Annotation::class.java)

        // Each annotation's range gets a clickable span and an underline span over the same
        // characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
        // link.
        for (annotation in annotations) {
            s.setSpan(
                PrivacyLinkSpan(annotation, this),
                str.getSpanStart(annotation),
                str.getSpanEnd(annotation), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            s.setSpan(UnderlineSpan(), str.getSpanStart(annotation), str.getSpanEnd(annotation), 0)
        }

        view?.setPrivacyText(s)
    }

    /**
     * These aliases only delegate to the matching init methods.
     */
    fun initCrashlyticsView2() = initCrashlyticsView()

    fun initFirebaseViews2() = initFirebaseViews()

    fun initMappViews2() = initMappViews()

    fun initCXenseViews2() = initCXenseViews()

    fun initPianoAnalyticsViews2() = initPianoAnalyticsViews()

    fun initOewaViews2() = initOewaViews()

    fun initMpsAnalyticsViews2() = initMpsAnalyticsViews()
}
