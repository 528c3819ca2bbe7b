/*
 * Routes statistics events to a listener through a fixed set of numbered relay entry points, and
 * by default each relay forwards its StatsEventData unchanged to the single abstract handler
 * onStatsEvent. An implementer supplies onStatsEvent and may override individual relays to treat
 * particular events differently, while every relay it leaves alone still lands in the shared
 * handler. A separate helper logs a warning for an event that reached a listener with no handling
 * for it. No state is kept here, and each call is independent: a relay runs first, then the
 * handler.
 */
package app.stats

import androidx.annotation.VisibleForTesting
import app.util.logWarning
import timber.log.Timber

/**
 * Implementers must provide onStatsEvent, because it is the one member without a body, while every
 * relay and the warning helper have defaults. The VisibleForTesting annotation on onStatsEvent by
 * default asks lint to treat it as private outside tests, so production callers are meant to enter
 * through a relay rather than call the handler directly. Overriding one relay changes only that
 * entry point. For example, overriding relayStatsEvent5 to ignore its argument leaves
 * relayStatsEvent4 and relayStatsEvent6 still forwarding to onStatsEvent.
 */
interface StatsEventListener {

    // handles the stats events that pass this listener's filter
    @VisibleForTesting
    fun onStatsEvent(statsEventData: StatsEventData)

    // by default each event relays to onStatsEvent
    fun relayStatsEvent1(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    /**
     * Each relay is an expression-bodied default that passes the same StatsEventData reference
     * straight to onStatsEvent. It returns Unit, because the handler declares no return type.
     */
    fun relayStatsEvent2(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent3(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent4(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent5(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent6(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent7(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent8(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent9(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent10(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent11(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent12(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent13(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent14(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent15(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent16(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent17(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent18(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    /**
     * From relayStatsEvent1 through relayStatsEvent33 the numbering is continuous. After this
     * point it is not, so check that a number exists before a caller or override relies on it.
     */
    fun relayStatsEvent19(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent20(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent21(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent22(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent23(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent24(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent25(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent26(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent27(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent28(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent29(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent30(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent31(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent32(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent33(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    /**
     * After 33 the suffixes rise by two up to 53 (35, 37, … 53). Even numbers in that range, such
     * as 34 and 52, have no relay, and a call to one of them will not compile.
     */
    fun relayStatsEvent35(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent37(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent39(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent41(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent43(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent45(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent47(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent49(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent51(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent53(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    /**
     * From 53 onward the numbering is continuous again, running up to 99.
     */
    fun relayStatsEvent54(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent55(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent56(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent57(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent58(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent59(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent60(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent61(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent62(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent63(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent64(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent65(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent66(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent67(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent68(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent69(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent70(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent71(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent72(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent73(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent74(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent75(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent76(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent77(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent78(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent79(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent80(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent81(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent82(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent83(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent84(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent85(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent86(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent87(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent88(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent89(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent90(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent91(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent92(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent93(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent94(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent95(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent96(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent97(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent98(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent99(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    /**
     * There is no relayStatsEvent100. The sequence resumes at 101 and ends at 104, which is the
     * highest-numbered relay.
     */
    fun relayStatsEvent101(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent102(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    fun relayStatsEvent103(statsEventData: StatsEventData) = onStatsEvent(statsEventData)
    /**
     * An override of this relay, like any other, needs the override modifier and the same single
     * StatsEventData parameter. Changing the parameter type would declare a new overload instead
     * of replacing the default, and the original would keep forwarding to onStatsEvent.
     */
    fun relayStatsEvent104(statsEventData: StatsEventData) = onStatsEvent(statsEventData)

    // logs a stats event that reached this listener without a handler
    @VisibleForTesting
    fun reportUnhandledStatsEvent(statsEventData: StatsEventData) {
        // The message interpolates the event's eventType and the runtime simple class name of the
        // implementing listener, so the warning names the concrete implementer rather than
        // StatsEventListener. The helper only passes this text to the logWarning extension on
        // Timber. It neither forwards the event to onStatsEvent nor throws, so nothing further
        // happens to the event after the warning. An implementer that overrides this method
        // replaces that behaviour for its own unhandled events.
        Timber.logWarning("Stats -> StatsEvent ${statsEventData.eventType} in filteredList of ${this::class.java.simpleName} but method not implemented")
    }
}
