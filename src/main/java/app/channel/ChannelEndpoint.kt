/*
 * Combines a coroutine scope with a send side and exposes the underlying channel.
 */
package app.channel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

interface ChannelEndpoint<E> : CoroutineScope, SendChannel<E>
{
    val channel: SendChannel<E>
}
