/*
 * Runs the onboarding login screen and acts as the OnboardingView for OnboardingPresenter.
 * onViewCreated attaches the presenter and asks it for the free days. The presenter then answers
 * through showFreeDays, onLoginSuccess, showEmptyCredentialsError or showError. login reads both
 * fields and enters a logging-in state that is mirrored to OnboardingActivity; both error
 * callbacks leave it again, and success hands control to the activity. The forgot-password and
 * register links are wired in initView and shown only while their configured URLs are non-empty.
 */
package at.apa.pdfwlclient.ui.onboarding.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import at.apa.pdfwlclient.whitelabel.R
import app.ui.binding.FragmentOnboardingLoginBinding
import app.config.AppConfig
import javax.inject.Inject
import app.onboarding.OnboardingPresenter
import app.onboarding.OnboardingView
import app.util.NoConnectionState
import app.util.UrlHelper
import timber.log.Timber

class OnboardingLoginFragment : BaseFragment(), OnboardingView {

    private var _binding: FragmentOnboardingLoginBinding? = null
    private val binding get() = _binding!!

    @Inject
    lateinit var onboardingLoginPresenter: OnboardingPresenter

    /**
     * The text is passed without any checks here; the logging-in state set first is left only
     * through showEmptyCredentialsError or showError.
     */
    fun login() {
        Timber.d("Onboarding -> login ")
        setLoggingInUi(true)
        onboardingLoginPresenter
            .onLoginClick2(
                binding.usernameInput.text.toString(),
                binding.passwordInput.text.toString()
            )
    }

    /**
     * requireActivity throws if the fragment is detached, and the plain cast throws if the host is
     * not an OnboardingActivity.
     */
    override fun onLoginSuccess() {
        (requireActivity() as OnboardingActivity).finishOnboarding()
    }

    override fun showEmptyCredentialsError() {
        setLoggingInUi(false)
        showSnackbar(R.string.onboarding_login_invalidinput)
    }

    override fun showError(errorMessage: String) {
        setLoggingInUi(false)
        showSnackbarText(errorMessage)
    }

    override fun showFreeDays(freeDaysAsString: String) {
        // Fills the placeholder in the localized template with the presenter's text, then reveals
        // the label that initView hid.
        binding.freeDays.text = String.format(
            requireActivity().getString(R.string.onboarding_login_freedays),
            freeDaysAsString
        )
        binding.freeDays.visibility = View.VISIBLE
    }

    override fun initView() {
        Timber.d("Onboarding -> initViews $debugName")
        binding.freeDays.visibility = View.GONE

        // Kept as a name because inside the with blocks `this` is the button, not the fragment.
        val fragment = this
        with(binding.forgotPassword) {
            setOnClickListener { fragment.onFirstLinkClick(it) }
        }
        with(binding.registerUser) {
            setOnClickListener { fragment.onSecondLinkClick(it) }
        }
    }

    private fun onFirstLinkClick(view: View) {
        urlHelper.openExternalUrl(activity, assetsHelper.urlLoginForgotPwd)
    }

    private fun onSecondLinkClick(view: View) {
        urlHelper.openExternalUrl(activity, assetsHelper.urlLoginRegisterUser)
    }

    /**
     * A link is shown only when its URL is configured; an empty string hides it, so no path shows
     * a link without a target.
     */
    private fun updateFirstClearButton() {
        if (assetsHelper.urlLoginForgotPwd.isNotEmpty()) {
            binding.forgotPassword.visibility = View.VISIBLE
        } else {
            binding.forgotPassword.visibility = View.GONE
        }
    }

    private fun updateSecondClearButton() {
        if (assetsHelper.urlLoginRegisterUser.isNotEmpty()) {
            binding.registerUser.visibility = View.VISIBLE
        } else {
            binding.registerUser.visibility = View.GONE
        }
    }

    /**
     * true hides the form and both links; false shows the form but recomputes the links from
     * configuration instead of forcing them visible.
     */
    private fun setLoggingInUi(loggingIn: Boolean) {
        Timber.d("Onboarding -> changeUiWhileLoggingIn $debugName")

        if (loggingIn) {
            showLoading()
            binding.loginLayout.visibility = View.GONE
            binding.forgotPassword.visibility = View.GONE
            binding.registerUser.visibility = View.GONE
        } else {
            hideLoading()
            binding.loginLayout.visibility = View.VISIBLE
            updateFirstClearButton()
            updateSecondClearButton()
        }

        (requireActivity() as OnboardingActivity).setLoggingInState(loggingIn)
    }

    override fun onInternetConnected() {
        super.onInternetConnected()

        Timber.i("Onboarding -> onInternetConnected $debugName")

        // Links go through the update helpers so unconfigured ones stay hidden after reconnecting.
        binding.loginLayout.visibility = View.VISIBLE

        updateFirstClearButton()
        updateSecondClearButton()

        binding.noConnectionLayout.noconnection.visibility = View.GONE
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()

        Timber.i("Onboarding -> onNoInternetConnection $debugName")

        viewUtil.showNoConnection(
            NoConnectionState.OnboardingLoginOfflineState,
            binding.noConnectionLayout.noconnection
        )

        binding.noConnectionLayout.noconnection.visibility = View.VISIBLE
        // INVISIBLE keeps the views' space, so the layout does not jump when the connection
        // returns.
        binding.loginLayout.visibility = View.INVISIBLE
        binding.forgotPassword.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills every @Inject field, including assetsHelper and urlHelper declared further down,
        // before onViewCreated uses them.
        component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOnboardingLoginBinding.inflate(inflater, container, false)
        Timber.v("Onboarding -> OnBoardingLoginFragment: View binding created $debugName")
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attached first so the free-days result can reach showFreeDays.
        onboardingLoginPresenter.onViewAttached(this)
        onboardingLoginPresenter.loadFreeDays2()
    }

    @Inject
    lateinit var assetsHelper: AppConfig

    @Inject
    lateinit var urlHelper: UrlHelper

    companion object {
        fun newInstance(): OnboardingLoginFragment {
            return OnboardingLoginFragment()
        }
    }
}
