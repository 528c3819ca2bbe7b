/*
 * Shows the privacy information text and a set of per-tracker opt-out switches, implementing
 * OnboardingView so the injected OnboardingPresenter can fill in the text, the switch states and
 * which rows are visible. In onViewCreated the fragment attaches itself to the presenter, asks it
 * to set the info text and to initialise each tracker group, and only then registers the switch
 * listeners. Those listeners forward every toggle to the matching presenter onXSwitchChanged2
 * call. showPrivacySettings switches between the info layout and the settings layout and reports
 * the mode to the hosting OnboardingActivity. Every view access goes through binding, so the view
 * callbacks work only while the fragment's view exists.
 */
package at.apa.pdfwlclient.ui.onboarding.privacy

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import app.ui.binding.OnboardingPrivacyBinding
import javax.inject.Inject
import app.onboarding2.OnboardingPresenter
import app.onboarding2.OnboardingView
import timber.log.Timber

/**
 * Displays information on how user data is used and gives the user a possibility to opt out
 */
class OnboardingPrivacyFragment : BaseFragment(), OnboardingView {
    companion object {
        fun newInstance(): OnboardingPrivacyFragment {
            return OnboardingPrivacyFragment()
        }
    }

    /**
     * Holds the inflated layout only between onCreateView and onDestroyView; it is cleared in
     * onDestroyView so the fragment does not keep the destroyed view hierarchy.
     */
    private var viewBinding: OnboardingPrivacyBinding? = null
    /**
     * Non-null shortcut for viewBinding; reading it before onCreateView or after onDestroyView
     * throws a NullPointerException, and this applies to every view callback below.
     */
    private val binding get() = viewBinding!!

    /**
     * Set by component.inject in onCreate; accessing this lateinit property before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mOnboardingPrivacyPresenter: OnboardingPresenter

    /**
     * Last value passed to showPrivacySettings, false until that is called; it is exposed
     * read-only through settingsMode and isSettingsVisible.
     */
    private var _settingsMode = false
    val settingsMode: Boolean
        get() = _settingsMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onViewCreated, because that method uses the presenter
        // straight away.
        component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = OnboardingPrivacyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attach first so that the presenter calls that follow have a view to call back into.
        mOnboardingPrivacyPresenter.attachView(this)
        mOnboardingPrivacyPresenter.setPrivacyInfoText()

        mOnboardingPrivacyPresenter.initCrashlyticsView2()
        mOnboardingPrivacyPresenter.initFirebaseViews2()
        mOnboardingPrivacyPresenter.initMappViews2()
        mOnboardingPrivacyPresenter.initCXenseViews2()
        mOnboardingPrivacyPresenter.initPianoAnalyticsViews2()
        mOnboardingPrivacyPresenter.initOewaViews2()
        mOnboardingPrivacyPresenter.initMpsAnalyticsViews2()

