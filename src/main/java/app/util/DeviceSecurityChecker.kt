package app.util

import android.content.Context
import android.os.Build
import com.google.firebase.crashlytics.internal.common.CommonUtils

/**
 * Checks whether the app runs on a device it refuses: an emulator image or a rooted device.
 */
object DeviceSecurityChecker {

    /**
     * True on emulator images (generic/sdk builds, goldfish/ranchu hardware).
     */
    val isEmulatorOrRooted: Boolean
        get() = Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk") ||
                Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")

    /**
     * True when the device shows signs of root access (test-keys build, su binary or Superuser app).
     */
    fun isRooted(context: Context): Boolean = CommonUtils.isRooted()
}
