/*
 * Wraps a failed request as HTTP, NETWORK or UNEXPECTED, with public factory methods so the caller
 * picks the kind. response and kind are public for handlers to branch on, and parseErrorResponse
 * turns the error body of an HTTP failure into an ApiErrorResponse.
 */
package at.apa.pdfwlclient.data.remote

import at.apa.pdfwlclient.data.model.api.ApiErrorResponse

import java.io.IOException

import kotlinx.serialization.json.Json

import retrofit2.Response

class RetrofitException private constructor(
    message: String?,
    private val url: String?,
    val response: Response<*>?,
    val kind: RetrofitErrorKind,
    cause: Throwable?
) : RuntimeException(message, cause) {

    companion object RetrofitExceptionFactory {
        fun httpError(url: String?, response: Response<*>?): RetrofitException {
            // For a 404 this reads "404 Not Found : " followed by the url.
            val message = "${response?.code()} ${response?.message()} : $url"
            return RetrofitException(message, url, response, RetrofitErrorKind.HTTP, null)
        }

        fun networkError(exception: IOException): RetrofitException {
            return RetrofitException(exception.message, null, null, RetrofitErrorKind.NETWORK, exception)
        }

        fun unexpectedError(exception: Throwable): RetrofitException {
            return RetrofitException(exception.message, null, null, RetrofitErrorKind.UNEXPECTED, exception)
        }

        /**
         * create is the same as unexpectedError, so its kind is always UNEXPECTED.
         */
        fun create(exception: Throwable): RetrofitException = unexpectedError(exception)

        val factory: RetrofitExceptionFactory
            get() = this
    }

    enum class RetrofitErrorKind {
        /** An [IOException][IOException] occurred while communicating to the server. */
        NETWORK,
        /**
         * A non-200 HTTP status code was received from the server.
         */
        HTTP,

        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }

    @Throws(IOException::class)
    fun parseErrorResponse(): ApiErrorResponse? {
        // Returns null without a response or error body; the body is read with string(), which
        // OkHttp allows only once, and malformed JSON makes decodeFromString throw a
        // SerializationException.
        return response?.errorBody()?.let {
            Json { ignoreUnknownKeys = true }.decodeFromString(ApiErrorResponse.serializer(), it.string())
        }
    }
}
