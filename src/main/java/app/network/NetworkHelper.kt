/*
 * Tracks Android networks that offer internet over cellular or Wi-Fi and publishes a combined
 * status on the InternetStatusBus. The system callbacks add or remove networks in a shared set
 * under a mutex. updateStatus then pings a configured HTTPS URL off the main thread and sends an
 * event carrying both flags. A separate timed request reports no connection if no matching network
 * appears within 15 seconds. startObservingNetwork must run before any events flow, and
 * stopObservingNetwork unregisters both callbacks and empties the set.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.audio.bus.InternetStatusBus
import app.config.AppConfig
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

class NetworkHelper(context: Context, private val assetsHelper: AppConfig, private val rxConnectionBus: InternetStatusBus) {

    private val connectivityManager: ConnectivityManager
    /**
     * Holds each network reported available and not yet lost; only its size is read, to decide
     * whether a ping is attempted.
     */
    private val networks = HashSet<Network>()
    /**
     * Each callback launches its own coroutine, so the lock keeps an add or remove and the status
     * check that follows it from interleaving with another callback's.
     */
    private val mutex = Mutex()

    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        //On Network available (cellular or wifi, internet might still be unavailable)
        override fun onAvailable(network: Network) {
            Timber.d("NetworkHelper -> onAvailable")
            // The lock stays held during the ping, so a later onLost waits up to the 15 second
            // timeouts before its own event is sent.
            CoroutineScope(Dispatchers.Main).launch {
                mutex.withLock {
                    networks.add(network)
                    updateStatus()
                }
            }
        }

        //On Network loss
        override fun onLost(network: Network) {
            Timber.d("NetworkHelper -> onLost")
            CoroutineScope(Dispatchers.Main).launch {
                mutex.withLock {
                    networks.remove(network)
                    updateStatus()
                }
            }
        }
    }

    /**
     * Only used for the timed requestNetwork, whose onUnavailable fires once if no matching
     * network is found before the timeout.
     */
    private val unavailableCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        //On Network wasn't found in 15 seconds
        override fun onUnavailable() {
            Timber.d("NetworkHelper -> onUnavailable")
            CoroutineScope(Dispatchers.Main).launch {
                sendConnectionEvent(false, false)
            }

        }
    }

    /**
     * With two networks, losing one still triggers a ping; losing the last sends false for both
     * flags without any network I/O.
     */
    private suspend fun updateStatus() {
        if (networks.size > 0) {
            sendConnectionEvent(true, withContext(Dispatchers.IO) { isServerReachable })
        } else {
            sendConnectionEvent(false, false)
        }
    }

    /**
     * Reading responseCode performs the request; only an exact 204 counts as reachable. Redirects
     * are not followed, so a 302 yields false, as does any IOException.
     */
    private val isServerReachable: Boolean
        get() {
            Timber.d("NetworkHelper -> check isServerReachable")
            var reachable = false
            try {
                val url = URL(assetsHelper.getPingUrl())
                val urlc: HttpsURLConnection = url.openConnection() as HttpsURLConnection
                urlc.connectTimeout = 15000 //opción connection timeout de 15 segundos
                urlc.readTimeout = 15000 //opción response timeout de 15 segundos
                urlc.useCaches = false
                urlc.instanceFollowRedirects = false
                if (urlc.responseCode == 204) {
                    Timber.d("NetworkHelper -> ping server successful")
                    reachable = true
                }
                urlc.disconnect()
            } catch (e: IOException) { //MalformedURLException es subclase de IOException
                Timber.e(e,"NetworkHelper -> ping server error")
            }
            return reachable
        }

    /**
     * Publishes from the IO dispatcher whatever the caller's thread.
     */
    private suspend fun sendConnectionEvent(isWithInternet: Boolean, isServerReachable: Boolean) {
        withContext(Dispatchers.IO) {
            Timber.i("NetworkHelper - sendConnectionEvent - isWithInternet: $isWithInternet, isServerReachable: $isServerReachable")
            rxConnectionBus.send(InternetStatusBus.InternetEvent(isWithInternet, isServerReachable))
        }
    }


    /**
     * The property getter below already compiles to isWifiConnected() on the JVM, so this function
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("isWifiConnectedCall")
    fun isWifiConnected(): Boolean = isWifiConnected

    val isWifiConnected: Boolean
        get() {
            // With no active network, capabilities are null and the result is false.
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
        }

    init {
        connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    }

    fun startObservingNetwork() {
        Timber.d("NetworkHelper -> startObservingNetwork")
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
             .build()
        // Transport types in one request are alternatives, so either cellular or Wi-Fi satisfies
        // it; the 15000 ms timeout drives onUnavailable.
        connectivityManager.requestNetwork(networkRequest, unavailableCallback, 15000)
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    fun stopObservingNetwork() {
        Timber.d("NetworkHelper -> stopObservingNetwork")
        connectivityManager.unregisterNetworkCallback(networkCallback)
        try {
            // After onUnavailable this request is already released.
            connectivityManager.unregisterNetworkCallback(unavailableCallback)
        } catch (e: IllegalArgumentException) {
            Timber.d("NetworkHelper -> unavailable request already released")
        }
        networks.clear()
    }

    companion object {}
}
