// Stand-in for com.google.firebase.crashlytics.internal.common.CommonUtils (firebase-crashlytics,
// stood in with the rest of Firebase, see com.google.firebase.FirebaseApp). isRooted makes the same
// local checks as the library's: test-keys build tags on a non-emulator, or a su / Superuser file.
package com.google.firebase.crashlytics.internal.common;

import android.os.Build;

import java.io.File;

public class CommonUtils {
    public static boolean isRooted() {
        boolean isEmulator = Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
        if (!isEmulator && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        }
        return !isEmulator && new File("/system/xbin/su").exists();
    }
}
