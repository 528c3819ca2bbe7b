// Stand-in for com.cxense.cxensesdk.model.PageViewEvent of the Cxense SDK (io.piano.android:cxense, not served by
// any registry here). Members keep the obfuscated names the code calls.
package com.cxense.cxensesdk.model;

import java.util.List;
import java.util.UUID;

/** Plain: the builder keeps only what the built event returns (its event id); rnd is made at build. */
public final class PageViewEvent extends Event {
    private final String rnd;

    private PageViewEvent(String eventId, String rnd) {
        super(eventId);
        this.rnd = rnd;
    }

    /** rnd: the id that identifies this page view, made when the event is built */
    public String l() {
        return rnd;
    }

    public static final class Builder {
        private String eventId;

        public Builder(String siteId) {
        }

        /** addCustomParameters */
        public Builder a(List<CustomParameter> parameters) {
            return this;
        }

        /** addExternalUserIds */
        public Builder b(ExternalUserId externalUserId) {
            return this;
        }

        /** contentId */
        public Builder d(String contentId) {
            return this;
        }

        /** eventId */
        public Builder e(String eventId) {
            this.eventId = eventId;
            return this;
        }

        /** location */
        public Builder f(String location) {
            return this;
        }

        /** referrer */
        public Builder g(String referrer) {
            return this;
        }

        /** build */
        public PageViewEvent c() {
            return new PageViewEvent(eventId, UUID.randomUUID().toString());
        }
    }
}
