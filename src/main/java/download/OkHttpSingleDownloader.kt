package download

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads single files (images, slideshows) with its own OkHttpClient.
 */
class OkHttpSingleDownloader {

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Runs the request on the calling thread; the caller closes the response.
     */
    fun execute(request: Request): Response = client.newCall(request).execute()
}
