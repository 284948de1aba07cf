/*
 * Handles Firebase Cloud Messaging callbacks: new registration tokens are only logged, and an
 * incoming message that has a notification part is shown as a local system notification. The
 * notification body becomes the text and the app name the title, and tapping it opens
 * SplashActivity. On Android O and later the channel is created just before posting, because
 * notifications there are only shown on a registered channel id.
 */
package com.cytelix.sevenminuteworkout.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.activity.SplashActivity;
import com.cytelix.sevenminuteworkout.utils.LogService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        LogService.Log(TAG, "New token generated:" + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        LogService.Log(TAG, "New message received: " + message.toString());

        // Messages without a notification part (data-only messages) are logged above but never
        // displayed.
        if (message.getNotification() != null) {
            LogService.Log(TAG, "Message Notification Body: " + message.getNotification().getBody());
            sendNotification(message.getNotification().getBody());
        }
    }

    private void sendNotification(String text) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_IMMUTABLE states the
        // mutability that newer Android versions require to be declared.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Notification channels exist only from API 26. Creating a channel with an id that
            // already exists updates its name and description instead of adding a second one, so
            // running this for every message does not pile up channels.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(notificationManager, text);
            }
            // Every notification is posted with id 0, so a new message replaces the one already
            // shown instead of stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    private void createChannel(NotificationManager notificationManager, String text) {
        String name = getString(R.string.app_name);

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
        // The channel description is set to the current message's text, so it changes with each
        // message received.
        mChannel.setDescription(text);
        mChannel.enableLights(true);

        notificationManager.createNotificationChannel(mChannel);
    }
}
