/*
 * Runs the onboarding flow as a ViewPager2 of screens chosen at runtime, then marks onboarding
 * finished and, if the intent asked for it, starts MainActivity. buildFragmentTags fills
 * fragmentTags, a map from page position to fragment class simple name, using app config, stored
 * preferences and database state. The pager adapter, the page dots, the button handlers and the
 * page-change callback all read that map, so it has to be filled before the pager asks for its
 * item count. Swipes go through a gesture overlay that fake-drags the pager, and swipeDirection,
 * set by the page callback and by fragments, limits which way a drag may move. The privacy consent
 * result is applied to preferences, analytics and Crashlytics in onPrivacyFragmentShown, and the
 * tag list and current position go into the instance state and are rebuilt from it after
 * recreation.
 */
package at.apa.pdfwlclient.ui.onboarding

import android.gesture.GestureOverlayView
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.config.AppConfig
import app.config.DatabaseHelper
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.ui.binding.OnboardingBinding
import app.util.AppUtils
import app.util.DateUtil
import app.util.FirebaseCrashlyticsHelper
import app.util.ViewUtils
import app.util.backgroundCheck
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.onboarding.abocode.OnboardingAboCodeFragment
import at.apa.pdfwlclient.ui.onboarding.login.OnboardingLoginFragment
import at.apa.pdfwlclient.ui.onboarding.privacy.OnboardingPrivacyFragment
import at.apa.pdfwlclient.ui.onboarding.regions.OnboardingRegionsFragment
import at.apa.pdfwlclient.ui.onboarding.version.OnboardingVersionFragment
import at.apa.pdfwlclient.ui.onboarding.welcome.OnboardingWelcomeFragment
import at.apa.pdfwlclient.whitelabel.R
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject
import kotlin.math.abs
import timber.log.Timber

class OnboardingActivity : BaseActivity() {

    @Inject
    lateinit var mAssetsHelper: AppConfig

    @Inject
    lateinit var mLoginHelper: LoginHelper

    @Inject
    lateinit var mPreferencesHelper: PreferencesHelper

    @Inject
    lateinit var mDatabaseHelper: DatabaseHelper

    @Inject
    lateinit var mViewUtil: ViewUtils

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var mDataUtil: DateUtil

    @Inject
    lateinit var firebaseUtil: FirebaseCrashlyticsHelper

    private lateinit var binding: OnboardingBinding

    /**
     * Read from an intent extra in onCreate; when true, finishOnboarding starts MainActivity
     * before finishing, otherwise it only finishes.
     */
    private var startMainAfterOnboarding = false
    /**
     * Passed through to MainActivity; whether it is null or empty is one of the conditions for
     * doDeeplinkLogin in finishOnboarding.
     */
    private var deepLink: String? = null
    /**
     * Index of the selected page. It is changed only in onPageSelected and on restore, and every
     * button handler uses it as the key into fragmentTags.
     */
    private var currentPosition = 0
    /**
     * Null until onCreate creates it, so callers reach it through safe calls and get null
     * fragments before then.
     */
    private var pagerAdapter: OnboardingPagerAdapter? = null
    /**
     * Keys run consecutively from 0 and values are fragment simple names, so size() is the page
     * count and size() - 1 is the final step. Example: welcome 0, version 1, privacy 2, login 3
     * gives size 4, with the final step at 3.
     */
    private val fragmentTags = SparseArray<String>()
    /**
     * ALL allows drags both ways and NONE ignores every touch. LEFT rejects a finger moving left
     * (towards the next page), and RIGHT rejects a finger moving right.
     */
    private var swipeDirection = SwipeDirection.ALL
    /**
     * X of the last touch that started or advanced a fake drag; it stays -1 until the first touch.
     */
    private var lastTouchX = -1f
    /**
     * One indicator per page, in the same order as the fragmentTags positions.
     */
    private val dotViews = ArrayList<ImageView>()

    enum class SwipeDirection {
        ALL, LEFT, RIGHT, NONE
    }

