// Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base). Google Play
// services is not on this machine: the real check answers SERVICE_INVALID and the app would refuse to
// start. The Play-services APIs the code uses are stood in for here (play-services-location too), so
// the check answers SUCCESS, the way the billing stand-in's connection is set up.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The library's set of codes the user can resolve (missing, update required, disabled, invalid). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** No resolution dialog exists here (no Play Store to send the user to). */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
