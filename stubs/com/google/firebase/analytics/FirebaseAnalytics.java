// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics): the analytics
// service is not reachable from this machine (see com.google.firebase.FirebaseApp). Plain: records
// and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }
}
