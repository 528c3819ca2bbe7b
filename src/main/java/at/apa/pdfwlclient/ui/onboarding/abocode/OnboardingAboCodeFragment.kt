/*
 * Runs the onboarding step where a user redeems a code and sees a list of vouchers. It is the view
 * side of VoucherPresenter: onViewCreated attaches the presenter and asks it to load vouchers, and
 * the presenter answers through the VoucherListView callbacks (showVouchers, showSuccess,
 * showError). redeemAboCode hides the input behind a loading state; showError brings it back, and
 * showSuccess broadcasts the result and ends onboarding. The connectivity callbacks swap between
 * the offline layout and the normal views, and reload vouchers only while none are held.
 */
package at.apa.pdfwlclient.ui.onboarding.abocode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import at.apa.pdfwlclient.data.model.api.Voucher
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import at.apa.pdfwlclient.whitelabel.R
import app.ui.binding.OnboardingAbocodeBinding
import app.audio.bus.StringMessageBus
import app.config.LoginHelper
import app.datamanager.DataManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.util.DateUtil
import app.util.NoConnectionState
import app.voucher.VoucherAdapter
import app.voucher.VoucherListView
import voucher.VoucherPresenter
import timber.log.Timber

class OnboardingAboCodeFragment : BaseFragment(), VoucherListView {

    private var _binding: OnboardingAbocodeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Lives on the fragment, not the view, so it keeps the last delivered list across view
     * recreation; an empty list makes onInternetConnected ask for vouchers again.
     */
    private var vouchers: List<Voucher> = emptyList()

    @Inject
    lateinit var aboCodeFragmentPresenter: VoucherPresenter

    @Inject
    lateinit var helper: LoginHelper

    @Inject
    lateinit var preferences: DataManager

    @Inject
    lateinit var networkHelper: DateUtil

    @Inject
    lateinit var aboCodeAdapter: VoucherAdapter

    @Inject
    lateinit var rxStringMessageBus: StringMessageBus

    /**
     * Only an empty field is rejected here; text such as " " passes and goes to the presenter.
     */
    fun redeemAboCode() {
        val redeemText: String = binding.abocodeEdit.text.toString()

        if (redeemText.isEmpty()) {
            showSnackbar(R.string.onboarding_abocode_invalidinput)
        } else {
            // The input stays hidden until showError restores it; the success path never restores
            // it because onboarding finishes.
            setLoadingState(true)
            // Tied to the view lifecycle, so the call is cancelled if the view is destroyed while
            // it runs.
            viewLifecycleOwner.lifecycleScope.launch {
                aboCodeFragmentPresenter.redeemAboCode(code = redeemText)
            }
        }
    }

    private fun setupRecyclerView() {
        binding.abocodeRecyclerView.setHasFixedSize(true)
        val recyclerViewLayoutManager = LinearLayoutManager(activity)
        binding.abocodeRecyclerView.layoutManager = recyclerViewLayoutManager
        // The adapter gets its data and item layout before being attached, so its first bind
        // already uses both.
        aboCodeAdapter.setVouchers(vouchers)
        aboCodeAdapter.setLayoutResId(R.layout.item_onboarding_abocode)
        binding.abocodeRecyclerView.adapter = aboCodeAdapter
    }

    override fun showVouchers(aboCodes: List<Voucher>) {
        vouchers = aboCodes
        // An empty list leaves the RecyclerView without an adapter, so nothing is drawn.
        if (aboCodes.isNotEmpty()) {
            setupRecyclerView()
        }
    }

    override fun showSuccess(successMessage: String) {
        // Other screens listen on the bus for this prefix followed by the message
        rxStringMessageBus.send("MESSAGE_ABOCODE_CONSUMED#" + successMessage)

        (activity as OnboardingActivity?)?.finishOnboarding();
    }

    override fun showError(errorMessage: String) {
        setLoadingState(false)
        showSnackbarText(errorMessage);
    }

    /**
     * true hides the input with GONE while showing the loading indicator; false reverses both.
     */
    private fun setLoadingState(checkAboCode: Boolean) {
        if (checkAboCode) {
            showLoading()
            binding.abocodeInput.visibility = View.GONE
        } else {
            hideLoading()
            binding.abocodeInput.visibility = View.VISIBLE
        }
    }

    override fun onInternetConnected() {
        super.onInternetConnected()

        Timber.i("onInternetConnected OnboardingAboCodeFragment")

        // Undoes what onNoInternetConnection hid.
        binding.noConnectionLayout.noconnection.visibility = View.GONE
        binding.abocodeInput.visibility = View.VISIBLE
        binding.abocodeRecyclerView.visibility = View.VISIBLE

        // A list already loaded is not fetched again on reconnect, but an earlier empty result is.
        if (vouchers.isEmpty())
            viewLifecycleOwner.lifecycleScope.launch {
                aboCodeFragmentPresenter.loadVouchers()
            }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()

        Timber.i("onNoInternetConnection OnboardingAboCodeFragment")

        viewUtil.showNoConnection(
            NoConnectionState.OnboardingAboCodeOfflineState,
            binding.noConnectionLayout.noconnection
        )

        binding.noConnectionLayout.noconnection.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the views' space, so the layout does not shift when the
        // connection returns.
        binding.abocodeInput.visibility = View.INVISIBLE
        binding.abocodeRecyclerView.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run here, before onViewCreated uses the presenter and adapter.
        component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = OnboardingAbocodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attached before loadVouchers so the presenter's answers have a view to reach.
        aboCodeFragmentPresenter.attachView(this)
        // Kept hidden until onInternetConnected or setLoadingState(false) shows it.
        binding.abocodeInput.visibility = View.INVISIBLE

        viewLifecycleOwner.lifecycleScope.launch {
            aboCodeFragmentPresenter.loadVouchers()
        }
    }

    companion object {
        fun newInstance(): OnboardingAboCodeFragment {
            return OnboardingAboCodeFragment()
        }
    }
}
