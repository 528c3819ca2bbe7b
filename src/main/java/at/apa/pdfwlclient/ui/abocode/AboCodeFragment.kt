/*
 * Fragment acting as the view of an injected VoucherPresenter. It attaches in onViewCreated and
 * detaches in onDestroyView. It launches loadVouchers and redeemAboCode in lifecycle coroutines
 * and renders the answers from showVouchers, showSuccess and showError. The vouchers field keeps
 * the last list, so a reconnect reloads only when nothing was loaded. setLoadingState hides the
 * input while a code is being redeemed. The connectivity callbacks swap the input and list for a
 * no-connection view and back.
 */
package at.apa.pdfwlclient.ui.abocode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.audio.bus.StringMessageBus
import app.ui.binding.OnboardingAbocodeBinding
import app.util.NoConnectionState
import app.voucher.VoucherAdapter
import app.voucher.VoucherListView
import at.apa.pdfwlclient.data.model.api.Voucher
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber
import voucher.VoucherPresenter

/**
 * Redeems an abo code from the app's menu: the code is sent with the keyboard's done action, the
 * device's vouchers are listed below. A redeemed code is announced on the message bus and closes
 * the screen.
 */
class AboCodeFragment : BaseFragment(), VoucherListView {

    private var _binding: OnboardingAbocodeBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!
    /**
     * Read by onInternetConnected to decide whether a reload is needed.
     */
    private var vouchers: List<Voucher> = emptyList()

    @Inject
    lateinit var voucherPresenter: VoucherPresenter

    @Inject
    lateinit var voucherAdapter: VoucherAdapter

    @Inject
    lateinit var rxStringMessageBus: StringMessageBus

    fun redeemAboCode() {
        val redeemText: String = binding.abocodeEdit.text.toString()
        // Only the empty string is rejected here; any other text, spaces included, goes to the
        // presenter unchanged.
        if (redeemText.isEmpty()) {
            showSnackbar(R.string.onboarding_abocode_invalidinput)
        } else {
            // Hides the input until an answer arrives. showError brings it back, while showSuccess
            // closes the activity instead.
            setLoadingState(true)
            lifecycleScope.launch {
                voucherPresenter.redeemAboCode(code = redeemText)
            }
        }
    }

    override fun showVouchers(aboCodes: List<Voucher>) {
        vouchers = aboCodes
        // An empty list leaves the RecyclerView as it was.
        if (aboCodes.isNotEmpty()) {
            binding.abocodeRecyclerView.layoutManager = LinearLayoutManager(activity)
            voucherAdapter.setVouchers(vouchers)
            voucherAdapter.setLayoutResId(R.layout.item_onboarding_abocode)
            binding.abocodeRecyclerView.adapter = voucherAdapter
        }
    }

    override fun showSuccess(successMessage: String) {
        rxStringMessageBus.send("MESSAGE_ABOCODE_CONSUMED#" + successMessage)
        // activity is null when the fragment is detached, and then nothing is finished.
        activity?.finish()
    }

    override fun showError(errorMessage: String) {
        setLoadingState(false)
        showSnackbarText(errorMessage)
    }

    private fun setLoadingState(loading: Boolean) {
        if (loading) {
            showLoading()
            binding.abocodeInput.visibility = View.GONE
        } else {
            hideLoading()
            binding.abocodeInput.visibility = View.VISIBLE
        }
    }

    override fun onInternetConnected() {
        super.onInternetConnected()
        Timber.i("onInternetConnected AboCodeFragment")
        binding.noConnectionLayout.noconnection.visibility = View.GONE
        binding.abocodeInput.visibility = View.VISIBLE
        binding.abocodeRecyclerView.visibility = View.VISIBLE
        // Reloads only when no voucher is known yet, for example after the first load could not
        // reach the server.
        if (vouchers.isEmpty()) {
            lifecycleScope.launch { voucherPresenter.loadVouchers() }
        }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        Timber.i("onNoInternetConnection AboCodeFragment")
        // INVISIBLE rather than GONE keeps the space of the input and the list in the layout.
        viewUtil.showNoConnection(NoConnectionState.AboCodeOfflineState, binding.noConnectionLayout.noconnection)
        binding.noConnectionLayout.noconnection.visibility = View.VISIBLE
        binding.abocodeInput.visibility = View.INVISIBLE
        binding.abocodeRecyclerView.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = OnboardingAbocodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before loadVouchers is launched below, pairing with detachView in
        // onDestroyView, so every new view attaches anew.
        voucherPresenter.attachView(this)
        binding.onboardingHeader.setText(R.string.onboarding_abocode_redeem)
        binding.abocodeEdit.imeOptions = EditorInfo.IME_ACTION_DONE
        // Only the done action sends the code. Returning false for other actions leaves them to
        // default handling.
        binding.abocodeEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                redeemAboCode()
                true
            } else {
                false
            }
        }
        lifecycleScope.launch { voucherPresenter.loadVouchers() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached before the binding is dropped, while the view is still usable.
        voucherPresenter.detachView()
        _binding = null
    }

    companion object {
        fun newInstance(): AboCodeFragment {
            return AboCodeFragment()
        }
    }
}
