/*
 * Receives Firebase Cloud Messaging callbacks and turns them into log lines and analytics events.
 * An incoming message is logged, and when it carries a notification payload its title is tracked
 * as the value of a receive event. Deleted-message callbacks are only logged. A new registration
 * token is logged, passed to the AppsFlyer SDK as its uninstall token, and tracked as an event.
 */
package com.personal.stickers.service;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.util.Logger;

public class StickerFirebaseMessagingService extends FirebaseMessagingService {
    private static final String logTag = StickerFirebaseMessagingService.class.getSimpleName();

    public StickerFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            return;
        }
        Logger.log(logTag, "onMessageRecevied remoteMessage: " +
                remoteMessage.toString());

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification payload, so they are logged but tracked as no
        // event.
        if (notification != null) {
            EventTracker.trackEventWithValue(this, "fm_msg_received",
                    notification.getTitle());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger.log(logTag, "onDeletedMessages");
    }

    @Override
    public void onNewToken(String token) {
        Logger.log(logTag, "Refreshed token: " + token);

        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        EventTracker.trackEvent(this, "fm_on_new_token");
    }
}
