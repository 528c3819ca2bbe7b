package app.channel

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment
import kotlinx.coroutines.channels.ChannelResult

/**
 * Waiter that forwards segment notifications to a continuation awaiting a [ChannelResult].
 */
private class ReceiveContinuation<E : Any>(
    @JvmField val continuation: CancellableContinuation<ChannelResult<E>>
) : Waiter {

    /**
     * Hands the segment and index straight to the continuation; this waiter keeps no state of its
     * own.
     */
    override fun onSegment(segment: Segment<*>, index: Int) {
        continuation.attachSegment(segment, index)
    }

}
