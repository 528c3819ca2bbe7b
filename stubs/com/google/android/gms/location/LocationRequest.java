// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location 21.3.0; Google
// Play services, whose fused location provider serves it, is not on this machine). It carries the
// priority and intervals it is built with.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private final int priority;
    private final long intervalMillis;
    private final long minUpdateIntervalMillis;

    private LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
    }

    @Override
    public String toString() {
        return "LocationRequest[priority=" + priority + ", interval=" + intervalMillis + "ms, minUpdateInterval="
                + minUpdateIntervalMillis + "ms]";
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;
        private long minUpdateIntervalMillis = -1;

        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }

        /**
         * Any negative value falls back to the interval at build; the library accepts only -1 or a
         * non-negative value and throws IllegalArgumentException for others.
         */
        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis,
                    minUpdateIntervalMillis < 0 ? intervalMillis : minUpdateIntervalMillis);
        }
    }
}
