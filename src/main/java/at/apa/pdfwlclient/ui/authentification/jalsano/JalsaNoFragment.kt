/*
 * Shows a screen for buying issues or subscriptions and for reaching the login screens.
 * onCreateView copies the launch arguments into fields and attaches the presenter. onViewCreated
 * then shows the spinner, wires the buttons and starts the presenter's product loading in
 * lifecycleScope. As PaymentProductsView, the fragment takes the products through
 * showPaymentProducts or a failure through showError, and both hide the spinner. A product click
 * starts the billing flow with this fragment as ReportCallbacks, so a bought issue comes back
 * through reportNewsIssue and a failure through onError2.
 */
package at.apa.pdfwlclient.ui.authentification.jalsano

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import app.billing.ReportCallbacks
import app.config.AppConfig
import app.config.LoginHelper
import app.jalsano.JalsaNoPresenter
import app.jalsano.PaymentProductAdapter
import app.jalsano.PaymentProductsView
import payment.UiPaymentProduct
import app.ui.binding.NativeAuthBinding
import app.util.DisposableUtils
import app.util.UrlHelper
import app.util.logVerbose
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.authentification.appauth.AppAuthFragment
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Serves as both the presenter's view and the billing manager's callback target, so its lifecycle
 * bounds both.
 */
class JalsaNoFragment : BaseFragment(), PaymentProductsView, ReportCallbacks {

    /**
     * Set in onCreateView; reading binding before that fails on the !! with a
     * NullPointerException.
     */
    private var _binding: NativeAuthBinding? = null
    private val binding: NativeAuthBinding
        get() = _binding!!

    @Inject
    lateinit var jalsaNoPresenter: JalsaNoPresenter

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var assetHelper: AppConfig

    @Inject
    lateinit var loginHelper: LoginHelper

    /**
     * Filled from the arguments in onCreateView and null until then; the private setters keep
     * writes inside this fragment.
     */
    var issueId: String? = null
        private set
    var mutationName: String? = null
        private set
    var mutationShortcut: String? = null
        private set
    var date: String? = null
        private set
    var newsItemId: String? = null
        private set
    var thumbnail: String? = null
        private set
    /**
     * The subscription error fields are cleared in onViewCreated once they have been shown, so
     * later login switches pass null for them.
     */
    private var aboResultCode: String? = null
    private var customerErrorMessage: String? = null
    private var customerErrorCode: String? = null
    var onlyShowSubscriptions: Boolean = false
        private set
    /**
     * Decides in onSwitchLoginClicked whether AppAuthFragment or LoginFragment replaces this
     * screen.
     */
    private var appAuthEnabled: Boolean = false
    /**
     * Held so a new refresh tap and onDestroy can dispose the running terms URL request.
     */
    private var disposable: Disposable? = null

