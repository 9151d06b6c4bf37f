// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): the service that
// receives pushes. Started with the MESSAGING_EVENT intent (push extras) or the NEW_TOKEN intent
// ("token" extra), it hands them to onMessageReceived or onNewToken on a worker thread, as the
// library does; a test may also call those methods itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        worker.execute(() -> {
            if (intent != null) {
                Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
                if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                    onMessageReceived(new RemoteMessage(extras));
                } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                    onNewToken(extras.getString("token"));
                }
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }
}
