/*
 * Base for app fragments that ties the fragment lifecycle to show and hide callbacks, network and
 * maintenance subscriptions, a loading indicator and a dependency component that outlives
 * configuration changes. Resume, pause and hidden-state changes all go through handleCallState,
 * which decides whether onShowFragment or onHideFragment runs. Showing subscribes to the
 * connection and maintenance buses and hiding disposes both subscriptions, so subclasses receive
 * the network and maintenance hooks only while shown. The component handling matches the dialog
 * base: an id kept in the saved state selects an entry in a shared map, and that entry is removed
 * only when the activity is not changing configurations.
 */
package at.apa.pdfwlclient.ui

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.fragment.app.Fragment
import app.di2.AppComponent
import app.di2.FragmentInjector
import app.di3.FragmentModule
import app.util.DisposableUtils
import app.util.ViewUtils
import app.util.logVerbose
import app.util.makeFragmentSnackbar
import app.util.makeFragmentSnackbarFromResource
import app.util.showWithDismissAction
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.InternetStatusBus
import app.audio.bus.MaintenanceBus
import app.ui.BaseView
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

abstract class BaseFragment : Fragment(), BaseView {
    /**
     * Saved under KEY_FRAGMENT_ID and used as the key into componentsById.
     */
    private var fragmentId: Long = 0

    // Variable to know if the Fragment is displaying to the user
    private var visible = false

    // Variable to know if the Internet Connection is available or not
    private var connected = false

    private var viewCreated = false
    private var loadingView: View? = null

    lateinit var fragmentComponent: FragmentInjector

    @Inject
    lateinit var viewUtil: ViewUtils

    @Inject
    lateinit var rxConnectionBus: InternetStatusBus

    @Inject
    lateinit var rxMaintenanceBus: MaintenanceBus

    /**
     * Labels for the four lifecycle events that handleCallState turns into show or hide callbacks.
     */
    enum class CallState {
        ON_RESUME,
        ON_PAUSE,
        ON_HIDE,
        ON_SHOW
    }

    private var maintenanceSubscription: Disposable? = null
    private var connectionSubscription: Disposable? = null
    open val title: String? = null

    /**
     * component, activityComponent, rootActivityComponent and wlDependencyComponent all return the
     * same fragmentComponent; none of them builds a separate component.
     */
    val component: FragmentInjector
        get() = fragmentComponent

    /**
     * JvmName avoids a JVM signature clash with the getComponent getter that the component
     * property generates.
     */
    @JvmName("componentCall")
    fun getComponent(): FragmentInjector = fragmentComponent

    val activityComponent: FragmentInjector
        get() = fragmentComponent

    val rootActivityComponent: FragmentInjector
        get() = fragmentComponent

    val wlDependencyComponent: FragmentInjector
        get() = fragmentComponent

    /**
     * identityHashCode tells apart several live instances of the same class in the logs.
     */
    val debugName: String
        get() = "${this::class.java.simpleName}(id=${System.identityHashCode(this)})"

    // This function allow us to manage the call state and know which state is calling
    // each method from this class and then call the method correctly under several circumstances
    private fun handleCallState(callState: CallState?) {
        // Inside MainActivity with a tag, show and hide always count, but resume and pause count
        // only when the activity reports this tag as the current fragment. Example: a fragment
        // sitting behind another one in MainActivity is resumed but gets no onShowFragment.
        if (requireActivity() is MainActivity && tag != null) {
            val isOnTop = (requireActivity() as MainActivity).isCurrentFragment(tag ?: "")

            if (callState == CallState.ON_SHOW) {
                onShowFragment()
            } else if (callState == CallState.ON_HIDE) {
                onHideFragment()
            } else if (callState == CallState.ON_RESUME && isOnTop) {
                onShowFragment()
            } else if (callState == CallState.ON_PAUSE && isOnTop) {
                onHideFragment()
            }
        } else if (callState == CallState.ON_RESUME || callState == CallState.ON_SHOW) {
            if (!isHidden) {
                onShowFragment()
            }
        } else if (callState == CallState.ON_PAUSE || callState == CallState.ON_HIDE) {
            if (callState == CallState.ON_HIDE || !isHidden) {
                onHideFragment()
            }
        }
    }

