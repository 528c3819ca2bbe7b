/*
 * When the app config enables location, this activity base gets location permission, checks the
 * device location settings, takes one fused location fix, saves its coordinates to preferences and
 * sends a dashboard reload message. Control runs from onCreate to either startLocationUpdates or
 * requestLocationPermission. A grant comes back through onRequestPermissionsResult and a settings
 * dialog comes back through resolutionLauncher, and both end in getAndSaveCurrentLocation. Two
 * values in preferences last across launches: a denial flag that stops further prompts, and a
 * timestamp that allows the settings dialog at most once per 24 hours. Pending fixes are held in a
 * CompositeDisposable that is cleared in onDestroy.
 */
package at.apa.pdfwlclient.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresPermission
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.RefreshDashboardBus
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import app.config.AppConfig
import app.config.PreferencesHelper
import javax.inject.Inject
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import app.util.makeSnackbarFromResource
import app.util.showWithAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

open class LocationActivity : BaseActivity() {
    @Inject lateinit var preferencesHelper: PreferencesHelper
    @Inject lateinit var assetsHelper: AppConfig
    @Inject lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus

    /**
     * The interval is 86,400,000 ms (24 h) and the fastest accepted update is 14,400,000 ms (4 h).
     * Because requestCurrentLocation ends on its first result, only the first delivered fix is
     * used.
     */
    private val locationRequest: LocationRequest = with(LocationRequest.Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 86400000L)) {
        setMinUpdateIntervalMillis(14400000L)
        build()
    }

    /** Gets location asynchronously once location access was granted */
    @RequiresPermission(anyOf = [Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION])
    private fun requestCurrentLocation(): Single<Location> = Single.create<Location> { emitter: SingleEmitter<Location> ->
        Timber.v("Location -> getCurrentLocation: locationRequest=$locationRequest")
        // The first result ends the single: the last location succeeds, and a missing one fails
        // it. Updates are removed once the single finishes or is disposed.
        val locationCallback = object : LocationCallback() {
            override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                super.onLocationAvailability(locationAvailability)
                Timber.v("Location -> onLocationAvailability=$locationAvailability")
            }

            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                val googleLocation = locationResult.lastLocation
                Timber.v("Location -> onLocationResult: googleLocation=$googleLocation")
                if (googleLocation != null) {
                    emitter.onSuccess(googleLocation)
                } else {
                    emitter.onError(Throwable("Location -> locationResult.lastLocation is null"))
                }
            }
        }
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The cancellable is registered before updates are requested, so a dispose that comes
        // between the two still removes this callback.
        emitter.setCancellable { fusedLocationClient.removeLocationUpdates(locationCallback) }
        // Callbacks arrive on the looper of the subscribing thread, which is the main looper
        // because getAndSaveCurrentLocation subscribes on the main thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    /**
     * Return the current state of the location permissions.
     */
    private fun hasLocationPermission(): Boolean {
        // Either grant is enough. With coarse granted and fine denied, the result is true and a
        // fix is still requested.
        val permissionStateFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val permissionStateCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        Timber.v("Location -> Fine location permission granted: " + (permissionStateFine == PackageManager.PERMISSION_GRANTED) + ", Coarse location granted: " + (permissionStateCoarse == PackageManager.PERMISSION_GRANTED))
        return (permissionStateFine == PackageManager.PERMISSION_GRANTED || permissionStateCoarse == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Requests the location permissions, showing a rationale snackbar first if one should be shown.
     */
    private fun requestLocationPermission() {
        // The rationale is shown when either permission calls for one, and this branch ignores the
        // stored denial flag.
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)

        if (shouldProvideRationale) {
            // Provide an additional rationale to the user. This would happen if the user denied the request previously, but didn't check "Don't ask again": Request permission.
            Timber.i("Location -> Displaying permission rationale to provide additional context.")
            makeSnackbarFromResource(this, R.string.permissions_location_rationale)
                .showWithAction(R.string.ok) {
                    // Both permissions are requested in fine, coarse order under code 3003, which
                    // onRequestPermissionsResult matches and reads by position.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                        3003
                    )
                }
        } else {
            Timber.i("Location -> Requesting permission")
            // Request permission. It's possible this can be auto answered if device policy sets the permission in a given state or the user denied the request previously and checked "Never ask again". Never ask again selected, or device policy sets the permission.
            if (!preferencesHelper.isLocationPermissionDenied) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    3003
                )
            } else {
                Timber.w("Location -> Requesting permission - Never ask user again")
            }
        }
    }

    /**
     * Every call from this class comes after a permission check or a grant. The returned
     * subscription handle is kept until the activity is destroyed.
     */
    @SuppressLint("MissingPermission", "CheckResult")
    fun getAndSaveCurrentLocation() {
        Timber.v("Location -> getAndSaveCurrentLocation()")
        // subscribeOn main runs the Single.create body, including Looper.myLooper, on the main
        // thread. unsubscribeOn io moves removeLocationUpdates on disposal to an io thread. Each
        // call adds a separate subscription with its own callback.
        locationDisposables.add(requestCurrentLocation()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe({ googleLocation: Location ->
                Timber.v("Location -> Received location: $googleLocation")
                // The coordinates are stored before the reload message is sent, so a receiver that
                // reacts to it can read them from preferences.
                preferencesHelper.setLastLocationCoordinates(googleLocation.latitude, googleLocation.longitude)
                rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_WEBWVIEW_WIDGET_WITHLOCATION")
            }, { error: Throwable ->
                Timber.d("Location -> Failed receiving location: ${error.message}")
            }))
    }

    /**
     * This property is initialized during construction, before onCreate, so it exists whenever any
     * method here adds to it.
     */
    private val locationDisposables = CompositeDisposable()

    override fun onDestroy() {
        // clear disposes every pending fix, which removes its location updates, but leaves the
        // composite usable.
        locationDisposables.clear()
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        Timber.v("Location -> startLocationUpdates")
        // This request matches the locationRequest field and is used only for the settings check.
        val locationRequest = with(LocationRequest.Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 86400000L)) {
            setMinUpdateIntervalMillis(14400000L)
            build()
        }
        val locationSettingsRequest = LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build()
        val settingsClient = LocationServices.getSettingsClient(this)
        // The check asks whether the device settings satisfy the request. Success goes straight to
        // a one-time fetch.
        val task = settingsClient.checkLocationSettings(locationSettingsRequest)
        task.addOnSuccessListener {
            getAndSaveCurrentLocation()
        }
        task.addOnFailureListener { exception: Exception ->
            when ((exception as ApiException).statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    Timber.i("Location -> onFailure - settings are not satisfied. Attempting to upgrade location settings.")
                    // The window is 24*60*60*1000 = 86,400,000 ms. If the dialog was last shown at
                    // time T, a failure at T+3h is skipped and one at T+25h shows it again. The
                    // timestamp is saved before launching, so a cancelled dialog still counts.
                    if (preferencesHelper.getLastLocationAccessTimestamp() + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                        preferencesHelper.setLastLocationAccessTimestamp(System.currentTimeMillis())
                        val resolvableApiException = exception as ResolvableApiException
                        // The user's answer comes back in resolutionLauncher.
                        resolutionLauncher.launch(IntentSenderRequest.Builder(resolvableApiException.resolution).build())
                    } else {
                        Timber.w("Location -> startResolutionForResult-Dialog was ignored, already shown in last 24 hours")
                    }
                }
                // This case only logs, so no fix is taken until the settings change and
                // startLocationUpdates runs again.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Timber.d(
                    "Location -> settings are inadequate, and cannot be fixed here. Fix in Settings."
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // When the config flag is off, the whole flow is skipped and no permission prompt appears.
        if (assetsHelper.isLocationPermissionEnabled) {
            if (hasLocationPermission()) {
                startLocationUpdates()
            } else {
                requestLocationPermission()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.v("Location -> onRequestPermissionsResult() requestCode: $requestCode")
        // Only code 3003 is handled. The grant test reads indices 0 and 1, matching the fine,
        // coarse order of the request, and either grant counts.
        if (requestCode == 3003) {
            if (grantResults.isEmpty()) {
                // If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
                Timber.i("Location -> User interaction was cancelled.")
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                Timber.i("Location -> Permission granted, updates requested, starting location updates.")
                // Clearing the flag lets later launches prompt again.
                preferencesHelper.isLocationPermissionDenied = false
                startLocationUpdates()
            } else {
                // Permission denied.
                Timber.i("Location -> Permission denied.")
                // Save that the user denied location access in order to not show the system permission dialog again.
                preferencesHelper.isLocationPermissionDenied = true
                // The snackbar action opens this app's details screen in system Settings, the
                // place where the permission can still be granted.
                makeSnackbarFromResource(this, R.string.permissions_denied_location)
                    .showWithAction(R.string.permissions_button_settings) { // Build intent that displays the App settings screen.
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // The settings screen opens for this app's package name.
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
            }
        }
    }

    /**
     * As a property initializer, this registration runs at construction, before the activity
     * starts, which registerForActivityResult requires.
     */
    private val resolutionLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        Timber.i("onActivityResult (activityResultForLocationResolution) in LocationActivity: ${result.resultCode}, ${result.data}")
        when (result.resultCode) {
            // RESULT_OK means the user accepted the settings change, so a fix is fetched. Any
            // other result code only logs or does nothing.
            Activity.RESULT_OK -> {
                Timber.v("Location -> enabled by user.")
                getAndSaveCurrentLocation()
            }
            Activity.RESULT_CANCELED -> Timber.v("Location -> not enabled, user cancelled.")
        }
    }
}
