// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics): the crash
// reporting service is not reachable from this machine (see com.google.firebase.FirebaseApp). Plain:
// no key is kept and nothing is reported.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void setCustomKey(String key, int value) {
    }
}
