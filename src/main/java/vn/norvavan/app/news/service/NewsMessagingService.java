/*
 * Hands each incoming push message to PushNotificationHelper together with a new empty app Post,
 * and forwards each new token to it for registration.
 */
package vn.norvavan.app.news.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.helper.PushNotificationHelper;

/**
 * Receives FCM messages and tokens (both callbacks run on FCM's worker thread).
 */
public class NewsMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushNotificationHelper.getInstance().handleDataAndShowNotification(this, remoteMessage, new Post());
    }

    @Override
    public void onNewToken(String token) {
        // If the application is not a NewsApplication, the token is not registered.
        if (getApplication() instanceof NewsApplication) {
            PushNotificationHelper.getInstance().registerDeviceToAppContent((NewsApplication) getApplication(), token);
        }
    }
}
