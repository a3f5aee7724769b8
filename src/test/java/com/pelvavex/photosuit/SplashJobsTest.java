/*
 * Exercises the splash's background jobs and menu entries: the rate prompt, the store, share and
 * feedback intents, back-to-exit, the weekly image cache clearing, the banner and interstitial
 * rules, the storage permission flow, and the crash handler. Most tests call fetchedToday first,
 * so the date preferences mark a fetch from today; each then starts a splash and advances the main
 * looper by set durations to reach its delayed work. ServerRule serves the app data. The After
 * method clears the static ad failure switches that two tests turn on.
 */
package com.pelvavex.photosuit;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.CrashHandler;
import com.smartmob.mehndi.design.latest.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import testing.Screens;
import testing.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.app;
import static testing.Screens.splash;

@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    /**
     * Serves the app data the splash fetches; the entries test waits on it to tag the More Apps
     * slots.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The failRequests switches are static fields on the ad request classes, so they are reset
     * after every test to leave the next test with requests that succeed.
     */
    @After
    public void adsServeAgain() {
        com.google.android.gms.ads.AdRequest.failRequests = false;
        com.facebook.ads.AdSettings.failRequests = false;
    }

    /**
     * Dates are compared as strings in this dd-MM-yyyy form, the same form the tests write into
     * the date preferences.
     */
    private static String today() {
        return AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
    }

    private static String daysAgo(int days) {
        // Days are turned into milliseconds with 24L, so the product is a long; in int arithmetic
        // 25 days, which is 2 160 000 000 ms, would overflow, while 8 days is 691 200 000 ms.
        return AppUtils.formatDate(new Date().getTime() - days * 24L * 3600 * 1000, "dd-MM-yyyy");
    }

    /** Settings as after a fetch earlier today, so the splash neither seeds nor fetches again. */
    private static void fetchedToday() {
        AppUtils.setPrefString(app(), "LAST_META_DATE", today());
        AppUtils.setPrefString(app(), "last_user_update", today());
        // The two counters get fixed values so the rate and interstitial tests start from known
        // settings; the interstitial test then lowers interstitial_position from 7 to 2.
        AppUtils.setPrefInt(app(), "rate_us_count", 5);
        AppUtils.setPrefInt(app(), "interstitial_position", 7);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search of the view tree that returns the first Button whose text equals the
     * label, or null if none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds a splash menu entry by its string resource, searching the whole window, so the lookup
     * does not depend on how the layout nests the buttons.
     */
    private static Button entry(SplashActivity splash, int label) {
        return button(splash.getWindow().getDecorView(), splash.getString(label));
    }

    /**
     * Registers two packages that answer a plain-text ACTION_SEND, one of them
     * com.google.android.gm, so the test can see which one the feedback intent targets.
     */
    private static void gmailAndAnotherMailApp() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String pkg : new String[]{"com.google.android.gm", "com.example.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".ComposeActivity";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, info);
        }
    }

    /**
     * Seeds app_open_count at 4 and advances 3 s, which the test expects to bring up the rate
     * dialog. The dialog is recognised among the shown dialogs by its ll_rate view, and the helper
     * throws if none is showing.
     */
    private Dialog rateDialogAfterStart() {
        fetchedToday();
        AppUtils.setPrefInt(app(), "app_open_count", 4);
        SplashActivity splash = splash().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.ll_rate) != null) {
                return dialog;
            }
        }
        throw new AssertionError("the rate dialog is not showing");
    }

    @Test
    public void theRatePromptShowsOnceTheOpenCountIsReachedAndRatingStopsIt() {
        Dialog dialog = rateDialogAfterStart();
        // The dialog shows whole, not squeezed to a sliver.
        assertTrue(dialog.getWindow().getDecorView().getWidth() >= 300 * app().getResources().getDisplayMetrics().density);
        // Rating dismisses the dialog, sets app_open_count to -1 and starts the store link built
        // from this package name.
        dialog.findViewById(R.id.ll_rate).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(-1, AppUtils.getPrefInt(app(), "app_open_count", 0));
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
    }

    @Test
    public void theRatePromptsFeedbackPrefersGmailAndCloseOnlyDismisses() {
        gmailAndAnotherMailApp();
        Dialog dialog = rateDialogAfterStart();
        // Feedback should start an ACTION_SEND aimed at com.google.android.gm, carrying the
        // support address, and reset app_open_count to 0; the default of -5 makes a missing key
        // fail the check.
        dialog.findViewById(R.id.ll_suggestion).performClick();
        idle();
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals(app().getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(0, AppUtils.getPrefInt(app(), "app_open_count", -5));

        // The helper seeds app_open_count at 4 again, so the prompt returns for the close case.
        Dialog again = rateDialogAfterStart();
        again.findViewById(R.id.img_close).performClick();
        assertFalse(again.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Comes back from what the splash started for a result: no spinner is left on it. */
    private static Intent comeBack(SplashActivity splash) {
        // Both the plain started-activity record and the for-result record are taken, so the test
        // can check they describe the same launch; taking them also empties the queue before the
        // next entry is tapped.
        Intent started = shadowOf(splash).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(splash).getNextStartedActivityForResult();
        assertTrue(started.filterEquals(forResult.intent));
        // A plain startActivity reaches here with -1, and Android then delivers no result.
        assertTrue(forResult.requestCode >= 0);
        // Delivering a cancelled result should dismiss any progress dialog shown when the launch
        // began.
        shadowOf(splash).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
        return started;
    }

    @Test
    public void theEntriesStartTheirIntentsOnlineAndToastOffline() throws Exception {
        SplashActivity splash = splash().get();
        ShadowActivity shadow = shadowOf(splash);
        // The More Apps slots get their store packages from the server's app data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The await ends only once the server data has tagged slot 2 with a package name, which
        // the store link is then built from.
        ServerRule.await(() -> splash.findViewById(R.id.img_moreapps_2).getTag() != null);

        splash.findViewById(R.id.img_moreapps_2).performClick();
        assertEquals("market://details?id=" + splash.findViewById(R.id.img_moreapps_2).getTag(), comeBack(splash).getDataString());
        entry(splash, R.string.rate_us).performClick();
        assertEquals("market://details?id=" + app().getPackageName(), comeBack(splash).getDataString());
        // Rate Us from the menu sets app_open_count to -1, as rating from the dialog does.
        assertEquals(-1, AppUtils.getPrefInt(app(), "app_open_count", 0));
        entry(splash, R.string.share_app).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT, so the shared text is
        // read from that inner intent.
        Intent shared = comeBack(splash).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(app().getPackageName()));
        entry(splash, R.string.more_apps).performClick();
        assertEquals(splash.getString(R.string.more_apps_url), comeBack(splash).getDataString());
        entry(splash, R.string.feedback).performClick();
        // The mail intent goes out from a queued looper task, so idle runs it before the action is
        // read.
        idle();
        assertEquals(Intent.ACTION_SEND, shadow.getNextStartedActivity().getAction());

        // Offline, each entry, including the first More Apps label, must toast the connection
        // message and start nothing; the toast record is reset for each view so an earlier toast
        // cannot satisfy the check.
        Screens.offline();
        for (View view : new View[]{splash.findViewById(R.id.txt_moreapps_1), entry(splash, R.string.rate_us),
                entry(splash, R.string.share_app), entry(splash, R.string.more_apps), entry(splash, R.string.feedback)}) {
            ShadowToast.reset();
            view.performClick();
            assertEquals(splash.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    public void backTwiceWithinThreeSecondsCloses() {
        fetchedToday();
        SplashActivity splash = splash().get();

        // The first press toasts; 4 s later the window has lapsed, so the second press only starts
        // it again, and a third press 2 s after that falls inside the window and finishes the
        // splash.
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theImageCachesAreClearedAfterAWeekAndTheDateStamped() throws Exception {
        fetchedToday();
        // A one-byte entry in the disk cache shows whether the splash cleared the cache.
        ImageLoader.getInstance().getDiskCache().save("http://example/old.png", new ByteArrayInputStream(new byte[]{1}), null);
        // At seven days the stamp and the entry both survive; at eight days the cache is cleared
        // and the stamp moves to today.
        AppUtils.setPrefString(app(), "last_user_update", daysAgo(7));
        splash().get();
        assertEquals(daysAgo(7), AppUtils.getPrefString(app(), "last_user_update", ""));
        assertTrue(ImageLoader.getInstance().getDiskCache().get("http://example/old.png").exists());

        AppUtils.setPrefString(app(), "last_user_update", daysAgo(8));
        splash().get();
        assertEquals(today(), AppUtils.getPrefString(app(), "last_user_update", ""));
        File old = ImageLoader.getInstance().getDiskCache().get("http://example/old.png");
        assertTrue(old == null || !old.exists());
    }

    /** Starts the splash with the shared banner loaded, as after an earlier screen, and waits for the banner check. */
    private SplashActivity splashWithBanner() {
        // The shared banner is loaded before the splash starts, and the 1600 ms idle lets the
        // splash's banner check run.
        AdManager.requestAd(app());
        idle();
        SplashActivity splash = splash().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return splash;
    }

    @Test
    public void theBannerFillsTheAdLayoutOnlyWhenAdsAreDue() {
        fetchedToday();
        LinearLayout ads = splashWithBanner().findViewById(R.id.adLayout);
        // With ads due, the shared banner becomes the only child of adLayout.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // Each flag is set, checked against a fresh splash and then cleared, so every case differs
        // from the first by one condition only.
        AppUtils.setPrefBoolean(app(), AdConstants.KEY_AD_DISABLED, true);
        assertEquals(0, ((ViewGroup) splashWithBanner().findViewById(R.id.adLayout)).getChildCount());
        AppUtils.setPrefBoolean(app(), AdConstants.KEY_AD_DISABLED, false);

        AppUtils.setPrefBoolean(app(), AdConstants.KEY_SERVICE_UNAVAILABLE, true);
        assertEquals(0, ((ViewGroup) splashWithBanner().findViewById(R.id.adLayout)).getChildCount());
        AppUtils.setPrefBoolean(app(), AdConstants.KEY_SERVICE_UNAVAILABLE, false);

        // With show_ad_after_days at 3, a last ad date 3 days ago gives no banner and 4 days ago
        // gives one.
        AppUtils.setPrefInt(app(), "show_ad_after_days", 3);
        AppUtils.setPrefString(app(), "last_user_ad_update_date", daysAgo(3));
        assertEquals(0, ((ViewGroup) splashWithBanner().findViewById(R.id.adLayout)).getChildCount());
        AppUtils.setPrefString(app(), "last_user_ad_update_date", daysAgo(4));
        assertEquals(1, ((ViewGroup) splashWithBanner().findViewById(R.id.adLayout)).getChildCount());
    }

    @Test
    public void aFailedGoogleBannerFallsBackToFacebookOnce() {
        fetchedToday();
        // With reload_ad_view on, a screen loads its own banner: Google first, then Facebook once.
        AppUtils.setPrefBoolean(app(), "reload_ad_view", true);
        // Both ad requests fail, so the Google load fails, the Facebook banner takes the slot, and
        // after 5 s more it is still the Facebook view.
        com.google.android.gms.ads.AdRequest.failRequests = true;
        com.facebook.ads.AdSettings.failRequests = true;
        SplashActivity splash = splash().get();
        splash.showBanner(R.id.adLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        LinearLayout ads = splash.findViewById(R.id.adLayout);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void adsRemovedWhileABannerLoadsGetNoFallbackBanner() {
        fetchedToday();
        AppUtils.setPrefBoolean(app(), "reload_ad_view", true);
        // Ratios of 0 and 100 make the screen start with the Facebook banner.
        AppUtils.setPrefInt(app(), "google_ad_ratio", 0);
        AppUtils.setPrefInt(app(), "facebook_ad_ratio", 100);
        com.facebook.ads.AdSettings.failRequests = true;
        SplashActivity splash = splash().get();
        splash.showBanner(R.id.adLayout);
        LinearLayout ads = splash.findViewById(R.id.adLayout);
        // Tasks run one at a time so the loop stops as soon as the banner view is added; the cap
        // of 100 ends the loop if the view never appears.
        for (int i = 0; i < 100 && ads.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);

        // The ads go while the Facebook banner still loads; its failure then brings no Google one.
        splash.removeAds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ads.getChildCount());
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void aMenuTapCountsTowardTheAdsOnlyWhenTheyAreDue() {
        fetchedToday();
        Screens.grantStorage();
        SplashActivity splash = splash().get();
        // With ads due, one My Works tap adds 1 to both counters; once ads are disabled, the next
        // tap leaves ad_counter_progress at 0.
        splash.findViewById(R.id.lymywork).performClick();
        assertEquals(1, AppUtils.getPrefInt(app(), "ad_counter_progress", 0));
        assertEquals(1, AppUtils.getPrefInt(app(), "Common_Counter", 0));

        AppUtils.setPrefBoolean(app(), AdConstants.KEY_AD_DISABLED, true);
        splash.findViewById(R.id.lymywork).performClick();
        assertEquals(0, AppUtils.getPrefInt(app(), "ad_counter_progress", 0));
    }

    @Test
    public void theInterstitialShowsOnlyAtItsPositionAndTheFeedbackOpensEitherWay() {
        fetchedToday();
        // With the position at 2, a progress of 1 shows no interstitial and Common_Counter stays
        // 0, while a progress of 2 shows it; feedback starts in both cases.
        AppUtils.setPrefInt(app(), "interstitial_position", 2);
        SplashActivity splash = splash().get();
        ShadowActivity shadow = shadowOf(splash);

        AppUtils.setPrefInt(app(), "ad_counter_progress", 1);
        entry(splash, R.string.feedback).performClick();
        idle();
        assertEquals(Intent.ACTION_SEND, shadow.getNextStartedActivity().getAction());
        assertEquals(0, AppUtils.getPrefInt(app(), "Common_Counter", 0));

        AppUtils.setPrefInt(app(), "ad_counter_progress", 2);
        entry(splash, R.string.feedback).performClick();
        idle();
        assertEquals(Intent.ACTION_SEND, shadow.getNextStartedActivity().getAction());
        // Closing the shown interstitial counts it.
        assertEquals(1, AppUtils.getPrefInt(app(), "Common_Counter", 0));
    }

    @Test
    public void storageRefusedTwiceShowsThePermissionDeniedDialog() {
        fetchedToday();
        SplashActivity splash = splash().get();
        ShadowActivity shadow = shadowOf(splash);

        splash.findViewById(R.id.lyStart).performClick();
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        // The first refusal answers -1, the platform's denied value, for both requested
        // permissions.
        splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[]{-1, -1});
        // A rationale of true during the second request and false once it is refused models a
        // refusal marked not to ask again, after which a Start tap shows the denied dialog instead
        // of asking.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        splash.findViewById(R.id.lyIdeas).performClick();
        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        // Ideas asks under its own request code, so its result can be told apart from Start's.
        assertEquals(AdConstants.REQUEST_CODE_IDEAS, second.requestCode);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        splash.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[]{-1});

        splash.findViewById(R.id.lyStart).performClick();
        assertNotNull(Screens.dialogSaying(splash.getString(R.string.permission_denied)));
    }

    @Test
    public void theCrashHandlerRecordsAnUncaughtExceptionAndHandsItOn() {
        // The previous default handler is saved and restored in finally, so the test's handler
        // does not outlive the test.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        try {
            // The recording handler is installed before the splash starts, so the CrashHandler the
            // splash installs has it to pass errors on to.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
            splash().get();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(installed instanceof CrashHandler);

            RuntimeException crash = new RuntimeException("boom");
            // Calling uncaughtException directly keeps the test thread alive. The handler must
            // store the message under last_crash and pass that same Throwable to the previous
            // handler exactly once.
            installed.uncaughtException(Thread.currentThread(), crash);
            assertTrue(AppUtils.getPrefString(app(), "last_crash", "").contains("boom"));
            assertEquals(1, handedOn.size());
            assertTrue(handedOn.get(0) == crash);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
