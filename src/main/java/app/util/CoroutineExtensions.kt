package app.util

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun currentCoroutineName(): String {
    return coroutineContext[CoroutineName]?.name ?: "undefined"
}

/**
 * Turns any Exception from block into a failure, but rethrows CancellationException so that
 * cancellation still reaches the caller. Throwables that are not Exceptions are not caught.
 */
suspend fun <T> runCatchingSuspend(block: suspend () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (exception: Exception) {
        //  AVOID USING RUNCATCHING FOR COROUTINE CANCELLATION HANDLING
        //
        //  In short, cancellation of coroutines is communicated by throwing a CancellationException
        //  When running suspending functions within a try {} block, invoke your functions,
        //  catch all types of exceptions except instances of the CancellationException class
        //  (or rethrow it) - otherwise occurs erroneous behavior
        if (exception is CancellationException) throw exception
        // let runs even without a CoroutineName, so the log then shows null.
        coroutineContext[CoroutineName]?.name.let { Timber.e("Coroutine call -> handleCoroutineResult error in scope (${it})") }
        Result.failure(exception)
    }
}

fun <T> Result<T>.onFailure(execute: (exception: Throwable) -> Unit): Result<T> {
    if (this.isFailure) exceptionOrNull()?.let(execute)
    return this
}

/**
 * The callback is skipped when the success value is null.
 */
fun <T> Result<T>.onSuccess(execute: (value: T) -> Unit): Result<T> {
    if (this.isSuccess) getOrNull()?.let(execute)
    return this
}

fun startRepeatingJob(
    initialDelay: Long,
    interval: Long,
    block: suspend () -> Unit
): Job {
    // The scope is not tied to any caller, so only cancelling the returned Job stops the loop.
    // Each wait starts after block finishes. An exception from block ends the job.
    return CoroutineScope(Dispatchers.Default).launch {
        delay(initialDelay)
        while (isActive) {
            block()
            delay(interval)
        }
    }
}

suspend fun <T> withScopeName(name: String?, block: suspend CoroutineScope.() -> T): T {
    // With a null name the current context is reused, so any inherited name stays.
    return withContext(if (name != null) CoroutineName(name) else coroutineContext) {
        coroutineScope {
            block()
        }
    }
}

/**
 * Runs backgroundCall on the IO dispatcher and hands its result to uiCall in the scope's own
 * context (the main thread for a lifecycle scope). Nothing is delivered once the scope is cancelled.
 */
fun <T> backgroundCheck(scope: CoroutineScope, backgroundCall: suspend () -> T, uiCall: (T) -> Unit) {
    scope.launch {
        val result = withContext(Dispatchers.IO) { backgroundCall() }
        uiCall(result)
    }
}

@JvmName("backgroundCheckIn")
fun <T> CoroutineScope.backgroundCheck(backgroundCall: suspend () -> T, uiCall: (T) -> Unit) = backgroundCheck(this, backgroundCall, uiCall)
