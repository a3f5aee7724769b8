/*
 * Robolectric tests of the receiver that fires on the alarm. Each test cancels any pending alarm,
 * sends a broadcast aimed at the receiver and idles the main looper so the receiver runs. It then
 * checks the posted notification, the count kept in preferences and the alarm manager's next
 * scheduled alarm. The design JSON stored under APP_NOTIFY_DATA decides whether a notification is
 * posted, and in both tests the alarm must be armed again.
 */
package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvavex.photosuit.SplashActivity;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void firingShowsTheStoredDesignCountsItAndArmsTheNextAlarm() {
        AppUtils.setPrefString(app, "APP_NOTIFY_DATA", "{\"id\":\"42\",\"file\":\"rose.png\"}");
        // Cancelling first means the final non-null check on the next alarm can only pass if the
        // receiver itself armed a new one.
        new AlarmReceiver().cancelAlarm(app);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());

        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        // sendBroadcast only queues delivery, so the receiver runs when the main looper is idled,
        // before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION_ID);
        assertNotNull(notification);
        // The saved intent inside the content PendingIntent is what a tap on the notification
        // would launch.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("notify_open"));
        assertEquals(1, AppUtils.getPrefInt(app, "notification_generate_count", 0));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void withNoStoredDesignNothingIsShownButTheAlarmIsArmedAgain() {
        new AlarmReceiver().cancelAlarm(app);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());

        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // No design is stored in this test, so nothing is posted and the count reads its default
        // of 0.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, AppUtils.getPrefInt(app, "notification_generate_count", 0));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
