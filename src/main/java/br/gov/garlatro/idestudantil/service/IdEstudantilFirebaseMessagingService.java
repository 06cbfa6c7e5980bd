/*
 * Handles Firebase Cloud Messaging events. A refreshed registration token is saved to the app's
 * private shared preferences. An incoming message that carries a notification payload is shown as
 * a system notification that opens AddIdActivity, while messages with only a data payload produce
 * nothing.
 */
package br.gov.garlatro.idestudantil.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.activity.AddIdActivity;
import br.gov.garlatro.idestudantil.activity.BaseActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class IdEstudantilFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The token is stored in the same file and under the same key that BaseActivity reads it
        // from. commit writes synchronously before returning.
        SharedPreferences settings = getSharedPreferences(BaseActivity.USER_PREF,MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BaseActivity.USER_PREF_FBTOKEN, token);
        editor.commit();

        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getNotification() != null) {
            sendNotification(message.getNotification().getBody(), message.getNotification().getTitle());
        }
    }
    private void sendNotification(String messageBody, String title) {
        Intent intent = new Intent(this, AddIdActivity.class);
        // Needed because the activity is started from a service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, which is updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setChannelId(getString(R.string.default_notification_channel_id))
                        .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);


        // createNotificationChannel returns null below Android O, and the compat manager only
        // creates channels on O and later. Creating an existing channel id again does not reset
        // the user's settings for that channel.
        notificationManager.createNotificationChannel(createNotificationChannel());
        // The fixed id 1 makes each new message replace the previous notification instead of
        // adding another one.
        notificationManager.notify(1, notificationBuilder.build());
    }

    private NotificationChannel createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id, its visible name and its description all come from the same string
            // resource.
            CharSequence name = getString(R.string.default_notification_channel_id);
            String description = getString(R.string.default_notification_channel_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(description);
            return channel;
        }
        return null;
    }

}
