// Stand-in for com.cxense.cxensesdk.model.Event of the Cxense SDK (io.piano.android:cxense, not served by
// any registry here). Members keep the obfuscated names the code calls.
package com.cxense.cxensesdk.model;

public abstract class Event {
    private final String eventId;

    protected Event(String eventId) {
        this.eventId = eventId;
    }

    /** eventId: the custom id the event was built with (may be null) */
    public String a() {
        return eventId;
    }
}
