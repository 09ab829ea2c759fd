// Stand-in for the Firebase messaging host (not available here): the service it hands push messages to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain Service. The push host would call onMessageReceived with each message; a run plays the
 * host's part by creating the app's subclass and calling it with a RemoteMessage.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
