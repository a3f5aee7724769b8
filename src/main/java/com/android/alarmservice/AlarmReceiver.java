/*
 * When the alarm broadcast arrives, onReceive reads the design stored as JSON in the preferences
 * and passes it to showNotification. showNotification posts a text-only notification at once, then
 * posts it again under the same id with the design's picture once the image loader delivers it.
 * setAlarm runs after every broadcast, whether or not a notification was shown. setAlarm and
 * cancelAlarm build the same PendingIntent through alarmIntent, so a cancel matches the alarm that
 * was armed.
 */
package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelvavex.photosuit.SplashActivity;
import com.pelvavex.photosuit.server.UrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.smartmob.mehndi.design.latest.R;

/**
 * The daily notification: the alarm fires here, shows the design stored as APP_NOTIFY_DATA, counts
 * it and arms the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * A fixed id: each new notification replaces the one before it, and the picture update
     * replaces the text-only post.
     */
    public static final int NOTIFICATION_ID = 7001;
    private static final String CHANNEL_ID = "daily_design";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure in reading, parsing or posting is only logged, so the alarm below is still
        // re-armed.
        try {
            String json = AppUtils.getPrefString(context, "APP_NOTIFY_DATA", "");
            // An empty string is the preference's default, so nothing has been stored yet and
            // nothing is shown.
            if (json.length() > 0) {
                ImageData design = new Gson().fromJson(json, ImageData.class);
                // Gson can return null, for example when the stored JSON is the literal null. A
                // null design is neither shown nor counted.
                if (design != null) {
                    showNotification(context, design);
                    // Counted only after showNotification returned without throwing.
                    AppUtils.incrementNotificationCount(context);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // AlarmManager.set fires once, so the chain of daily alarms continues only because each
        // broadcast arms the next one.
        setAlarm(context);
    }

    private void showNotification(final Context context, ImageData design) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. Older devices skip this step and use
        // the builder without a channel below.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, SplashActivity.class);
        open.putExtra("notify_open", design.id);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the latest design's id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Posted before the image is requested, so the notification shows even if loading fails or
        // never finishes.
        manager.notify(NOTIFICATION_ID, builder.build());
        // The design's picture is added once the image loader has it.
        ImageLoader imageLoader = AppUtils.initImageLoader(context);
        if (imageLoader != null) {
            // The picture is requested scaled to a height of 512.
            imageLoader.loadImage(UrlBuilder.getImageUrl(context, design, 512, false), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
                    // The builder captured above keeps the title, text and tap intent, so only the
                    // picture is added.
                    builder.setLargeIcon(loadedImage).setStyle(new Notification.BigPictureStyle().bigPicture(loadedImage));
                    manager.notify(NOTIFICATION_ID, builder.build());
                }
            });
        }
    }

    /**
     * filterEquals ignores extras, so this intent matches across calls; together with request code
     * 0 this lets cancelAlarm find the alarm setAlarm armed.
     */
    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Arms the next notification, a day ahead at a random time of day. */
    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, AppUtils.getNextAlarmTime(1), alarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }
}
