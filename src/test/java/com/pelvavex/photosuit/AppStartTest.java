/*
 * Checks that the application Robolectric builds from the manifest is MyApplication and that its
 * start-up work has run: a user agent stored in preferences, the image loader initialised, and an
 * alarm scheduled for a future time.
 */
package com.pelvavex.photosuit;

import android.app.AlarmManager;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAsAndroidStartsIt() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        String agent = AppUtils.getPrefString(app, "User_Agent", "");
        // The whole stored agent is passed as the failure message, so a mismatch on the "(1;1.0)"
        // ending shows what was actually saved.
        assertTrue(agent, agent.endsWith("(1;1.0)"));
        assertTrue(ImageLoader.getInstance().isInited());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(next);
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
    }
}
