// Stand-in for com.cxense.cxensesdk.model.PerformanceEvent of the Cxense SDK (io.piano.android:cxense, not served by
// any registry here). Members keep the obfuscated names the code calls.
package com.cxense.cxensesdk.model;

import java.util.List;

/** Plain: nothing the builder is given is kept, since the built event returns none of it. */
public final class PerformanceEvent extends Event {
    private PerformanceEvent() {
        super(null);
    }

    public static final class Builder {
        public Builder(String siteId, String origin, String eventType) {
        }

        /** addCustomParameters */
        public Builder a(List<CustomParameter> parameters) {
            return this;
        }

        /** prnd: the rnd of the page view this event belongs to */
        public Builder c(String prnd) {
            return this;
        }

        /** build */
        public PerformanceEvent b() {
            return new PerformanceEvent();
        }
    }
}
