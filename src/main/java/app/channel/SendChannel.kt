/*
 * Declares the send side of a channel: suspending and immediate sends, closing, and a handler for
 * close notification.
 */
package app.channel

interface SendChannel<in E>
{
    val isClosedForSend: Boolean

    suspend fun send(element: E)

    fun trySend(element: E): Any

    fun close(cause: Throwable? = null): Boolean

    fun invokeOnClose(handler: (cause: Throwable?) -> Unit)
}
