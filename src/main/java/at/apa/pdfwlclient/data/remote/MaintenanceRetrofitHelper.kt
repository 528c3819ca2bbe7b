/*
 * Builds a Retrofit instance for maintenance status requests on its own OkHttp client, with short
 * timeouts, a 10 MiB disk cache and a header interceptor. That interceptor calls addBasicAuth on
 * every request, reading the emergency status credentials from DatabaseHelper at that moment, so
 * settings stored after the build still apply. Debuggable builds also log full bodies and, when
 * Flipper is already running, pass traffic to its network plugin.
 */
package at.apa.pdfwlclient.data.remote

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Base64

import app.config.DatabaseHelper

import com.facebook.flipper.android.AndroidFlipperClient
import com.facebook.flipper.plugins.network.FlipperOkhttpInterceptor
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin

import java.util.concurrent.TimeUnit

import kotlinx.serialization.json.Json

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import timber.log.Timber
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory

class MaintenanceRetrofitHelper {

    // Adds basic auth with the emergency status credentials from the application settings.
    private fun addBasicAuth(databaseHelper: DatabaseHelper, chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Encodes "username:password" as Base64 after "Basic "; for example "user:pw" becomes
        // "Basic dXNlcjpwdw==". NO_WRAP keeps the value on one line, since a line break would make
        // the header invalid.
        val credentials = "Basic " + Base64.encodeToString(("${databaseHelper.applicationSettings?.emergencyStatusUsername}:${databaseHelper.applicationSettings?.emergencyStatusPassword}").toByteArray(), Base64.NO_WRAP)

        // header() replaces any Authorization value already on the request instead of adding a
        // second one.
        request = request.newBuilder().header("Authorization", credentials).build()
        return chain.proceed(request)
    }

    fun buildRetrofit(context: Context, databaseHelper: DatabaseHelper): Retrofit {
        val httpClient = OkHttpClient().newBuilder()
        httpClient.apply {
            // Connect and write give up after 3 seconds and reads after 10, so an unreachable
            // status host fails quickly.
            readTimeout(10, TimeUnit.SECONDS)
            connectTimeout(3, TimeUnit.SECONDS)
            writeTimeout(3, TimeUnit.SECONDS)
            // 10 * 1024 * 1024 = 10,485,760 bytes, kept in its own folder under the app cache
            // directory.
            cache(Cache(context.cacheDir.resolve("maintenance_http_cache"), 10 * 1024 * 1024))

            addInterceptor { chain ->
                addBasicAuth(databaseHelper, chain)
            }

            val isDebug = 0 != (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
            if(isDebug) {

                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.BODY
                addInterceptor(logging)

                // getInstanceIfInitialized returns null when Flipper was not started, and then
                // only a warning is logged.
                AndroidFlipperClient.getInstanceIfInitialized()?.let { client ->
                    Timber.w("Flipper -> addNetworkInterceptor for MaintenanceRetrofitHelper: $client")
                    client.getPlugin<NetworkFlipperPlugin>("Network").let { plugin ->
                        addNetworkInterceptor(FlipperOkhttpInterceptor(plugin)) ?: Timber.w("Flipper -> not added NetworkInterceptor for MaintenanceRetrofitHelper")
                    }
                } ?: Timber.w("Flipper -> not added NetworkInterceptor for MaintenanceRetrofitHelper")
            }
        }


        val client = httpClient.build()
        return Retrofit.Builder()
                .client(client)
                .baseUrl("http://localhost/")
                .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
                .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.createFactory())
                .build()

    }
}
