/*
 * Converts suspending network calls into NetworkResult values and merges results.
 * handleNetworkResult maps failures through RetrofitException.factory into Error; zipNetworkResult
 * runs up to five calls concurrently and hands over either all values or the first error; combine
 * joins two results via a transform.
 */
@file:JvmName("NetworkResultKt")

package at.apa.pdfwlclient.data.remote

import app.util.currentCoroutineName
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException
import timber.log.Timber

suspend fun <T : Any> handleNetworkResult(
    networkCall: suspend () -> T
): NetworkResult<T> {
    Timber.d("Coroutine call -> handleNetworkResult")

    // Every exception becomes an Error except cancellation, which is rethrown so the caller's
    // coroutine still stops.
    return try {
        NetworkResult.Success(networkCall())
    } catch (e: Exception) {
        val networkException = when (e) {
            is HttpException -> {
                val response = e.response()
                // The url stays null when the exception carries no response.
                val url = response?.raw()?.request?.url?.toString()
                RetrofitException.factory.httpError(url, response)
            }
            is IOException -> {
                RetrofitException.factory.networkError(e)
            }
            is CancellationException -> {
                throw e
            }
            else -> {
                RetrofitException.factory.unexpectedError(e)
            }
        }

        Timber.e("Coroutine call -> handleNetworkResult error in scope (${currentCoroutineName()})")
        NetworkResult.Error(networkException)
    }
}

suspend fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any> zipNetworkResult(
    call1: (suspend () -> NetworkResult<T1>),
    call2: (suspend () -> NetworkResult<T2>),
    call3: (suspend () -> NetworkResult<T3>),
    call4: (suspend () -> NetworkResult<T4>),
    call5: (suspend () -> NetworkResult<T5>)?,
    onError: (suspend (cause: Throwable?) -> Unit)?,
    onSuccess: suspend (T1, T2, T3, T4, T5?) -> Unit
) = coroutineScope {
    // All calls start together; a null call5 gives a null entry, and a call that throws makes
    // awaitAll throw and cancels the others.
    listOf(
        async { call1() },
        async { call2() },
        async { call3() },
        async { call4() },
        async { call5?.invoke() }
    ).awaitAll()
        .run {
            // Errors are checked in argument order: if call2 and call4 both fail, onError gets
            // call2's exception and onSuccess never runs.
            val firstError = filterIsInstance<NetworkResult.Error<*>>().firstOrNull()
            if (firstError != null) {
                onError?.invoke(firstError.error)
                return@coroutineScope
            }

            // This is reached only with no Error present; the fifth argument is null when call5
            // was not given.
            onSuccess(
                (get(0) as NetworkResult.Success).data as T1,
                (get(1) as NetworkResult.Success).data as T2,
                (get(2) as NetworkResult.Success).data as T3,
                (get(3) as NetworkResult.Success).data as T4,
                ((get(4) as? NetworkResult.Success)?.data) as? T5
            )


        }
}

fun <A : Any, B : Any, C : Any> NetworkResult<A>.combine(
    other: NetworkResult<B>,
    transform: (A, B) -> NetworkResult<C>
): NetworkResult<C> {
    val errors = mutableListOf<Exception>()

    if (this is NetworkResult.Error) errors.add(this.error)
    if (other is NetworkResult.Error) errors.add(other.error)

    return if (errors.isEmpty()) {
        transform((this as NetworkResult.Success).data, (other as NetworkResult.Success).data)
    } else {
        // Only the first error is kept, as the cause of a new Exception; when both fail, this
        // result's error wins over other's.
        NetworkResult.Error(Exception(errors.first()))
    }
}

/**
 * Call form `combine(first, second) { a, b -> }` of the extension above.
 */
@JvmName("combineOf")
fun <A : Any, B : Any, C : Any> combine(
    first: NetworkResult<A>,
    second: NetworkResult<B>,
    transform: (A, B) -> NetworkResult<C>
): NetworkResult<C> = first.combine(second, transform)
