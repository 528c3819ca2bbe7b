/*
 * Posts a JSON batch of statistic events to the base URL held by the config repository, with the
 * API key in a header. It uses one OkHttp client per instance, with 30-second connect and read
 * timeouts. sendStatisticEvents reads the URL and key again on every call, so a changed
 * configuration takes effect at the next send. The call blocks the calling thread. A missing
 * setting, a non-2xx answer, a network failure or a malformed URL all give false instead of an
 * exception.
 */
package at.apa.statistictracker.data.remote

import app.config.ConfigRepository
import app.statistics.StatisticsTracker as Logger
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends batches of statistic events to the configured backend, authenticated with its API key.
 */
class StatsRemoteSource(private val configRepository: ConfigRepository) {

    /**
     * Built once per instance and shared by every send, so the connection pool and timeouts are
     * reused.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    /**
     * Posts [json] to the base URL. Returns true when the backend accepted it.
     */
    fun sendStatisticEvents(json: String): Boolean {
        val baseUrl = configRepository.baseUrl
        val apiKey = configRepository.apiKey
        // A null or empty URL or key sends nothing and counts as a failed send.
        if (baseUrl.isNullOrEmpty() || apiKey.isNullOrEmpty()) {
            Logger.warn(TAG, "sendStatisticEvents() - no base url or api key")
            return false
        }

        return try {
            // url() throws IllegalArgumentException for a string that is not an http or https URL;
            // the second catch handles that case.
            val request = Request.Builder()
                .url(baseUrl)
                .header(API_KEY_HEADER, apiKey)
                .post(json.toRequestBody(JSON_MEDIA_TYPE.toMediaType()))
                .build()
            // execute() blocks until the answer arrives or a timeout hits, and use closes the
            // response on every path.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Logger.warn(TAG, "sendStatisticEvents() - backend answered ${response.code}")
                }
                // Only 2xx codes count as accepted. For example, a 401 is logged and gives false.
                response.isSuccessful
            }
        } catch (e: IOException) {
            // Timeouts and connection failures arrive here as IOException.
            Logger.error(TAG, "sendStatisticEvents() failed", e)
            false
        } catch (e: IllegalArgumentException) {
            Logger.error(TAG, "sendStatisticEvents() - invalid base url $baseUrl", e)
            false
        }
    }

    private companion object {
        const val TAG = "StatsRemoteSource"
        const val API_KEY_HEADER = "x-api-key"
        const val JSON_MEDIA_TYPE = "application/json; charset=utf-8"
        const val TIMEOUT_SECONDS = 30L
    }
}
