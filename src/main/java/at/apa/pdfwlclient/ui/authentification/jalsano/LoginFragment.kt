/*
 * Shows a username and password login screen and forwards the credentials to an
 * OnboardingPresenter. The presenter reports back through the OnboardingView callbacks, such as
 * showError, showEmptyCredentialsError, showFreeDays and onLoginSuccess. Issue and news-item ids,
 * plus subscription result values, come in as arguments built by newInstance. On success the ids
 * go back to the caller in a result intent and the host activity finishes. Injection happens in
 * onCreate, arguments are read in onCreateView, and the presenter is attached and listeners wired
 * in onViewCreated; the presenter is detached in onDestroy.
 */
package at.apa.pdfwlclient.ui.authentification.jalsano

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.whitelabel.R
import app.config.AppConfig
import app.config.LoginHelper
import app.ui.binding.FragmentLoginBinding
import app.onboarding.OnboardingPresenter
import app.onboarding.OnboardingView
import app.util.DateUtil
import app.util.UrlHelper
import timber.log.Timber
import javax.inject.Inject

/**
 * Manages the login functionality.
 */
class LoginFragment : BaseFragment(), OnboardingView {

    /**
     * Read from the arguments in onCreateView and returned unchanged in the result intent on
     * success.
     */
    private var issueId: String? = null
    private var newsItemId: String? = null
    /**
     * Passed to the host activity's showError in onViewCreated.
     */
    private var aboResultCode: String? = null
    private var customerErrorMessage: String? = null
    private var customerErrorCode: String? = null

    /**
     * Assigned in onCreateView. Any earlier access throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentLoginBinding
    @Inject
    lateinit var onboardingLoginPresenter: OnboardingPresenter
    @Inject
    lateinit var viewModelFactory: LoginHelper
    @Inject
    lateinit var assetHelper: AppConfig
    @Inject
    lateinit var urlHelper: UrlHelper
    @Inject
    lateinit var trackingHelper: DateUtil

    /**
     * The link appears only when a URL is configured. For example, an empty string has length 0,
     * so the link is GONE.
     */
    private fun updateHelpLinkVisibility() {
        val urlHelpText: Int = assetHelper.urlLoginForgotPwd.length
        if (urlHelpText > 0) {
            binding.forgotPasswordLink.visibility = VISIBLE
        } else {
            binding.forgotPasswordLink.visibility = GONE
        }
    }

    private fun updateSecondLinkVisibility() {
        val urlHelpText: Int = assetHelper.urlLoginRegisterUser.length
        if (urlHelpText > 0) {
            binding.registerLink.visibility = VISIBLE
        } else {
            binding.registerLink.visibility = GONE
        }
    }

    /**
     * true hides the form, the button and both links while the request runs. false restores the
     * form and button, then re-runs the link checks so that an unconfigured link stays hidden.
     */
    private fun setLoggingIn(loggingIn: Boolean) {
        if (loggingIn) {
            showLoading()
            viewUtil.hideKeyboard(requireActivity())
            binding.loginForm.visibility = GONE
            binding.forgotPasswordLink.visibility = GONE
            binding.registerLink.visibility = GONE
            binding.loginButton.visibility = GONE
        } else {
            hideLoading()
            binding.loginForm.visibility = VISIBLE
            binding.loginButton.visibility = VISIBLE
            updateHelpLinkVisibility()
            updateSecondLinkVisibility()
        }
    }

    override fun showFreeDays(freeDaysAsString: String) {
        binding.freeDaysText.text = String.format(
            requireActivity().getString(R.string.onboarding_login_freedays),
            freeDaysAsString
        )
        binding.freeDaysText.visibility = VISIBLE
    }

    /**
     * The form is restored before the snackbar appears, because the login click had hidden it.
     */
    override fun showError(errorMessage: String) {
        Timber.i("JalsaNo -> onLoginError: $errorMessage")
        setLoggingIn(false)
        showSnackbarText(errorMessage)
    }

    /**
     * This path also resets the form, since the click handler had already hidden it before the
     * presenter responded.
     */
    override fun showEmptyCredentialsError() {
        setLoggingIn(false)
        showSnackbar(R.string.onboarding_login_invalidinput)
    }

