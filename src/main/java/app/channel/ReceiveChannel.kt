/*
 * Declares the receive side of a channel: iteration, suspending receive, a result-wrapped receive
 * that reports closure, cancellation, and a non-suspending attempt.
 */
package app.channel

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ChannelResult

interface ReceiveChannel<E>
{
    operator fun iterator(): ChannelIterator<E>

    suspend fun receive(): E

    suspend fun receiveOrClosed(): ChannelResult<E>

    fun cancel(cause: CancellationException?)

    fun tryReceive(): Any
}
