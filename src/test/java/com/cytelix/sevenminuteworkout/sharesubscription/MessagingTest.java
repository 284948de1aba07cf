/*
 * Robolectric tests of MyFirebaseMessagingService, built through buildService and create, with
 * messages made from a Bundle. A message that carries a notification body must be posted on the
 * app's default channel, with the body as its text and a content intent for SplashActivity. A
 * data-only message must post nothing.
 */
package com.cytelix.sevenminuteworkout.sharesubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.activity.SplashActivity;
import com.cytelix.sevenminuteworkout.messaging.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * The two gcm.n keys are added only when there is a body, so message(null) gives a message
     * with no notification part.
     */
    private static RemoteMessage message(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        if (body != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    /** Job 5: a push with a notification body is posted on the app's channel and opens the splash screen. */
    @Test
    public void pushWithBodyPostsANotificationThatOpensSplash() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The token callback runs first, so the message is handled by a service that has already
        // had it.
        service.onNewToken("token");
        service.onMessageReceived(message("Time for your workout"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(manager);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        String channel = service.getString(R.string.default_notification_channel_id);
        assertEquals(channel, notification.getChannelId());
        // The channel must exist in the manager, not just be named on the notification.
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals("Time for your workout", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent held inside the PendingIntent, which tells which
        // activity a tap on the notification opens.
        Intent opens = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** A data-only push (no notification body) posts nothing. */
    @Test
    public void pushWithoutNotificationPostsNothing() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message(null));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }
}
