/*
 * Builds the main backend Retrofit instance. Each request passes through interceptApiRequest,
 * which picks credentials by URL substring: Basic registration credentials from AppConfig for
 * device registration, nothing added for token requests, and a Bearer token from PreferencesHelper
 * for all other requests. Debuggable builds then log bodies and may attach Flipper. Reads and
 * writes get 30 seconds, longer than in the token and log clients, and JSON decoding is lenient
 * and ignores unknown keys.
 */
package at.apa.pdfwlclient.data.remote

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Base64
import app.config.AppConfig
import app.config.PreferencesHelper
import app.util.logVerbose
import com.facebook.flipper.android.AndroidFlipperClient
import com.facebook.flipper.plugins.network.FlipperOkhttpInterceptor
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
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

class RetrofitHelper {

    /**
     * Returns whatever chain.proceed returns; each branch rebuilds the request, and none of them
     * changes the URL.
     */
    private fun interceptApiRequest(assetsHelper: AppConfig, preferencesHelper: PreferencesHelper, chain: Interceptor.Chain): Response {
        val request = chain.request()

        //Set auth header only if not in login
        val urlString = request.url.toString()
        // The first matching branch wins, so a URL containing both substrings gets the
        // registration credentials.
        val newRequest = when {
            urlString.contains("registration/registerDevice") -> {
                // Registration add basic auth
                val encodedAuth = Base64.encodeToString("${assetsHelper.registrationUsername}:${assetsHelper.registrationPassword}".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

                request.newBuilder()
                        .header("Authorization", "Basic $encodedAuth")
                        .build()
            }
            // Token requests go out as they came, with no header added by this interceptor.
            urlString.contains("auth/token") -> {
                // Auth call
                request.newBuilder().build()
            }
            else -> {
                // normal call
                val builder = request.newBuilder()
                builder.method(request.method, request.body)
                // Read on every request, so a token stored after the client was built is used at
                // once.
                val token = preferencesHelper.getBackendAuthToken()
                // With an empty token the request still proceeds, only without Authorization, and
                // a warning is logged.
                if (token.isNotEmpty()) {
                    Timber.logVerbose("header token = ***")
                    builder.header("Authorization", "Bearer $token")
                } else {
                    Timber.w("rest-call: no token present!")
                }
                builder.build()
            }
        }
        return chain.proceed(newRequest)
    }

    fun buildRetrofit(context: Context, preferencesHelper: PreferencesHelper, assetsHelper: AppConfig): Retrofit =
        createApiRetrofit(context, preferencesHelper, assetsHelper)

    fun createApiRetrofit(context: Context, preferencesHelper: PreferencesHelper, assetsHelper: AppConfig): Retrofit {
        // OkHttp
        val builder = OkHttpClient().newBuilder()
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)

        // cache
        val httpCacheDirectory = context.cacheDir
        val cacheSize = 10 * 1024 * 1024 // 10 MiB
        val cache = Cache(httpCacheDirectory, cacheSize.toLong())
        builder.cache(cache)

        // Added before the logging interceptor, so logged requests show the headers set here.
        builder.addInterceptor { chain ->
            interceptApiRequest(assetsHelper, preferencesHelper, chain)
        }

        // only log for specific buildtypes
        val isDebug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (isDebug) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
            val client = AndroidFlipperClient.getInstanceIfInitialized()
            if (client != null) {
                Timber.w("Flipper -> addNetworkInterceptor for RetrofitHelper: $client")
                val plugin = client.getPlugin<NetworkFlipperPlugin>("Network")
                builder.addNetworkInterceptor(FlipperOkhttpInterceptor(plugin)) ?: run {
                    Timber.w("Flipper -> not added NetworkInterceptor for RetrofitHelper")
                }
            } else {
                Timber.w("Flipper -> not added NetworkInterceptor for RetrofitHelper")
            }
        }

        // Retrofit
        val okHttpClient = builder.build()
        val json = Json {
            ignoreUnknownKeys = true
            // isLenient also accepts malformed JSON, such as unquoted keys and unquoted string
            // values.
            isLenient = true
        }
        return Retrofit.Builder()
                .baseUrl(AppConfig.backendUrl())
                .client(okHttpClient)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.createFactory())
                .build()
    }
}
