/*
 * Polls a remote emergency-status service to decide whether the app is in maintenance mode, and
 * stops backend calls while it is. Callers use either the Rx method checkMaintenance or the
 * suspend method checkMaintenanceApiCoroutine; both query the service at most once per 30-second
 * interval and otherwise rely on the stored emergency URL. An active status saves the URL, posts
 * an event on the maintenance bus and starts a background interval that re-polls. An inactive
 * status or a failed request clears the URL and sets stopRequested, which silences that interval.
 */
package app.datamanager

import app.audio.bus.MaintenanceBus
import app.config.AppConfig
import app.config.DatabaseHelper
import app.config.PreferencesHelper
import app.util.DisposableUtils
import app.util.logVerbose
import app.util.logWtf
import at.apa.pdfwlclient.data.model.api.MesStatusRequest
import at.apa.pdfwlclient.data.model.api.MesStatusResponse
import at.apa.pdfwlclient.data.remote.MaintenanceApiService
import at.apa.pdfwlclient.data.remote.RetrofitException
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class MaintenanceManager constructor(
    private val rxMaintenanceBus: MaintenanceBus,
    private val preferencesHelper: PreferencesHelper,
    private val maintenanceApiService: MaintenanceApiService,
    private val databaseHelper: DatabaseHelper,
    private val assetsHelper: AppConfig,
) {

    /**
     * Periodic re-poll started by startChecks; it is replaced each time startChecks runs again.
     */
    private var intervalSubscription: Disposable? = null
    /**
     * Holds only the latest tick's status request, so a slow request is disposed when the next
     * tick begins.
     */
    private var statusSubscription: Disposable? = null
    /**
     * Shared by the interval filter and deactivate; it starts false, so the first deactivate call
     * flags the layout refresh.
     */
    private val stopRequested = AtomicBoolean()
    private val checkIntervalMillis = 30000L

    private fun stopMaintenanceChecks() {
        Timber.logVerbose("Maintenance -> stopMaintenanceChecks")
        stopRequested.set(true)
    }

    /**
     * When the flag is true, an active status also starts the periodic checks. Ticks pass false so
     * that they do not restart their own interval. Errors are logged, deactivate runs, and an
     * empty response is emitted, so the returned Single does not fail.
     */
    private fun fetchMesStatus(startMaintenanceModeIfActive: Boolean): Single<MesStatusResponse> {
        val request = MesStatusRequest(appKey = assetsHelper.obermainCodeA)
        return Single.fromCallable { databaseHelper.getEmergencyStatusUrl() }
            .flatMap { mesUrl -> maintenanceApiService.getMesStatus(request, mesUrl) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { status ->
                if (status.isMesSiteEnabled && !status.mesSiteUrl.isNullOrEmpty()) {
                    if (startMaintenanceModeIfActive) {
                        Timber.logVerbose("Maintenance -> $status")
                        activate(status.mesSiteUrl)
                        startChecks()
                    } else {
                        Timber.logVerbose("Maintenance -> still active")
                    }
                } else {
                    Timber.logVerbose("Maintenance -> inactive - $status")
                    deactivate()
                }
            }
            .doOnError { error ->
                Timber.logWtf(error, "Maintenance -> Error while checking statusurl")
                deactivate()
            }
            .onErrorReturnItem(MesStatusResponse())
    }

    /**
     * Saves the URL so that later checks inside the interval window can report maintenance without
     * a network call.
     */
    private fun activate(url: String) {
        preferencesHelper.setMaintenanceEmergencyUrl(url)
        rxMaintenanceBus.send(
            MaintenanceBus.MaintenanceEvent(
                isMaintenanceActive = true,
                url = url,
                isRefreshLayoutsAfterBecomingActive = false
            )
        )
    }

    private fun deactivate() {
        // The refresh flag is true only for the call that moves stopRequested from false to true.
        // Later deactivations while already stopped send false.
        var isDeviceWideMaintenanceAlert = false
        if (!stopRequested.get()) {
            stopMaintenanceChecks()
            isDeviceWideMaintenanceAlert = true
        }
        preferencesHelper.setMaintenanceEmergencyUrl("")
        rxMaintenanceBus.send(
            MaintenanceBus.MaintenanceEvent(
                isMaintenanceActive = false,
                url = "",
                isRefreshLayoutsAfterBecomingActive = isDeviceWideMaintenanceAlert
            )
        )
    }

    private fun startChecks() {
        // Cancels any earlier interval, so repeated activations never leave two pollers running.
        DisposableUtils.dispose(intervalSubscription)
        stopRequested.set(false)
        // Ticks keep firing after deactivate, but the filter drops them until startChecks clears
        // stopRequested again.
        intervalSubscription = Flowable.interval(checkIntervalMillis, TimeUnit.MILLISECONDS)
            .filter { !stopRequested.get() }
            .doOnNext { tick: Long ->
                Timber.logVerbose("Maintenance -> check interval (tick=$tick)")
                DisposableUtils.dispose(statusSubscription)
                statusSubscription = fetchMesStatus(false).subscribe()
            }
            .subscribe()
    }

    /**
     * Same result as checkMaintenance.
     */
    fun checkMaintenanceApi(): Completable = checkMaintenance()

    /**
     * Example: the last check at 1000 ms and now at 31500 ms gives 1000 + 30000 < 31500, so the
     * service is queried. At 30500 ms the stored URL decides instead.
     */
    fun checkMaintenance(): Completable {
        // The status service is queried at most once per interval; otherwise the stored emergency url decides.
        return if (preferencesHelper.lastMaintenanceCheckTimestamp + checkIntervalMillis < System.currentTimeMillis()) {
            // Stamped before the request runs, so a failed request also waits a full interval
            // before the next query.
            preferencesHelper.setLastMaintenanceCheckTimestamp(System.currentTimeMillis())
            fetchMesStatus(true)
                .flatMapCompletable {
                    if (it.isMesSiteEnabled && !it.mesSiteUrl.isNullOrEmpty()) {
                        Completable.error(
                            RetrofitException.create(
                                MaintenanceException("MaintenanceException - skip all following calls to backend.")
                            )
                        )
                    } else {
                        Completable.complete()
                    }
                }
        } else {
            if (preferencesHelper.maintenanceEmergencyUrl.isNotEmpty()) {
                Completable.error(
                    RetrofitException.create(
                        MaintenanceException("MaintenanceException - skip all following calls to backend.")
                    )
                )
            } else {
                Completable.complete()
            }
        }
    }

    /**
     * The cached branch is the Rx logic with exceptions in place of Completable.error. An empty
     * status URL skips the network and deactivates maintenance.
     */
    @Throws(RetrofitException::class)
    suspend fun checkMaintenanceApiCoroutine() {
        if (preferencesHelper.lastMaintenanceCheckTimestamp + checkIntervalMillis < System.currentTimeMillis()) {
            preferencesHelper.setLastMaintenanceCheckTimestamp(System.currentTimeMillis())
            val statusUrl = databaseHelper.getEmergencyStatusUrl()
            Timber.d("MaintenanceManager -> checkMaintenanceApiCoroutine")
            if (statusUrl.isEmpty()) {
                Timber.w("MaintenanceManager -> emergencyStatusUrl is empty cancel check")
                deactivate()
            } else {
                // Any request exception becomes an empty response and is handled like an inactive
                // status.
                val response = try {
                    maintenanceApiService.getMesStatusCoroutine(
                        MesStatusRequest(assetsHelper.getObermainCodeA()),
                        statusUrl
                    )
                } catch (error: Exception) {
                    Timber.logWtf(error, "Maintenance -> Error while checking statusurl")
                    MesStatusResponse()
                }
                if (response.isMesSiteEnabled && !response.mesSiteUrl.isNullOrEmpty()) {
                    Timber.logVerbose("Maintenance coroutine -> $response")
                    activate(response.mesSiteUrl)
                    startChecks()
                    // Thrown after activation, so the caller abandons its backend call while the
                    // periodic checks keep running.
                    throw RetrofitException.create(
                        MaintenanceException("MaintenanceException - skip all following calls to backend.")
                    )
                } else {
                    Timber.logVerbose("Maintenance -> inactive - $response")
                    deactivate()
                }
            }
        } else {
            if (preferencesHelper.maintenanceEmergencyUrl.isNotEmpty()) {
                throw RetrofitException.create(
                    MaintenanceException("MaintenanceException - skip all following calls to backend.")
                )
            }
        }
    }

    companion object {
    }

    /**
     * Only wrapped by RetrofitException.create to signal that backend calls should be skipped.
     */
    private inner class MaintenanceException(message: String) :
        Exception(message)
}