    // Method to set the connection
    private fun setConnected(connected: Boolean) {
        // Each event calls one of the two hooks, even when the value matches the previous one.
        this.connected = connected
        if (connected) {
            onInternetConnected()
        } else {
            onNoInternetConnection()
        }
    }

    // This function allow us to subscribe to the events from the Connection
    private fun subscribeConnectionEvents() {
        // Disposing first keeps repeated onShowFragment calls from stacking subscriptions.
        DisposableUtils.dispose(connectionSubscription)
        // There is no observeOn here, so setConnected runs on whatever thread the bus emits on.
        connectionSubscription = rxConnectionBus.getStream().subscribe { internetStatus ->
            Timber.v("NETWORK - received - $internetStatus")
            setConnected(internetStatus.isWithInternet)
        }
    }

    // This function allow us to subscribe to the events from the Maintenance
    private fun subscribeMaintenanceEvents() {
        DisposableUtils.dispose(maintenanceSubscription)
        maintenanceSubscription = rxMaintenanceBus.stream
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { maintenanceEvent ->
                // debugName identifies in the logs the instance that processed the event
                if (maintenanceEvent.isPresent) {
                    Timber.logVerbose("Maintenance -> processed by $debugName")
                    onMaintenanceEvent(maintenanceEvent.get().isMaintenanceActive, maintenanceEvent.get().isRefreshLayoutsAfterBecomingActive)
                    rxMaintenanceBus.reset()
                }
            }
    }

    override fun getViewContext(): Context {
        return requireActivity()
    }

    override fun showSnackbar(messageId: Int) {
        makeFragmentSnackbarFromResource(messageId).show()
    }

    override fun showErrorSnackbar(messageId: Int) {
        makeFragmentSnackbarFromResource(this, messageId).showWithDismissAction()
    }

    override fun showSnackbarText(text: String) {
        makeFragmentSnackbar(text).show()
    }

    /**
     * runOnUiThread lets this be called from any thread. It does nothing when the layout has no
     * progress_loading view or the view has been destroyed.
     */
    override fun showLoading() {
        loadingView?.apply {
            requireActivity().runOnUiThread { visibility = View.VISIBLE }
        }
    }

