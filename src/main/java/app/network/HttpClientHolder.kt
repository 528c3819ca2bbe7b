package app.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds the OkHttpClient that downloads issue zips; one client serves every download.
 */
class HttpClientHolder {

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Runs the request on the calling thread; the caller closes the response.
     */
    fun execute(request: Request): Response = client.newCall(request).execute()
}
