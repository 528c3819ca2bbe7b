// Stand-in for com.cxense.cxensesdk.model.EventStatus of the Cxense SDK (io.piano.android:cxense, not served by
// any registry here). Members keep the obfuscated names the code calls.
package com.cxense.cxensesdk.model;

public final class EventStatus {
    private final String eventId;
    private final boolean isSent;
    private final Exception exception;

    public EventStatus(String eventId, boolean isSent, Exception exception) {
        this.eventId = eventId;
        this.isSent = isSent;
        this.exception = exception;
    }

    /** eventId */
    public String a() {
        return eventId;
    }

    /** exception, null when there was none */
    public Exception b() {
        return exception;
    }

    /** isSent */
    public boolean c() {
        return isSent;
    }
}
