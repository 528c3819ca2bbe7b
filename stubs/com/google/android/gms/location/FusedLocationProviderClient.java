// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location
// 21.3.0). The fused location provider lives in Google Play services, which is not on this machine.
// Plain: requesting updates succeeds but no location arrives, unless a test sets the device's location
// with the static hook setLocationForTest(location) (null clears it); then each request gets that
// location once, posted on the request's looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private static volatile Location locationForTest;

    FusedLocationProviderClient() {
    }

    /** Test hook: the location the device reports from now on (null: none). */
    public static void setLocationForTest(Location location) {
        locationForTest = location;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Location location = locationForTest;
        if (location != null) {
            new Handler(looper != null ? looper : Looper.getMainLooper()).post(() ->
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
        }
        return Tasks.forResult(null);
    }

    /** Nothing stays registered here: a request's one location is posted when it is made. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
