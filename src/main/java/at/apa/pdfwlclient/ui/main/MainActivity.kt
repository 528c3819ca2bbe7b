/*
 * Runs the app's main screen: a bottom navigation bar swaps tagged fragments inside one content
 * container, and a side drawer acts on the chosen item only after it has closed. createIntent
 * packs the connection state, an optional push and an optional resolved deep link into extras.
 * onCreate reads them, builds both menus and shows the starting fragment, and onStart then hands
 * the push or deep link to the fragment under currentFragmentTag. showFragment, openNewsTickerItem
 * and openChannelAnchor all hide the old fragment, show or add the new one and commit with the tag
 * as back-stack name, and a back-stack listener restores the tag from that name on every pop. An
 * accessibility mode, toggled through a dialog while touch exploration is on, replaces the shelf
 * tab and rebuilds the whole UI each time it flips.
 */
package at.apa.pdfwlclient.ui.main

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.DeepLink
import at.apa.pdfwlclient.data.model.Push
import at.apa.pdfwlclient.data.workmanager.StartAutomaticDeletionWorker
import at.apa.pdfwlclient.ui.LocationActivity
import at.apa.pdfwlclient.ui.abocode.AboCodeActivity
import at.apa.pdfwlclient.ui.authentification.jalsano.JalsaNoActivity
import at.apa.pdfwlclient.ui.dialog.offline.OfflineInfoBottomSheetFragment
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroFragment
import at.apa.pdfwlclient.ui.main.accessibility.AccessibilityShelfFragment
import at.apa.pdfwlclient.ui.main.dashboard.DashboardFragment
import at.apa.pdfwlclient.ui.main.livecontent.LiveContentFragment
import at.apa.pdfwlclient.ui.main.multishelf.MultiShelfFragment
import at.apa.pdfwlclient.ui.main.newsticker.NewsTickerFragment
import at.apa.pdfwlclient.ui.main.personal.PersonalFragment
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import at.apa.pdfwlclient.ui.regions.RegionsActivity
import at.apa.pdfwlclient.ui.search.SearchActivity
import at.apa.pdfwlclient.ui.settings.PreferenceActivity
import at.apa.pdfwlclient.util.dev.NotificationTestActivity
import at.apa.pdfwlclient.views.fullscreenvideowebview.FullScreenVideoWebView
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import app.datamanager.AuthFlowLauncher
import app.datamanager.DataManager
import app.ui.binding.ActivityMainBinding
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.callback2.NewsNavigator
import app.callback2.MainPresenter
import app.config.AppConfig
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapper
import app.stats.StatsWrapperPush
import timber.log.Timber
import app.util.AppUtils
import app.util.DeepLinkResolver
import app.util.DeviceHelper
import app.util.DialogUtils
import app.util.DisposableUtils
import app.util.UrlHelper
import app.util.ViewUtils
import app.util.backgroundCheck
import app.util.setMargins
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The CheckResult suppression covers the Rx chains here whose returned Disposable is not kept.
 * Members marked override come from LocationActivity or NewsNavigator. This class only implements
 * them, and the shown code does not say who calls them.
 */
@SuppressLint("CheckResult")
class MainActivity() : LocationActivity(), NewsNavigator {
    /**
     * Attached in onCreate and detached in onDestroy. It decides on the rating and update dialogs,
     * reports login state, logs out, shares the app and builds the drawer header text.
     */
    @Inject
    lateinit var mainPresenter: MainPresenter

    /**
     * Tracks each push type that handlePush handles, and the feedback event after the share action
     * completes.
     */
    @Inject
    lateinit var statsManager: StatsManager

    /**
     * Supplies the archive shelf row config and the application features. The features decide
     * whether the subscriptions and abo code drawer items are visible.
     */
    @Inject
    lateinit var dataManager: DataManager

    /**
     * Converts dp to pixels for the drawer's accessibility margin, the header padding and the hint
     * animation distance.
     */
    @Inject
    lateinit var viewUtil: ViewUtils

    /**
     * Opens push web links, loads the imprint, website and abo user website URLs, and opens URLs
     * in the in-app browser.
     */
    @Inject
    lateinit var urlHelper: UrlHelper

    /**
     * Starts the login and abo code flows, using the result launchers declared below.
     */
    @Inject
    lateinit var authViewManager: AuthFlowLauncher

    /**
     * Its touch exploration check gates the accessibility dialog, the starting tab, the bottom bar
     * contents and the drawer layout.
     */
    @Inject
    lateinit var deviceHelper: DeviceHelper

