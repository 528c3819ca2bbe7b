package app.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import app.config.PreferencesHelper
import at.apa.pdfwlclient.whitelabel.R
import com.google.firebase.crashlytics.internal.common.CommonUtils
import java.util.Locale
import timber.log.Timber

class DeviceHelper(private val context: Context, private val preferencesHelper: PreferencesHelper) {

    private fun readAndroidId(): String {
        val androidId: String? =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        Timber.logInfo("DeviceHelper -> created androidId: $androidId")
        return androidId!!
    }

    /**
     * Device model of the device as configured by the manufacturer.
     *
     * @return device model string
     */
    val deviceModel: String
        get() {
            // The manufacturer prefix check is case-sensitive. For example, manufacturer "acme"
            // with model "X1" gives "Acme X1", while model "acme X1" gives "Acme X1" without
            // repeating the name.
            val sManufacturer = Build.MANUFACTURER
            val sModel = Build.MODEL
            if (sModel.startsWith(sManufacturer)) {
                return sModel.replaceFirstChar { it.uppercase(Locale.ROOT) }
            } else {
                val firstLetter =
                    sManufacturer.replaceFirstChar { it.uppercase(Locale.ROOT) }
                return firstLetter + " " + sModel
            }
        }

    /**
     * Returns preference device Id or reads the android id.
     *
     * @return device Id
     */
    val deviceId: String
        get() {
            // A stored non-empty id takes precedence. A null or empty value falls back to
            // ANDROID_ID.
            preferencesHelper.getDeviceId()?.let { deviceId ->
                if (deviceId.isNotEmpty()) {
                    Timber.i("DeviceHelper -> deviceId exists in sharedPreferences: $deviceId")
                    return deviceId
                }
            }
            return readAndroidId()

        }

    /**
     * Returns current device locale.
     *
     * @return locale
     */
    val locale: String
        get() = Locale.getDefault().toString()

    /**
     * Device type as unique identifier.
     *
     * @return string for android device
     */
    val deviceType: String
        get() {
            var deviceType = "AndroidLarge"
            // Small and normal layouts report "AndroidNormal". Large, xlarge and undefined sizes
            // keep "AndroidLarge".
            val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                deviceType = "AndroidNormal"
            }
            Timber.logInfo("DeviceHelper -> deviceType=$deviceType, isSmartPhone=${isSmartPhone()}")
            return deviceType
        }

    /**
     * OS build and version code with post-fix for rooted device.
     *
     * @return os version string
     */
    val osVersion: String
        get() = if (CommonUtils.isRooted()) "Android " + Build.VERSION.RELEASE + " (root)" else "Android " + Build.VERSION.RELEASE

    /**
     * Device admin preference flag.
     *
     * @return flag indicating app is device admin
     */
    val preferenceFlag: Boolean
        get() = preferencesHelper.isDeviceAdmin()

    /**
     * Checks if device runs in landscape mode.
     *
     * @return true if orientation landscape
     */
    val isLandscape: Boolean
        get() {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

    /**
     * Checks if device runs in portrait mode.
     *
     * @return true if orientation portrait
     */
    val isPortrait: Boolean
        get() {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }

    /**
     * Checks if current device is smart phone.
     *
     * @return true if device is a smart phone
     */
    fun isSmartPhone(): Boolean {
        // This follows the isTablet resource qualifiers, not the screenLayout size used by
        // deviceType, so the two can disagree.
        return !context.resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Determines whether touch exploration is enabled.
     *
     * @return true if touch exploration is active
     */
    fun isTouchExplorationEnabled2(context: Context): Boolean {
        // This uses the context argument, not the context held by this class.
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return accessibilityManager.isTouchExplorationEnabled
    }

    @JvmName("getDeviceIdCall")
    fun getDeviceId(): String = deviceId

    fun deviceId(): String = deviceId

    @JvmName("getDeviceTypeCall")
    fun getDeviceType(): String = deviceType

    @JvmName("isLandscapeCall")
    fun isLandscape(): Boolean = isLandscape

    @JvmName("isPortraitCall")
    fun isPortrait(): Boolean = isPortrait

    fun isTablet(): Boolean = !isSmartPhone()

    @JvmName("preferenceFlagCall")
    fun getPreferenceFlag(): Boolean = preferenceFlag

}
