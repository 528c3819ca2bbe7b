// Stand-in for com.google.firebase.FirebaseApp (firebase-common). Firebase's services (Crashlytics,
// Analytics, Cloud Messaging, Installations) are not reachable from this machine, and the real
// libraries contact them on start, so the Firebase API the code calls is stood in for. Plain: an app
// is only registered under its name; nothing is started.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }

    /** Like the library's: a second app under the same name is refused with IllegalStateException. */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        for (FirebaseApp app : apps) {
            if (app.name.equals(DEFAULT_APP_NAME)) {
                throw new IllegalStateException("FirebaseApp name " + DEFAULT_APP_NAME + " already exists!");
            }
        }
        FirebaseApp app = new FirebaseApp(DEFAULT_APP_NAME);
        apps.add(app);
        return app;
    }

    public String getName() {
        return name;
    }
}
