/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the "message" text and picks a MainActivity intent. When the document key is present, it also
 * records RemoteMessageKey.DOCUMENT in ApplicationLifeParams and sets launcher-style flags on the
 * intent. It passes the text and intent to showNotificationFromService, which creates a channel on
 * Android O and later, builds the notification and posts it under an ID taken from the current
 * time in seconds.
 */
package fr.torrolix.grandlac.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.ApplicationLifeParams;
import fr.torrolix.grandlac.mvp.main.MainActivity;

import java.util.Map;

public class MessagingHandlerService extends FirebaseMessagingService {
    private static final String TAG = "MessagingHandlerS";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            // Null when the payload has no "message" key; the value is passed on unchanged as the
            // notification text.
            String message = data.get("message");
            Intent intent;
            // In the document case the intent opens as a launcher main entry, and
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
            // MainActivity.
            if (data.containsKey(RemoteMessageKey.DOCUMENT.getValue())) {
                ApplicationLifeParams.setRemoteMessageKey(RemoteMessageKey.DOCUMENT);
                intent = new Intent(MessagingHandlerService.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            } else {
                intent = getTicketHomeIntentForNotification();
            }
            showNotificationFromService(message, intent);
        }
    }

    @NonNull
    private Intent getTicketHomeIntentForNotification() {
        return new Intent(MessagingHandlerService.this, MainActivity.class);
    }


    private void showNotificationFromService(String message, Intent intent) {

        //TODO trouver un meilleur facon de definir le notification id
        int notificationID = (int) (System.currentTimeMillis() / 1000);

        PendingIntent pendingIntent;
        // The notification ID doubles as the request code, so intents from different seconds get
        // distinct PendingIntents; with flags 0, an existing matching PendingIntent is reused as
        // is.
        pendingIntent = PendingIntent.getActivity(MessagingHandlerService.this,
                notificationID,
                intent,
                0);

        NotificationCompat.Builder builder;

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later require a channel for each notification. Creating a channel with an
        // ID that already exists updates that channel instead of adding another, so doing this on
        // every message keeps a single channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The app name serves as the channel ID and also prefixes the channel name and
            // description, joined without a space.
            String CHANNEL_ID = getResources().getString(R.string.app_name);// The id of the channel.

            String name = CHANNEL_ID + "notification channel";  // The user-visible name of the channel.

            String description = CHANNEL_ID + "notification";  // The user-visible description of the channel.



            // On O and later the channel's low importance governs the alert, so the sound and
            // vibration set on the builder below take effect only on older versions.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(getResources().getColor(R.color.tickets_colorPrimary));

            mNotificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(MessagingHandlerService.this, CHANNEL_ID);

        } else {

            builder = new NotificationCompat.Builder(MessagingHandlerService.this);

        }

        // Auto-cancel removes the notification when it is tapped, which fires the pending intent.
        // The vibrate pattern waits 500 ms and then vibrates for 1000 ms.
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.launcher)
                .setSound(soundUri)
                .setVibrate(new long[]{500, 1000})
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Notification myNotification = builder.build();

        mNotificationManager.notify(notificationID, myNotification);
    }

}