        // Listeners are registered only after the init calls above, so switch states set
        // synchronously during initialisation do not fire onXSwitchChanged2 back into the
        // presenter.
        binding.mappSwitch.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            onMappSwitchToggled(button, b)
        }
        binding.cxenseSwitch.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            onCXenseSwitchToggled(button, b)
        }
        binding.pianoAnalyticsSwitch.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            onPianoAnalyticsSwitchToggled(button, b)
        }
        binding.firebaseSwitch.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            onFirebaseSwitchToggled(button, b)
        }
        binding.oewaSwitch.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            onOewaSwitchToggled(button, b)
        }
        binding.crashlyticsSwitch.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            onCrashlyticsSwitchToggled(button, b)
        }
        binding.mpsAnalyticsSwitch.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            onMpsAnalyticsSwitchToggled(button, b)
        }
    }

    private fun onMappSwitchToggled(button: CompoundButton?, b: Boolean) {
        // Each handler ignores the button argument and forwards only the new checked state.
        mOnboardingPrivacyPresenter.onMappSwitchChanged2(b)
    }

    private fun onCXenseSwitchToggled(button: CompoundButton?, b: Boolean) {
        mOnboardingPrivacyPresenter.onCXenseSwitchChanged2(b)
    }

    private fun onPianoAnalyticsSwitchToggled(button: CompoundButton?, b: Boolean) {
        mOnboardingPrivacyPresenter.onPianoAnalyticsSwitchChanged2(b)
    }

    private fun onFirebaseSwitchToggled(button: CompoundButton?, b: Boolean) {
        mOnboardingPrivacyPresenter.onFirebaseSwitchChanged2(b)
    }

    private fun onOewaSwitchToggled(button: CompoundButton?, b: Boolean) {
        mOnboardingPrivacyPresenter.onOewaSwitchChanged2(b)
    }

    private fun onCrashlyticsSwitchToggled(button: CompoundButton?, b: Boolean) {
        mOnboardingPrivacyPresenter.onCrashlyticsSwitchChanged2(b)
    }

    private fun onMpsAnalyticsSwitchToggled(button: CompoundButton?, b: Boolean) {
        mOnboardingPrivacyPresenter.onMpsAnalyticsSwitchChanged2(b)
    }

    /* -------------------------------- View Implementations -------------------------------- */

    override fun setPrivacyText(spannableString: SpannableString) {
        // LinkMovementMethod is what makes clickable spans in the text react to taps; without it,
        // links are drawn but do nothing.
        binding.infoText.apply {
            text = spannableString
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun setMappChecked(isActive: Boolean) {
        Timber.i("Onboarding -> setMappSwitchState(isActive=$isActive)")
        // Assigning isChecked fires the listener registered in onViewCreated whenever the value
        // actually changes, so after setup this also reaches onMappSwitchChanged2; the other
        // set...Checked methods behave the same way.
        binding.mappSwitch.isChecked = isActive
    }

    override fun setCXenseChecked(isActive: Boolean) {
        Timber.i("Onboarding -> setCXenseSwitchState(isActive=$isActive)")
        binding.cxenseSwitch.isChecked = isActive
    }

    override fun setPianoAnalyticsChecked(isActive: Boolean) {
        Timber.i("setPianoAnalyticsSwitchState(isActive=%s)", isActive)
        binding.pianoAnalyticsSwitch.isChecked = isActive
    }

    override fun setFirebaseChecked(isActive: Boolean) {
        Timber.i("Onboarding -> setFirebaseSwitchState(isActive=$isActive)")
        binding.firebaseSwitch.isChecked = isActive
    }

    override fun setOewaChecked(isActive: Boolean) {
        Timber.i("Onboarding -> setOewaSwitchState(isActive=$isActive)")
        binding.oewaSwitch.isChecked = isActive
    }

    override fun setCrashlyticsChecked(isActive: Boolean) {
        Timber.i("Onboarding -> setCrashlyticsSwitchState(isActive=$isActive)")
        binding.crashlyticsSwitch.isChecked = isActive
    }

    override fun setMpsAnalyticsChecked(isActive: Boolean) {
        Timber.i("Onboarding -> setMpsAnalyticsSwitchState(isActive=$isActive)")
        binding.mpsAnalyticsSwitch.isChecked = isActive
    }

    /**
     * Public entry point for callers outside the fragment, with acceptAll as an alias; the
     * fragment itself changes no switch here.
     */
    fun allowAllTrackers() {
        mOnboardingPrivacyPresenter.allowAllStatisticTrackers()
    }

    fun acceptAll() = allowAllTrackers()

    /**
     * Reports the last mode given to showPrivacySettings, which is stored even when no activity
     * was attached and the layouts were left untouched.
     */
    fun isSettingsVisible() = settingsMode

    /**
     * GONE removes both the label and the switch from the layout, so the remaining tracker rows
     * close up without a gap.
     */
    override fun hideMappView() {
        Timber.i("Onboarding -> hideMappViews()")
        binding.mappText.visibility = View.GONE
        binding.mappSwitch.visibility = View.GONE
    }

    override fun hideCXenseViews2() {
        Timber.i("Onboarding -> hideCXenseViews()")
        binding.cxenseText.visibility = View.GONE
        binding.cxenseSwitch.visibility = View.GONE
    }

    override fun hidePianoAnalyticsViews2() {
        Timber.i("hidePianoAnalyticsViews()")
        binding.pianoAnalyticsText.visibility = View.GONE
        binding.pianoAnalyticsSwitch.visibility = View.GONE
    }

    override fun hideFirebaseViews2() {
        Timber.i("Onboarding -> hideFirebaseViews()")
        binding.firebaseText.visibility = View.GONE
        binding.firebaseSwitch.visibility = View.GONE
    }

    override fun hideOewaViews2() {
        Timber.i("Onboarding -> hideOewaViews()")
        binding.oewaText.visibility = View.GONE
        binding.oewaSwitch.visibility = View.GONE
    }

    override fun hideCrashlyticsView2() {
        Timber.i("Onboarding -> hideCrashlyticsView()")
        binding.crashlyticsText.visibility = View.GONE
        binding.crashlyticsSwitch.visibility = View.GONE
    }

    override fun hideMpsAnalyticsViews2() {
        Timber.i("Onboarding -> hideMpsAnalyticsViews()")
        binding.mpsAnalyticsText.visibility = View.GONE
        binding.mpsAnalyticsSwitch.visibility = View.GONE
    }

    /**
     * The mode is stored first so settingsMode is updated even without an activity, in which case
     * neither the activity nor the layouts are touched; the cast throws ClassCastException if the
     * host is not OnboardingActivity.
     */
    override fun showPrivacySettings(showSettings: Boolean) {
        _settingsMode = showSettings
        if (activity != null) {
            (activity as OnboardingActivity).setSettingsMode(settingsMode)
            if (settingsMode) {
                binding.infoLayout.visibility = View.GONE
                binding.settingsLayout.visibility = View.VISIBLE
                // Posted 5 ms later on the main looper rather than run immediately, so it happens
                // after the visibility change above has been applied; nudgeScroll reads binding at
                // that later time.
                Handler(Looper.getMainLooper()).postDelayed({ nudgeScroll() }, 5)
            } else {
                // False restores the info text and hides the whole settings block with all of its
                // switches.
                binding.infoLayout.visibility = View.VISIBLE
                binding.settingsLayout.visibility = View.GONE
            }
        }
    }

    // Scrolls back and forth by one pixel so the scroll view re-lays out its content
    private fun nudgeScroll() {
        // With room to scroll both ways the net offset is zero; for example, scrollY 40 goes to 39
        // and then back to 40.
        binding.privacyScrollView.scrollBy(0, -1)
        binding.privacyScrollView.scrollBy(0, 1)
    }
}