    companion object {
        /**
         * The bundle keys must match the ones onCreateView reads; null strings are stored and read
         * back as null.
         */
        fun newInstance(
            clickedIssueId: String?,
            mutationName: String?,
            mutationShortcut: String?,
            date: String?,
            newsItemId: String?,
            thumbnail: String?,
            aboResultCode: String?,
            customerErrorMessage: String?,
            customerErrorCode: String?,
            onlyShowSubscriptions: Boolean,
            appAuthEnabled: Boolean
        ): JalsaNoFragment {
            val fragment = JalsaNoFragment()
            val bundle = Bundle()
            bundle.putString("BUNDLE_ISSUE_ID", clickedIssueId)
            bundle.putString("BUNDLE_MUTATIONNAME", mutationName)
            bundle.putString("BUNDLE_MUTATION_SHORTCUT", mutationShortcut)
            bundle.putString("BUNDLE_ISSUEDATE", date)
            bundle.putString("BUNDLE_NEWSITEM_ID", newsItemId)
            bundle.putString("BUNDLE_ISSUETHUMBNAIL", thumbnail)
            bundle.putString("BUNDLE_ABO_RESULTCODE", aboResultCode)
            bundle.putString("BUNDLE_ABO_CUSTOMERERRORMESSAGE", customerErrorMessage)
            bundle.putString("BUNDLE_ABO_CUSTOMERERRORCODE", customerErrorCode)
            bundle.putBoolean("BUNDLE_ONLYSHOWSUBSCRIPTIONS", onlyShowSubscriptions)
            bundle.putBoolean("BUNDLE_APPAUTHENABLED", appAuthEnabled)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * GONE also removes the container from layout, so no empty space is left.
     */
    private fun toggleProductsVisibility(visible: Boolean) {
        if (visible) {
            binding.productsContainer.visibility = View.VISIBLE
        } else {
            binding.productsContainer.visibility = View.GONE
        }
    }

    private fun onTermsClicked(view: View?) {
        // Only opens the terms when a non-empty URL is configured; an empty URL makes the tap do
        // nothing.
        if (assetHelper.getUrlTermsAndConditions().isNotEmpty()) {
            urlHelper.openInternalUrlDefaults(requireActivity(), assetHelper.getUrlTermsAndConditions(), true)
        }
    }

    private fun onPrivacyClicked(view: View?) {
        urlHelper.openExternalUrl(requireActivity(), getString(R.string.privacy_url))
    }

    /**
     * Disposing first stops repeated taps from stacking requests. The URL is fetched on the io
     * scheduler and opened on the main thread, and failures are only logged.
     */
    private fun onRefreshClicked(view: View?) {
        DisposableUtils.dispose(disposable)
        disposable = urlHelper.termsUrl
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe({ url ->
                    if (url.isNotEmpty()) {
                        urlHelper.openExternalUrl(requireActivity(), url)
                    }
                }, { throwable ->
                    Timber.e(throwable, "onRefreshClicked()")
                })
    }

    private fun onRestoreClicked(view: View?) {
        val activity: FragmentActivity = requireActivity()
        billingManager.restoreSubscriptionsToBackend(activity)
    }

    private fun onManageSubscriptionsClicked(view: View?) {
        // setPackage limits the intent to the Play Store app; if it is missing, startActivity
        // throws ActivityNotFoundException.
        val playStoreIntent = Intent(Intent.ACTION_VIEW)
        playStoreIntent.data = Uri.parse("https://play.google.com/store/account/subscriptions")
        playStoreIntent.setPackage("com.android.vending")
        startActivity(playStoreIntent)
    }

    private fun onSwitchLoginClicked(view: View?) {
        // The tag chosen below matches the fragment, but the back stack entry is always named
        // "LoginFragment".
        val fragment = if (appAuthEnabled) {
            AppAuthFragment.newInstance(issueId, newsItemId, aboResultCode, customerErrorMessage, customerErrorCode)
        } else {
            LoginFragment.newInstance(issueId, newsItemId, aboResultCode, customerErrorMessage, customerErrorCode)
        }
        val tag = if (appAuthEnabled) {
            "AppAuthFragment"
        } else {
            "LoginFragment"
        }
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.replace(R.id.contentContainer, fragment, tag)
        transaction.addToBackStack("LoginFragment")
        // commitAllowingStateLoss lets the switch run even after state was saved, at the risk of
        // the transaction being lost on restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * An empty list hides the product area. Either way hideLoading ends the spinner started in
     * onViewCreated.
     */
    override fun showPaymentProducts(uiPaymentProducts: List<UiPaymentProduct>) {
        Timber.logVerbose("onLoadPaymentProductsSuccessfully() - uiPaymentProducts: $uiPaymentProducts")
        if (uiPaymentProducts.isEmpty()) {
            toggleProductsVisibility(false)
        } else {
            val adapter = PaymentProductAdapter(uiPaymentProducts, assetHelper.isShowMutationNameInsteadOfIssueDate)
            val recyclerView: RecyclerView = binding.productsRecyclerView
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            adapter.setItemClickListener { product ->
                val activity: FragmentActivity = requireActivity()
                // A paymentType of "subs" marks a subscription purchase; a missing issueId is
                // passed as an empty string.
                val isSubscription = product.paymentType == "subs"
                billingManager.launchPurchaseFlow(this, activity, isSubscription, product.productId, issueId ?: "", newsItemId)
            }
            // The restore, manage and info views appear only if at least one product is a
            // subscription. For example, a list holding one "subs" and one "inapp" product shows
            // them.
            val hasSubscriptions = uiPaymentProducts.any { it.paymentType == "subs" }
            if (hasSubscriptions) {
                binding.restoreSubscriptionsButton.visibility = View.VISIBLE
                binding.manageSubscriptionsButton.visibility = View.VISIBLE
                binding.subscriptionInfoView.visibility = View.VISIBLE
            } else {
                binding.restoreSubscriptionsButton.visibility = View.GONE
                binding.manageSubscriptionsButton.visibility = View.GONE
                binding.subscriptionInfoView.visibility = View.GONE
            }
            toggleProductsVisibility(true)
        }
        hideLoading()
    }

    /**
     * Clears the billing callback before showing the message, so this fragment gets no further
     * purchase reports from that flow.
     */
    override fun onError2(errorMessage: String) {
        billingManager.clearCallback()
        showSnackbarText(errorMessage)
    }

    /**
     * Returns result code 3080 to the caller with the bought issue's ids, using the same keys as
     * the arguments, and closes the activity.
     */
    override fun reportNewsIssue(issueId: String, newsItemId: String?) {
        Timber.v("Billing -> triggerIssueOpening: issueId=$issueId, newsItemId=$newsItemId")
        billingManager.clearCallback()
        val intent = Intent()
        intent.putExtra("BUNDLE_ISSUE_ID", issueId)
        intent.putExtra("BUNDLE_NEWSITEM_ID", newsItemId)
        requireActivity().setResult(3080, intent)
        requireActivity().finish()
    }

    override fun showLoading() {
        // Runs BaseFragment's implementation explicitly, then shows this layout's own progress
        // bar.
        super<BaseFragment>.showLoading()
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        super<BaseFragment>.hideLoading()
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        binding.progressBar.visibility = View.INVISIBLE
    }

    /**
     * A load failure is logged and the product area hidden; the user sees no message here.
     */
    override fun showError(throwable: Throwable?) {
        Timber.e(throwable, "onLoadPaymentProductsFailed()")
        toggleProductsVisibility(false)
        hideLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen here, before onCreateView uses jalsaNoPresenter and the other
        // lateinit fields.
        getComponent().inject(this)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NativeAuthBinding.inflate(inflater, container, false)
        // Without arguments, the strings stay null and both flags stay false.
        arguments?.let {
            issueId = it.getString("BUNDLE_ISSUE_ID")
            mutationName = it.getString("BUNDLE_MUTATIONNAME")
            mutationShortcut = it.getString("BUNDLE_MUTATION_SHORTCUT")
            date = it.getString("BUNDLE_ISSUEDATE")
            newsItemId = it.getString("BUNDLE_NEWSITEM_ID")
            thumbnail = it.getString("BUNDLE_ISSUETHUMBNAIL")
            aboResultCode = it.getString("BUNDLE_ABO_RESULTCODE")
            customerErrorMessage = it.getString("BUNDLE_ABO_CUSTOMERERRORMESSAGE")
            customerErrorCode = it.getString("BUNDLE_ABO_CUSTOMERERRORCODE")
            onlyShowSubscriptions = it.getBoolean("BUNDLE_ONLYSHOWSUBSCRIPTIONS")
            appAuthEnabled = it.getBoolean("BUNDLE_APPAUTHENABLED")
        }
        Timber.v("onCreateView: clickedIssueId=$issueId, newsItemId=$newsItemId, mutationName=$mutationName, mutationShortcut=$mutationShortcut, date=$date, thumbnail=$thumbnail, aboResultCode=$aboResultCode, customerErrorMessage=$customerErrorMessage, customerErrorCode=$customerErrorCode, onlyShowSubscriptions=$onlyShowSubscriptions, appAuthEnabled=$appAuthEnabled")
        // Attached each time a view is created and detached only in onDestroy.
        jalsaNoPresenter.attachView(this)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        DisposableUtils.dispose(disposable)
        jalsaNoPresenter.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shown before loading starts; showPaymentProducts or showError hides it again.
        showLoading()
        binding.termsButton.setOnClickListener { onTermsClicked(it) }
        binding.privacyButton.setOnClickListener { onPrivacyClicked(it) }
        binding.refreshButton.setOnClickListener { onRefreshClicked(it) }
        binding.restoreSubscriptionsButton.setOnClickListener { onRestoreClicked(it) }
        binding.manageSubscriptionsButton.setOnClickListener { onManageSubscriptionsClicked(it) }
        binding.switchLoginButton.setOnClickListener { onSwitchLoginClicked(it) }
        // The login link appears only when login is offered, the screen is not limited to
        // subscriptions, and no user is logged in. If any one of these fails, it is hidden.
        if (assetHelper.isLoginAvailable && !onlyShowSubscriptions && !loginHelper.isLoggedIn) {
            binding.loginLink.visibility = View.VISIBLE
        } else {
            binding.loginLink.visibility = View.GONE
        }
        // lifecycleScope cancels this coroutine when the fragment's lifecycle is destroyed.
        lifecycleScope.launch {
            jalsaNoPresenter.initUIPaymentProducts(onlyShowSubscriptions, issueId, mutationName, mutationShortcut, date, thumbnail)
        }
        // A subscription error passed in via arguments is shown once by the activity, then cleared
        if ((customerErrorMessage != null && customerErrorMessage!!.isNotEmpty()) || (aboResultCode != null && aboResultCode!!.isNotEmpty())) {
            // The cast requires the host to be JalsaNoActivity; any other host throws
            // ClassCastException.
            val activity: FragmentActivity = requireActivity()
            (activity as JalsaNoActivity).showError(customerErrorMessage, aboResultCode)
            // Clearing the fields keeps a recreated view from showing the same error a second
            // time.
            customerErrorMessage = null
            aboResultCode = null
            customerErrorCode = null
        }
    }

}