    override fun hideLoading() {
        loadingView?.apply {
            requireActivity().runOnUiThread { visibility = View.GONE }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("## onCreate $debugName")

        // A restored id maps back to the component kept through the configuration change, while a
        // new fragment draws the next counter value.
        fragmentId = savedInstanceState?.getLong(KEY_FRAGMENT_ID) ?: nextId.getAndIncrement()
        // Example: with the counter at 3 and a restored id of 7, the counter moves to 8, so the
        // next new fragment gets 8 rather than an id already in use.
        if (savedInstanceState != null) {
            reserveIdsUpTo(fragmentId)
        }

        // After the process is recreated the map is empty, so even a restored id creates a new
        // component here.
        val component = componentsById[fragmentId]?.also {
            Timber.v("Reusing ConfigPersistentComponent id=$fragmentId")
        } ?: run {
            Timber.v("Creating new ConfigPersistentComponent id=$fragmentId")
            val newComponent = APAWlApp
                .getInstance(requireActivity())
                .appComponent
                .configPersistentComponent()
            componentsById[fragmentId] = newComponent
            return@run newComponent
        }

        fragmentComponent = component.createFragmentInjector(FragmentModule(this))
    }

    // Keeps the counter past a restored id so later fragments draw a different one.
    private fun reserveIdsUpTo(id: Long) {
        // If another thread moves the counter between get and compareAndSet, the set fails and the
        // check repeats. The loop stops once the counter is already past id or has been set to id
        // + 1.
        while (true) {
            val current = nextId.get()
            if (current > id || nextId.compareAndSet(current, id + 1)) return
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.i("## onAttach $debugName")
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Runs whenever the menu is prepared, so icons that subclasses add or change are tinted
        // too.
        viewUtil.tintMenuIcons(requireActivity(), menu, R.color.toolbar_icon_tint)
    }

    override fun onResume() {
        super.onResume()
        Timber.i("## onResume $debugName")
        handleCallState(CallState.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        Timber.i("## onPause $debugName")
        handleCallState(CallState.ON_PAUSE)
    }

    override fun onStart() {
        super.onStart()
        Timber.i("## onStart $debugName")
        // title defaults to null; subclasses override it, and the activity title is set from it
        // each time the fragment starts.
        requireActivity().setTitle(title)
    }

    override fun onStop() {
        super.onStop()
        Timber.i("## onStop $debugName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewById returns null when the layout has no such view, which turns showLoading and
        // hideLoading into no-ops.
        loadingView = view.findViewById(R.id.progress_loading)
        Timber.i("## onViewCreated $debugName")
        viewCreated = true
    }

    override fun onDestroy() {
        Timber.i("## onDestroy $debugName")

        // A rotation keeps the entry for the recreated fragment; any other destroy removes it.
        if (!requireActivity().isChangingConfigurations) {
            Timber.i("Clearing ConfigPersistentComponent id=$fragmentId")
            componentsById.remove(fragmentId)
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.i("## onDestroyView $debugName")
        // Cleared so that showLoading and hideLoading no longer touch a destroyed view.
        loadingView = null
    }

    override fun onDetach() {
        super.onDetach()
        Timber.i("## onDetach $debugName")
    }

    /**
     * A fragment hidden through a transaction stays resumed, so these calls are the only signal
     * that it left or returned to the screen.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            Timber.i("## onHide $debugName")
            handleCallState(CallState.ON_HIDE)
        } else {
            Timber.i("## onShow $debugName")
            handleCallState(CallState.ON_SHOW)
        }
    }

    // Method that will be called when the Fragment is displayed to the user
    protected open fun onShowFragment() {
        Timber.i("## onShowFragment $debugName")
        // visible stays true until onHideFragment runs, and isShowing and onMaintenanceEvent read
        // it. An override that skips super leaves the fragment without subscriptions.
        visible = true
        subscribeConnectionEvents()
        subscribeMaintenanceEvents()
    }

    // Method that will be called when the Fragment is not displayed
    protected open fun onHideFragment() {
        Timber.i("## onHideFragment $debugName")
        visible = false
        // After this no connection or maintenance hook runs until the next onShowFragment.
        DisposableUtils.dispose(maintenanceSubscription)
        DisposableUtils.dispose(connectionSubscription)
    }

    // Method that will be called when Internet Connection exists again
    protected open fun onInternetConnected() {
        Timber.i("NETWORK - onInternetConnected $debugName")
    }

    // Method that will be called when the Internet Connection is not available
    protected open fun onNoInternetConnection() {
        Timber.i("NETWORK - onNoInternetConnection $debugName")
    }

    // Method that will be called when the Maintenance State has Changed
    protected open fun onMaintenanceEvent(enabled: Boolean, refreshLayouts: Boolean) {
        // The default only logs, and only while the fragment is shown.
        if (visible) {
            Timber.i("## MAINTENANCE - onMaintenanceEvent ($enabled) - $debugName")
        }
    }

    /**
     * The property forms further down get renamed JVM getters so that they do not clash with these
     * functions of the same name.
     */
    fun isConnected(): Boolean {
        return connected
    }

    fun isShowing(): Boolean {
        return visible
    }

    fun isViewCreated(): Boolean {
        return viewCreated
    }

    // Property forms of the three checks above, as most callers read them.
    val isConnected: Boolean
        @JvmName("isConnectedValue") get() = connected

    val isShowing: Boolean
        @JvmName("isShowingValue") get() = visible

    val isViewCreated: Boolean
        @JvmName("isViewCreatedValue") get() = viewCreated

    /**
     * Returns the same value as isShowing.
     */
    val isShown: Boolean
        get() = visible

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Timber.i("## onSaveInstanceState $debugName")
        // Lets the recreated fragment read its id back in onCreate.
        outState.putLong(KEY_FRAGMENT_ID, fragmentId)
    }

    companion object {
        private const val KEY_FRAGMENT_ID = "KEY_FRAGMENT_ID"

        /**
         * Ids have to be distinct for each fragment instance.
         */
        private val nextId = AtomicLong(0)
        /**
         * This map is separate from the dialog base's map, so fragment ids and dialog ids never
         * share entries.
         */
        private val componentsById = HashMap<Long, AppComponent>()
    }
}
