/*
 * Builds the Retrofit instance for uploading device logs. An application interceptor,
 * interceptDeviceLog, adds Basic credentials from the stored application settings to every
 * request. When a device log URL is set, it also rewrites the backend's /rest/ prefix to that URL.
 * Because this interceptor is added before the debug logging interceptor, the logs show the
 * rewritten request. Settings are read from DatabaseHelper on each request, so changes apply
 * without rebuilding the client.
 */
package at.apa.pdfwlclient.data.remote

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Base64
import app.config.AppConfig
import app.config.DatabaseHelper
import app.util.logVerbose
import com.facebook.flipper.android.AndroidFlipperClient
import com.facebook.flipper.plugins.network.FlipperOkhttpInterceptor
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import timber.log.Timber

class RemoteLogRetrofitHelper {

    private fun interceptDeviceLog(databaseHelper: DatabaseHelper, chain: Interceptor.Chain): Response {
        val request = chain.request()

        var authRequest: Request
        // When getApplicationSettings() returns null, each credential is interpolated as the text
        // null and the header is still sent; header() replaces any Authorization header already on
        // the request.
        authRequest = request.newBuilder()
                .header("Authorization", "Basic ${Base64.encodeToString("${databaseHelper.getApplicationSettings()?.deviceLogUsername}:${databaseHelper.getApplicationSettings()?.deviceLogPassword}".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}")
                .build()

        // url-redirect when a device log url is configured
        databaseHelper.getApplicationSettings()?.deviceLogUrl?.takeIf { it.isNotEmpty() }?.let { baseUrl ->
            val originalUrl = authRequest.url.toString()
            // Replaces the prefix as plain text: with a deviceLogUrl L, a request to
            // backendUrl()/rest/x becomes Lx, so L needs a trailing slash to keep the path
            // separate. A URL without the prefix stays unchanged.
            val newUrl = originalUrl.replace(AppConfig.backendUrl() + "/rest/", baseUrl)
            Timber.logVerbose("url: '$newUrl'  - redirect: ${baseUrl != ""}")
            // toHttpUrl throws IllegalArgumentException if the replaced text is not a valid http
            // or https URL, and that fails the call.
            val httpUrl = newUrl.toHttpUrl()
            authRequest = authRequest.newBuilder().url(httpUrl).build()
        }

        return chain.proceed(authRequest)
    }

    fun buildRetrofit(context: Context, databaseHelper: DatabaseHelper): Retrofit = createDeviceLogRetrofit(context, databaseHelper)

    fun createDeviceLogRetrofit(context: Context, databaseHelper: DatabaseHelper): Retrofit {
        // OkHttp
        val builder = OkHttpClient().newBuilder()
        builder.readTimeout(15, TimeUnit.SECONDS)
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.writeTimeout(10, TimeUnit.SECONDS)

        // cache
        val httpCacheDirectory = File(context.cacheDir, "remote_log_http_cache")
        val cacheSize = 10 * 1024 * 1024 // 10 MiB
        val cache = Cache(httpCacheDirectory, cacheSize.toLong())
        builder.cache(cache)

        // Registered before the logging interceptor, so OkHttp runs it first and the logging
        // interceptor sees the authorized, possibly redirected request.
        builder.addInterceptor { chain ->
            interceptDeviceLog(databaseHelper, chain)
        }

        // only log for specific buildtypes
        val isDebug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // The same debug-only body logging and Flipper hookup as in the other helpers, with
        // warnings labelled for this helper.
        if (isDebug) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
            val client = AndroidFlipperClient.getInstanceIfInitialized()
            if (client != null) {
                Timber.w("Flipper -> addNetworkInterceptor for RemoteLogRetrofitHelper: $client")
                val plugin = client.getPlugin<NetworkFlipperPlugin>("Network")
                builder.addNetworkInterceptor(FlipperOkhttpInterceptor(plugin)) ?: run {
                    Timber.w("Flipper -> not added NetworkInterceptor for RemoteLogRetrofitHelper")
                }
            } else {
                Timber.w("Flipper -> not added NetworkInterceptor for RemoteLogRetrofitHelper")
            }
        }

        // Retrofit
        val okHttpClient = builder.build()
        val json = Json {
            ignoreUnknownKeys = true
        }
        // Endpoint paths resolve under /rest/, the same prefix that interceptDeviceLog swaps for
        // the device log URL.
        return Retrofit.Builder()
                .baseUrl(AppConfig.backendUrl() + "/rest/")
                .client(okHttpClient)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.createFactory())
                .build()
    }
}
