// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): Cloud
// Messaging is not reachable from this machine (see com.google.firebase.FirebaseApp). It stays a
// Service the app's class extends: as with the library's, a start intent with action
// com.google.firebase.MESSAGING_EVENT and the message's extras (as the host delivers a push) reaches
// onMessageReceived, and action com.google.firebase.messaging.NEW_TOKEN with extra "token" reaches
// onNewToken. A test can also call those two directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
