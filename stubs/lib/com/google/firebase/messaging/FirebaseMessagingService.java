// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService): a plain Service; subclasses override onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's push service; with no push server no new token is ever handed out. */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onNewToken(String token) { }
}
