package com.prisaren.Service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prisaren.Utils.Preference;

/**
 * Receives the push message sent for a teacher's notification: the dashboard's bell turns active.
 */
public class ServiceFirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Preference.setString(this, "SettingPreference", "other", "1");
    }
}
