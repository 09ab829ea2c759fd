/*
 * Handles order-status pushes from Firebase Cloud Messaging. onMessageReceived checks the data
 * payload and stores the new status and message. If notifications are enabled in the saved
 * settings, it posts a notification. In every case where the message is accepted, it sends a local
 * "call.monitorstatus" broadcast. showNotification creates the channel on Android 8.0 and later
 * and builds a notification whose tap reopens MainActivity with the message.
 */
package com.sellero.deliveryEmpire;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import utils.SharedPreferenceManager;

/**
 * Order-status pushes. Data keys: "status" (the order status number MainActivity's tracker reads),
 * "order_id" (optional; a push for another order than the saved one is ignored), "message" (text).
 */
public class OrderStatusMessagingService extends FirebaseMessagingService {

    /**
     * Channel id passed both to createNotificationChannel and to the builder, so both refer to one
     * channel.
     */
    private static final String CHANNEL_ID = "order_status";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        int status;
        try {
            // A missing "status" key gives parseInt a null and throws. The push is then dropped
            // with nothing saved or shown.
            status = Integer.parseInt(data.get("status"));
        } catch (Exception e) {
            return;
        }

        String orderId = data.get("order_id");
        String currentOrderId = SharedPreferenceManager.getInstance(getBaseContext()).getOrderId();
        // Dropped only when both ids are present and differ. Example: saved "12", push "13" is
        // ignored, while a push without order_id, or any push when no id is saved, is accepted.
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(currentOrderId) && !orderId.equals(currentOrderId))
            return;

        String message = data.get("message");
        // With no text, the status number is shown instead, for example "3".
        if (TextUtils.isEmpty(message))
            message = String.valueOf(status);

        // The status and message are saved even when notifications are turned off. commit writes
        // synchronously.
        SharedPreferenceManager.getInstance(getBaseContext()).setOrderStatus(status);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Notification", message).commit();

        // Only the notification depends on this setting. The broadcast below is sent either way.
        if (SharedPreferenceManager.getInstance(getBaseContext()).getNotificationStatus())
            showNotification(message);

        // MainActivity registers its "call.monitorstatus" receiver with LocalBroadcastManager in onCreate.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("call.monitorstatus"));
    }

    private void showNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0 (API 26). Creating a channel that already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.order_status_channel_string), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Notification", message);
        intent.putExtra("is_first_time", false);
        intent.putExtra("show_monitor", true);
        // Clears the current task, so the tap opens a fresh MainActivity carrying show_monitor and
        // the message.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras with the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.monitor_orders_string))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // A fixed id of 1, so each new status notification replaces the previous one.
        notificationManager.notify(1, builder.build());
    }
}
