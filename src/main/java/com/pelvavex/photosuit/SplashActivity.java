/*
 * Runs the launch screen: on first use it seeds default preferences, and when no settings response
 * has succeeded today it schedules a fetch of remote app settings alongside a category fetch. It
 * also routes taps on three menu tiles and three promoted-app slots. Settings flow from
 * requestAppUpdateData through AppDataCallback into shared preferences, and loadMoreApps then
 * re-reads that cached response to fill the promoted-app slots; CategoryCallback caches the
 * category response the same way. Two delayed runnables on the inherited handler drive the fetch
 * and the rate prompt, and each tile or promoted-app tap cancels the pending prompt. The
 * launchPending flag, set when the main screen opens, decides whether AppDataCallback shows an
 * update or service notice here as a dialog or sends it as a local broadcast.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ResponceData;
import com.app.DashboardActivity;
import com.app.MyGalleryActivity;
import com.pelvavex.howtodraw.MainActivity;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.server.BaseResponseHandler;
import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AdTestDevices;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.CrashHandler;
import com.pelvavex.photosuit.util.ExitGuard;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.server.UrlBuilder;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses the handler, imageLoader and permissionHelper fields and helpers such as showProgress,
 * hasStoragePermission, setupAdRotation and showInterstitial, none of which are declared in this
 * class, so they come from LocalBaseActivity's side of the hierarchy.
 */
public class SplashActivity extends LocalBaseActivity
{
    /**
     * Log tag passed to Logger.debug in refreshDailyData, loadMoreApps and both response
     * callbacks.
     */
    private String tag = "SplashActivity";
    /**
     * The three menu tiles; menuClickListener tells them apart by reference, so these must hold
     * the same views that receive the listener in onCreate.
     */
    private LinearLayout startLayout;
    private LinearLayout ideasLayout;
    private LinearLayout myWorksLayout;
    /**
     * Checked and cleared by dismissRateDialog before a new rate prompt is built; showRateUsDialog
     * keeps its own dialog in a local variable rather than here.
     */
    private AlertDialog rateDialog;

    /**
     * Promoted-app slots: each image and name pair carries the same package-name tag, so a tap on
     * either opens the same store page.
     */
    private ImageView moreAppsImage1, moreAppsImage2, moreAppsImage3;
    private TextView moreAppsName1, moreAppsName2, moreAppsName3;
    /**
     * Holds the latest category request so the next loadCategories call can cancel it first; it
     * stays null until the first online call.
     */
    private AsyncHttpClient categoryRequest;

    /**
     * Shared by all six promoted-app views. The package comes from the tapped view's tag, which
     * loadMoreApps sets; each of the three branches passes it to AdTestDevices.openPlayStore, and
     * a view that matches none of the slots does nothing.
     */
    View.OnClickListener moreAppsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // Cancels a rate prompt still waiting on its 3000 ms delay, so a prompt not yet
                // shown will not appear after the user leaves for the store.
                handler.removeCallbacks(rateUsRunnable);
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
            String packageName = (String) v.getTag();
            // Untagged placeholders set by loadMoreApps(true) land here and are ignored; because
            // this test comes before the network check, such a tap also gives no toast.
            if (packageName == null || packageName.length() == 0)
                return;
            if (!AppUtils.isNetworkAvailable(getActivity()))
            {
                AppUtils.showToast(getActivity(), getString(com.smartmob.mehndi.design.latest.R.string.connection_not_available));
                return;
            }
            if (v == moreAppsImage1 || v == moreAppsName1)
            {
                try
                {
                    AdTestDevices.openPlayStore(getActivity(), packageName);
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
            else if (v == moreAppsImage2 || v == moreAppsName2)
            {
                try
                {
                    AdTestDevices.openPlayStore(getActivity(), packageName);
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
            else if (v == moreAppsImage3 || v == moreAppsName3)
            {
                try
                {
                    AdTestDevices.openPlayStore(getActivity(), packageName);
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }

        }
    };

    /**
     * Routes the three menu tiles. Before any navigation it cancels the pending rate prompt and
     * resets Common_Counter and the progress ad counters; if that step throws, the exception is
     * logged and navigation still goes on.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                handler.removeCallbacks(rateUsRunnable);
                // Zeroed on every tile tap, even when the tap then stops at a permission request.
                AppUtils.setPrefInt(getActivity(), "Common_Counter", 0);
                AppUtils.resetProgressAdCounters(getActivity());
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
            if (v == startLayout)
            {
                // Each tile runs setupAdRotation then rotateAd before leaving; the start and ideas
                // tiles then go through the permission-checked openers.
                setupAdRotation();
                rotateAd();
                openMainScreen();
            }
            else if (v == ideasLayout)
            {
                setupAdRotation();
                rotateAd();
                openDashboard();
            }
            else if (v == myWorksLayout)
            {
                // The gallery opens without a storage check and reuses REQUEST_CODE_START, so
                // returning from it also reschedules the settings fetch in onActivityResult, which
                // also hides the progress shown here.
                try
                {
                    setupAdRotation();
                    rotateAd();
                    showProgress(true);
                    Intent intent = new Intent(getActivity(), MyGalleryActivity.class);
                    startActivityForResult(intent, AdConstants.REQUEST_CODE_START);
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }
    };

    /**
     * Posted 3000 ms after onCreate, it shows the prompt only when online and when app_open_count
     * has reached rate_us_count. With the first-run default of 5, the count reaches 5 after five
     * onCreate calls, so 5 >= 5 shows the prompt, and showRateUsDialog then resets the count to 0
     * to start over.
     */
    Runnable rateUsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // An app_open_count of -1 means the user has already gone to rate the app, so the
            // prompt is never shown again. The rate dialog's store buttons set it, and the increment
            // in onCreate skips it.
            if (AppUtils.getPrefInt(getActivity(), "app_open_count", 0) == -1)
                return;
            if (AppUtils.isNetworkAvailable(getActivity()))
            {
                if (AppUtils.getPrefInt(getActivity(), "app_open_count", 0) >= AppUtils.getPrefInt(getActivity(), "rate_us_count", 0))
                    showRateUsDialog();
            }
        }
    };

    /**
     * Index order into the server's promoted-app list; loadMoreApps reads its first three entries
     * as the picks for slots 1 to 3. It starts empty, so the first call with more than three
     * entries shuffles.
     */
    List<Integer> randomOrder = new ArrayList<Integer>();
    /**
     * Set true by openMainScreen and read by AppDataCallback. Nothing in this class sets it back
     * to false, so once the main screen has been opened, AppDataCallback sends its update and
     * service notices as delayed broadcasts instead of dialogs.
     */
    boolean launchPending = false;

    /**
     * Records in notification_open whether this launch came with the notify_open extra. When the
     * intent has no extras at all, the value stored by an earlier launch is left as it is.
     */
    private void handleNotificationIntent()
    {
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            if (getIntent().hasExtra("notify_open"))
            {
                // 1 when the launch intent has the notify_open extra, whatever its value; 0 for
                // any other intent that carries extras.
                AppUtils.setPrefInt(getActivity(), "notification_open", 1);
            }
            else
            {
                AppUtils.setPrefInt(getActivity(), "notification_open", 0);
            }
        }
    }