    /**
     * Left empty because all view setup happens in onViewCreated.
     */
    override fun initView() {}
    override fun onLoginSuccess() {
        Timber.i("JalsaNo -> onLoginSuccess")
        (requireActivity() as BaseActivity).disposeLogoutSubscription()

        // Either extra may be null; putExtra stores the null values as they are.
        val returnIntent = Intent()
        returnIntent.putExtra(
            "BUNDLE_ISSUE_ID",
            issueId
        )
        returnIntent.putExtra(
            "BUNDLE_NEWSITEM_ID",
            newsItemId
        )

        // The result code and intent go to whichever activity started the host, and the host then
        // closes.
        requireActivity().setResult(3081, returnIntent)
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injecting here makes the presenter and helpers available before onCreateView and
        // onViewCreated use them.
        activityComponent.inject(this)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginBinding.inflate(inflater, container, false)

        // Without arguments, as when the fragment is not created through newInstance, all five
        // fields stay null.
        arguments?.let {
            issueId = it.getString("BUNDLE_ISSUE_ID")
            newsItemId = it.getString("BUNDLE_NEWSITEM_ID")
            aboResultCode = it.getString("BUNDLE_ABO_RESULTCODE")
            customerErrorMessage = it.getString("BUNDLE_ABO_CUSTOMERERRORMESSAGE")
            customerErrorCode = it.getString("BUNDLE_ABO_CUSTOMERERRORCODE")
        }

        Timber.i("onCreateView: clickedIssueId=$issueId, newsItemId=$newsItemId, aboResultCode=$aboResultCode, customerErrorMessage=$customerErrorMessage, customerErrorCode=$customerErrorCode")

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with onViewAttached in onViewCreated.
        onboardingLoginPresenter.detachView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.title = ""

        // The presenter is attached before listeners exist and before loadFreeDays2 runs, so its
        // callbacks have a view to reach.
        onboardingLoginPresenter.onViewAttached(this)

        // The free-days text stays hidden until showFreeDays makes it visible.
        binding.freeDaysText.visibility = GONE

        binding.forgotPasswordLink.setOnClickListener{
            urlHelper.openExternalUrl(
                referenceContext = requireActivity(),
                url = assetHelper.urlLoginForgotPwd
            )
        }

        binding.registerLink.setOnClickListener{
            urlHelper.openExternalUrl(
                referenceContext = requireActivity(),
                url = assetHelper.urlLoginRegisterUser
            )
        }

        // The form is hidden first, and the input text is read at click time; the presenter's
        // callbacks are what bring the form back.
        binding.loginButton.setOnClickListener { // login
            setLoggingIn(true)
            onboardingLoginPresenter.onLoginClick2(
                username = binding.usernameInput.text.toString(),
                password = binding.passwordInput.text.toString()
            )
        }
        // Sets the initial link visibility from the configured URLs.
        updateHelpLinkVisibility()
        updateSecondLinkVisibility()
        // Afterwards the host, which must be a JalsaNoActivity or the cast throws, receives the
        // message and result code from the arguments, either of which may be null.
        onboardingLoginPresenter.loadFreeDays2()

        (requireActivity() as JalsaNoActivity).showError(
            customerErrorMessage,
            aboResultCode
        )
    }

    companion object {

        /**
         * The five values are packed under the same keys that onCreateView reads.
         * customerErrorCode is read back only for logging.
         */
        fun newInstance(clickedIssueId: String?, newsItemId: String?, aboResultCode: String?, customerErrorMessage: String?, customerErrorCode: String?) = LoginFragment()
            .also {
                val bundle = Bundle()
                bundle.putString("BUNDLE_ISSUE_ID", clickedIssueId)
                bundle.putString("BUNDLE_NEWSITEM_ID", newsItemId)
                bundle.putString("BUNDLE_ABO_RESULTCODE", aboResultCode)
                bundle.putString("BUNDLE_ABO_CUSTOMERERRORMESSAGE", customerErrorMessage)
                bundle.putString("BUNDLE_ABO_CUSTOMERERRORCODE", customerErrorCode)
                it.arguments = bundle
            }
    }
}
