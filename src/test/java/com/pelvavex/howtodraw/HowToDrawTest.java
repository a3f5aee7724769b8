/*
 * Drives the drawing guide end to end under Robolectric, with its data coming from a local server
 * rule. Each test starts from the splash with storage granted, taps Start to open MainActivity,
 * and then checks the category pages, the step pager in DashboardActivity, or the return banner.
 * ServerRule.await polls until an asynchronous load has tagged a view or filled the image cache,
 * so assertions never race the network. The last two tests let the splash deliver the server's app
 * data to MainActivity and check the ad and dialog flags that result.
 */
package com.pelvavex.howtodraw;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelvavex.photosuit.SplashActivity;
import com.pelvavex.photosuit.server.UrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;
import com.smartmob.mehndi.design.latest.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import testing.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.app;
import static testing.Screens.dialogSaying;
import static testing.Screens.dimmed;
import static testing.Screens.grantStorage;
import static testing.Screens.open;
import static testing.Screens.splash;
import static testing.Screens.tapToOpen;
import static testing.Screens.text;

@RunWith(RobolectricTestRunner.class)
public class HowToDrawTest {

    /**
     * Each test calls server.set before opening any screen, so the values are already in place
     * when the splash or MainActivity fetches.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Rebuilt before every test and used as the source screen for each tapToOpen from the menu.
     */
    private SplashActivity splash;

    @Before
    public void startFromTheSplash() {
        // Granted first, so that Start opens MainActivity at once instead of raising the
        // permission request that SplashMenuTest exercises.
        grantStorage();
        splash = splash().get();
    }

    /** Opens How to draw from the splash's Start entry and waits for the server's categories. */
    private MainActivity openCategories() throws Exception {
        MainActivity main = tapToOpen(splash, R.id.lyStart, MainActivity.class).get();
        // Slot 1's tag is the sign that the categories have been bound; reading the texts before
        // it is set would race the load.
        ServerRule.await(() -> main.findViewById(R.id.lay_category_item1).getTag() != null);
        return main;
    }