    /**
     * Registered as a field initializer, so it exists before the activity is created, which
     * registerForActivityResult requires. Only the abo code flow uses it, and its result is only
     * logged.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            Timber.i("onActivityResult in MainActivity: " + result.resultCode + ", " + result.data)
        }


    /**
     * Used both for the login shown from onCreate when showAuthView is set and for the drawer's
     * nav_login item. Its result is only logged.
     */
    private val loginOnlyLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        Timber.i("onActivityResult (activityResultForLoginOnlyAuthView) in MainActivity: " + result.resultCode + ", " + result.data)
    }

    /**
     * Inflated first in onCreate. Every view in this class is reached through it, so no method
     * that touches views may run before onCreate.
     */
    private lateinit var binding: ActivityMainBinding

    /**
     * Read-through alias for the base class's assetsHelper. Every access reads it again, so
     * nothing here caches branding values.
     */
    private val appConfig: AppConfig
        get() = assetsHelper
    /**
     * Kept so that onDestroy can dismiss a live-content or alert push dialog that is still open.
     */
    private var pushDialog: AlertDialog? = null
    /**
     * Kept both to refuse a second accessibility dialog while one is showing and to dismiss the
     * dialog after a list choice or in onDestroy.
     */
    private var accessibilityDialog: AlertDialog? = null
    private var touchExplorationListener: AccessibilityManager.TouchExplorationStateChangeListener? =
        null // kept so that it can be unregistered later
    /**
     * Links the toolbar button to the drawer. It is created again on every setUpDrawerNavigation
     * call.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Passes the tapped drawer item from the item-selected listener to onDrawerClosed. Zero means
     * nothing was tapped, and it is reset to zero after each close.
     */
    private var selectedNavItemId = 0
    /**
     * Starts from the intent extra and is updated by onConnectionChanged, but only onCreate reads
     * it, to decide on the offline sheet. The same holds for isServerReachable below.
     */
    private var isConnected = false
    private var isServerReachable = false
    /**
     * Set only on a fresh start (no saved state). onStart consumes it and then clears it, so one
     * push is handled exactly once.
     */
    private var pendingPush: Push? = null
    /**
     * Same lifecycle as pendingPush: taken from the intent on a fresh start and cleared in onStart
     * after it has been handed to the current fragment.
     */
    private var pendingDeepLink: DeepLink? = null
    /**
     * Kept separately so that a new imprint load first disposes the previous one instead of
     * letting two loads open the browser.
     */
    private var imprintDisposable: Disposable? = null
    /**
     * Read from saved state before the intent, cleared once the login has been launched, and
     * written back in onSaveInstanceState.
     */
    private var showAuthView = false

    /**
     * Tag of the fragment currently shown in the content container. Each transaction also uses it
     * as the back-stack entry name. An empty string means none, which is the value after onDestroy
     * or after restoring without a saved tag.
     */
    var currentFragmentTag: String = ""
        private set

    /**
     * Both checks compare with equals, so an empty tag only matches while no fragment is current.
     */
    fun isCurrentFragment(tag: String): Boolean = isCurrentFragmentTag(tag)

    fun isCurrentFragmentTag(tag: String): Boolean {
        return currentFragmentTag == tag
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes. Unlocking restores both
     * the swipe and the toolbar toggle.
     */
    fun setDrawerLocked(locked: Boolean) {
        if (locked) {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    /**
     * Group, id and order 9990 and up sort these entries after the regular drawer items. The items
     * are handled in onDrawerClosed. onLoginStateChanged clears and re-inflates the menu before
     * calling this, so the submenu is never duplicated.
     */
    private fun addDevelopmentMenu() {
        val developmentMenu = binding.navView.getMenu().addSubMenu(9990, 9990, 9990, "DEVELOPMENT")
        developmentMenu.add(9990, R.id.dev_menu_deviceinfos, 9991, "Show Device-Infos")
        developmentMenu.add(9990, R.id.dev_menu_notification, 9994, "Notification Test")
        developmentMenu.add(9990, R.id.dev_menu_onboarding, 9995, "Onboarding")
    }

    /**
     * Priority order: an open drawer closes first, then a video in full screen leaves full screen,
     * and only then does the default back handling pop the back stack.
     */
    override fun onBackPressed() {
        Timber.i("## onBackPressed " + MainActivity::class.java.simpleName)
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else if (window.decorView.findViewWithTag<View?>("FullScreenVideoWebView") != null && window.decorView.findViewWithTag<View?>("FullScreenVideoWebView_CustomView") != null) {
            Timber.i("found view FullScreenVideoWebView")
            val rootView = window.decorView.rootView as ViewGroup
            for (v in AppUtils.findViewsByTag(rootView, "FullScreenVideoWebView")) {
                val wv = v as FullScreenVideoWebView
                wv.exitFullScreen()
            }
        } else {
            // Pops the fragment back stack. The listener set in setUpBottomNavigation restores
            // currentFragmentTag, or finishes the activity when no entry is left.
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before injection, but the layout is set only after the intent flags have been
        // read.
        binding = ActivityMainBinding.inflate(layoutInflater)
        // Must run before any @Inject field is read. The presenter, config and preference calls
        // below all depend on it.
        activityComponent.inject(this)
        isConnected = intent.getBooleanExtra("BUNDLE_IS_CONNECTED", false)
        isServerReachable = intent.getBooleanExtra("BUNDLE_IS_SERVER_REACHABLE", false)
        // Saved state wins over the intent. After the login has been shown the flag is saved as
        // false, so a rotation reads false rather than the intent's original true and does not
        // start the login again.
        showAuthView = savedInstanceState?.getBoolean("BUNDLE_SHOW_AUTHVIEW") ?: intent.getBooleanExtra("BUNDLE_SHOW_AUTHVIEW", false)
        setContentView(binding.root)
        setSupportActionBar(binding.appBarMain.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = ""
        }
        // The view is attached before the message bus subscription, so that any event from the bus
        // finds an attached view.
        mainPresenter.attachView(this)
        mainPresenter.subscribeToMessageBus()
        // On recreation the push and deep link from the original intent have already been handled,
        // so both are left null.
        pendingPush = if (savedInstanceState == null) intent.getSerializableExtra("PUSHOBJECT") as Push? else null
        pendingDeepLink = if (savedInstanceState == null) intent.getSerializableExtra("BUNDLE_DEEPLINK") as DeepLink? else null
        // The bottom menu must be built before showFragment, which looks up a bottom menu item by
        // id and checks it. setUpDrawerNavigation also builds the drawer menu through
        // onLoginStateChanged.
        setUpBottomNavigation()
        setUpDrawerNavigation()
        if (savedInstanceState == null) {
            // Fresh start: choose the first configured tab and show it. After recreation the
            // fragment manager restores the fragments itself, so only the tag is read back.
            currentFragmentTag = determineStartingFragmentTag()
            showFragment(currentFragmentTag)
        } else {
            currentFragmentTag = savedInstanceState.getString("SHELF_OUTSTATE_CURRENT_FRAGMENT_TAG").orEmpty()
        }
        // Either flag being false counts as offline. The sheet is skipped when the personal tab is
        // the starting screen.
        if (isConnected == false || isServerReachable == false) {
            if ("MAIN_PERSONAL" != currentFragmentTag) {
                OfflineInfoBottomSheetFragment.newInstance()
                    .showOnce(supportFragmentManager, "MainActivity")
            }
        }
        // Both calls go through the presenter, which decides whether anything is shown. The rating
        // dialog comes back through showRatingDialog.
        mainPresenter.maybeShowRatingDialog()
        mainPresenter.showUpdateDialog()

        if (showAuthView) {
            // reset the flag, otherwise the auth view would be shown again when the activity is recreated
            showAuthView = false
            authViewManager.showLogin(this, loginOnlyLauncher, true)
        }
        // KEEP leaves an already enqueued unique work with this name untouched, so repeated
        // onCreate calls do not reschedule the periodic deletion.
        if (preferencesHelper.isAutomaticDeletionEnabled() == true) {
            val workManager = WorkManager.getInstance(this)

            workManager.enqueueUniquePeriodicWork(
                "StartAutomaticDeletionWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                StartAutomaticDeletionWorker.createWorkRequest()
            )
        }
        // The flag is cleared before the regions screen starts, so the screen appears on one start
        // only.
        if (preferencesHelper.shouldShowRegionsOnStart() == true) {
            preferencesHelper.setShowRegionsOnStart(false)
            RegionsActivity.start(this)
        }
        // Registered once per creation and removed in onDestroy through the stored listener.
        registerTouchExplorationListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the tag and dismissing the open dialogs before the presenter detaches leaves no
        // dialog attached to the destroyed window.
        currentFragmentTag = ""
        pushDialog?.dismiss()
        accessibilityDialog?.dismiss()
        // Remove listener
        if (touchExplorationListener != null) {
            val am = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
            // The same listener instance that was added must be passed to be removed. It is then
            // nulled so that a second removal cannot happen.
            am.removeTouchExplorationStateChangeListener(touchExplorationListener!!)
            touchExplorationListener = null
        }
        mainPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        // Hiding the overlay also removes every view from the minified player container and
        // shrinks the content margin back to the bottom bar height.
        setBottomOverlayVisible(false)
    }

    override fun onResume() {
        super.onResume()
        if (showAuthView == false) {
            mainPresenter.checkAutomaticDeletion()
        }
        // attachMinifiedPlayer comes from the base class. The first callback receives the minified
        // view, links it to the bottom bar and adds the overlay margin. The second callback
        // removes the overlay.
        attachMinifiedPlayer(binding.minifiedPlayerContainer,
            { minifiedView ->
                minifiedView?.setNavigationView(binding.bottomNavigation)
                setBottomOverlayVisible(true)
            },
            { setBottomOverlayVisible(false) }
        )

        // Runs on every resume, so a screen reader switched on or off while the app was in the
        // background changes the UI when the user returns.
        checkForAccessibilityMode()
    }

    /**
     * Sets only the bottom margin of the content container. For example, with an overlay of 64 px
     * and a bottom bar of 56 px the margin is 120 px while the player shows, and 56 px once it is
     * hidden.
     */
    private fun setBottomOverlayVisible(visible: Boolean) {
        if (visible == true) {
            val bottomSpace =
                resources.getDimension(R.dimen.audioplayer_bottomoverlay_height) + resources.getDimension(R.dimen.bottombar_height)
            setMargins(binding.contentContainer, null, null, null, bottomSpace)
        } else {
            binding.minifiedPlayerContainer.removeAllViews()
            val bottomSpace =
                resources.getDimension(R.dimen.bottombar_height)
            setMargins(binding.contentContainer, null, null, null, bottomSpace)
        }

    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Stored with putSerializable but read back with getString, which works because a String
        // is serializable.
        savedInstanceState.putSerializable("SHELF_OUTSTATE_CURRENT_FRAGMENT_TAG", currentFragmentTag)
        // The push and deep link keys are written as null. onCreate takes both only from the
        // intent, and only when there is no saved state.
        savedInstanceState.putSerializable("PUSHOBJECT", null)
        savedInstanceState.putSerializable("BUNDLE_DEEPLINK", null)
        savedInstanceState.putBoolean("BUNDLE_SHOW_AUTHVIEW", showAuthView)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so clearing the push right after
        // handling it keeps it from being handled again.
        if (null != pendingPush) {
            handlePush(pendingPush!!)
            pendingPush = null
        }
        val deepLink = pendingDeepLink
        if (deepLink != null) {
            Timber.v("deeplink -> MainActivity: $pendingDeepLink")
            // The fragment under the current tag must be a MainBaseFragment or the cast throws.
            // When no fragment is found, the link is still cleared and so is not delivered.
            val fragment = supportFragmentManager.findFragmentByTag(currentFragmentTag) as MainBaseFragment?
            fragment?.handleDeepLink(deepLink)
            pendingDeepLink = null
        }
    }

    /**
     * Decision chain: if touch exploration is off, the mode is switched off; if the branding lacks
     * the mode, nothing changes; if a dialog is already open, nothing happens; if the stored flags
     * call for it, the user is asked; otherwise the stored never-use choice decides.
     */
    private fun checkForAccessibilityMode() {
        Timber.v("AccessibilityMode -> checkForAccessibilityMode")
        if (!deviceHelper.isTouchExplorationEnabled2(this)) {
            Timber.w("AccessibilityMode -> checkForAccessibilityMode -> talkback not active")
            setAccessibilityMode(false)
            return
        }
        if (!appConfig.isAccessibilityModeAvailable()) {
            Timber.w("AccessibilityMode -> checkForAccessibilityMode -> checkForAccessibilityMode not available in this branding")
            return
        }
        // onResume and the touch exploration listener both call this method. Without this guard a
        // state change during resume could stack a second dialog.
        if (accessibilityDialog != null && accessibilityDialog!!.isShowing) {
            Timber.w("AccessibilityMode -> checkForAccessibilityMode -> dialog already showing")
            return
        }
        // The dialog appears only while show-again is set and the shown flag is still false.
        // Otherwise the else branch applies the stored choice without asking.
        if (preferencesHelper.shouldAccessibilityModeShowDialogAgain() && preferencesHelper.isAccessibilityModeDialogShown() == false) {
            val userChoiceDialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).also { dialog ->
                dialog.setMessage(R.string.accessibility_talkback_dialog_text)
                dialog.setCancelable(false)
            }
            // The array order must match the indices 0 to 3 in the click handler below: now,
            // always, never, cancel.
            val menuItems = arrayOf(
                getString(R.string.accessibility_talkback_dialog_now),
                getString(R.string.accessibility_talkback_dialog_always),
                getString(R.string.accessibility_talkback_dialog_never),
                getString(R.string.accessibility_talkback_dialog_cancel)
            )

            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent because the dialog adds the view itself through setView.
            val view = inflater.inflate(R.layout.dialog_accessibility_list, null)

            val listView = view.findViewById<ListView>(R.id.list_view)
            listView.adapter = ArrayAdapter(this, R.layout.dialog_accessibility_listitem, R.id.button, menuItems)
            listView.divider = null

            userChoiceDialog.setView(view)
            accessibilityDialog = userChoiceDialog.create().also { it.show() }
            // The click listener is attached after show(). This works because no item can be
            // tapped before the dialog is on screen.
            listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                preferencesHelper.setAccessibilityModeDialogAnswered(true)
                when (i) {
                    0 -> {
                        Timber.v("AccessibilityMode -> dialog -> only use now")
                        // Only acts when the mode is still off. Show-again stays true, so the user
                        // is asked again on a later check.
                        if (preferencesHelper.isAccessibilityModeEnabled() == false) {
                            preferencesHelper.setAccessibilityModeShowDialogAgain(true)
                            preferencesHelper.setAccessibilityModeNeverBeUsed(false)
                            setAccessibilityMode(true)
                            showSnackbar(R.string.accessibility_talkback_dialog_activated)
                        }
                    }
                    1 -> {
                        Timber.v("AccessibilityMode -> dialog -> use always")
                        // A permanent yes: the dialog is not offered again and the mode is
                        // switched on.
                        preferencesHelper.setAccessibilityModeShowDialogAgain(false)
                        preferencesHelper.setAccessibilityModeNeverBeUsed(false)
                        setAccessibilityMode(true)
                        showSnackbar(R.string.accessibility_talkback_dialog_activated)
                    }
                    2 -> {
                        Timber.v("AccessibilityMode -> dialog -> use never")
                        // A permanent no: the dialog is not offered again and the stored never-use
                        // flag keeps the mode off on later checks.
                        preferencesHelper.setAccessibilityModeShowDialogAgain(false)
                        preferencesHelper.setAccessibilityModeNeverBeUsed(true)
                        setAccessibilityMode(false)
                    }
                    3 -> {
                        Timber.v("AccessibilityMode -> dialog -> cancel")
                        // Switches the mode off this time and leaves the show-again and never-use
                        // preferences as they were.
                        setAccessibilityMode(false)
                    }
                }
                accessibilityDialog?.dismiss()
            }
        } else {
            Timber.v("AccessibilityMode -> checkForAccessibilityMode -> shouldAccessibilityModeShowDialogAgain is false, so no dialog is shown")
            // No dialog is due, so the earlier answer applies: never-use keeps the UI normal, and
            // anything else switches on the accessibility UI.
            if (preferencesHelper.shouldAccessibilityModeNeverBeUsed() == true) {
                Timber.v("AccessibilityMode -> checkForAccessibilityMode -> shouldAccessibilityModeNeverBeUsed is true")
                setAccessibilityMode(false)
            } else {
                Timber.v("AccessibilityMode -> checkForAccessibilityMode -> shouldAccessibilityModeNeverBeUsed is false, so activate Accessibility-UI")
                setAccessibilityMode(true)
            }
        }
    }

    @SuppressLint("CommitTransaction")
    private fun setAccessibilityMode(enabled: Boolean) {
        // Acts only on a real change. Repeated calls with the current value, for example on every
        // resume, do not tear down the fragments.
        if (preferencesHelper.isAccessibilityModeEnabled() != enabled) {
            Timber.v("AccessibilityMode -> prepareAccessibilityModeUi")
            preferencesHelper.setAccessibilityModeEnabled(enabled)
            // refresh whole UI by removing all fragments
            val fragmentList = supportFragmentManager.fragments
            for (currentFragment in fragmentList) {
                if (null != currentFragment) {
                    // commitNow => to ensure that this fragment is immediately removed before reading the currentFragmentTag in determineStartingFragmentTag()
                    supportFragmentManager.beginTransaction().run {
                        remove(currentFragment)
                        commitNowAllowingStateLoss()
                    }
                }
            }
            // set UI up again
            currentFragmentTag = determineStartingFragmentTag()
            setUpBottomNavigation()
            setUpDrawerNavigation()
            showFragment(currentFragmentTag)
        } else {
            Timber.w("AccessibilityMode -> prepareAccessibilityModeUi not happening, already triggered")
        }
    }

    /**
     * Checks in a fixed order and takes the first match: the accessibility shelf, then each tab
     * configured at position 1 whose feature is enabled. For example, on a phone with the news
     * ticker at order 1 and a non-empty ticker URL, this returns "MAIN_NEWSTICKER". With an empty
     * URL that branch is skipped, and unless another tab is at position 1 the method throws.
     */
    private fun determineStartingFragmentTag(): String {
        return if (preferencesHelper.isAccessibilityModeEnabled() && deviceHelper.isTouchExplorationEnabled2(this)) {
            Timber.v("AccessibilityMode -> is active, so use AccessibilityShelfFragment as starting Fragment")
            "MAIN_ACCESSIBILITYSHELF"
        } else if (isFirstInBottomNavigation("MAIN_DASHBOARD") && appConfig.isDashboardEnabled()) {
            "MAIN_DASHBOARD"
        } else if (isFirstInBottomNavigation("MAIN_NEWSTICKER") && appConfig.getNewsTickerUrl().length > 0) {
            "MAIN_NEWSTICKER"
        } else if (isFirstInBottomNavigation("MAIN_MULTISHELF") && appConfig.isMultiShelfEnabled()) {
            "MAIN_MULTISHELF"
        } else if (isFirstInBottomNavigation("MAIN_PERSONAL")) {
            "MAIN_PERSONAL"
        } else if (isFirstInBottomNavigation("MAIN_LIVECONTENT") && appConfig.getLiveContentUrl().length > 0) {
            "MAIN_LIVECONTENT"
        } else {
            // Reached only when the branding resources and config leave no usable tab at position
            // 1, which makes the app fail on start. The message names the resource and properties
            // file to check.
            throw IllegalStateException("Fehler beim Branding! Es wurde im res/values/menu_bottomnvagtion.xml kein Men\u00fcpunkt mit Position 1 gesetzt oder der Men\u00fcpunkt f\u00fcr Position 1 ist in default.properties deaktiviert")
        }
    }

    // true if the bottom navigation item for the tag is configured at position 1
    private fun isFirstInBottomNavigation(tag: String): Boolean {
        // Chooses the tablet or phone order map from the isTablet resource. Only the five tags in
        // those maps are valid here, and any other tag, such as the accessibility shelf tag,
        // throws.
        val orderResId = if (resources.getBoolean(R.bool.isTablet)) ORDER_TABLET[tag] else ORDER_PHONE[tag]
        if (orderResId == null) {
            throw IllegalStateException("No fragment with tag: $tag found")
        }
        return resources.getInteger(orderResId) == 1
    }

    //talkback shortcut
    private fun registerTouchExplorationListener() {
        // The listener is kept in a field so onDestroy can remove it. Each state change runs the
        // full accessibility check again, so toggling the screen reader inside the app switches
        // the UI at once.
        val am = this.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        touchExplorationListener = AccessibilityManager.TouchExplorationStateChangeListener {
            Timber.v("AccessibilityMode -> state changed to $it")
            checkForAccessibilityMode()
        }
        am.addTouchExplorationStateChangeListener(touchExplorationListener!!)
    }

    /**
     * Dispatches on the push type string. Each known type records a stats event, cancels its
     * notification and then acts. An unknown type does nothing at all: no tracking and no cancel.
     */
    private fun handlePush(push: Push) {
        var isPushWithImage: Boolean
        Timber.v("Push -> onPushMessage=$push")
        when (push.pushType) {
            "PUSHTYPE_ISSUEPUSH" -> {
                // A push counts as having an image when its image field is neither null nor empty.
                isPushWithImage = !(push.image.isNullOrEmpty())
                statsManager.track(
                    StatsWrapperPush(
                        StatsEventType.PushUserClickedFGDownload,
                        push.message, push.issueId, isPushWithImage
                    )
                )
                cancelPushNotifications(push.notificationManagerId)
                // The issue push goes to whatever main fragment is current. If none is found under
                // the tag, only the tracking and cancel take effect.
                val fragment = supportFragmentManager.findFragmentByTag(currentFragmentTag) as MainBaseFragment?
                fragment?.onIssuePush(push)
            }
            "PUSHTYPE_BACKGROUNDPUSH" -> {
                statsManager.track(
                    StatsWrapperPush(
                        StatsEventType.PushReceivedBGDownload,
                        push.message, push.issueId
                    )
                )
                cancelPushNotifications(push.notificationManagerId)
                val fragment = supportFragmentManager.findFragmentByTag(currentFragmentTag) as MainBaseFragment?
                fragment?.openIssueWithParameters(push.issueId, null, null, -1)
            }
            "PUSHTYPE_NEWS" -> {
                isPushWithImage = !(push.image.isNullOrEmpty())
                statsManager.track(
                    StatsWrapperPush(
                        StatsEventType.PushUserClickedOnNewsNotification,
                        push.message, isPushWithImage = isPushWithImage
                    )
                )
                cancelPushNotifications(push.notificationManagerId)
                // Switches to the news ticker tab and opens the channel and item given by the
                // push.
                openNewsTickerItem(push.newsTickerChannelId, push.newsTickerItemId)
            }
            "PUSHTYPE_LIVECONTENT" -> {
                isPushWithImage = !(push.image.isNullOrEmpty())
                statsManager.track(
                    StatsWrapperPush(
                        StatsEventType.PushUserClickedOnLivecontentNotification,
                        push.message, isPushWithImage = isPushWithImage
                    )
                )
                cancelPushNotifications(push.notificationManagerId)
                // The user is asked before switching. Only OK shows the live content tab, and the
                // dialog is stored so that onDestroy can dismiss it.
                pushDialog = AlertDialog.Builder(this)
                    .setMessage(getText(R.string.push_changeto_livecontent)).setCancelable(false)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        showFragment("MAIN_LIVECONTENT")
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }.create().also { it.show() }
            }
            "PUSHTYPE_ALERT" -> {
                isPushWithImage = !(push.image.isNullOrEmpty())
                statsManager.track(
                    StatsWrapperPush(
                        StatsEventType.PushUserClickedOnMessageNotification,
                        push.message, isPushWithImage = isPushWithImage
                    )
                )
                cancelPushNotifications(push.notificationManagerId)
                // Shows the push text as a non-cancelable dialog with a single OK button.
                pushDialog = AlertDialog.Builder(this).setMessage(push.message)
                    .setCancelable(false).setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                    }.create().also { it.show() }
            }
            "PUSHTYPE_WEBLINK" -> {
                isPushWithImage = !(push.image.isNullOrEmpty())
                statsManager.track(
                    StatsWrapperPush(
                        StatsEventType.PushUserClickedOnWebLinkNotification, push.message,
                        isPushWithImage = isPushWithImage, weblinkUrl = push.weblinkUrl
                    )
                )
                cancelPushNotifications(push.notificationManagerId)
                // Opens the push's link through urlHelper with its default handling.
                urlHelper.openInternalUrlDefaults(this, push.weblinkUrl, false)
            }
            else -> {
            }
        }
    }

    // Cancel the clicked notification; the group summary notification (id 1000) is cancelled too
    // when no other notification of this app's group is still shown
    private fun cancelPushNotifications(notificationManagerId: Int) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val statusBarNotifications = notificationManager.activeNotifications
        // Counts the other notifications of this app's group, leaving out the summary id 1000 and
        // the clicked id. For example, with ids 1000, 7 and 8 active and 7 clicked, the count is
        // 1, so only 7 is cancelled. With only 1000 and 7 active, both are cancelled.
        var countOfOtherNotifications = 0
        for (statusBarNotification in statusBarNotifications) {
            if (statusBarNotification.id != 1000 && statusBarNotification.id != notificationManagerId) {
                // Notifications with no group or another group are not counted, so they never keep
                // the summary alive.
                if (statusBarNotification.notification != null && statusBarNotification.notification.group != null && statusBarNotification.notification.group == "group_" + packageName) {
                    Timber.v("Push -> cancelNotifications - statusBarNotification: $statusBarNotification")
                    countOfOtherNotifications++
                }
            }
        }
        Timber.v("Push -> cancelNotifications - countOfOtherNotifications: $countOfOtherNotifications")
        notificationManager.cancel(notificationManagerId)
        if (countOfOtherNotifications < 1) {
            notificationManager.cancel(1000)
        }
    }

    private fun setUpBottomNavigation() {
        // Cleared first because this method runs again whenever the accessibility mode changes.
        // Items are added with order values from integer resources, and the menu sorts them by
        // those values.
        binding.bottomNavigation.getMenu().clear()

        // In accessibility mode the multishelf tab is replaced by the single accessibility shelf
        // tab. The personal tab is added in both modes.
        if (preferencesHelper.isAccessibilityModeEnabled() && deviceHelper.isTouchExplorationEnabled2(this)) {
            Timber.v("AccessibilityMode -> active")
            binding.bottomNavigation.getMenu().add(0, R.id.action_accessibilityshelf, 0, R.string.bottombar_menu_accessibilityshelf).setIcon(R.drawable.ic_bottombar_accessibilityshelf)
        } else {
            if (appConfig.isMultiShelfEnabled()) {
                binding.bottomNavigation.getMenu().add(0, R.id.action_multishelf, resources.run {
                    if (getBoolean(R.bool.isTablet)) getInteger(R.integer.menu_bottomnavigation_multishelf_order_tablet)
                    else getInteger(R.integer.menu_bottomnavigation_multishelf_order_phone)
                }, R.string.bottombar_menu_multishelf).setIcon(R.drawable.ic_import_contacts_black_24dp)
            }
        }
        // The only tab added without a config condition, which is why determineStartingFragmentTag
        // can choose it without checking a feature flag.
        binding.bottomNavigation.getMenu().add(0, R.id.action_personal, resources.run {
            if (getBoolean(R.bool.isTablet)) getInteger(R.integer.menu_bottomnavigation_personal_order_tablet)
            else getInteger(R.integer.menu_bottomnavigation_personal_order_phone)
        }, R.string.bottombar_menu_personal).setIcon(R.drawable.ic_person_black_24dp)
        if (appConfig.isDashboardEnabled()) {
            binding.bottomNavigation.getMenu().add(0, R.id.action_dashboard, resources.run {
                if (getBoolean(R.bool.isTablet)) getInteger(R.integer.menu_bottomnavigation_dashboard_order_tablet)
                else getInteger(R.integer.menu_bottomnavigation_dashboard_order_phone)
            }, R.string.bottombar_menu_dashboard).setIcon(R.drawable.ic_dashboard_black_24dp)
        }
        if (appConfig.getNewsTickerUrl().length > 0) {
            binding.bottomNavigation.getMenu().add(0, R.id.action_newsticker, resources.run {
                if (getBoolean(R.bool.isTablet)) getInteger(R.integer.menu_bottomnavigation_newsticker_order_tablet)
                else getInteger(R.integer.menu_bottomnavigation_newsticker_order_phone)
            }, R.string.bottombar_menu_newsticker).setIcon(R.drawable.ic_newsticker)
        }


        if (appConfig.getLiveContentUrl().length > 0) {
            binding.bottomNavigation.getMenu()
                .add(0, R.id.action_livecontent, resources.run {
                    if (getBoolean(R.bool.isTablet)) getInteger(R.integer.menu_bottomnavigation_livecontent_order_tablet)
                    else getInteger(R.integer.menu_bottomnavigation_livecontent_order_phone)
                }, R.string.bottombar_menu_livecontent)
                .setIcon(R.drawable.ic_language_black_24dp)
        }
        if (appConfig.getSwitchAppPackageName().length > 0) {
            // The Material bottom navigation view accepts at most five items, so with five already
            // present the app link is left out and a dialog explains this.
            if (binding.bottomNavigation.getMenu().size() == 5) {
                DialogUtils.createAlertDialog(
                    this,
                    "Branding ist fehlerhaft. In der Bottombar koennen nur 5 items dargestellt werden. Applink wird ausgeblendet",
                    "Zu viele BottomBar-Items"
                ).show()
            } else {
                binding.bottomNavigation.getMenu().add(0, R.id.action_switch_app, resources.run {
                    if (getBoolean(R.bool.isTablet)) getInteger(R.integer.menu_bottomnavigation_applinks_order_tablet)
                    else getInteger(R.integer.menu_bottomnavigation_applinks_order_phone)
                }, R.string.bottombar_menu_switch_app).setIcon(R.drawable.ic_open_in_new_black_24dp)
            }

        }
        // Each branch returns false so the view does not mark the item itself; showFragment checks
        // the right item. Tapping the current tab does nothing. The switch-app item only launches
        // another app and never becomes selected.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_dashboard -> {
                    if (!"MAIN_DASHBOARD".equals(currentFragmentTag))
                        showFragment("MAIN_DASHBOARD")
                    false
                }
                R.id.action_newsticker -> {
                    if (!"MAIN_NEWSTICKER".equals(currentFragmentTag))
                        showFragment("MAIN_NEWSTICKER")
                    false
                }
                R.id.action_multishelf -> {
                    if (!"MAIN_MULTISHELF".equals(currentFragmentTag))
                        showFragment("MAIN_MULTISHELF")
                    false
                }
                R.id.action_accessibilityshelf -> {
                    if (!"MAIN_ACCESSIBILITYSHELF".equals(currentFragmentTag))
                        showFragment("MAIN_ACCESSIBILITYSHELF")
                    false
                }
                R.id.action_personal -> {
                    if (!"MAIN_PERSONAL".equals(currentFragmentTag))
                        showFragment("MAIN_PERSONAL")
                    false
                }
                R.id.action_livecontent -> {
                    if (!"MAIN_LIVECONTENT".equals(currentFragmentTag))
                        showFragment("MAIN_LIVECONTENT")
                    false
                }
                R.id.action_switch_app -> {
                    switchApp2()
                    false
                }
                else -> false
            }
        }
        // LABEL_VISIBILITY_SELECTED shows only the selected tab's label, while
        // LABEL_VISIBILITY_LABELED shows all of them.
        if (true == appConfig.isBottomBarLabelSelectedOnly()) {
            binding.bottomNavigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_SELECTED);
        } else {
            binding.bottomNavigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        }

        // Back-stack entries are named after fragment tags, so after a pop the top entry's name
        // becomes currentFragmentTag again. When the count reaches zero the activity finishes
        // instead of leaving an empty container.
        supportFragmentManager.addOnBackStackChangedListener {
            Timber.i("## Fragment-Transaction: backstackchange!")
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                currentFragmentTag =
                    supportFragmentManager.getBackStackEntryAt(supportFragmentManager.getBackStackEntryCount() - 1).getName()
                        .orEmpty()
                Timber.i("## Fragment-Transaction: onBackStackChanged CURRENT_FRAGMENT_TAG=" + currentFragmentTag)
                // Tags missing from menuIdsByTag leave the checked tab unchanged.
                // FenlaTroFragment maps to the multishelf item, so that tab stays checked after a
                // pop.
                menuIdsByTag[currentFragmentTag]?.let {
                    binding.bottomNavigation.getMenu().findItem(it)?.setChecked(true)
                }
            } else {
                Timber.v("Fragment-Transaction: getBackStackEntryCount == 0")
                finish()
            }
        }
    }

    private fun setUpDrawerNavigation() {
        // Building the drawer menu first lets the setup below apply to the current login state.
        // The same method runs again from outside when the login state changes.
        onLoginStateChanged(mainPresenter.isLoggedIn())
        drawerToggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.appBarMain.toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(drawerToggle!!)
        drawerToggle!!.syncState()
        // Drawer actions run in onDrawerClosed, after the close animation has finished, using the
        // id stored by the item listener.
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            @SuppressLint("CheckResult")
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)

                // scroll the drawer menu back to the top
                val navigationMenuChild: RecyclerView = (drawerView as NavigationView).getChildAt(0) as RecyclerView
                navigationMenuChild.scrollToPosition(0)
                // With selectedNavItemId at 0, for example after a swipe close, no branch matches
                // and nothing runs.
                when (selectedNavItemId) {
                    R.id.nav_search -> SearchActivity.start(this@MainActivity, null , null, null)
                    R.id.nav_archive -> {
                        // The archive row config is loaded on the io scheduler and handed to
                        // MultishelfRowClickHandler on the main thread. Errors are only logged,
                        // and the Disposable joins the base class's disposables.
                        disposables?.add(
                            dataManager.getMultishelfRowConfigByKey(appConfig.getArchiveShelfKey())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ archiveRow -> MultishelfRowClickHandler(this@MainActivity).invoke(archiveRow) },
                                    { throwable -> Timber.e(throwable, "nav_archive") })
                        )
                    }
                    R.id.nav_regions -> {
                        RegionsActivity.start(this@MainActivity)
                    }
                    R.id.nav_settings -> {
                        val intent = Intent(this@MainActivity, PreferenceActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.nav_imprint -> {
                        // Disposes any imprint load still running, so repeated taps open the
                        // browser once rather than once per tap.
                        DisposableUtils.dispose(imprintDisposable)
                        imprintDisposable = urlHelper.loadImprintUrl()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .unsubscribeOn(Schedulers.io())
                            .subscribe { imprintUrl -> urlHelper.openInternalUrlInAppBrowser(this@MainActivity, imprintUrl, false) }
                        imprintDisposable?.let { disposable ->
                            disposables?.add(disposable)
                        }

                    }
                    R.id.nav_website -> {
                        // The website URL comes either from the API, loaded in the background, or
                        // straight from the branding config.
                        if (appConfig.isWebsiteUrlFromApi() == true) {
                            disposables?.add(
                                urlHelper.loadWebsiteUrl()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .unsubscribeOn(Schedulers.io())
                                    .subscribe { websiteUrl -> urlHelper.openInternalUrlInAppBrowser(this@MainActivity, websiteUrl, false) }
                            )
                        } else {
                            urlHelper.openUrl(this@MainActivity, appConfig.getWebsiteUrl())
                        }
                    }
                    R.id.nav_feedback -> {
                        // shareApp runs on the io scheduler. The feedback stats event is logged
                        // only if it completes without an error.
                        Completable.fromAction { mainPresenter.shareApp(true) }
                            .doOnComplete { statsManager.logEvent(StatsWrapper(StatsEventType.PreferencesSendFeedback)) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .unsubscribeOn(Schedulers.io())
                            .subscribe()
                    }
                    R.id.nav_showsubscriptions -> startActivity(
                        JalsaNoActivity.newIntent(
                            this@MainActivity,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            true, false
                        )
                    )
                    R.id.nav_abocode -> {
                        // Depending on the branding, the abo code is entered either in the auth
                        // view, through loginLauncher, or in AboCodeActivity.
                        if (appConfig.isAboCodeViaAuthView() == true) {
                            authViewManager.showAboCode(this@MainActivity, loginLauncher, "")
                        } else {
                            AboCodeActivity.start(this@MainActivity)
                        }
                    }
                    R.id.nav_login -> authViewManager.showLogin(this@MainActivity, loginOnlyLauncher, false)
                    R.id.nav_abouser_website -> {
                        // As with the website, the URL comes either from the API or from the
                        // branding config.
                        if (appConfig.isAboUserWebsiteUrlFromApi() == true) {
                            urlHelper.loadAboUserWebsiteUrl().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .unsubscribeOn(Schedulers.io())
                                .subscribe { aboUserWebsiteUrl -> urlHelper.openInternalUrlInAppBrowser(this@MainActivity, aboUserWebsiteUrl, false) }
                        } else {
                            urlHelper.openUrl(this@MainActivity, appConfig.getAboUserWebsiteUrl())
                        }
                    }
                    R.id.nav_logout -> mainPresenter.logout()
                    R.id.dev_menu_deviceinfos -> {
                        mainPresenter.showDeviceInfos()
                    }
                    R.id.dev_menu_notification -> {
                        startActivity(Intent(this@MainActivity, NotificationTestActivity::class.java))
                    }
                    R.id.dev_menu_onboarding -> {
                        startActivity(Intent(this@MainActivity, OnboardingActivity::class.java))
                    }
                }
                // Resetting to 0 makes sure that a later close without a tap does not repeat the
                // last action.
                selectedNavItemId = 0
            }
        })
        // Only records the id and closes the drawer. Returning true shows the item as selected
        // while the action waits for onDrawerClosed.
        binding.navView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            selectedNavItemId = item.itemId
            true
        }

        // With touch exploration on, the drawer gets a negative end margin of 65 dp converted to
        // pixels, the header logo is padded down, and a back arrow that closes the drawer is
        // shown. The else branch resets all three, because this method runs again when the mode
        // changes.
        if (deviceHelper.isTouchExplorationEnabled2(this)) {
            Timber.v("AccessibilityMode -> change secondary menu")
            (binding.navView.getLayoutParams()as DrawerLayout.LayoutParams).apply {
                marginEnd = viewUtil.dpToPx(-65f)
            }.also {
                binding.navView.layoutParams = it
            }
            val logo = (binding.navView.getHeaderView(0)
                .findViewById<View>(R.id.logo) as ImageView)
            logo.setPadding(0, viewUtil.dpToPx(32f), 0, 0)
            (binding.navView.getHeaderView(0).findViewById<View>(R.id.accessibility_backarrow) as ImageView).apply {
                visibility = View.VISIBLE
                setOnClickListener { binding.drawerLayout.closeDrawer(GravityCompat.START) }
            }
        } else {
            (binding.navView.getLayoutParams()as DrawerLayout.LayoutParams).apply {
                marginEnd = 0
            }.also {
                binding.navView.layoutParams = it
            }
            val logo = (binding.navView.getHeaderView(0)
                .findViewById<View>(R.id.logo) as ImageView)
            logo.setPadding(0, 0, 0, 0)
            (binding.navView.getHeaderView(0).findViewById<View>(R.id.accessibility_backarrow) as ImageView).apply {
                visibility = View.GONE
            }
            // The flag is cleared when the hint runs, so it plays once. After 3000 ms the view
            // slides 200 dp for 500 ms and, with repeat count 1 in REVERSE mode, slides back,
            // about 1000 ms in all. lifecycleScope cancels the delay if the activity is destroyed
            // first.
            if (preferencesHelper.shouldShowDrawerHint()) {
                // briefly slide the drawer in and back out as a hint
                lifecycleScope.launch {
                    delay(3000)
                    preferencesHelper.setShowDrawerHint(false)
                    val animation: Animation = TranslateAnimation(0f, viewUtil.dpToPx(200f).toFloat(), 0f, 0f)
                    animation.duration = 500
                    animation.repeatCount = 1
                    animation.repeatMode = Animation.REVERSE
                    binding.navView.startAnimation(animation)
                }
            }

        }
    }

    /**
     * If the configured package has a launch intent, that app is started. Otherwise the store
     * listing opens through the market scheme, and the web store URL is used when no app handles
     * that scheme.
     */
    private fun switchApp2() {
        val packageManager = packageManager
        val pack = appConfig.getSwitchAppPackageName()

        if (packageManager.getLaunchIntentForPackage(pack) != null) {
            val launchIntent = packageManager.getLaunchIntentForPackage(pack)
            launchIntent?.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(launchIntent)
            Timber.i("switchApp() - Opening the other app with package name: $pack")
        } else {
            Timber.w("switchApp, package not found: $pack")
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pack")))
            } catch (exception: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$pack")
                    )
                )
            }
        }

    }


    /**
     * Used only by the back-stack listener to check the tab that matches a restored tag. Unlike
     * the order maps, it also covers the accessibility shelf.
     */
    private val menuIdsByTag = mapOf(
        "MAIN_DASHBOARD" to R.id.action_dashboard,
        "MAIN_NEWSTICKER" to R.id.action_newsticker,
        "MAIN_MULTISHELF" to R.id.action_multishelf,
        "FenlaTroFragment" to R.id.action_multishelf,
        "MAIN_PERSONAL" to R.id.action_personal,
        "MAIN_LIVECONTENT" to R.id.action_livecontent,
        "MAIN_ACCESSIBILITYSHELF" to R.id.action_accessibilityshelf
    )

    /**
     * Both entry points go straight to showFragment, so they share its finishing guard and
     * back-stack behavior.
     */
    fun selectTab(fragmentTag: String) = showFragment(fragmentTag)

    fun navigateTo(fragmentTag: String) = showFragment(fragmentTag)

    override fun showFragment(fragmentTag: String) {
        Timber.v("Fragment-Transaction: changeToFragment: $fragmentTag")
        if (isFinishing) {
            // Sanity check if the activity is already finishing
            return
        }

        // The old fragment is hidden, not removed, so its views and state stay in place for a
        // quick switch back.
        val oldFragmentTag = currentFragmentTag
        currentFragmentTag = fragmentTag
        // With a start shelf configured (anything other than -1), the multishelf tab opens a
        // FenlaTroFragment for that shelf under its own tag. Both the back stack entry and the
        // later lookups then use "FenlaTroFragment".
        if (currentFragmentTag == "MAIN_MULTISHELF" && preferencesHelper.getStartShelfId() != -1) {
            // For example, with start shelf id 12, the multishelf tab becomes tag
            // "FenlaTroFragment", created with shelf id 12 unless one is already added.
            currentFragmentTag = "FenlaTroFragment"
        }
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        var fragmentToAdd: Fragment? = null

        fragmentManager.findFragmentByTag(oldFragmentTag)?.let {
            if (it.isAdded) {
                fragmentTransaction.hide(it)
            }
        }

        // Each branch reuses the fragment under the tag when it has the expected type and is
        // added, and otherwise creates one and adds it under that tag. Either way the matching
        // bottom item is checked.
        var fragment: Fragment? = fragmentManager.findFragmentByTag(currentFragmentTag)
        when (currentFragmentTag) {
            "MAIN_DASHBOARD" -> {
                if (fragment is DashboardFragment && fragment.isAdded) {
                    fragmentTransaction.show(fragment)
                } else {
                    fragment = DashboardFragment.newInstance()
                    fragmentToAdd = fragment
                    fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "MAIN_DASHBOARD")
                }
                binding.bottomNavigation.getMenu().findItem(R.id.action_dashboard).setChecked(true)
            }

            "MAIN_NEWSTICKER" -> {
                if (fragment is NewsTickerFragment && fragment.isAdded) {
                    fragmentTransaction.show(fragment)
                } else {
                    fragment = NewsTickerFragment.newInstance()
                    fragmentToAdd = fragment
                    fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "MAIN_NEWSTICKER")
                }
                binding.bottomNavigation.getMenu().findItem(R.id.action_newsticker).setChecked(true)
            }

            "MAIN_ACCESSIBILITYSHELF" -> {
                if (fragment is AccessibilityShelfFragment && fragment.isAdded) {
                    fragmentTransaction.show(fragment)
                } else {
                    fragment = AccessibilityShelfFragment.newInstance()
                    fragmentToAdd = fragment
                    fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "MAIN_ACCESSIBILITYSHELF")
                }
                binding.bottomNavigation.getMenu().findItem(R.id.action_accessibilityshelf).setChecked(true)
            }

            "FenlaTroFragment" -> {
                if (fragment is FenlaTroFragment && fragment.isAdded) {
                    fragmentTransaction.show(fragment)
                } else {
                    fragment = FenlaTroFragment.newInstance(preferencesHelper.getStartShelfId(), false, "", true, false)
                    fragmentToAdd = fragment
                    fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "FenlaTroFragment")
                }
                binding.bottomNavigation.getMenu().findItem(R.id.action_multishelf).setChecked(true)
            }

            "MAIN_MULTISHELF" -> {
                if (fragment is MultiShelfFragment && fragment.isAdded) {
                    fragmentTransaction.show(fragment)
                } else {
                    fragment = MultiShelfFragment.newInstance()
                    fragmentToAdd = fragment
                    fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "MAIN_MULTISHELF")
                }
                binding.bottomNavigation.getMenu().findItem(R.id.action_multishelf).setChecked(true)
            }

            "MAIN_PERSONAL" -> {
                if (fragment is PersonalFragment && fragment.isAdded) {
                    fragmentTransaction.show(fragment)
                } else {
                    fragment = PersonalFragment.newInstance()
                    fragmentToAdd = fragment
                    fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "MAIN_PERSONAL")
                }
                binding.bottomNavigation.getMenu().findItem(R.id.action_personal).setChecked(true)
            }

            "MAIN_LIVECONTENT" -> {
                if (fragment is LiveContentFragment && fragment.isAdded) {
                    fragmentTransaction.show(fragment)
                } else {
                    fragment = LiveContentFragment.newInstance(null, null)
                    fragmentToAdd = fragment
                    fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "MAIN_LIVECONTENT")
                }
                binding.bottomNavigation.getMenu().findItem(R.id.action_livecontent).setChecked(true)
            }
        }
        // Every call, including a call with the current tag, adds one back-stack entry named after
        // the tag.
        commitFragmentTransaction(fragment, fragmentTransaction)
    }

    private fun commitFragmentTransaction(fragment: Fragment?, fragmentTransaction: FragmentTransaction) {
        // The entry name is what the back-stack listener reads to restore currentFragmentTag after
        // a pop.
        fragmentTransaction.addToBackStack(currentFragmentTag)
        // commitAllowingStateLoss avoids the exception a normal commit throws after
        // onSaveInstanceState, for example when a push dialog button is tapped late.
        fragmentTransaction.commitAllowingStateLoss()
        // Runs the transaction at once, so the fragment is attached before
        // onBottomNavigationTabClicked is called on it.
        supportFragmentManager.executePendingTransactions()
        if (fragment != null) {
            (fragment as MainBaseFragment).onBottomNavigationTabClicked()
        }
    }

    /**
     * Uses the Play in-app review API: it first requests a ReviewInfo and, only if that succeeds,
     * launches the flow. The launch completion listener only logs.
     */
    override fun showRatingDialog() {
        Timber.v("showRatingDialog()")
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener {
            if (request.isSuccessful()) {// We got the ReviewInfo object
                val reviewInfo = request.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    Timber.v("showRatingDialog() - App Review successful shown")
                }
            } else {
                Timber.e(
                    request.exception,
                    "showRatingDialog() - App review dialog failed with error code. Error code 0 = NO_ERROR = 0, -1 = PLAY_STORE_NOT_FOUND, -2 = INVALID_REQUEST"
                )
            }
        }
    }

    override fun onLoginStateChanged(loggedIn: Boolean) {
        // The menu is cleared and re-inflated from the logged-in or logged-out resource, so every
        // visibility below is applied again from scratch on each call.
        binding.navView.getMenu().clear()
        if (loggedIn) {
            binding.navView.inflateMenu(R.menu.navigation_maindrawer_loggedin)
        } else {
            binding.navView.inflateMenu(R.menu.navigation_maindrawer_loggedout)
        }
        binding.navView.getMenu().findItem(R.id.nav_login)?.setVisible(appConfig.isLoginEnabled())
        binding.navView.getMenu().findItem(R.id.nav_logout)?.setVisible(appConfig.isLoginEnabled())
        val textView_navigation_info = binding.navView.getHeaderView(0).findViewById<TextView>(R.id.textView_info)
        // Hidden until the background header text arrives. The second lambda then sets the text
        // and shows it.
        textView_navigation_info.visibility = View.GONE
        if (loggedIn) {
            binding.navView.getMenu().findItem(R.id.nav_abouser_website)?.setVisible(
                appConfig.getAboUserWebsiteUrl().isNotEmpty()
            )
        }

        backgroundCheck(lifecycleScope, { mainPresenter.buildDrawerHeader(loggedIn) },
            { text ->
                textView_navigation_info.text = text
                textView_navigation_info.visibility = View.VISIBLE
            })


        binding.navView.getMenu().findItem(R.id.nav_regions)?.setVisible(appConfig.isRegionsEnabled())
        binding.navView.getMenu().findItem(R.id.nav_feedback)?.setVisible(
            appConfig.getFeedbackAddress().isNotEmpty()
        )
        binding.navView.getMenu().findItem(R.id.nav_archive)?.setVisible(
            appConfig.getArchiveShelfKey().isNotEmpty()
        )

        // Hidden first and turned on later by the background feature check, and only when native
        // purchases are enabled and the branding allows subscriptions.
        binding.navView.menu.findItem(R.id.nav_showsubscriptions)?.setVisible(false)


        // Missing application features count as false, so both the subscriptions and abo code
        // items stay hidden.
        backgroundCheck(lifecycleScope, { dataManager.databaseHelper.getApplicationFeatures()?.isNativeIAPEnabled ?: false },
              { isShow -> binding.navView.menu.findItem(R.id.nav_showsubscriptions).setVisible(isShow && appConfig.isShowSubscriptionsEnabled()) } )

        backgroundCheck(lifecycleScope, { dataManager.databaseHelper.getApplicationFeatures()?.isVoucherEnabled ?: false },
            { isShow -> binding.navView.menu.findItem(R.id.nav_abocode).setVisible(isShow) })

        binding.navView.menu.findItem(R.id.nav_imprint)?.setVisible(
            appConfig.getImprintUrl().isNotEmpty()
        )
        // With a website from the presenter the item is titled with it. Otherwise the item is
        // hidden.
        val website = mainPresenter.getWebsite()
        if (website != null) {
            binding.navView.menu.findItem(R.id.nav_website).setTitle(website)
        } else {
            binding.navView.menu.findItem(R.id.nav_website)?.setVisible(false)
        }
        // Added on debug builds or when the developer preference is on. It comes after the
        // inflation above so that it lands in the fresh menu.
        if (APAWlApp.isDebugBuild() == true || preferencesHelper.isDeveloperMenuEnabled() == true) {
            addDevelopmentMenu()
        }
    }

    override fun onConnectionChanged(isConnected: Boolean, isServerReachable: Boolean) {
        // Keeps the fields current after each connectivity change, though after onCreate nothing
        // in this class reads them again.
        super.onConnectionChanged(isConnected, isServerReachable)
        this.isConnected = isConnected
        this.isServerReachable = isServerReachable
    }

    /**
     * Alias that shares openNewsTickerItem's behavior.
     */
    fun openChannel(channelId: String?, newsTickerItemId: String?) = openNewsTickerItem(channelId, newsTickerItemId)

    /**
     * Same hide, show or add and commit pattern as showFragment, fixed to the news ticker tag. An
     * existing added fragment is told to open the channel and item, and a new fragment gets them
     * as arguments.
     */
    override fun openNewsTickerItem(channelId: String?, newsTickerItemId: String?) {
        if (isFinishing) {
            return
        }

        Timber.v("MainActivity -> changeToNewsTickerWithParameters current fragment tag: $currentFragmentTag")
        val fragmentManager = supportFragmentManager
        val oldFragmentTag = currentFragmentTag
        currentFragmentTag = "MAIN_NEWSTICKER"
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentManager.findFragmentByTag(oldFragmentTag)?.let { findFragment ->
            if (findFragment.isAdded) {
                fragmentTransaction.hide(findFragment)
            }
        }

        var fragmentToAdd: Fragment? = null
        var fragmentForSelectedNewsTickerItem: Fragment? = fragmentManager.findFragmentByTag(currentFragmentTag)
        if (fragmentForSelectedNewsTickerItem is NewsTickerFragment && fragmentForSelectedNewsTickerItem.isAdded) {
            fragmentTransaction.show(fragmentForSelectedNewsTickerItem)
            fragmentForSelectedNewsTickerItem.openNewsTicker(channelId, newsTickerItemId)
        } else {
            fragmentForSelectedNewsTickerItem = NewsTickerFragment.newInstance(channelId, newsTickerItemId)
            fragmentToAdd = fragmentForSelectedNewsTickerItem
            fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "MAIN_NEWSTICKER")
        }
        binding.bottomNavigation.getMenu().findItem(R.id.action_newsticker).setChecked(true)
        commitFragmentTransaction(fragmentForSelectedNewsTickerItem, fragmentTransaction)
    }

    /**
     * Alias that shares openChannelAnchor's behavior.
     */
    fun openChannelWithAnchor(channelId: String?, anchor: String?) = openChannelAnchor(channelId, anchor)

    /**
     * Same pattern for the live content tag. An existing added fragment navigates to the channel
     * and anchor, and a new one is created with them.
     */
    override fun openChannelAnchor(channelId: String?, anchor: String?) {
        if (isFinishing) {
            return
        }

        val oldFragmentTag = currentFragmentTag
        currentFragmentTag = "MAIN_LIVECONTENT"
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentManager.findFragmentByTag(oldFragmentTag)?.let { findFragment ->
            if (findFragment.isAdded) {
                fragmentTransaction.hide(findFragment)
            }
        }


        var fragmentToAdd: Fragment?
        var fragment: Fragment? = fragmentManager.findFragmentByTag(currentFragmentTag)
        if (fragment is LiveContentFragment && fragment.isAdded) {
            fragmentTransaction.show(fragment)
            fragment.navigateToChannel(channelId, anchor)
        } else {
            fragment = LiveContentFragment.newInstance(channelId, anchor)
            fragmentToAdd = fragment
            fragmentTransaction.add(R.id.contentContainer, fragmentToAdd, "MAIN_LIVECONTENT")
        }
        binding.bottomNavigation.getMenu().findItem(R.id.action_livecontent).setChecked(true)
        commitFragmentTransaction(fragment, fragmentTransaction)
    }

    /**
     * Only the five tabs that can start the app are listed, which is why isFirstInBottomNavigation
     * throws for any other tag.
     */
    companion object {
        // bottom navigation order resources per fragment tag
        private val ORDER_TABLET = mapOf(
            "MAIN_DASHBOARD" to R.integer.menu_bottomnavigation_dashboard_order_tablet,
            "MAIN_NEWSTICKER" to R.integer.menu_bottomnavigation_newsticker_order_tablet,
            "MAIN_MULTISHELF" to R.integer.menu_bottomnavigation_multishelf_order_tablet,
            "MAIN_PERSONAL" to R.integer.menu_bottomnavigation_personal_order_tablet,
            "MAIN_LIVECONTENT" to R.integer.menu_bottomnavigation_livecontent_order_tablet
        )

        private val ORDER_PHONE = mapOf(
            "MAIN_DASHBOARD" to R.integer.menu_bottomnavigation_dashboard_order_phone,
            "MAIN_NEWSTICKER" to R.integer.menu_bottomnavigation_newsticker_order_phone,
            "MAIN_MULTISHELF" to R.integer.menu_bottomnavigation_multishelf_order_phone,
            "MAIN_PERSONAL" to R.integer.menu_bottomnavigation_personal_order_phone,
            "MAIN_LIVECONTENT" to R.integer.menu_bottomnavigation_livecontent_order_phone
        )

        /**
         * Alias for createIntent with the same arguments.
         */
        fun newIntent(
            context: Context,
            isConnected: Boolean,
            isServerReachable: Boolean,
            showAuthViewAfterStartOfMainActivity: Boolean,
            deeplinkUri: String?,
            push: Push?
        ): Intent = createIntent(context, isConnected, isServerReachable, showAuthViewAfterStartOfMainActivity, deeplinkUri, push)

        /**
         * The three booleans are always set. A push, or a non-empty deep link string, also sets
         * FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP.
         */
        fun createIntent(
            context: Context,
            isConnected: Boolean,
            isServerReachable: Boolean,
            showAuthViewAfterStartOfMainActivity: Boolean,
            deeplinkUri: String?,
            push: Push?
        ): Intent {
            val intent = Intent(context, MainActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("BUNDLE_IS_CONNECTED", isConnected)
            bundle.putBoolean("BUNDLE_IS_SERVER_REACHABLE", isServerReachable)
            bundle.putBoolean("BUNDLE_SHOW_AUTHVIEW", showAuthViewAfterStartOfMainActivity)
            if (push != null) {
                bundle.putSerializable("PUSHOBJECT", push)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            if (!deeplinkUri.isNullOrEmpty()) {
                // If the URI cannot be resolved, no deep link extra is stored, but the flags below
                // are still added.
                val deepLink = DeepLinkResolver.resolve(Uri.parse(deeplinkUri))
                if (deepLink != null) {
                    bundle.putSerializable("BUNDLE_DEEPLINK", deepLink)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // All extras go into one bundle, under the same keys that onCreate reads.
            intent.putExtras(bundle)
            return intent
        }
    }
}
