/*
 * Receives Firebase Cloud Messaging pushes, stores the values they carry in SecurePrefs and turns
 * their text into system notifications. onMessageReceived walks the data payload and saves the
 * unread badge count, message type and notification id. It passes each body text to
 * showNotification, and falls back to the notification payload's body when no data key is a body.
 * showNotification sends an in-app local broadcast with the text and logs an analytics event. It
 * then posts a notification whose tap opens the splash or main screen, depending on the stored
 * login flag. onNewToken saves a new push token and announces it with a global broadcast.
 */
package com.rennetra.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.SplashActivity;

import java.util.Date;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;

public class StriveFirebaseMessagingService extends FirebaseMessagingService {
    String channelId = "strive_channel";

    /**
     * Sends the broadcast through LocalBroadcastManager, so only receivers in this process get it;
     * any failure is recorded and swallowed so that notification handling goes on.
     */
    private void broadcastNotification(String title)
    {
        try
        {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getBaseContext());

            Intent intent = new Intent("com.recode.broadcast.NOTIFICATION_RECEIVED");
            intent.putExtra("title", title);
            broadcaster.sendBroadcast(intent);
        } catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    private void showNotification(String message, String type) {

        // The broadcast goes out before the try block, so listeners hear of the message even if
        // building the notification then fails.
        broadcastNotification(message);
        boolean isUserLoggedIn = SecurePrefs.getInstance().getBoolean("APP_LOGIN_STATUS", false);
        try {
            AnalyticsEvents.logNotification(getApplicationContext(), type, message);
            // Seconds since the epoch, kept in int range, serve as the notification id. Two
            // messages in the same second share an id, and the later one replaces the earlier; for
            // example, 12,345 ms and 12,900 ms both give 12.
            int notifyId = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);

            Intent intent;
            if (!isUserLoggedIn) {
                intent = new Intent(this, SplashActivity.class);
            } else {
                intent = new Intent(this, BaseActivity.class);
            }
            intent.putExtra("NF", true);
            intent.setAction("NF_ACTION");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, whose extras are refreshed by the latest post; FLAG_IMMUTABLE is
            // required for PendingIntents on recent Android versions.
            PendingIntent notifPendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.launcher_icon)
                    .setContentTitle(getString(R.string.app_name_in_dialog))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setContentIntent(notifPendingIntent);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Android 8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the channel for the notification
                CharSequence name = getString(R.string.channel_name);
                String description = getString(R.string.channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Creating a channel whose id already exists does not add a second one, so doing
                // this for every message is harmless; on 8.0 and later it has to happen before
                // notify, or the notification is not shown.
                NotificationChannel mChannel =
                        new NotificationChannel(channelId, name, importance);
                // Set the Notification Channel description
                mChannel.setDescription(description);
                mChannel.setShowBadge(true);
                // Create the channel with the manager
                manager.createNotificationChannel(mChannel);
            }
            manager.notify(notifyId, mBuilder.build());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Replaced by the notification payload's channel id when there is one; it is only passed
        // on to the analytics log.
        String  channelType = "Strive_App_FCM_Notification_Channel";

        // Message type that gets stored when the payload carries no msg_type or message_type key.
        String TYPE = "old";

        try {
            if (message.getData().size() > 0) {
                Map<String, String> data = message.getData();

                if (message.getNotification() != null) {
                    channelType = message.getNotification().getChannelId();
                }


                if (data.size() > 0) {
                    boolean bodyShown = false;
                    // Keys are matched case-insensitively, so one map can hold several keys, such
                    // as "body" and "Body", that count as the same field; each of them is handled
                    // in iteration order.
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        if (entry.getKey().equalsIgnoreCase("badge")) {
                            String unreadCount = entry.getValue();
                            if (!TextUtils.isEmpty(unreadCount)) {
                                try {
                                    SecurePrefs.getInstance().putInt("unread_count", Integer.parseInt(unreadCount));
                                    // Broadcasts with an empty title after the new unread count is
                                    // saved.
                                    broadcastNotification("");
                                } catch (NumberFormatException ex) {
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }
                            }
                        }

                        if (entry.getKey().equalsIgnoreCase("msg_type") || entry.getKey().equalsIgnoreCase("message_type")) {
                            TYPE = entry.getValue();

                        }
                        // Runs for every entry. If the type key comes late, earlier entries store
                        // the default "old" and are overwritten once the type is seen.
                        SecurePrefs.getInstance().putString("push_message_type", TYPE);

                        if (entry.getKey().equalsIgnoreCase("messageId") || entry.getKey().equalsIgnoreCase("notification_id")) {
                            String notificationId = entry.getValue();
                            if (!TextUtils.isEmpty(notificationId)) {
                                try {
                                    SecurePrefs.getInstance().putString("push_notification_id", notificationId);
                                } catch (NumberFormatException ex) {
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }
                            }
                        }

                        if (entry.getKey().equalsIgnoreCase("body")) {
                            showNotification(entry.getValue(), channelType);
                            bodyShown = true;
                        }
                    }
                    // Uses the notification payload only when no data entry was a body, so a
                    // message carrying both does not notify twice.
                    if (!bodyShown && message.getNotification() != null && message.getNotification().getBody() != null) {
                        showNotification(message.getNotification().getBody(), channelType);
                    }
                }
            }
            else if (message.getNotification() != null && message.getNotification().getBody() != null) {
                // Messages with an empty data map show the notification body directly.
                showNotification(message.getNotification().getBody(), channelType);
            }
        } catch (Exception ex) {
            // When handling fails, a last attempt shows the notification payload's body; a failure
            // there is recorded before the original exception.
            try {
                if (message.getNotification() != null) {
                    showNotification(message.getNotification().getBody(), channelType);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }


            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Stores the given token as the device id and broadcasts it.
     */
    @Override
    public void onNewToken(String token) {
        SecurePrefs.getInstance().putString("device_id", token);
        broadcastDeviceId(token);
    }

    public void broadcastDeviceId(String deviceId) {
        // Unlike broadcastNotification, this uses the system-wide sendBroadcast, so it can reach
        // receivers outside the local broadcast manager.
        Intent intent = new Intent();
        intent.setAction("com.recode.broadcast.UPDATE_DEVICE_ID");
        intent.putExtra("device_id", deviceId);
        sendBroadcast(intent);
    }
}
