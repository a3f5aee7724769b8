/*
 * Pins down AppUtils's date arithmetic, its day-interval check for loading ads, the counters that
 * decide when progress and rotate ads show, the ad-network pick and the random range. Each test
 * writes the preferences a rule reads, calls the helper and reads back the preferences it changed.
 */
package com.pelvavex.photosuit.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The date and counter rules the screens' ads and refreshes rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The multiplication is done in long because of 24L: an int would overflow from 25 days on (25
     * × 86,400,000 = 2,160,000,000).
     */
    private static String daysAgo(int days) {
        return AppUtils.formatDate(new Date().getTime() - days * 24L * 3600 * 1000, "dd-MM-yyyy");
    }

    @Test
    public void dateRules() {
        // From 1 March to 10 March counts as 9, the difference and not an inclusive count, and an
        // unparsable date gives 0 instead of throwing.
        assertEquals(9, AppUtils.daysBetween("2024-03-01", "2024-03-10"));
        assertEquals(0, AppUtils.daysBetween("not a date", "2024-03-10"));
        assertEquals("2024-03-10", AppUtils.reformatDate("10-03-2024", "dd-MM-yyyy", "yyyy-MM-dd"));
        // A slash-separated input does not match the dash pattern and yields an empty string.
        assertEquals("", AppUtils.reformatDate("10/03/2024", "dd-MM-yyyy", "yyyy-MM-dd"));

        // An interval of 0 loads ads every day; otherwise strictly more days must have passed.
        AppUtils.setPrefString(app, "last_user_ad_update_date", daysAgo(0));
        // show_ad_after_days has not been set yet, so this relies on its default acting as an
        // interval of 0.
        assertTrue(AppUtils.shouldLoadAdToday(app));
        AppUtils.setPrefInt(app, "show_ad_after_days", 2);
        // With an interval of 2, a date exactly 2 days back must not load but 3 days back must, so
        // the comparison is strictly greater.
        AppUtils.setPrefString(app, "last_user_ad_update_date", daysAgo(2));
        assertFalse(AppUtils.shouldLoadAdToday(app));
        AppUtils.setPrefString(app, "last_user_ad_update_date", daysAgo(3));
        assertTrue(AppUtils.shouldLoadAdToday(app));
    }

    @Test
    public void progressCounterRules() {
        AppUtils.setPrefInt(app, "interstitial_position", 7);
        // For position 7 the drawn target must lie between 5 and 7.
        AppUtils.resetProgressAdCounters(app);
        int target = AppUtils.getPrefInt(app, "progress_ad_count", 0);
        assertTrue(target >= 5 && target <= 7);

        // Below the target nothing shows; reaching it shows once and pushes the target past the position.
        for (int i = 1; i < target; i++) {
            AppUtils.incrementProgressAdCounter(app);
            assertFalse(AppUtils.canShowProgressAd(app));
        }
        AppUtils.incrementProgressAdCounter(app);
        // A target below 7 shows first and moves the target to 8, position plus one, so the loop
        // must then raise ad_counter_progress to 7 for the position rule to fire; a target of 7
        // already leaves the counter there.
        if (target < 7) {
            assertTrue(AppUtils.canShowProgressAd(app));
            assertEquals(8, AppUtils.getPrefInt(app, "progress_ad_count", 0));
            while (AppUtils.getPrefInt(app, "ad_counter_progress", 0) < 7) {
                AppUtils.incrementProgressAdCounter(app);
            }
        }
        // The lifetime counter at the position shows and starts a new cycle.
        assertTrue(AppUtils.canShowProgressAd(app));
        // progress_ad_counter and ad_counter_progress are separate keys: the first is cleared by
        // the show, the second stays at the position.
        assertEquals(0, AppUtils.getPrefInt(app, "progress_ad_counter", -1));
        assertEquals(7, AppUtils.getPrefInt(app, "ad_counter_progress", -1));
    }

    @Test
    public void rotateCounterRules() {
        // Position 3 and target 2: the first increment reaches 1 and shows nothing, the second
        // reaches 2 and shows.
        AppUtils.setPrefInt(app, "rotate_position", 3);
        AppUtils.setPrefInt(app, "rotate_ad_count", 2);
        AppUtils.incrementRotateAdCounter(app);
        assertFalse(AppUtils.canShowRotateAd(app));
        AppUtils.incrementRotateAdCounter(app);
        // The target reached: shown, the counter cleared and the target set past the position.
        assertTrue(AppUtils.canShowRotateAd(app));
        assertEquals(0, AppUtils.getPrefInt(app, "ad_counter_rotate", -1));
        assertEquals(4, AppUtils.getPrefInt(app, "rotate_ad_count", 0));

        // Setting the counter straight to the position 3 also shows the ad and clears both
        // rotate_ad_counter and ad_counter_rotate.
        AppUtils.setPrefInt(app, "ad_counter_rotate", 3);
        assertTrue(AppUtils.canShowRotateAd(app));
        assertEquals(0, AppUtils.getPrefInt(app, "rotate_ad_counter", -1));
        assertEquals(0, AppUtils.getPrefInt(app, "ad_counter_rotate", -1));
    }

    @Test
    public void networkPickAndRandomRangeRules() {
        // Ratios of 0 and 100 make the pick certain: all-Facebook gives 2 and all-Google gives 1.
        AppUtils.setPrefInt(app, "google_ad_ratio", 0);
        AppUtils.setPrefInt(app, "facebook_ad_ratio", 100);
        assertEquals(2, AppUtils.pickAdNetwork(app));
        AppUtils.setPrefInt(app, "google_ad_ratio", 100);
        AppUtils.setPrefInt(app, "facebook_ad_ratio", 0);
        assertEquals(1, AppUtils.pickAdNetwork(app));

        // 200 draws check that no value leaves the inclusive range 6 to 18; they do not prove that
        // both ends are ever drawn.
        for (int i = 0; i < 200; i++) {
            int value = AppUtils.randomInRange(6, 18);
            assertTrue(value >= 6 && value <= 18);
        }
    }
}
