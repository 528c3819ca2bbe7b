/*
 * Groups stateless Android helpers in one object: WebView setup, app name, version and build info,
 * the log file location, standby bucket labels, a recursive tag search over a view tree, checks
 * for running audio services, and a test whether a Context still leads to a live Activity. Nothing
 * is stored between calls; each result is worked out again from the Context, resources or system
 * services it is given.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import at.apa.pdfwlclient.audio.podcast.PlaybackService
import at.apa.pdfwlclient.audio.tts.TTSAudioService
import at.apa.pdfwlclient.whitelabel.R
import java.io.File
import java.util.UUID
import timber.log.Timber

object AppUtils {

    /**
     * Walks down the chain of wrapped contexts through baseContext until it meets an Activity. A
     * null context, or a base that is neither an Activity nor a ContextWrapper, yields null. Used
     * by isValidActivityContext.
     */
    private fun findActivity(context: Context?): Activity? {
        return context?.let {
            when (it) {
                is Activity -> it
                is ContextWrapper -> findActivity(it.baseContext)
                else -> null
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun configureWebSettings(webSettings: WebSettings) {
        // Pinch zoom is on while the on-screen zoom buttons stay hidden. The wide viewport
        // together with overview mode lays the page out at its own width and then zooms out to fit
        // the view. JavaScript and DOM storage are switched on.
        webSettings.apply {
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
        }
    }

    /**
     * Generates a random UUID string.
     *
     * @return random UUID
     */
    val uuid: String
        get() = UUID.randomUUID().toString()

    /**
     * Each call yields a new random value, because the uuid getter builds a fresh one on every
     * access.
     */
    fun generateUuid(): String = uuid


    /**
     * Generates String matching AppName.
     *
     * @return app name
     */
    fun getAppName(context: Context?): String {
        // Builds whose package name contains "_test", for example a package ending in "_test", get
        // the separate test name. All others fall through to app_name.
        context?.let {
            if (it.packageName?.contains("_test") == true) {
                return it.resources.getString(R.string.app_name_test)
            }
        }
        // A null context skips both lookups and ends in the run branch, which returns an empty
        // string.
        context?.resources?.getString(R.string.app_name)?.let {
            return it
        } ?: run {
            return ""
        }
    }

    /**
     * Returns the expected path on the device where log.txt should be located.
     *
     * @return expected log.txt file location
     */
    fun getLogFilePath(context: Context): String {
        // Creates the "log" folder inside the app's external files directory on first use, so
        // log.txt's parent folder exists before anything writes to it.
        val dir = File(context.getExternalFilesDir(null), "/log")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.path + "/log.txt"
    }

    /**
     * Maps the platform's standby bucket constant to a short lowercase label. Any value not listed
     * here becomes "undefined".
     */
    fun getAppStandbyBucketName2(context: Context): String {
        val appStandbyBucket =
            (context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).appStandbyBucket
        return when (appStandbyBucket) {
            UsageStatsManager.STANDBY_BUCKET_ACTIVE -> "active"
            UsageStatsManager.STANDBY_BUCKET_FREQUENT -> "frequent"
            UsageStatsManager.STANDBY_BUCKET_RARE -> "rare"
            UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> "restricted"
            UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "workingset"
            else -> "undefined"
        }
    }

    /**
     * Returns build number and revision.
     *
     */
    val buildId: String
        get() {
            // The same literal is returned on every access.
            val buildId =
                "9334:6206fb867"
            return buildId
        }

    /**
     * The buildId property already compiles to a JVM getter named getBuildId, so this function
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("buildIdOf")
    fun getBuildId(): String = buildId

    /**
     * Returns 0 when the package manager cannot find this app's own package, after logging the
     * error.
     */
    fun getVersionCode(context: Context): Long {
        try {
            return context.packageManager.getPackageInfo(
                context.applicationContext.packageName, 0
            ).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Error during getVersionCode: " + e.message)
            return 0
        }
    }

    /**
     * Does the same lookup as getVersionCode but returns the version name, or "" when the lookup
     * fails.
     */
    fun getVersionName(context: Context): String {
        try {
            return context.packageManager.getPackageInfo(
                context.applicationContext.packageName, 0
            ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Error during getVersionName: " + e.message)
            return ""
        }
    }

    /**
     * Find views by tag within a given view.
     *
     * @param root Start view.
     * @param tag Tag to find.
     * @return List of views with given tag.
     */
    fun findViewsByTag(root: ViewGroup, tag: String): ArrayList<View> {
        // The search is depth-first. Each ViewGroup child is searched before the child itself is
        // tested, so a match's descendants come before it in the list. The root's own tag is never
        // compared.
        val viewList = ArrayList<View>()
        val childCount = root.childCount
        for (i in 0 until childCount) {
            val child = root.getChildAt(i)
            if (child is ViewGroup) {
                viewList.addAll(findViewsByTag(child, tag))
            }
            val resTag = child.tag
            // Tags are compared with equals, so only a tag equal to the given string matches.
            // Views with no tag, or with a tag of another type, are skipped.
            if (resTag != null && resTag == tag) {
                viewList.add(child)
            }
        }
        return viewList
    }

    /**
     * Determines whether the podcast audio service is running.
     *
     * @return true if the service is running
     */
    fun isAudioServiceRunning2(context: Context): Boolean {
        // Scans the services ActivityManager reports as running, with no limit on how many, for
        // one whose class name equals PlaybackService. It returns on the first match.
        Timber.d("Audio -> isAudioServiceRunning()")
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (PlaybackService::class.java.name == service.service.className) {
                Timber.d("Audio -> isAudioServiceRunning() - Found service PlaybackService")
                return true
            }
        }
        Timber.d("Audio -> isAudioServiceRunning() - Did not find service PlaybackService")
        return false
    }

    /**
     * Determines whether the text to speech audio service is running.
     *
     * @return true if the service is running
     */
    fun isTtsServiceRunning2(context: Context): Boolean {
        // Does the same scan as isAudioServiceRunning2 but looks for TTSAudioService.
        Timber.d("Audio -> isTtsServiceRunning()")
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (TTSAudioService::class.java.name == service.service.className) {
                Timber.d("Audio -> isTtsServiceRunning() - Found service TTSAudioService")
                return true
            }
        }
        Timber.d("isAudioServiceRunning() - Did not find service TTSAudioService")
        return false
    }

    /**
     * Checks if the context has a valid activity.
     *
     * @param context to check
     * @return boolean true if valid activity exists
     */
    fun isValidActivityContext(context: Context?): Boolean {
        // Returns true only when the context resolves to an Activity that is neither destroyed nor
        // finishing. A null context or a non-Activity context gives false and a warning log.
        val activity = findActivity(context)
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            return true
        }
        Timber.w("isValidContextForGlide false!")
        return false
    }
}
