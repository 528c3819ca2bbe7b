// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, stood in with the rest
// of Firebase, see com.google.firebase.FirebaseApp). Like the library's, it reads a push from the
// extras the host delivers: "from", the data entries (keys not starting with "google." or "gcm.",
// other than from/message_type/collapse_key), and a notification when "gcm.n.e" (or
// "gcm.notification.e") is "1", with its "gcm.n.body" and "gcm.n.image".
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        return "1".equals(param("e")) ? new Notification(param("body"), param("image")) : null;
    }

    private String param(String name) {
        String value = bundle.getString("gcm.n." + name);
        return value != null ? value : bundle.getString("gcm.notification." + name);
    }

    public static class Notification {
        private final String body;
        private final String imageUrl;

        Notification(String body, String imageUrl) {
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl == null ? null : Uri.parse(imageUrl);
        }
    }
}
