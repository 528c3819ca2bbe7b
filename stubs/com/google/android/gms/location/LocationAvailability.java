// Stand-in for com.google.android.gms.location.LocationAvailability (play-services-location 21.3.0, see
// FusedLocationProviderClient); only named as a callback argument.
package com.google.android.gms.location;

public final class LocationAvailability {
    private LocationAvailability() {
    }
}
