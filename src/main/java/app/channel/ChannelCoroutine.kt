/*
 * Adapts the coroutine library's internal channel coroutine so that a coroutine owning a channel
 * closes it when it ends. Normal completion closes the channel plainly, and cancellation closes it
 * with the cause; the file-level suppressions permit access to internal library members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.channel

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelCoroutine as ChannelCoroutineBase

internal class ChannelCoroutine<E>(
    parentContext: CoroutineContext,
    channel: Channel<E>,
) : ChannelCoroutineBase<E>(parentContext, channel, true, true), ChannelEndpoint<E> {

    public override val isActive: Boolean
        get() = super.isActive

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // If close returns false because the channel was already closed, and no one handled the
        // cause, the exception goes to the context's exception handler instead of being lost.
        if (_channel.close(cause) || handled) return
        handleCoroutineException(context, cause)
    }

    override fun onCompleted(value: Unit) { _channel.close() }
}
