// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (play-services-location
// 21.3.0): the status codes the code compares, with the library's values.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