    /**
     * Builds a new fragment for a position by looking up its class name in fragmentTags;
     * getItemCount is the map size, so the pager shows no pages while the map is empty.
     */
    private inner class OnboardingPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun createFragment(position: Int): BaseFragment {
            // A name that matches none of these cases yields null, and the else branch below
            // throws.
            val f: BaseFragment? = when (fragmentTags[position]) {
                OnboardingLoginFragment::class.java.simpleName -> OnboardingLoginFragment.newInstance()
                OnboardingPrivacyFragment::class.java.simpleName -> OnboardingPrivacyFragment.newInstance()
                OnboardingRegionsFragment::class.java.simpleName -> OnboardingRegionsFragment.newInstance()
                OnboardingAboCodeFragment::class.java.simpleName -> OnboardingAboCodeFragment.newInstance()
                OnboardingWelcomeFragment::class.java.simpleName -> OnboardingWelcomeFragment.newInstance()
                OnboardingVersionFragment::class.java.simpleName -> OnboardingVersionFragment.newInstance()
                else -> null
            }
            if (f != null) {
                Timber.d("Onboarding createFragment -> " + f)
                return f
            } else {
                throw IllegalStateException("Invalid parameter value for " + fragmentTags[currentPosition])
            }
        }

        override fun getItemCount(): Int {
            return fragmentTags.size()
        }

