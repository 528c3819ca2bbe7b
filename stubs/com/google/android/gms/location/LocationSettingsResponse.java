// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location 21.3.0,
// see SettingsClient): the result of a settings check that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
