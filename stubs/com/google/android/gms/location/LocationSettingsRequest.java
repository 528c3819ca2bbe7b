// Stand-in for com.google.android.gms.location.LocationSettingsRequest (play-services-location 21.3.0,
// see SettingsClient). Plain: the requests are not kept, since the check does not read them.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