        /**
         * FragmentStateAdapter adds its fragments to the activity's fragment manager with tag "f"
         * plus the item id, and its item id equals the position, so the first lookup normally
         * finds the page. The other lookups try the raw position as a tag and then as a view id.
         * Returns null when the page has not been created or has been dropped.
         */
        fun findFragmentAt(position: Int): Fragment? {
            var fragment = supportFragmentManager.findFragmentByTag("f" + getItemId(position))
            if (fragment == null) {
                fragment = supportFragmentManager.findFragmentByTag("f$position")
                if (fragment == null) {
                    fragment = supportFragmentManager.findFragmentById(getItemId(position).toInt())
                    if (fragment == null) {
                        fragment = supportFragmentManager.findFragmentById(position)
                    }
                }
            }
            return fragment
        }
    }

    /**
     * On each selection, first collapses the privacy settings on the page being left, then records
     * the new position, logs the screen, repaints the dots, resets swipeDirection to ALL and
     * applies the new page's button texts and swipe limits.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Timber.d("Onboarding -> OnPageChangeCallback onPageSelected: $position")

            // If needed, hide the privacy settings
            if (fragmentTags[currentPosition] == OnboardingPrivacyFragment::class.java.simpleName) {
                val fragment = pagerAdapter?.findFragmentAt(currentPosition)
                if (fragment is OnboardingPrivacyFragment) {
                    fragment.showPrivacySettings(false)
                }
            }
            currentPosition = position
            logScreenEvent(fragmentTags[currentPosition])
            updateDots(currentPosition)
            // The reset must come before the when, because the privacy and regions cases may
            // narrow the direction to LEFT again.
            resetSwipeDirection()

            // Each known tag sets up the buttons for its page; an unknown tag throws, so every tag
            // put into fragmentTags needs a case here.
            when (fragmentTags[currentPosition]) {
                OnboardingWelcomeFragment::class.java.simpleName -> {
                    setNextButtonState()
                }
                OnboardingPrivacyFragment::class.java.simpleName -> {
                    binding.nextButton.setText(R.string.onboarding_privacy_acceptall_button)
                    binding.nextButton.visibility = View.VISIBLE

                    // If needed, hide the privacy settings
                    val fragment = pagerAdapter?.findFragmentAt(currentPosition)
                    if (fragment is OnboardingPrivacyFragment) {
                        fragment.showPrivacySettings(false)
                    }
                    binding.laterButton.visibility = View.VISIBLE

                    // If the privacy settings dialog is not shown yet then should not be able to go to the next screen by swiping.
                    // the only way next is with click next or later
                    if (!mPreferencesHelper.isPrivacyDialogShown) {
                        // LEFT blocks only the forward drag, so the user can still swipe back to
                        // earlier pages.
                        swipeDirection = SwipeDirection.LEFT
                    }
                }
                OnboardingVersionFragment::class.java.simpleName -> {
                    val fragment = pagerAdapter?.findFragmentAt(currentPosition)
                    if (fragment is OnboardingVersionFragment) {
                        fragment.nudgeRecyclerView()
                    }
                    setNextButtonState()
                }
                // The later label is set every time, but the next text and later visibility change
                // only when online; offline they keep their previous state, and
                // onInternetConnected updates them if this is the last page.
                OnboardingLoginFragment::class.java.simpleName -> {
                    binding.laterButton.setText(R.string.onboarding_login_button_later)
                    if (isInternetConnected()) {
                        binding.nextButton.setText(R.string.onboarding_login_button)
                        binding.laterButton.visibility = View.VISIBLE
                    }
                }
                OnboardingRegionsFragment::class.java.simpleName -> {
                    // Refresh the regions list everytime the page has been chosen
                    val fragment = pagerAdapter?.findFragmentAt(currentPosition)
                    if (fragment is OnboardingRegionsFragment) {
                        // Regions are reloaded on every selection, and the selection check right
                        // after it decides whether the forward swipe is blocked.
                        fragment.loadRegions()
                        if (!fragment.hasSelectedRegion()) {
                            // If user does not select a region, then swipe to next screen is not allowed
                            swipeDirection = SwipeDirection.LEFT
                        }
                    }
                    setNextButtonState()
                }
                OnboardingAboCodeFragment::class.java.simpleName -> {
                    binding.laterButton.setText(R.string.onboarding_login_button_later)
                    if (isInternetConnected()) {
                        binding.nextButton.setText(R.string.onboarding_abocode_redeem)
                        binding.laterButton.visibility = View.VISIBLE
                    }
                }
                else -> throw IllegalStateException("Invalid parameter value for " + fragmentTags[currentPosition])
            }
        }
    }

    /**
     * Turns overlay touches into ViewPager2 fake drags. DOWN records x and starts a drag, MOVE
     * drags by the distance since the last accepted point unless it is below the paging slop or
     * goes in a blocked direction, and UP or CANCEL ends the drag so the pager settles. The return
     * value is ignored by every overlay callback.
     */
    private fun handleGestureEvent(event: MotionEvent?): Boolean {
        // With NONE, even DOWN returns here, so no fake drag starts while logging in.
        if (swipeDirection == SwipeDirection.NONE) {
            return false
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                if (!binding.pager.isFakeDragging) {
                    binding.pager.beginFakeDrag()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: down at x=300 and a move to 280 gives dx=-20. If the slop is 24 px, the
                // move is ignored and lastTouchX stays 300, so a later move to 270 gives dx=-30
                // and drags the pager by -30 towards the next page.
                val dx = event.x - lastTouchX
                val scaledTouchSlop = ViewConfiguration.get(this).scaledPagingTouchSlop
                if (abs(dx) < scaledTouchSlop) {
                    return false
                }

                when {
                    // the user swipes to the right, should go to the previous page
                    (dx > 0.0) && swipeDirection == SwipeDirection.RIGHT -> {
                        return false
                    }
                    // the user swipes to the left, should go to the next page
                    (dx < 0.0) && swipeDirection == SwipeDirection.LEFT -> {
                        return false
                    }
                    else -> {
                        binding.pager.fakeDragBy(dx)
                        lastTouchX = event.x
                    }
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> binding.pager.endFakeDrag()
        }
        return true
    }

    /**
     * The pager's own touch handling is switched off, so every swipe must pass through
     * handleGestureEvent and its direction limits. All four overlay callbacks forward the event
     * unchanged, and the split by action happens inside handleGestureEvent.
     */
    private fun setupGestureOverlay() {
        binding.pager.isUserInputEnabled = false
        binding.touchOverlay.addOnGestureListener(object : GestureOverlayView.OnGestureListener {
            override fun onGesture(overlay: GestureOverlayView, event: MotionEvent) {
                handleGestureEvent(event)
            }

            override fun onGestureCancelled(
                overlay: GestureOverlayView,
                event: MotionEvent
            ) {
                handleGestureEvent(event)
            }

            override fun onGestureEnded(overlay: GestureOverlayView, event: MotionEvent) {
                handleGestureEvent(event)
            }

            override fun onGestureStarted(overlay: GestureOverlayView, event: MotionEvent) {
                handleGestureEvent(event)
            }
        })
    }

    /**
     * Rebuilds the page order from scratch. position is incremented only when a page is added,
     * which keeps the keys consecutive. Example: tracking on but the privacy dialog already shown,
     * no regions, and login available while logged out gives welcome 0, version 1, login 2.
     */
    private fun buildFragmentTags() {
        fragmentTags.clear()
        var position = 0

        // Step 1 - Welcome screen (always shown)
        fragmentTags.put(position++, OnboardingWelcomeFragment::class.java.simpleName)

        // Step 2 - Version information (always shown)
        fragmentTags.put(position++, OnboardingVersionFragment::class.java.simpleName)

        // Step 3 - DSGVO information (always if any tracking is enabled)
        if (isAnyTrackingEnabled()) {
            // Once the dialog is marked shown, later runs leave the privacy page out even when
            // tracking is enabled.
            if (!mPreferencesHelper.isPrivacyDialogShown) {
                fragmentTags.put(position++, OnboardingPrivacyFragment::class.java.simpleName)
            }
        } else {
            // If no privacy dialog should be shown then set the flag to true so the firebase analytics and crashlytics are enabled
            onPrivacyFragmentShown()
        }

        // Step 4 - Regions selection (if the app uses regions feature)
        if (mAssetsHelper.isRegionsAvailable &&
            (mDatabaseHelper.getSelectedRegion() == null || mPreferencesHelper.isReshowRegionsScreen)
        ) {
            // isReshowRegionsScreen forces the page even when a region is already selected.
            fragmentTags.put(position++, OnboardingRegionsFragment::class.java.simpleName)
        }

        // Final step - Login or abo code screen (if the app uses login or abo code feature)
        if (mAssetsHelper.isLoginAvailable &&                                            //App has login engaged,
            !mAssetsHelper.isShowAuthviewInsteadofOnboardinglogin &&                     //authview is not shown instead of onboarding login
            !mLoginHelper.isLoggedIn() &&                                                 //user is not already logged in and
            // Make sure there is no valid app auth login available, if there is nothing to do here
            mDatabaseHelper.getAboSettings()?.isAppAuthEnabled != true
        ) {
            // The final put does not increment position because nothing follows it. The else-if
            // makes login and abo code mutually exclusive, and abo code is only chosen when login
            // is off; null settings count as no app auth above and as no voucher below.
            fragmentTags.put(position, OnboardingLoginFragment::class.java.simpleName)
        } else if (!mAssetsHelper.isLoginAvailable && // App does not have login engaged
            mDatabaseHelper.getApplicationFeatures()?.isVoucherEnabled == true //and has abo code enabled
        ) {
            fragmentTags.put(position, OnboardingAboCodeFragment::class.java.simpleName)
        }
    }

    /**
     * Appends one 8dp dot with 4dp side margins for each page, then marks the first dot as
     * selected. dotViews[0] needs at least one tag; buildFragmentTags always adds the welcome
     * page.
     */
    private fun createDots() {
        for (i in 0 until fragmentTags.size()) {
            val mDot = ImageView(this).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        this@OnboardingActivity,
                        R.drawable.onboarding_non_selected_item_dot
                    )
                )
            }
            val dotSize = mViewUtil.dpToPx(8f)
            val params = LinearLayout.LayoutParams(dotSize, dotSize)
            val dotMargin = mViewUtil.dpToPx(4f)
            params.setMargins(dotMargin, 0, dotMargin, 0)
            binding.dotsCountLayout.addView(mDot, params)
            dotViews.add(mDot)
        }
        dotViews[0].setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.onboarding_selected_item_dot
            )
        )
    }

    /**
     * On the last page, login and abo code act only when online, privacy accepts all and finishes,
     * regions requires a selection, and anything else (including login or abo code offline)
     * finishes. On earlier pages, privacy accepts all and advances, regions advances only with a
     * selection, and other pages advance.
     */
    private fun onNextClicked(view: View) {
        val fragment = pagerAdapter?.findFragmentAt(currentPosition)
        if (currentPosition == fragmentTags.size() - 1) {
            // Final step
            if (fragmentTags[currentPosition] == OnboardingLoginFragment::class.java.simpleName && isInternetConnected()) {
                // debounceClick is applied to the button view before the fragment's login starts.
                mViewUtil.debounceClick(view)

                if (fragment is OnboardingLoginFragment) {
                    fragment.login()
                }
            } else if (fragmentTags[currentPosition] == OnboardingAboCodeFragment::class.java.simpleName && isInternetConnected()) {
                mViewUtil.debounceClick(view)

                if (fragment is OnboardingAboCodeFragment) {
                    fragment.redeemAboCode()
                }
            } else if (fragmentTags[currentPosition] == OnboardingPrivacyFragment::class.java.simpleName) {
                Timber.d("Onboarding PrivacyFragment -> Accept all Button click")
                if (fragment is OnboardingPrivacyFragment) {
                    fragment.acceptAll()
                    // acceptAll runs first because onPrivacyFragmentShown reads the statistics
                    // preferences when applying consent.
                    onPrivacyFragmentShown()
                    finishOnboarding()
                }
            } else if (fragmentTags[currentPosition] == OnboardingRegionsFragment::class.java.simpleName) {
                // If the lookup does not return a regions fragment, this check is false and
                // onboarding finishes.
                if (fragment is OnboardingRegionsFragment && !fragment.hasSelectedRegion()) {
                    showSnackbar(R.string.region_selection_needed)
                } else {
                    finishOnboarding()
                }
            } else {
                finishOnboarding()
            }
        } else {
            if (fragmentTags[currentPosition] == OnboardingPrivacyFragment::class.java.simpleName) {
                Timber.d("Onboarding PrivacyFragment -> Accept all Button click")
                if (fragment is OnboardingPrivacyFragment) {
                    fragment.acceptAll()
                    onPrivacyFragmentShown()
                    binding.pager.currentItem = currentPosition + 1
                }
            } else if (fragmentTags[currentPosition] == OnboardingRegionsFragment::class.java.simpleName) {
                Timber.d("Onboarding RegionsFragment -> check if user selected a region")
                // Here a failed lookup does nothing: no advance and no snackbar.
                if (fragment is OnboardingRegionsFragment) {
                    if (fragment.hasSelectedRegion()) {
                        binding.pager.currentItem = currentPosition + 1
                    } else {
                        showSnackbar(R.string.region_selection_needed)
                    }
                }
            } else {
                binding.pager.currentItem = currentPosition + 1
            }
        }
    }

    /**
     * On the privacy page this works in two steps: the first tap opens the settings, and a tap
     * while they are visible stores consent and then moves on or finishes on the last page. On any
     * other page it finishes onboarding at once, skipping the remaining pages.
     */
    private fun onLaterClicked(view: View) {
        mViewUtil.debounceClick(view)

        if (fragmentTags[currentPosition] == OnboardingPrivacyFragment::class.java.simpleName) {
            Timber.d("Onboarding PrivacyFragment -> Later Button click")
            val fragment = pagerAdapter?.findFragmentAt(currentPosition)
            if (fragment is OnboardingPrivacyFragment) {
                if (fragment.isSettingsVisible()) {
                    Timber.d("Onboarding PrivacyFragment -> Later Button click settings visible = true")
                    onPrivacyFragmentShown()
                    if (currentPosition == fragmentTags.size() - 1) {
                        finishOnboarding()
                    } else {
                        binding.pager.currentItem = currentPosition + 1
                    }
                } else {
                    fragment.showPrivacySettings(true)
                }
            }
        } else {
            finishOnboarding()
        }
    }

    /**
     * Marks the privacy dialog shown and applies the stored choices. Firebase Analytics collection
     * is switched directly, each configured provider gets a permission worker with its preference
     * value, and the Crashlytics worker is always enqueued before Crashlytics collection is
     * refreshed. Also called from buildFragmentTags when no privacy page is needed.
     */
    private fun onPrivacyFragmentShown() {
        Timber.d("Onboarding PrivacyFragment -> onPrivacyFragmentShown")
        mPreferencesHelper.setPrivacyDialogShown(true)

        if (mAssetsHelper.isLoggingFirebaseAnalyticsActive) {
            FirebaseAnalytics.getInstance(this)
                .setAnalyticsCollectionEnabled(mPreferencesHelper.isSettingsStatisticsFirebaseLoggingEnabled)
        }

        if (mAssetsHelper.isLoggingFirebaseAnalyticsActive) {
            statsManager.enqueuePermissionWorker(
                "statistics_firebase_enabled",
                mPreferencesHelper.isSettingsStatisticsFirebaseLoggingEnabled
            )
        }
        if (mAssetsHelper.isLoggingMappIsActive) {
            statsManager.enqueuePermissionWorker(
                "statistics_mapp_enabled",
                mPreferencesHelper.isSettingsStatisticsMappLoggingEnabled
            )
        }
        if (mAssetsHelper.isLoggingCxenseIsActive) {
            statsManager.enqueuePermissionWorker(
                "statistics_cxense_enabled",
                mPreferencesHelper.isSettingsStatisticsCxenseLoggingEnabled
            )
        }
        if (mAssetsHelper.isLoggingOewaIsActive) {
            statsManager.enqueuePermissionWorker(
                "statistics_oewa_enabled",
                mPreferencesHelper.isSettingsStatisticsOeWaLoggingEnabled
            )
        }
        if (mAssetsHelper.isLoggingMpsAnalyticsIsActive) {
            statsManager.enqueuePermissionWorker(
                "statistics_mpsanalytics_enabled",
                mPreferencesHelper.isSettingsMpsAnalyticsLoggingEnabled
            )
        }

        statsManager.enqueuePermissionWorker(
            "crashlytics_enabled",
            mPreferencesHelper.isSettingsCrashlyticsLoggingEnabled
        )
        firebaseUtil.updateCrashlyticsCollection()

        // The statistics UUID is created only when the MpsAnalytics setting is on and none is
        // stored, cleared when the setting is off, and kept when it is on and already set.
        if (mPreferencesHelper.isSettingsMpsAnalyticsLoggingEnabled && mPreferencesHelper.statisticsUuid == null) {
            Timber.d("Onboarding PrivacyFragment -> onPrivacyFragmentShown: Creating new MPS analytics UUID")
            mPreferencesHelper.setStatisticsUuid(AppUtils.generateUuid())
        } else if (!mPreferencesHelper.isSettingsMpsAnalyticsLoggingEnabled) {
            mPreferencesHelper.clearStatisticsUuid()
        }
        // The device comes from the database through backgroundCheck, and its result, which may be
        // null, feeds the freedaysActive user property as a string.
        backgroundCheck(
            lifecycleScope,
            backgroundCall = {
                mDatabaseHelper.getDevice()
            },
            uiCall = {
                statsManager.setUserProperty(
                    "freedaysActive",
                    mDataUtil.isFuture(it?.freedaysExpiredTime).toString()
                )
            }
        )
        statsManager.setUserProperty(
            "userLoggedIn",
            mLoginHelper.isLoggedIn().toString()
        )
    }

    /**
     * Maps a tag to its screen event, and an unknown tag throws. Any new page therefore needs a
     * case here as well as in createFragment and the page callback.
     */
    private fun logScreenEvent(fragmentTag: String) {
        val screenEvent = when (fragmentTag) {
            OnboardingLoginFragment::class.java.simpleName -> StatsEventType.OnboardingLoginScreen
            OnboardingPrivacyFragment::class.java.simpleName -> StatsEventType.OnboardingPrivacyScreen
            OnboardingRegionsFragment::class.java.simpleName -> StatsEventType.OnboardingRegionSelect
            OnboardingAboCodeFragment::class.java.simpleName -> StatsEventType.OnboardingAboCodeScreen
            OnboardingWelcomeFragment::class.java.simpleName -> StatsEventType.OnboardingWelcome
            OnboardingVersionFragment::class.java.simpleName -> StatsEventType.OnboardingVersionInfo
            else -> throw IllegalStateException("Onboarding -> Invalid parameter value for $fragmentTag")
        }
        Timber.d("Onboarding -> sendStatisticEvents -> logScreenEvent $screenEvent")

        statsManager.logEvent(StatsEvent(screenEvent))
    }

    /**
     * Repaints every dot on each call, so only the dot at position shows the selected drawable.
     */
    private fun updateDots(position: Int) {
        for ((index, dot) in dotViews.withIndex()) {
            if (index == position) {
                dot.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.onboarding_selected_item_dot
                    )
                )
            } else {
                dot.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.onboarding_non_selected_item_dot
                    )
                )
            }
        }
    }

    /**
     * True when any provider is both active and flagged for the onboarding privacy screen, or when
     * the Crashlytics flag alone is set. This decides whether the privacy page can be added at
     * all.
     */
    private fun isAnyTrackingEnabled(): Boolean {
        var tracking = false

        if (mAssetsHelper.isLoggingFirebaseAnalyticsActive &&
            mAssetsHelper.isDsgvoOnboardingShowFirebaseAnalytics
        ) {
            tracking = true
        }
        if (mAssetsHelper.isLoggingMappIsActive &&
            mAssetsHelper.isDsgvoOnboardingShowMapp
        ) {
            tracking = true
        }
        if (mAssetsHelper.isLoggingCxenseIsActive &&
            mAssetsHelper.isDsgvoOnboardingShowCxense
        ) {
            tracking = true
        }
        if (mAssetsHelper.isLoggingPianoAnalyticsIsActive &&
            mAssetsHelper.isDsgvoOnboardingShowPianoAnalytics
        ) {
            tracking = true
        }
        if (mAssetsHelper.isLoggingOewaIsActive &&
            mAssetsHelper.isDsgvoOnboardingShowOewa
        ) {
            tracking = true
        }
        if (mAssetsHelper.isLoggingMpsAnalyticsIsActive &&
            mAssetsHelper.isDsgvoOnboardingShowMpsAnalytics
        ) {
            tracking = true
        }
        if (mAssetsHelper.isDsgvoOnboardingShowCrashlytics) {
            tracking = true
        }

        return tracking
    }

    /**
     * Called on every page selection and when setLoggingInState(false) runs.
     */
    fun resetSwipeDirection() {
        swipeDirection = SwipeDirection.ALL
    }

    /**
     * Used by pages that only advance: plain next label and an invisible, layout-keeping later
     * button.
     */
    private fun setNextButtonState() {
        binding.nextButton.setText(R.string.onboarding_button_next)
        binding.laterButton.visibility = View.INVISIBLE
    }

    /**
     * The binding is inflated before injection. Tags and dots are built only on a fresh start; on
     * recreation, onRestoreInstanceState (which Android calls after onStart) refills them from the
     * bundle. The adapter is created in both cases.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OnboardingBinding.inflate(layoutInflater)
        activityComponent.inject(this)

        setContentView(binding.root)

        startMainAfterOnboarding = intent.getBooleanExtra("BUNDLE_STARTMAINACTIVITY_AFTERONBOARDING", false)
        deepLink = intent.getStringExtra("BUNDLE_DEEPLINK")

        if (savedInstanceState == null) {
            buildFragmentTags()
            createDots()
        }

        pagerAdapter = OnboardingPagerAdapter(this)

        // One page on each side stays alive, so findFragmentAt can usually reach neighbouring
        // pages.
        binding.pager.offscreenPageLimit = 1
        binding.pager.adapter = pagerAdapter
        binding.pager.registerOnPageChangeCallback(pageChangeListener)

        binding.nextButton.setOnClickListener { onNextClicked(it) }
        binding.laterButton.setOnClickListener { onLaterClicked(it) }

        setupGestureOverlay()
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.pager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    /**
     * Back moves to the previous page; on the first page it falls through to the default
     * behaviour.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Handle the Back key to go to the previous page if available
        if (keyCode == KeyEvent.KEYCODE_BACK && currentPosition != 0) {
            binding.pager.currentItem = currentPosition - 1
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Refills fragmentTags from the saved list, so each list index becomes the page key, then
     * recreates the dots and jumps to the saved page without animation. A missing list leaves the
     * map empty.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Timber.d("Onboarding -> onRestoreInstanceState")
        fragmentTags.clear()
        savedInstanceState.getStringArrayList("onboardingPositions")
            ?.forEachIndexed { index, fragment ->
                Timber.d("Onboarding -> onRestoreInstanceState: add to list: $index, $fragment")
                fragmentTags.put(index, fragment)
            }

        createDots()

        // Now handle the current position
        currentPosition = savedInstanceState.getInt("currentPosition")
        Timber.d("Onboarding -> onRestoreInstanceState currentPosition=$currentPosition")
        binding.pager.setCurrentItem(currentPosition, false)
    }

    /**
     * Values are copied in key order; because the keys are consecutive from 0, each list index
     * equals its page position.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        Timber.d("Onboarding -> onSaveInstanceState")
        val list: ArrayList<String> = arrayListOf()
        val stringsArray = fragmentTags
        val arraySize = stringsArray.size()

        for (i in 0 until arraySize) {
            stringsArray.keyAt(i)
            val value = stringsArray.valueAt(i)
            list.add(value)
        }

        // Save the fragment tags so they can be recreated after rotation
        savedInstanceState.putStringArrayList("onboardingPositions", list)
        savedInstanceState.putInt("currentPosition", currentPosition)
    }

    /**
     * Acts only on the last page, restoring its action label and showing later. Abo code and
     * privacy get their own labels, and any other last-page tag gets the login label.
     */
    override fun onInternetConnected() {
        super.onInternetConnected()
        if (currentPosition == fragmentTags.size() - 1) {
            binding.nextButton.setText(
                when (fragmentTags[currentPosition]) {
                    OnboardingAboCodeFragment::class.java.simpleName -> R.string.onboarding_abocode_redeem
                    OnboardingPrivacyFragment::class.java.simpleName -> R.string.onboarding_privacy_acceptall_button
                    else -> R.string.onboarding_login_button
                }
            )
            binding.laterButton.visibility = View.VISIBLE
        }
    }

    /**
     * The offline counterpart on the last page matches onNextClicked, which finishes instead of
     * logging in or redeeming while offline.
     */
    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        if (currentPosition == fragmentTags.size() - 1) {
            binding.nextButton.setText(R.string.onboarding_button_next)
            binding.laterButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Callers pass whether the privacy settings are showing; the later button then reads as save
     * or as settings.
     */
    fun setSettingsMode(settingsShown: Boolean) {
        if (settingsShown) {
            binding.laterButton.setText(R.string.onboarding_privacy_save_button)
        } else {
            binding.laterButton.setText(R.string.onboarding_privacy_settings_button)
        }
    }

    /**
     * While logging in, the keyboard is hidden, all swipes are ignored, and the dots and both
     * buttons are hidden. Afterwards, swipes are reset to ALL and all three are shown again.
     */
    fun setLoggingInState(loggingIn: Boolean) {
        if (loggingIn) {
            mViewUtil.hideKeyboard(this)
            swipeDirection = SwipeDirection.NONE
            binding.dotsCountLayout.visibility = View.INVISIBLE
            binding.nextButton.visibility = View.INVISIBLE
            binding.laterButton.visibility = View.INVISIBLE
        } else {
            resetSwipeDirection()
            binding.dotsCountLayout.visibility = View.VISIBLE
            binding.nextButton.visibility = View.VISIBLE
            binding.laterButton.visibility = View.VISIBLE
        }
    }

    /**
     * doDeeplinkLogin is true only when the authview replaces the onboarding login, the user is
     * logged out and no deep link was given. Onboarding is marked finished and the activity closed
     * whether or not MainActivity was started.
     */
    fun finishOnboarding() {
        if (startMainAfterOnboarding) {
            var doDeeplinkLogin = false

            // Login in the main screen when the authview replaces the onboarding login, the user is not logged in and no deeplink is given
            if (mAssetsHelper.isShowAuthviewInsteadofOnboardinglogin &&
                !mLoginHelper.isLoggedIn() &&
                deepLink.isNullOrEmpty()
            ) {
                doDeeplinkLogin = true
            }
            startActivity(
                MainActivity.newIntent(
                    this, isInternetConnected(), isServerReachable(), doDeeplinkLogin,
                    deepLink, null
                )
            )
        }

        mPreferencesHelper.setOnboardingFinished(true)
        finish()
    }
}
