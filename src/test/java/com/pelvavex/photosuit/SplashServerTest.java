/*
 * Checks, under Robolectric, what the splash screen does with the app data and categories it
 * fetches from the local content server that ServerRule starts for each test. Each test writes
 * server settings through the rule, builds the splash with setup() and waits for the fetch. The
 * assertions then read back the preferences AppUtils stored and the views or dialogs the splash
 * shows. The rule must already have stored the server address before any activity is built.
 */
package com.pelvavex.photosuit;

import android.app.Application;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.smartmob.mehndi.design.latest.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import testing.Screens;
import testing.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashServerTest {

    /**
     * As a rule it runs before each test body, so the server address is in the preferences before
     * any splash starts, and set() edits a copy of the server data that only this test uses.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The application whose shared preferences AppUtils reads and writes; every assertion below
     * goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the splash and lets its delayed fetch of the app data run against the server. */
    private SplashActivity launchAndFetch() throws Exception {
        // setup() takes the activity through create, start and resume, which schedules the fetch;
        // awaitAppData then advances the looper past the delay and polls for the reply.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ServerRule.awaitAppData();
        return splash;
    }


    @Test
    public void appDataAppliesTheServersSettingsAndFillsMoreApps() throws Exception {
        // Each setting gets a distinct value, so each preference below can be traced to the server
        // key it came from.
        server.set("google_ad_ratio", "40");
        server.set("facebook_ad_ratio", "60");
        server.set("rate_us_count", "9");
        server.set("progress_delay", "250");
        server.set("interstitial_position", "4");
        server.set("rotate_position", "6");
        server.set("show_ad_after_days", "2");
        server.set("rotate_data", "1");
        server.set("reload_ad_view", "1");
        server.set("show_progress", "1");
        SplashActivity splash = launchAndFetch();

        assertEquals(40, AppUtils.getPrefInt(app, "google_ad_ratio", 0));
        assertEquals(60, AppUtils.getPrefInt(app, "facebook_ad_ratio", 0));
        assertEquals(9, AppUtils.getPrefInt(app, "rate_us_count", 0));
        // The server's progress_delay is stored under the upper-case key PROGRESS_DELAY, while the
        // other values keep their server key.
        assertEquals(250, AppUtils.getPrefInt(app, "PROGRESS_DELAY", 0));
        assertEquals(4, AppUtils.getPrefInt(app, "interstitial_position", 0));
        assertEquals(6, AppUtils.getPrefInt(app, "rotate_position", 0));
        assertEquals(2, AppUtils.getPrefInt(app, "show_ad_after_days", 0));
        // A server rotate_data of 1 is stored inverted.
        assertFalse(AppUtils.getPrefBoolean(app, "rotate_data", true));
        assertTrue(AppUtils.getPrefBoolean(app, "reload_ad_view", false));
        assertTrue(AppUtils.getPrefBoolean(app, "show_progress", false));
        // With a default of true, this passes only when a false value was actually stored under
        // the key.
        assertFalse(AppUtils.getPrefBoolean(app, AdConstants.KEY_AD_DISABLED, true));

        // Any of these four names may fill any slot, so each slot's text is looked up in the list
        // rather than compared by position, and its tag must be the package at the same index.
        List<String> names = Arrays.asList("Henna Tattoo Maker", "Arabic Mehndi", "Bridal Mehndi", "Kids Drawing");
        List<String> packages = Arrays.asList("com.example.henna.tattoo", "com.example.arabic.mehndi",
                "com.example.bridal.mehndi", "com.example.kids.drawing");
        int[] slots = {R.id.txt_moreapps_1, R.id.txt_moreapps_2, R.id.txt_moreapps_3};
        for (int slot : slots) {
            TextView name = splash.findViewById(slot);
            int index = names.indexOf(name.getText().toString());
            // The slot's text is the failure message, so a failure names the unexpected entry.
            assertTrue(name.getText().toString(), index >= 0);
            assertEquals(packages.get(index), name.getTag());
        }
    }

    @Test
    public void aCachedReplyWithoutMetaValuesLaunchesWithTheBundledMoreApps() {
        // Nothing is fetched here: a cached reply with a status code but no meta values is stored
        // under updateappdata, and the first slot must then keep the bundled name and package
        // resources.
        AppUtils.setPrefString(app, "updateappdata", "{\"statuscode\":1,\"disabled_ad\":0}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        TextView name = splash.findViewById(R.id.txt_moreapps_1);
        assertEquals(app.getString(R.string.moreapps_1), name.getText().toString());
        assertEquals(app.getString(R.string.moreapps_package_1), name.getTag());
    }

    @Test
    public void disabledAdTurnsTheAdsOff() throws Exception {
        server.set("disabled_ad", "1");
        launchAndFetch();
        assertTrue(AppUtils.areAdsDisabled(app));
    }

    @Test
    public void statusThreeMarksTheServiceUnavailableAndSaysSo() throws Exception {
        // A status code of 3 must both set the unavailable flag and show the dialog with the
        // no-service text.
        server.set("statuscode", "3");
        launchAndFetch();

        assertTrue(AppUtils.isServiceUnavailable(app));
        assertNotNull(Screens.dialogSaying(app.getString(R.string.no_service_available)));
    }

    @Test
    public void aNewerVersionOffersTheUpdate() throws Exception {
        // With update_app 1 and current_version_code 2 the update dialog is expected; the next
        // test swaps these to 2 and 1 and expects none.
        server.set("update_app", "1");
        server.set("current_version_code", "2");
        launchAndFetch();

        assertNotNull(Screens.dialogSaying(app.getString(R.string.update_message)));
    }

    @Test
    public void theSameVersionOffersNoUpdate() throws Exception {
        server.set("update_app", "2");
        server.set("current_version_code", "1");
        launchAndFetch();

        // This can be null because dialogSaying returns only a showing dialog whose message
        // matches exactly.
        assertNull(Screens.dialogSaying(app.getString(R.string.update_message)));
    }

    @Test
    public void categoriesAreStoredWithTheirTime() throws Exception {
        // Taken in seconds, because category_time is compared in seconds and must be no earlier
        // than the second the test started.
        long before = System.currentTimeMillis() / 1000;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Categories are not covered by the LAST_META_DATE wait, so this polls for the stored
        // category JSON itself, for up to 10 s.
        ServerRule.await(() -> AppUtils.getPrefString(app, "category_json_data", "").length() > 0);

        assertTrue(AppUtils.getPrefString(app, "category_json_data", "").contains("2-mandala_circle"));
        assertTrue(AppUtils.getPrefLong(app, "category_time", 0) >= before);
    }
}