    /**
     * Posted with a 2000 ms delay from onCreate and onActivityResult. When offline it does
     * nothing, and it is not retried until one of those posts it again.
     */
    Runnable updateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (AppUtils.isNetworkAvailable(getActivity()))
            {
                // Both requests start together; the settings response arrives through
                // AppDataCallback and the categories through CategoryCallback, in whichever order
                // the server answers.
                requestAppUpdateData();
                loadCategories();
            }
        }
    };

    /**
     * Seeds or refreshes stored settings, binds the screen, then schedules the delayed fetch and
     * the rate prompt. The view lookups must come before loadMoreApps(true), which writes into
     * those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.smartmob.mehndi.design.latest.R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= 19)
        {
            // From API 19 the window is allowed to extend outside the screen bounds.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Logs the hash of each signing certificate
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
          for (Signature signature : info.signatures)
            {
                // "SHA" names SHA-1 among the standard Java digest algorithms; each digest is
                // Base64 encoded with the DEFAULT flag, which ends it with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
              Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (Exception e)
        {
            // A failure while reading signatures is only printed, and startup goes on.
            e.printStackTrace();
        }

        // An empty LAST_META_DATE means no settings response has succeeded yet, since within this
        // class only AppDataCallback.onSuccess writes it. Until one does, this block runs again on
        // each launch: the unconditional lines reset their keys to the defaults each time, while
        // the four guarded keys keep any non-zero value already stored.
        if (AppUtils.getPrefString(getActivity(), "LAST_META_DATE", "").equals(""))
        {
            AppUtils.setPrefString(getActivity(), "APP_COLOR_THEME", "#424242");
            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, false);
            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, false);
            AppUtils.setPrefInt(getActivity(), "notification_open", 0);
            AppUtils.setPrefInt(getActivity(), "show_ad_after_days", 0);//Default 0 days
            AppUtils.setPrefBoolean(getActivity(), "rotate_data", true);
            AppUtils.setPrefBoolean(getActivity(), "reload_ad_view", false);

            // The two ratio keys start at 100 and 0 until a server response supplies its own
            // values.
            AppUtils.setPrefInt(getActivity(), "google_ad_ratio", 100);//Show google ad ratio
            AppUtils.setPrefInt(getActivity(), "facebook_ad_ratio", 0);//Show facebook ad ratio

            AppUtils.setPrefBoolean(getActivity(), "show_progress", false);

            // Starts at 1000; a successful response overwrites it with progress_delay.
            AppUtils.setPrefInt(getActivity(), "PROGRESS_DELAY", 1000);

            // Zero counts as unset here, so a stored 0 is replaced by 5 while any non-zero value
            // is kept.
            if (AppUtils.getPrefInt(getActivity(), "rate_us_count", 0) == 0)
                AppUtils.setPrefInt(getActivity(), "rate_us_count", 5);

            // interstitial_position, direct_position and rotate_position default to 7, 5 and 3;
            // AppDataCallback writes the same numbers when the server leaves a field empty.
            if (AppUtils.getPrefInt(getActivity(), "interstitial_position", 0) == 0)
                AppUtils.setPrefInt(getActivity(), "interstitial_position", 7);

            if (AppUtils.getPrefInt(getActivity(), "direct_position", 0) == 0)
                AppUtils.setPrefInt(getActivity(), "direct_position", 5);

            if (AppUtils.getPrefInt(getActivity(), "rotate_position", 0) == 0)
                AppUtils.setPrefInt(getActivity(), "rotate_position", 3);

            // Removing first keeps at most one copy of the fetch queued on this handler.
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 2000);
        }
        else if (!AppUtils.getPrefString(getActivity(), "LAST_META_DATE", "").equals(AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy")))
        {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 2000);
        }
        handleNotificationIntent();

        try
        {
            // Stores a string such as " (1080 X 1920 Dpi-480)" for a 1080 by 1920 pixel screen at
            // density 480.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            String densityDpi = displaymetrics.densityDpi + "";
            String deviceResolution = " (" + screenWidth + " X " + screenHeight + " Dpi-" + densityDpi + ")";
            AppUtils.setPrefString(getActivity(), "screen_information", deviceResolution);
            // last_user_ad_update_date is written only on a launch where it is still empty, so it
            // keeps the date of that first launch.
            if (AppUtils.getPrefString(getActivity(), "last_user_ad_update_date", "").length() == 0)
                AppUtils.setPrefString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }


        // Replaces the process-wide default uncaught exception handler each time this activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));
        initImageLoader();

        startLayout = (LinearLayout) findViewById(com.smartmob.mehndi.design.latest.R.id.lyStart);
        ideasLayout = (LinearLayout) findViewById(com.smartmob.mehndi.design.latest.R.id.lyIdeas);
        myWorksLayout = (LinearLayout) findViewById(com.smartmob.mehndi.design.latest.R.id.lymywork);


        startLayout.setOnClickListener(menuClickListener);
        ideasLayout.setOnClickListener(menuClickListener);
        myWorksLayout.setOnClickListener(menuClickListener);

        moreAppsImage1 = (ImageView) findViewById(com.smartmob.mehndi.design.latest.R.id.img_moreapps_1);
        moreAppsImage2 = (ImageView) findViewById(com.smartmob.mehndi.design.latest.R.id.img_moreapps_2);
        moreAppsImage3 = (ImageView) findViewById(com.smartmob.mehndi.design.latest.R.id.img_moreapps_3);


        moreAppsName1 = (TextView) findViewById(com.smartmob.mehndi.design.latest.R.id.txt_moreapps_1);
        moreAppsName1.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        moreAppsName2 = (TextView) findViewById(com.smartmob.mehndi.design.latest.R.id.txt_moreapps_2);
        moreAppsName2.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        moreAppsName3 = (TextView) findViewById(com.smartmob.mehndi.design.latest.R.id.txt_moreapps_3);
        moreAppsName3.setTypeface(AppUtils.getRegularTypeface(getActivity()));

        // Image and name of each slot share one listener, which tells the six views apart by
        // reference.
        moreAppsImage1.setOnClickListener(moreAppsClickListener);
        moreAppsImage2.setOnClickListener(moreAppsClickListener);
        moreAppsImage3.setOnClickListener(moreAppsClickListener);

        moreAppsName1.setOnClickListener(moreAppsClickListener);
        moreAppsName2.setOnClickListener(moreAppsClickListener);
        moreAppsName3.setOnClickListener(moreAppsClickListener);

       // Offline, this fills the slots with bundled entries at once; online without cached data it
       // shows untagged placeholders until AppDataCallback calls loadMoreApps(false).
       loadMoreApps(true);

        try
        {
            Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#424242"));
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }


        // The offline directory is prepared only when storage permission is already granted; no
        // permission is requested at this point.
        if (hasStoragePermission())
        {
            AppUtils.ensureOfflineDirectory(getActivity(), false);
        }

        // Runs after initImageLoader, since it may stop and clear the ImageLoader singleton's
        // caches.
        refreshDailyData();

        // The count goes up before the rate prompt is posted, so the check 3000 ms later already
        // includes this launch.
        if (AppUtils.getPrefInt(getActivity(), "app_open_count", 0) != -1)
            AppUtils.setPrefInt(getActivity(), "app_open_count", AppUtils.getPrefInt(getActivity(), "app_open_count", 0) + 1);

        handler.removeCallbacks(rateUsRunnable);
        handler.postDelayed(rateUsRunnable, 3000);

        // Reads the flag left by an earlier response, so the notice appears before today's fetch,
        // if any, has finished; a later status 1 or 2 response clears the flag.
        if (AppUtils.getPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, false))
        {
            permissionHelper.showMessageDialog(getActivity(), getString(com.smartmob.mehndi.design.latest.R.string.no_service_available), false, true);
        }

        // Runs on every online create. When updateRunnable was also posted above, its
        // loadCategories call 2000 ms later cancels this request if it is still pending and starts
        // a new one.
        loadCategories();

    }

    /**
     * Without storage permission it only requests it, and onRequestPermissionsResult calls back
     * here once granted. With permission it resets the counters again, sets launchPending and
     * starts MainActivity for a result under REQUEST_CODE_START.
     */
    public void openMainScreen()
    {
        if (!hasStoragePermission())
        {
            requestStoragePermission(AdConstants.REQUEST_CODE_START);
        }
        else
        {
            try
            {
                AppUtils.setPrefInt(getActivity(), "Common_Counter", 0);
                AppUtils.resetProgressAdCounters(getActivity());
                launchPending = true;
                startActivityForResult(new Intent(getActivity(), MainActivity.class), AdConstants.REQUEST_CODE_START);
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * Follows the same permission pattern as openMainScreen under REQUEST_CODE_IDEAS, but leaves
     * launchPending and the counters untouched.
     */
    public void openDashboard()
    {
        if (!hasStoragePermission())
        {
            requestStoragePermission(AdConstants.REQUEST_CODE_IDEAS);
        }
        else
        {
            try
            {
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                startActivityForResult(intent, AdConstants.REQUEST_CODE_IDEAS);
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * Decides by querying hasStoragePermission rather than reading grantResults. On a denial
     * nothing happens, and the user must tap the tile again to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        if (requestCode == AdConstants.REQUEST_CODE_START)
        {
            if (hasStoragePermission())
            {
                openMainScreen();
            }
        }
        else if (requestCode == AdConstants.REQUEST_CODE_IDEAS)
        {
            if (hasStoragePermission())
            {
                openDashboard();
            }
        }

    }



    /**
     * Any progress indicator is hidden first. While ExitGuard.canExit() is false, a press starts
     * its 3000 ms timer and shows the exit toast; a press for which canExit() returns true
     * finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        showProgress(false);
        if (ExitGuard.canExit())
        {
            finish();
        }
        else
        {
            ExitGuard.startExitTimer(3000);
            Toast.makeText(getActivity(), getString(com.smartmob.mehndi.design.latest.R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the image caches when AppUtils.daysBetween reports more than seven days since
     * last_user_update. Both dates are stored as dd-MM-yyyy and reformatted to yyyy-MM-dd before
     * the comparison. A difference of 8 clears the caches; a difference of 7 does not. The stored
     * default is an early fixed date, so the first launch clears them.
     */
    public void refreshDailyData()
    {
        String lastUpdate = AppUtils.getPrefString(getApplicationContext(), "last_user_update", "01-01-2016");
        String currentUpdate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        String lastDateString = AppUtils.reformatDate(lastUpdate, "dd-MM-yyyy", "yyyy-MM-dd");
        String currentDateString = AppUtils.reformatDate(currentUpdate, "dd-MM-yyyy", "yyyy-MM-dd");

        int dayDifference = AppUtils.daysBetween(lastDateString, currentDateString);

        Logger.debug(tag, "last_update:" + lastUpdate);
        Logger.debug(tag, "current_update:" + currentUpdate);
        Logger.debug(tag, "day_different:" + dayDifference);

        if (dayDifference > 7)
        {
            try
            {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if(imageLoader != null)
                {
                    imageLoader.stop();
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                    // The stored date moves forward only after the caches were cleared, so if
                    // clearing throws, the next launch tries again.
                    AppUtils.setPrefString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * Releases AdManager and cancels both queued runnables, so neither fires after the activity is
     * gone; any exception is logged before the superclass call still runs.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            AdManager.release(getActivity());
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(updateRunnable);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Offline it only shows the connection toast; online it shows progress and hands off to
     * AdTestDevices.showMoreApps.
     */
    public void onClickMoreApps(View v)
    {
        try
        {
            if (!AppUtils.isNetworkAvailable(getActivity()))
            {
                AppUtils.showToast(getActivity(), getString(com.smartmob.mehndi.design.latest.R.string.connection_not_available));
                return;
            }
            showProgress(true);
            AdTestDevices.showMoreApps(getActivity());
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Sets app_open_count to -1 before opening the rating page, which stops every later automatic
     * rate prompt; offline it only shows a toast and leaves the count alone.
     */
    public void onClickRateUs(View v)
    {
        try
        {
            if (!AppUtils.isNetworkAvailable(getActivity()))
            {
                AppUtils.showToast(getActivity(), getString(com.smartmob.mehndi.design.latest.R.string.connection_not_available));
                return;
            }
            AppUtils.setPrefInt(getActivity(), "app_open_count", -1);
            showProgress(true);
            AdTestDevices.rateApp(getActivity());
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    public void onClickShareApp(View v)
    {
        try
        {
            if (!AppUtils.isNetworkAvailable(getActivity()))
            {
                AppUtils.showToast(getActivity(), getString(com.smartmob.mehndi.design.latest.R.string.connection_not_available));
                return;
            }

            showProgress(true);

            AdTestDevices.shareApp(getActivity());
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Builds a plain-text send intent addressed to the support_address string, with a subject such
     * as "Feedback for <app name> downloaded from Google Play Store". onActivityResult hides the
     * progress shown here when the started activity returns.
     */
    public void onClickFeedback(View v)
    {
        try
        {
            if (!AppUtils.isNetworkAvailable(getActivity()))
            {
                AppUtils.showToast(getActivity(), getString(com.smartmob.mehndi.design.latest.R.string.connection_not_available));
                return;
            }

            showProgress(true);

            String emailSubject = "Feedback for " + getString(com.smartmob.mehndi.design.latest.R.string.app_name) + " downloaded from ";
            emailSubject = emailSubject + "Google Play Store";
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]
                    {
                            getString(com.smartmob.mehndi.design.latest.R.string.support_address)
                    });
            i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
            ResolveInfo best = null;
            // Prefer a Gmail client when one is installed
            for (final ResolveInfo info : matches)
            {
                // The loop does not stop at the first hit, so when several activities match, the
                // last matching one in the list wins; with no match the intent stays implicit.
                if (info.activityInfo.packageName.endsWith(".gm") ||
                        info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            }
            if (best != null)
                i.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            // The first check already returned when offline, so the plain start below runs only if
            // the connection drops between the two checks. Online, the send screen opens from the
            // interstitial's dismissal callback.
            if (AppUtils.isNetworkAvailable(getActivity()))
                showInterstitial(getActivity(), new LocalBaseActivity.OnAdDismissedCallback()
                {
                    @Override
                    public void onDismissed()
                    {
                        startActivityForResult(i, 108);
                    }
                });
            else
                startActivityForResult(i, 108);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Builds a full-screen custom dialog with a transparent background and resets app_open_count
     * to 0, so the next automatic prompt waits another rate_us_count launches. The two feedback
     * controls route to onClickFeedback, the two rating controls set the count to -1 and open the
     * rating page, and the close icon only dismisses.
     */
    public void showRateUsDialog()
    {
        try
        {
            dismissRateDialog();
            AppUtils.setPrefInt(getActivity(), "app_open_count", 0);
            final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivity()));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Views are bound and click handlers wired only when the dialog has a window.
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                LayoutInflater inflater = getLayoutInflater();
                View dialoglayout = inflater.inflate(com.smartmob.mehndi.design.latest.R.layout.dialog_rate_us, null);
                ImageView imgClose = (ImageView) dialoglayout.findViewById(com.smartmob.mehndi.design.latest.R.id.img_close);
                LinearLayout ll_last2star = (LinearLayout) dialoglayout.findViewById(com.smartmob.mehndi.design.latest.R.id.ll_last2star);
                Button ll_rate = (Button) dialoglayout.findViewById(com.smartmob.mehndi.design.latest.R.id.ll_rate);
                Button ll_suggestion = (Button) dialoglayout.findViewById(com.smartmob.mehndi.design.latest.R.id.ll_suggestion);
                LinearLayout ll_first3star = (LinearLayout) dialoglayout.findViewById(com.smartmob.mehndi.design.latest.R.id.ll_first3star);
                dialog.setContentView(dialoglayout);
                dialog.show();

                ll_first3star.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (dialog != null)
                            dialog.dismiss();
                        // onClickFeedback does not read its View argument, so passing the tapped
                        // control here works.
                        onClickFeedback(v);
                    }
                });

                ll_suggestion.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (dialog != null)
                            dialog.dismiss();
                        onClickFeedback(v);
                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });

                ll_last2star.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if (dialog != null)
                                dialog.dismiss();
                            // -1 is the stop value that rateUsRunnable and onCreate check; it is
                            // written before rateApp, so it stays set even if opening the page
                            // throws.
                            AppUtils.setPrefInt(getActivity(), "app_open_count", -1);
                            AdTestDevices.rateApp(getActivity());
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                        }
                    }
                });

                ll_rate.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if (dialog != null)
                                dialog.dismiss();
                            AppUtils.setPrefInt(getActivity(), "app_open_count", -1);
                            AdTestDevices.rateApp(getActivity());
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                        }
                    }
                });
            }
            dialog.show();
            Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#424242"));
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * POSTs the app data parameters with a 60000 ms timeout, redirects enabled and the User_Agent
     * preference as user agent. Each call makes a fresh client with its own AppDataCallback, so a
     * second call does not cancel the first.
     */
    public void requestAppUpdateData()
    {
        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            try
            {
                RequestParams params = UrlBuilder.getAppDataParams(getActivity());
                AsyncHttpClient appDataRequest = new AsyncHttpClient();
                appDataRequest.setTimeout(60000);
                appDataRequest.setEnableRedirects(true);
                appDataRequest.setUserAgent(AppUtils.getPrefString(getActivity(), "User_Agent", ""));
                appDataRequest.post(getActivity(), UrlBuilder.getAppDataUrl(getActivity()), params, new AppDataCallback());
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * Fills the three promoted-app slots. Online, with a cached response of status 1 or 2 and a
     * non-empty list, slot n takes list entry randomOrder[n-1] for each n up to the list size and
     * bundled entry n beyond it. For example, a list of 2 fills slots 1 and 2 from the server and
     * slot 3 from bundled resources. Offline, or when the cached response has no list, all three
     * slots get bundled entries.
     */
    public void loadMoreApps(boolean isLoadDefault)
    {
        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            if (AppUtils.getPrefString(getActivity(), "updateappdata", "").length() != 0)
            {
                // AppDataCallback stores this key only after the same Gson parse gave status 1 or
                // 2.
                String appDataJson = AppUtils.getPrefString(getActivity(), "updateappdata", "");
                Type responseType = new TypeToken<ResponceData>()
                {
                }.getType();
                ResponceData receivedData = new com.google.gson.Gson().fromJson(appDataJson, responseType);
                if (receivedData != null && (receivedData.statuscode == 1 || receivedData.statuscode == 2))
                {
                    // A missing meta_values or an empty addDatas list falls to the bundled branch
                    // below.
                    if (receivedData.meta_values != null && receivedData.meta_values.addDatas != null && !receivedData.meta_values.addDatas.isEmpty())
                    {
                        Logger.debug(tag, "adData::::" + receivedData.meta_values.addDatas.size());
                        // With more than 3 entries, the index order is shuffled only while
                        // randomOrder does not match the list's size. Repeated calls on the same
                        // activity therefore keep the same three picks. With 3 or fewer entries,
                        // the indices are 0, 1, 2 in order.
                        if (receivedData.meta_values.addDatas.size() > 3)
                        {
                            if (randomOrder.size() != receivedData.meta_values.addDatas.size())
                            {
                                randomOrder.clear();
                                for (int pos = 0; pos < receivedData.meta_values.addDatas.size(); pos++)
                                {
                                    randomOrder.add(pos);
                                }
                                System.out.println("Actual ArrayList:" + randomOrder);
                                randomOrder = AppUtils.shuffle(randomOrder);
                                System.out.println("Random ArrayList:" + randomOrder);

                            }
                        }
                        else
                        {
                            randomOrder.clear();
                            for (int pos = 0; pos < receivedData.meta_values.addDatas.size(); pos++)
                            {
                                randomOrder.add(pos);
                            }
                        }

                        // Inside this branch the list is non-empty, so slot 1 always takes a
                        // server entry; slots 2 and 3 fall back to bundled entries when the list
                        // has fewer than 2 or 3 items.
                        if (receivedData.meta_values.addDatas.size() >= 1)
                        {
                            moreAppsName1.setText(receivedData.meta_values.addDatas.get(randomOrder.get(0)).name);
                            // ImageLoader fetches the entry's image into the view in the
                            // background; name and tags are set right away.
                            imageLoader.displayImage(receivedData.meta_values.addDatas.get(randomOrder.get(0)).image, moreAppsImage1);
                            moreAppsImage1.setTag(receivedData.meta_values.addDatas.get(randomOrder.get(0)).package_name);
                            moreAppsName1.setTag(receivedData.meta_values.addDatas.get(randomOrder.get(0)).package_name);
                        }
                        else
                        {
                            moreAppsImage1.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_1);
                            moreAppsImage1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));
                            moreAppsName1.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_1);
                            moreAppsName1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));
                        }

                        if (receivedData.meta_values.addDatas.size() >= 2)
                        {
                            moreAppsName2.setText(receivedData.meta_values.addDatas.get(randomOrder.get(1)).name);
                            imageLoader.displayImage(receivedData.meta_values.addDatas.get(randomOrder.get(1)).image, moreAppsImage2);
                            moreAppsImage2.setTag(receivedData.meta_values.addDatas.get(randomOrder.get(1)).package_name);
                            moreAppsName2.setTag(receivedData.meta_values.addDatas.get(randomOrder.get(1)).package_name);
                        }
                        else
                        {
                            moreAppsImage2.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_2);
                            moreAppsImage2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));
                            moreAppsName2.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_2);
                            moreAppsName2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));
                        }

                        if (receivedData.meta_values.addDatas.size() >= 3)
                        {
                            moreAppsName3.setText(receivedData.meta_values.addDatas.get(randomOrder.get(2)).name);
                            imageLoader.displayImage(receivedData.meta_values.addDatas.get(randomOrder.get(2)).image, moreAppsImage3);
                            moreAppsImage3.setTag(receivedData.meta_values.addDatas.get(randomOrder.get(2)).package_name);
                            moreAppsName3.setTag(receivedData.meta_values.addDatas.get(randomOrder.get(2)).package_name);
                        }
                        else
                        {
                            moreAppsImage3.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_3);
                            moreAppsImage3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
                            moreAppsName3.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_3);
                            moreAppsName3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
                        }
                    }
                    else
                    {
                        // Reached for a cached response with no meta_values or an empty list; all
                        // three slots show bundled, tagged entries.
                        moreAppsImage1.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_1);
                        moreAppsImage1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));
                        moreAppsName1.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_1);
                        moreAppsName1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));

                        moreAppsImage2.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_2);
                        moreAppsImage2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));
                        moreAppsName2.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_2);
                        moreAppsName2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));

                        moreAppsImage3.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_3);
                        moreAppsImage3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
                        moreAppsName3.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_3);
                        moreAppsName3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
                    }
                }
                else
                {
                    // A cached response whose status is neither 1 nor 2 also falls back to bundled
                    // entries.
                    moreAppsImage1.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_1);
                    moreAppsImage1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));
                    moreAppsName1.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_1);
                    moreAppsName1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));

                    moreAppsImage2.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_2);
                    moreAppsImage2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));
                    moreAppsName2.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_2);
                    moreAppsName2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));

                    moreAppsImage3.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_3);
                    moreAppsImage3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
                    moreAppsName3.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_3);
                    moreAppsName3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
                }
            }
            else
            {
                // onCreate passes true. The placeholders set here carry no tag, so taps on them
                // return early in moreAppsClickListener until server data arrives. After a fetch,
                // loadMoreApps(false) fills them with tagged bundled entries or server
                // entries.
                if (isLoadDefault)
                {
                    moreAppsImage1.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_default);
                    moreAppsName1.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_default);

                    moreAppsImage2.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_default);
                    moreAppsName2.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_default);

                    moreAppsImage3.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_default);
                    moreAppsName3.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_default);
                }
                else
                {
                    // Bundled entries carry package tags, so unlike the placeholders above they
                    // respond to taps.
                    moreAppsImage1.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_1);
                    moreAppsImage1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));
                    moreAppsName1.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_1);
                    moreAppsName1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));

                    moreAppsImage2.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_2);
                    moreAppsImage2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));
                    moreAppsName2.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_2);
                    moreAppsName2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));

                    moreAppsImage3.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_3);
                    moreAppsImage3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
                    moreAppsName3.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_3);
                    moreAppsName3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
                }
            }
        }
        else
        {
            // Offline, the cached server list is not read at all; bundled entries are shown even
            // when updateappdata holds data.
            moreAppsImage1.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_1);
            moreAppsImage1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));
            moreAppsName1.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_1);
            moreAppsName1.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_1));

            moreAppsImage2.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_2);
            moreAppsImage2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));
            moreAppsName2.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_2);
            moreAppsName2.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_2));

            moreAppsImage3.setImageResource(com.smartmob.mehndi.design.latest.R.drawable.app_image_3);
            moreAppsImage3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
            moreAppsName3.setText(com.smartmob.mehndi.design.latest.R.string.moreapps_3);
            moreAppsName3.setTag(getString(com.smartmob.mehndi.design.latest.R.string.moreapps_package_3));
        }

    }

    /**
     * If rateDialog is set, dismisses it when showing, cancels it and clears the reference; with a
     * null field it does nothing.
     */
    private void dismissRateDialog()
    {
        try
        {
            if (rateDialog != null)
            {
                if (rateDialog.isShowing())
                    rateDialog.dismiss();
                rateDialog.cancel();
                rateDialog = null;
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Hides progress for every returning request. Request code 9824 finishes this activity on
     * RESULT_OK and otherwise runs setupAdRotation again; REQUEST_CODE_START schedules the
     * settings and category fetch 2000 ms later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        showProgress(false);
        try
        {
            if (requestCode == 9824)
            {
                if (resultCode == RESULT_OK)
                {
                    getActivity().finish();
                }
                else
                {
                    setupAdRotation();
                }
            }
            else if (requestCode == AdConstants.REQUEST_CODE_START)
            {
                // This runs even when today's fetch has already succeeded, so each return from the
                // main screen or gallery fetches again when online.
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 2000);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Cancels any earlier category request, with interruption allowed, then starts a new GET on a
     * fresh client configured by AppUtils.configureHttpClient.
     */
    public void loadCategories()
    {
        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            try
            {
                if (categoryRequest != null)
                    categoryRequest.cancelRequests(getActivity(), true);
                categoryRequest = new AsyncHttpClient();
                AppUtils.configureHttpClient(getActivity(), categoryRequest);
                categoryRequest.get(getActivity(), UrlBuilder.getCategoryUrl(getActivity()), new CategoryCallback(getActivity()));
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * Shows progress while the category request runs and hides it when the request finishes. A
     * non-empty body is stored as category_json_data along with category_time in whole seconds;
     * for example 12345 ms becomes 12. An empty body leaves both stored values as they were.
     */
    private class CategoryCallback extends BaseResponseHandler
    {

        public CategoryCallback(Activity activity)
        {
            super(activity);
        }

        @Override
        public void onStart()
        {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            showProgress(false);
        }

        @Override
        public void handleResponse(int statusCode, Header[] headers, byte[] bytes)
        {
            try
            {
                // The UTF-8 decode sits inside the try, so if it throws, nothing is stored.
                String response = new String(bytes, "UTF-8");
                if (response.length() > 0)
                {
                    Logger.debug(tag, "getCategoryData response:" + response);
                    AppUtils.setPrefString(getActivity(), "category_json_data", response);
                    long time = System.currentTimeMillis() / 1000;
                    AppUtils.setPrefLong(getActivity(), "category_time", time);
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }


    }

    /**
     * Applies the settings response to shared preferences. Any successful HTTP reply first records
     * today's date as LAST_META_DATE, so onCreate will not fetch again today; a failed request
     * leaves the date alone, and the next launch tries again.
     */
    private class AppDataCallback extends AsyncHttpResponseHandler
    {
        @Override
        public void onStart()
        {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
        {
            try
            {
                AppUtils.setPrefString(getApplicationContext(), "LAST_META_DATE", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                final String response = new String(bytes, "UTF-8");
                if (response.length() > 0)
                {
                    Logger.debug(tag, "UpdateAppData response:" + response);
                    // Any non-empty body resets notification_generate_count, whatever status it
                    // carries.
                    AppUtils.setPrefInt(getActivity(), "notification_generate_count", 0);
                    Type responseType = new TypeToken<ResponceData>()
                    {
                    }.getType();
                    // A body that is not valid JSON makes Gson throw into the outer catch, after
                    // LAST_META_DATE has already been written.
                    ResponceData receivedData = new com.google.gson.Gson().fromJson(response, responseType);
                    if (receivedData != null && (receivedData.statuscode == 1 || receivedData.statuscode == 2))
                    {
                        // Only status 1 or 2 responses are cached for loadMoreApps and clear the
                        // service-unavailable flag.
                        AppUtils.setPrefString(getActivity(), "updateappdata", response);
                        AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, false);
                        // A disabled_ad value of 1 sets KEY_AD_DISABLED; any other value clears
                        // it.
                        if (receivedData.disabled_ad == 1)
                        {
                            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, true);
                        }
                        else
                        {
                            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, false);
                        }
                        Logger.debug(tag, "IsAdViewDisabled Call:" + AppUtils.areAdsDisabled(getActivity()));
                        if (receivedData.meta_values != null)
                        {
                            AppUtils.setPrefInt(getActivity(), "google_ad_ratio", receivedData.meta_values.ad_ratio.google_ad_ratio);
                            AppUtils.setPrefInt(getActivity(), "facebook_ad_ratio", receivedData.meta_values.ad_ratio.facebook_ad_ratio);

                            // rate_us_count is stored as sent, with no zero check like the
                            // first-run seed, so a 0 here lets any later online launch pass the
                            // rate check.
                            AppUtils.setPrefInt(getActivity(), "rate_us_count", receivedData.meta_values.rate_us_count);

                            AppUtils.setPrefInt(getActivity(), "PROGRESS_DELAY", receivedData.meta_values.progress_delay);

                            // A server value of 1 stores rotate_data as false; any other value
                            // stores true.
                            if (receivedData.meta_values.rotate_data == 1)
                            {
                                AppUtils.setPrefBoolean(getActivity(), "rotate_data", false);
                            }
                            else
                            {
                                AppUtils.setPrefBoolean(getActivity(), "rotate_data", true);
                            }

                            if (receivedData.meta_values.show_progress == 1)
                            {
                                AppUtils.setPrefBoolean(getActivity(), "show_progress", true);
                            }
                            else
                            {
                                AppUtils.setPrefBoolean(getActivity(), "show_progress", false);
                            }

                            // When reload_ad_view is off, AdManager is released at once.
                            if (receivedData.meta_values.reload_ad_view == 1)
                            {
                                AppUtils.setPrefBoolean(getActivity(), "reload_ad_view", true);
                            }
                            else
                            {
                                AppUtils.setPrefBoolean(getActivity(), "reload_ad_view", false);
                                AdManager.release(getActivity());
                            }

                            // Integer.parseInt throws on non-numeric text. The outer catch then
                            // skips every setting after this point, including the update check and
                            // loadMoreApps(false). An empty or null field falls back to the
                            // same default that onCreate seeds.
                            if (receivedData.meta_values.interstitial_position != null && receivedData.meta_values.interstitial_position.length() > 0)
                                AppUtils.setPrefInt(getActivity(), "interstitial_position", Integer.parseInt(receivedData.meta_values.interstitial_position));
                            else
                                AppUtils.setPrefInt(getActivity(), "interstitial_position", 7);

                            if (receivedData.meta_values.direct_position != null && receivedData.meta_values.direct_position.length() > 0)
                                AppUtils.setPrefInt(getActivity(), "direct_position", Integer.parseInt(receivedData.meta_values.direct_position));
                            else
                                AppUtils.setPrefInt(getActivity(), "direct_position", 5);

                            if (receivedData.meta_values.rotate_position != null && receivedData.meta_values.rotate_position.length() > 0)
                                AppUtils.setPrefInt(getActivity(), "rotate_position", Integer.parseInt(receivedData.meta_values.rotate_position));
                            else
                                AppUtils.setPrefInt(getActivity(), "rotate_position", 3);

                            // show_ad_after_days falls back to 0, the same value as the first-run
                            // seed.
                            if (receivedData.meta_values.show_ad_after_days != null && receivedData.meta_values.show_ad_after_days.length() > 0)
                                AppUtils.setPrefInt(getActivity(), "show_ad_after_days", Integer.parseInt(receivedData.meta_values.show_ad_after_days));
                            else
                                AppUtils.setPrefInt(getActivity(), "show_ad_after_days", 0);

                            // The update notice needs update_app of 1 or 2 and a server version
                            // code above the installed one. With 12 against an installed 10 it
                            // goes ahead, while 10 against 10 does nothing.
                            if (receivedData.meta_values.update_app == 1 || receivedData.meta_values.update_app == 2)
                            {
                                if (receivedData.meta_values.current_version_code > AppUtils.getAppVersionCode(getActivity()))
                                {
                                    // Once the main screen has been opened, no dialog is shown
                                    // here. Instead, after 4000 ms a local broadcast whose action
                                    // is the package name followed by .UPDATE_ACTION carries the
                                    // raw response under the package name followed by
                                    // .SPLASH_DATA. Otherwise the update dialog opens on this
                                    // screen.
                                    if (launchPending)
                                    {
                                        try
                                        {
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        Logger.debug(tag, "UpdateAppData Call:" + response);
                                                        Bundle args = new Bundle();
                                                        args.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                                        Intent i = new Intent();
                                                        i.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                        i.putExtras(args);
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 4000);
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        permissionHelper.showUpdateDialog(getActivity(), receivedData.meta_values.update_app, receivedData.meta_values.update_url);
                                    }
                                }
                            }
                            // Runs only when meta_values is present, refilling the slots from the
                            // response just cached.
                            loadMoreApps(false);
                        }
                    }
                    else if (receivedData != null && receivedData.statuscode == 3)
                    {
                        // Status 3 sets the service-unavailable flag, which onCreate reads on
                        // later launches, and cancels the queued rate prompt and fetch.
                        AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, true);

                        handler.removeCallbacks(rateUsRunnable);
                        handler.removeCallbacks(updateRunnable);
                        if (launchPending)
                        {
                            try
                            {
                                // Uses the same 4000 ms local broadcast as the update path,
                                // carrying this status 3 response.
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            Logger.debug(tag, "UpdateAppData Call:" + response);
                                            Bundle args = new Bundle();
                                            args.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                            Intent i = new Intent();
                                            i.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                            i.putExtras(args);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 4000);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        else
                        {
                            // If the main screen has not been opened yet, the no-service message
                            // dialog appears here straight away.
                            permissionHelper.showMessageDialog(getActivity(), getString(com.smartmob.mehndi.design.latest.R.string.no_service_available), false, true);
                        }
                    }

                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
        }

        /**
         * A failed request is only logged; LAST_META_DATE keeps its old value, so the next
         * onCreate schedules the fetch again.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
        {
            Logger.debug(tag, "error:" + throwable.getMessage());
        }
    }
}
