/*
 * Wraps a waiter in a holder whose string form shows the wrapped waiter.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.channel

import kotlinx.coroutines.Waiter

private class WaiterEB(
    @JvmField val waiter: Waiter
) {
    override fun toString(): String = "WaiterEB($waiter)"
}
