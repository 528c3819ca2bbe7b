package at.apa.pdfwlclient.data.remote

/**
 * Success needs non-null data; failures carry an Exception instead.
 */
sealed class NetworkResult<T> {
    data class Success<T : Any>(val data: T) : NetworkResult<T>()
    data class Error<T>(val error: Exception) : NetworkResult<T>()
}