    @Test
    public void categoriesShowSixToAPageWithNameLevelStepsAndThumbnail() throws Exception {
        MainActivity main = openCategories();

        assertEquals("Dotted Finger", text(main, R.id.txt_category_name1));
        assertEquals("Easy", text(main, R.id.txt_category_level1));
        assertEquals("2 Steps", text(main, R.id.txt_category_step1));
        assertEquals("Mandala Circle", text(main, R.id.txt_category_name4));
        assertEquals("Medium", text(main, R.id.txt_category_level4));
        assertEquals("Bridal Hand", text(main, R.id.txt_category_name6));
        assertEquals("Hard", text(main, R.id.txt_category_level6));
        // The thumbnail URL is the fallback server root plus the category's folder path, and the
        // await below passes only once the image loader holds that image in its memory cache.
        String thumb = UrlBuilder.getFallbackUrl(main) + "drawing/1-dotted_finger/thumb.png";
        ServerRule.await(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(thumb, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // On the first page the previous arrow is dimmed, since there is no page before it.
        assertTrue(dimmed(main, R.id.img_previous));

        // Page two holds a single category here: slot 1 is filled, slot 2 is hidden, and with no
        // later page the next arrow is dimmed.
        main.findViewById(R.id.frm_next).performClick();
        assertEquals("Peacock Feather", text(main, R.id.txt_category_name1));
        assertEquals("3 Steps", text(main, R.id.txt_category_step1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lay_category_item2).getVisibility());
        assertTrue(dimmed(main, R.id.img_next));
        assertFalse(dimmed(main, R.id.img_previous));

        // Going back restores page one and swaps which arrow is dimmed.
        main.findViewById(R.id.frm_previous).performClick();
        assertEquals("Dotted Finger", text(main, R.id.txt_category_name1));
        assertTrue(dimmed(main, R.id.img_previous));
        assertFalse(dimmed(main, R.id.img_next));
    }

    @Test
    public void offlineTheCategoriesShowTheConnectionAlert() {
        // The network is cut before MainActivity starts, so its category request fails straight
        // into the connection dialog and no server wait is needed.
        testing.Screens.offline();
        MainActivity main = tapToOpen(splash, R.id.lyStart, MainActivity.class).get();

        assertNotNull(dialogSaying(main.getString(R.string.connection_not_available)));
    }

    /**
     * A ViewPager keeps only the current page and its neighbours as children, so this matches the
     * URL tag against the pages attached at that moment.
     */
    private static boolean showsStep(ViewGroup pager, String url) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (url.equals(pager.getChildAt(i).getTag())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCategoryWalksThroughItsStepsAndTheReturnBannerReopensIt() throws Exception {
        // The controller is kept so MainActivity can be paused and resumed later, which is when
        // the return banner is checked.
        ActivityController<MainActivity> mainController = tapToOpen(splash, R.id.lyStart, MainActivity.class);
        MainActivity main = mainController.get();
        ServerRule.await(() -> main.findViewById(R.id.lay_category_item2).getTag() != null);

        // Slot 2 opens the category whose three steps live under the 1-simple_flower folder.
        DashboardActivity steps = tapToOpen(main, R.id.lay_category_item2, DashboardActivity.class).get();
        ViewGroup pager = steps.findViewById(R.id.viewPager);
        String folder = UrlBuilder.getFallbackUrl(steps) + "drawing/1-simple_flower/";
        assertEquals("1/3", text(steps, R.id.tv_pagenumber));
        assertTrue(showsStep(pager, folder + "step_1.png"));
        // The layout's pager does not intercept a down touch, so every page change in this test
        // comes from the arrow buttons.
        assertFalse(pager.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // A pager made in code takes touches, as one from a layout does until it is turned off.
        com.android.views.NestingViewPager madeInCode = new com.android.views.NestingViewPager(steps);
        madeInCode.setAdapter(((com.android.views.NestingViewPager) pager).getAdapter());
        assertTrue(madeInCode.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // Next followed by previous proves that the counter follows both arrows before the walk to
        // the end.
        steps.findViewById(R.id.iv_next).performClick();
        assertEquals("2/3", text(steps, R.id.tv_pagenumber));
        steps.findViewById(R.id.iv_prev).performClick();
        assertEquals("1/3", text(steps, R.id.tv_pagenumber));
        steps.findViewById(R.id.iv_next).performClick();
        steps.findViewById(R.id.iv_next).performClick();
        // Running the main looper lets the pager settle after the two quick taps, before the last
        // page and its image are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", text(steps, R.id.tv_pagenumber));
        assertTrue(showsStep(pager, folder + "step_3.png"));
        // On the last step the next arrow is hidden and the finish button takes its place.
        assertEquals(View.GONE, steps.findViewById(R.id.iv_next).getVisibility());
        assertEquals(View.VISIBLE, steps.findViewById(R.id.iv_finish_next).getVisibility());

        steps.findViewById(R.id.iv_finish_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing closes the steps screen and stores 2 under category_page in the preferences.
        assertTrue(steps.isFinishing());
        assertEquals(2, AppUtils.getPrefInt(app(), "category_page", 0));

        // The banner is checked after a pause and resume, the lifecycle MainActivity goes through
        // when the steps screen closes over it.
        mainController.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_return).getVisibility());
        DashboardActivity again = tapToOpen(main, R.id.rl_return, DashboardActivity.class).get();
        // A short idle lets the reopened pager move to the saved step before its counter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("3/3", text(again, R.id.tv_pagenumber));
    }

    /** Starts How to draw, then lets the splash fetch the app data and hand it over 4 s later. */
    private MainActivity handOver() throws Exception {
        MainActivity main = tapToOpen(splash, R.id.lyStart, MainActivity.class).get();
        // Blocks until the server has answered the app data request that the splash started.
        ServerRule.awaitAppData();
        // The splash shows nothing itself once How to draw was started.
        assertNull(dialogSaying(main.getString(R.string.update_message)));
        assertNull(dialogSaying(main.getString(R.string.no_service_available)));
        // Only after this idle has the delayed handover reached MainActivity, so the asserts that
        // follow can see its flags and dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return main;
    }


    @Test
    public void theHandedOverAppDataTurnsAdsOffAndOffersTheUpdate() throws Exception {
        // disabled_ad, update_app and a current_version_code of 5 together are expected to store
        // the ad-off flag and raise the update dialog.
        server.set("disabled_ad", "1");
        server.set("update_app", "1");
        server.set("current_version_code", "5");
        MainActivity main = handOver();

        assertTrue(AppUtils.areAdsDisabled(app()));
        assertNotNull(dialogSaying(main.getString(R.string.update_message)));
    }

    @Test
    public void theHandedOverStatusThreeShowsTheNoServiceDialog() throws Exception {
        // A statuscode of 3 is the server value this test expects to mark the service unavailable.
        server.set("statuscode", "3");
        MainActivity main = handOver();

        assertTrue(AppUtils.isServiceUnavailable(app()));
        assertNotNull(dialogSaying(main.getString(R.string.no_service_available)));
    }
}
