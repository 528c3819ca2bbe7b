/*
 * Holds either a value or an exception; onSuccess and onError run their block only on the matching
 * case and return this for chaining.
 */
package at.apa.pdfwlclient.data.remote

sealed class NetworkResult<T> {
    data class Success<T : Any>(val data: T) : NetworkResult<T>()
    data class Error<T>(val error: Exception) : NetworkResult<T>()

    fun onSuccess(block: (T) -> Unit): NetworkResult<T> {
        if (this is Success) block(data)
        return this
    }

    fun onError(block: (Exception) -> Unit): NetworkResult<T> {
        if (this is Error) block(error)
        return this
    }
}
