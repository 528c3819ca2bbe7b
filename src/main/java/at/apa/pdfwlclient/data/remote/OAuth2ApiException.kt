/*
 * Turns any request failure into one exception tagged HTTP, NETWORK or UNEXPECTED, keeping the
 * original throwable as its cause. The constructor and the per-kind builders are private, so
 * fromThrowable is the only way to create one, and it returns an existing instance unchanged so
 * that wrapping twice never nests.
 */
package at.apa.pdfwlclient.data.remote

import java.io.IOException

import retrofit2.HttpException
import retrofit2.Response

class OAuth2ApiException private constructor(
    message: String?,
    private val url: String?,
    private val response: Response<*>?,
    private val kind: OAuth2ErrorKind,
    cause: Throwable?
) : RuntimeException(message, cause) {

    companion object OAuth2ApiExceptionFactory {
        val factory: OAuth2ApiExceptionFactory
            get() = this

        private fun httpError(url: String, response: Response<*>?, httpException: HttpException): OAuth2ApiException {
            // With a 401 response this yields "401 Unauthorized", the status code followed by the
            // reason phrase.
            val message = "${response?.code()} ${response?.message()}"
            return OAuth2ApiException(message, url, response, OAuth2ErrorKind.HTTP, httpException)
        }

        private fun networkError(exception: IOException): OAuth2ApiException {
            return OAuth2ApiException(exception.message, null, null, OAuth2ErrorKind.NETWORK, exception)
        }

        private fun unexpectedError(exception: Throwable): OAuth2ApiException {
            return OAuth2ApiException(exception.message, null, null, OAuth2ErrorKind.UNEXPECTED, exception)
        }

        fun fromThrowable(throwable: Throwable): OAuth2ApiException {
            if (throwable is OAuth2ApiException) return throwable
            return when (throwable) {
                is HttpException -> {
                    val response = throwable.response()
                    // The URL comes from the raw OkHttp request behind the failed response.
                    httpError((response?.raw() as okhttp3.Response).request.url.toString(), response, throwable)
                }
                is IOException -> networkError(throwable)
                else -> unexpectedError(throwable)
            }
        }
    }

    override fun toString(): String {
        // ResponseBody.string() reads the error body to its end, and OkHttp lets a body be read
        // only once, so calling toString uses up the body for any later reader.
        return super.toString() + " : " + kind + " : " + url + " : " + response?.errorBody()?.string()
    }

    enum class OAuth2ErrorKind {
        /** An [IOException][IOException] occurred while communicating to the server. */
        NETWORK,

        /** A non-200 HTTP status code was received from the server.  */
        HTTP,

        /** An internal error occurred while attempting to execute a request. */
        UNEXPECTED
    }
}
