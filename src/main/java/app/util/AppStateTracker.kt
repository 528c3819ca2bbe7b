/*
 * Works out whether the app is in the foreground or background from activity lifecycle callbacks,
 * and tells registered listeners whenever that answer changes. Each callback goes to
 * onActivityStateChanged, which records the state per activity instance and per activity class,
 * computes the app state from the class map and notifies listeners only on a change. All state
 * lives in the companion object and is shared through the one lazily created instance. Until
 * registerCallbacks is called nothing is recorded, so every computation yields FOREGROUND.
 */
package app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppStateTracker private constructor() : Application.ActivityLifecycleCallbacks {

    enum class ActivityState {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    enum class AppState {
        FOREGROUND,
        BACKGROUND
    }

    interface AppStateListener {
        fun onAppStateChanged(appState: AppState)
    }

    companion object {

        private val instanceLazy = lazy { AppStateTracker() }
        /**
         * Last computed app state; it is null until the first callback, so that callback always
         * notifies the listeners.
         */
        private var currentAppState: AppState? = null
        private val appStateListeners: MutableList<AppStateListener> = ArrayList()
        /**
         * Activity classes recorded at least once; a class in here keeps being recorded even
         * without registerCallbacks.
         */
        private val forcedActivities: MutableList<Class<out Activity>> = ArrayList()
        /**
         * Effective state per activity class, read by computeAppState; it may hold another live
         * instance's state (see recordActivityState).
         */
        private val activityStates: MutableMap<Class<out Activity>, Enum<ActivityState>> = HashMap()
        private val instanceStates: MutableMap<Activity, Enum<ActivityState>> = HashMap()
        private val activityObservers: MutableMap<Class<out Activity>, HashSet<Any>> = HashMap()
        /**
         * Starts at -1 and is set to 1 by registerCallbacks, with no way back, so after
         * registration every activity is recorded.
         */
        private var forceForegroundMode = -1

        fun getInstance(): AppStateTracker {
            return instanceLazy.value;
        }

        /**
         * Listeners are appended without deduplication, so a listener registered twice hears each
         * change twice.
         */
        fun registerCallbacks(vararg appStateChangeCallbacks: AppStateListener) {
            appStateListeners.addAll(appStateChangeCallbacks)
            forceForegroundMode = 1
        }
    }

    private fun notifyActivityObservers(
        activityState: Enum<ActivityState>,
        activity: Activity
    ) {
        for ((key, value) in activityObservers) {
            if (activity.javaClass == key) {
                // activityObservers is never filled, so no observer can be notified here
                if (value.iterator().hasNext()) {
                    throw NullPointerException()
                }
            }
        }
    }

    private fun notifyAppStateListeners(appState: AppState) {
        for (stateListener in appStateListeners) {
            stateListener.onAppStateChanged(appState)
        }
    }

    /**
     * Example: class X moves to STOPPED; if another class Y is RESUMED the result is FOREGROUND,
     * and if no class is CREATED, STARTED or RESUMED it is BACKGROUND. PAUSED and unrecorded
     * classes fall through to FOREGROUND.
     */
    private fun computeAppState(activity: Activity): AppState {
        if (activityStates.containsKey(activity.javaClass)) {
            if (activityStates[activity.javaClass] == ActivityState.CREATED
                || activityStates[activity.javaClass] == ActivityState.STARTED
                || activityStates[activity.javaClass] == ActivityState.RESUMED
            ) {
                return AppState.FOREGROUND
            } else if (activityStates[activity.javaClass] == ActivityState.DESTROYED
                || activityStates[activity.javaClass] == ActivityState.STOPPED
            ) {
                // Only CREATED, STARTED and RESUMED count as live here; a PAUSED class elsewhere
                // does not keep the app in the foreground.
                for ((_, value) in activityStates) {
                    if (value == ActivityState.CREATED
                        || value == ActivityState.STARTED
                        || value == ActivityState.RESUMED
                    ) {
                        return AppState.FOREGROUND
                    }
                }
                return AppState.BACKGROUND
            }
        }
        return AppState.FOREGROUND
    }

    private fun onActivityStateChanged(
        activityState: Enum<ActivityState>,
        activity: Activity
    ) {
        // Recording comes before computeAppState so the computation sees this callback's state.
        if (isForcedForeground(activity)) {
            recordActivityState(activityState, activity)
        }
        notifyActivityObservers(activityState, activity)
        val appState = computeAppState(activity)
        if (currentAppState != appState) {
            notifyAppStateListeners(appState)
        }
        currentAppState = appState
    }

    private fun recordActivityState(
        activityState: Enum<ActivityState>,
        activity: Activity
    ) {
        if (!forcedActivities.contains(activity.javaClass)) {
            forcedActivities.add(activity.javaClass)
        }
        if (activityState == ActivityState.DESTROYED) {
            instanceStates.remove(activity)
        } else {
            instanceStates[activity] = activityState
        }
        // When an instance stops or is destroyed, the class takes the state of another instance of
        // the same class that is not STOPPED. For example, A1 RESUMED and A2 stopping leaves the
        // class RESUMED. With several candidates, HashMap iteration order decides.
        val liveState = if (activityState == ActivityState.STOPPED
            || activityState == ActivityState.DESTROYED
        ) {
            instanceStates.entries.firstOrNull {
                it.key !== activity && it.key.javaClass == activity.javaClass
                        && it.value != ActivityState.STOPPED
            }?.value
        } else null
        activityStates[activity.javaClass] = liveState ?: activityState
    }

    private fun isForcedForeground(activity: Activity): Boolean {
        return forceForegroundMode == 1 || forcedActivities.contains(activity.javaClass)
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        onActivityStateChanged(ActivityState.CREATED, activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        onActivityStateChanged(ActivityState.DESTROYED, activity)
    }

    override fun onActivityPaused(activity: Activity) {
        onActivityStateChanged(ActivityState.PAUSED, activity)
    }

    override fun onActivityResumed(activity: Activity) {
        onActivityStateChanged(ActivityState.RESUMED, activity)
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityStarted(activity: Activity) {
        onActivityStateChanged(ActivityState.STARTED, activity)
    }

    override fun onActivityStopped(activity: Activity) {
        onActivityStateChanged(ActivityState.STOPPED, activity)
    }

}
