/*
 * Lets a cancellable continuation act as a channel waiter; the file-level suppressions permit use
 * of internal coroutine types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.channel

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment
import kotlinx.coroutines.channels.ChannelResult

/**
 * Waiter that forwards segment notifications to a continuation awaiting a [ChannelResult].
 */
private class ReceiveContinuation<E : Any>(
    @JvmField val continuation: CancellableContinuationImpl<ChannelResult<E>>
) : Waiter {

    /**
     * Hands the segment and slot index directly to the continuation, so the continuation's
     * cancellation is tied to that slot of that segment.
     */
    override fun invokeOnCancellation(segment: Segment<*>, index: Int) {
        continuation.invokeOnCancellation(segment, index)
    }

}
