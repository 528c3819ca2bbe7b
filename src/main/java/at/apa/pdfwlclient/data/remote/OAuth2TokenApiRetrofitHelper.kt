/*
 * Builds the Retrofit instance used for OAuth2 token calls: an OkHttp client with 10-second
 * timeouts and its own disk cache, JSON decoding that tolerates unknown fields, and
 * ErrorMappingCallAdapterFactory so that Rx errors arrive as OAuth2ApiException. buildRetrofit
 * only forwards to createOAuth2TokenRetrofit, and every call creates a new client and Cache object
 * over the same directory.
 */
package at.apa.pdfwlclient.data.remote

import android.content.Context
import android.content.pm.ApplicationInfo
import com.facebook.flipper.android.AndroidFlipperClient
import com.facebook.flipper.plugins.network.FlipperOkhttpInterceptor
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import timber.log.Timber

class OAuth2TokenApiRetrofitHelper {
    fun buildRetrofit(context: Context): Retrofit = createOAuth2TokenRetrofit(context)

    fun createOAuth2TokenRetrofit(context: Context): Retrofit {
        // OkHttp
        val builder = OkHttpClient().newBuilder()
        builder.readTimeout(10, TimeUnit.SECONDS)
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.writeTimeout(10, TimeUnit.SECONDS)

        // cache
        val httpCacheDirectory = context.cacheDir.resolve("oauth2_http_cache")
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most OkHttp keeps in oauth2_http_cache before
        // it evicts entries.
        val cacheSize = 10 * 1024 * 1024 // 10 MiB
        val cache = Cache(httpCacheDirectory, cacheSize.toLong())
        builder.cache(cache)

        // only log for specific buildtypes
        val isDebug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // Debuggable builds log full request and response bodies, token exchanges included;
        // Flipper is attached only if its client was already initialized, otherwise a warning is
        // logged.
        if (isDebug) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
            val client = AndroidFlipperClient.getInstanceIfInitialized()
            if (client != null) {
                Timber.w("Flipper -> addNetworkInterceptor for OAuth2TokenApiRetrofitHelper: $client")
                val plugin = client.getPlugin<NetworkFlipperPlugin>("Network")
                builder.addNetworkInterceptor(FlipperOkhttpInterceptor(plugin)) ?: run {
                    Timber.w("Flipper -> not added NetworkInterceptor for OAuth2TokenApiRetrofitHelper")
                }
            } else {
                Timber.w("Flipper -> not added NetworkInterceptor for OAuth2TokenApiRetrofitHelper")
            }
        }

        // Retrofit
        val okHttpClient = builder.build()
        val json = Json {
            ignoreUnknownKeys = true
        }

        // Retrofit requires a base URL; relative endpoint paths resolve against this one, while an
        // absolute URL given for a single call replaces it.
        return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("http://localhost/")
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .addCallAdapterFactory(ErrorMappingCallAdapterFactory.createFactory())
                .build()
    }


}
