/*
 * Runs the ad, permission and progress-dialog plumbing shared by the app's screens, built on
 * AppCompatActivity. Banners come either from a view supplied by AdManager or, when the
 * "reload_ad_view" preference is on, from Google Mobile Ads or Facebook Audience Network, with one
 * fallback to the other network on failure. Control for banners flows onResume → showBanner →
 * bannerCheckRunnable → refreshBanner → loadBannerAd, all on the main-thread handler, sharing
 * bannerLayout, adLoaded, retryOnFail and the visibility flags. On back press, counters are
 * bumped, the banner may be hidden briefly, and showInterstitial picks a network before finishing
 * the activity through OnAdDismissedCallback.
 */
package com.pelvavex.photosuit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.progressview.MaterialProgressDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.permission.PermissionHelper;
import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AdTestDevices;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

public class LocalBaseActivity extends AppCompatActivity {
    /**
     * Filled in the constructor from the runtime class, so log lines from a subclass carry the
     * subclass name, not this base class.
     */
    public String TAG;
    public ImageLoader imageLoader;
    public PermissionHelper permissionHelper;
    public Handler handler;
    protected LinearLayout bannerLayout;
    /**
     * Both interstitial fields are replaced by new instances in the load methods unless the
     * current one has already finished loading.
     */
    com.facebook.ads.InterstitialAd facebookInterstitial;
    InterstitialAd googleInterstitial;
    MaterialProgressDialog materialProgress;
    private AdView googleBannerView;
    private com.facebook.ads.AdView facebookBannerView;
    private ProgressDialog progressDialog;
    /**
     * Copied from isNormal on every banner load and cleared when a fallback fires, so a failure
     * switches networks once: Google(true) fails, Facebook(false) loads, and if that fails too
     * nothing more is tried.
     */
    private boolean retryOnFail;
    private AdListener googleBannerListener;
    com.facebook.ads.AdListener facebookBannerListener;
    protected Runnable bannerCheckRunnable;
    protected Runnable bannerRetryRunnable;
    /**
     * Set by the banner listeners and by refreshBanner; loadBannerAd skips reloading while a
     * Google view exists with this set, and rotateAd does nothing unless it is true.
     */
    protected boolean adLoaded;
    /**
     * Read by rotateRunnable when not rotating: false makes the next run hide the banner and
     * repost itself, true makes it show the banner and stop.
     */
    protected boolean bannerVisible;
    /**
     * Mirrors the "rotate_data" preference, refreshed by setRotating in showBanner and rotateAd.
     */
    protected boolean rotating;
    private boolean facebookShownAfterError;
    private boolean googleShownAfterError;
    protected Runnable rotateRunnable;

    /**
     * Runs before onCreate, so nothing here touches views; the listeners and runnables are built
     * once and kept in fields because handler.removeCallbacks only cancels posts of the same
     * Runnable instance.
     */
    public LocalBaseActivity() {
        TAG = getClass().getName();
        permissionHelper = new PermissionHelper();
        // A Handler built with no looper argument binds to the constructing thread's looper, which
        // for an activity is the main thread, so every posted runnable may touch views.
        handler = new Handler();
        retryOnFail = false;
        googleBannerListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(final int i) {
                super.onAdFailedToLoad(i);
                try {
                    adLoaded = false;
                    if (googleBannerView != null) {
                        googleBannerView.destroy();
                        googleBannerView = null;
                    }
                    Logger.debug("LocalBaseActivity", "isRetry:|| " + retryOnFail);
                    // fall back to the Facebook banner once
                    if (retryOnFail) {
                        retryOnFail = false;
                        // Passing false both picks the smaller size set and leaves retryOnFail
                        // false, so a Facebook failure after this one ends the chain.
                        loadFacebookBannerAd(false);
                    }
                } catch (Exception ex) {
                    Logger.printException(ex);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    adLoaded = true;
                } catch (Exception ex) {
                    Logger.printException(ex);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        };
        facebookBannerListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Mirrors the Google failure handler: the failed view is destroyed and dropped
                // before any fallback is attempted.
                try {
                    adLoaded = false;
                    if (facebookBannerView != null) {
                        facebookBannerView.destroy();
                        facebookBannerView = null;
                    }
                    // fall back to the Google banner once
                    if (retryOnFail) {
                        retryOnFail = false;
                        // The fallback uses SMART_BANNER, since isNormal is false.
                        loadGoogleBannerAd(false);
                    }
                } catch (Exception ex) {
                    Logger.printException(ex);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    adLoaded = true;
                } catch (Exception ex) {
                    Logger.printException(ex);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // Checks the network again at run time, because 1.5 seconds have passed since showBanner
        // checked it.
        bannerCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    refreshBanner();
                }
            }
        };
        // Has no network check of its own; refreshBanner does nothing offline, so the retry chain
        // ends when the network drops.
        bannerRetryRunnable = new Runnable() {
            @Override
            public void run() {
                refreshBanner();
            }
        };
        adLoaded = false;
        bannerVisible = true;
        rotating = false;
        facebookShownAfterError = false;
        googleShownAfterError = false;
        // toggles the banner visibility; while not rotating it hides the banner for a while and shows it again
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                // When rotating, the banner is only ever shown and no repost is scheduled.
                if (rotating) {
                    bannerVisible = false;
                    if (bannerLayout != null && bannerLayout.getVisibility() == View.GONE) {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                } else if (!bannerVisible) {
                    bannerVisible = true;
                    if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) {
                        bannerLayout.setVisibility(View.GONE);
                    }
                    // Example with rotating off: rotateAd sets bannerVisible false and posts; this
                    // run hides the banner and reposts, and 3 seconds later the next run finds
                    // bannerVisible true, shows the banner and stops.
                    handler.postDelayed(rotateRunnable, 3000L);
                } else {
                    bannerVisible = false;
                    if (bannerLayout != null && bannerLayout.getVisibility() == View.GONE) {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Any exception is only logged, so callers must allow imageLoader to still be null afterwards.
     */
    public void initImageLoader() {
        try {
            imageLoader = AppUtils.initImageLoaderFallback(getActivity());
            imageLoader.resume();
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * Requires a network and an attached bannerLayout, otherwise does nothing; the
     * "reload_ad_view" preference picks the network SDK banners over the AdManager view.
     */
    protected void loadBannerAd() {
        Logger.debug(TAG, "loadBannerAd ||");
        if (AppUtils.isNetworkAvailable(getActivity()) && bannerLayout != null) {
            try {
                if (AppUtils.getPrefBoolean(getActivity(), "reload_ad_view", false)) {
                    // True when no Google banner exists; only an existing, loaded Google banner
                    // stops a reload, so a loaded Facebook banner is replaced on the next call.
                    Boolean visible = googleBannerView == null;

                    if (!visible && adLoaded) {
                        return;
                    } else {
                        Logger.debug(TAG, "loadBannerAd  IN ||");
                        // A value of 2 picks Facebook, and 1 or any other value picks Google; both
                        // calls pass true so one fallback is allowed.
                        final int randomAd = AppUtils.pickAdNetwork(getApplicationContext());
                        Logger.debug(TAG, "*** getRandomAd **" + randomAd);
                        if (randomAd == 1) {
                            loadGoogleBannerAd(true);
                        } else if (randomAd == 2) {
                            loadFacebookBannerAd(true);
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    }
                } else {
                    Logger.debug(TAG, "AddUtils.getAdView Call");
                    // Clears whatever banner was there and forces the layout visible before adding
                    // the AdManager view.
                    bannerLayout.removeAllViews();
                    bannerLayout.setVisibility(View.VISIBLE);
                    bannerLayout.addView(AdManager.getAdView(getActivity()));
                }
            } catch (Exception ex) {
                Logger.printException(ex);
            }
        }
    }

    /**
     * isNormal picks the fixed BANNER size and enables the one-time Facebook fallback; false picks
     * SMART_BANNER with no fallback. adLoaded stays false until the listener reports success.
     */
    private void loadGoogleBannerAd(final boolean isNormal) {
        Logger.debug(TAG, "loadGoogleBannerAdd Call||");
        adLoaded = false;
        retryOnFail = isNormal;
        if (bannerLayout == null) {
            // Looked up only if no layout is known yet; if the lookup returns null, setLayerType
            // throws, the catch logs it, and the banner below is built but never attached.
            bannerLayout = (LinearLayout) findViewById(com.smartmob.mehndi.design.latest.R.id.adLayout);
            try {
                // software layer on API 21 and Nexus devices
                final boolean isApi21 = Build.VERSION.SDK_INT == 21;
                final boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isApi21 || isNexus) {
                    bannerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex2) {
                Logger.printException(ex2);
            }
        }
        // The old view is destroyed before being replaced so at most one Google banner view is
        // alive.
        if (googleBannerView != null) {
            googleBannerView.destroy();
        }
        googleBannerView = new AdView(getActivity());
        googleBannerView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        if (isNormal) {
            googleBannerView.setAdSize(AdSize.BANNER);
        } else {
            googleBannerView.setAdSize(AdSize.SMART_BANNER);
        }
        googleBannerView.setAdListener(googleBannerListener);
        // The three registered test devices receive test ads instead of live ones.
        googleBannerView.loadAd(new AdRequest.Builder().addTestDevice(AdTestDevices.TEST_DEVICE_PRIMARY).addTestDevice(AdTestDevices.TEST_DEVICE_SECONDARY).addTestDevice(AdTestDevices.TEST_DEVICE_TERTIARY).build());
        // The view is attached after loadAd is called; loading continues while it sits in the
        // layout, and a GONE layout is made visible.
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            bannerLayout.addView(googleBannerView);
            if (bannerLayout.getVisibility() == View.GONE) {
                bannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Works like loadGoogleBannerAd; only Resources.NotFoundException, which the is_tablet lookup
     * can throw, is caught here, so any other exception reaches the caller.
     */
    public void loadFacebookBannerAd(final boolean isNormal) {
        try {
            Logger.debug(TAG, "loadFacebookBannerAdd Call ||");
            adLoaded = false;
            retryOnFail = isNormal;
            if (bannerLayout == null) {
                bannerLayout = (LinearLayout) findViewById(com.smartmob.mehndi.design.latest.R.id.adLayout);
                try {
                    final boolean isApi21 = Build.VERSION.SDK_INT == 21;
                    final boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                    if (isApi21 || isNexus) {
                        bannerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } catch (Exception ex2) {
                    Logger.printException(ex2);
                }
            }
            // Tablets get the 90-high banner in both modes; phones get BANNER_320_50 in normal
            // mode and BANNER_HEIGHT_50 in fallback mode.
            final boolean isTablet = getResources().getBoolean(com.smartmob.mehndi.design.latest.R.bool.is_tablet);
            Logger.debug("LocalBaseActivity", "isRetry:|| " + isNormal);
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
            }
            if (isNormal) {
                facebookBannerView = new com.facebook.ads.AdView(getActivity(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_320_50);
            } else {
                facebookBannerView = new com.facebook.ads.AdView(getActivity(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }
            facebookBannerView.setAdListener(facebookBannerListener);
            facebookBannerView.loadAd();
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
                bannerLayout.addView(facebookBannerView);
                if (bannerLayout.getVisibility() == View.GONE) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException ex) {
            Logger.printException(ex);
        }
    }

    public void showBanner(final int banner) {
        // Re-reads the rotation preference on every call, so a changed "rotate_data" takes effect
        // on the next resume.
        setRotating(AppUtils.getPrefBoolean(getActivity(), "rotate_data", false));
        if (bannerLayout == null) {
            // The id argument is used only when no layout is known yet; later calls keep the first
            // layout found.
            bannerLayout = (LinearLayout) findViewById(banner);
            try {
                // Here the software layer applies on API 21 or later, while the two load methods
                // apply it only on exactly API 21.
                final boolean isApi21OrLater = Build.VERSION.SDK_INT >= 21;
                final boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isApi21OrLater || isNexus) {
                    bannerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.printException(ex);
            }
        }
        try {
            // A banner is scheduled only if ads are due today, neither the ads-off nor the
            // service-unavailable flag is on, and a network is available. In every other case the
            // ads are removed.
            if (AppUtils.shouldLoadAdToday(getActivity())) {
                if (!AppUtils.areAdsDisabled(getActivity()) && !AppUtils.isServiceUnavailable(getActivity()) && AppUtils.isNetworkAvailable(getActivity())) {
                    // Removing before posting keeps at most one pending check when showBanner is
                    // called repeatedly, as happens on each onResume.
                    handler.removeCallbacks(bannerCheckRunnable);
                    handler.postDelayed(bannerCheckRunnable, 1500L);
                } else {
                    removeAds();
                }
            } else {
                removeAds();
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * Does nothing offline and schedules nothing, so it must be triggered again by showBanner or a
     * pending retry.
     */
    protected void refreshBanner() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Cancels a pending retry first so the AdManager branch below never has two retries
            // queued.
            handler.removeCallbacks(bannerRetryRunnable);
            if (AppUtils.getPrefBoolean(getActivity(), "reload_ad_view", false)) {
                loadBannerAd();
            } else {
                // AdManager views have no load listener here, so adLoaded is set true as soon as
                // the view is added, and rotation starts 3 seconds later.
                if (AdManager.isAdAvailable(getActivity())) {
                    loadBannerAd();
                    adLoaded = true;
                    handler.removeCallbacks(rotateRunnable);
                    handler.postDelayed(rotateRunnable, 3000L);
                } else {
                    // Example: if no ad is ready at 0, 1.5 and 3.0 seconds, requestAd is called at
                    // each check and the banner stays hidden until one is available.
                    adLoaded = false;
                    if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) {
                        bannerLayout.setVisibility(View.GONE);
                    }
                    AdManager.requestAd(getActivity());
                    handler.postDelayed(bannerRetryRunnable, 1500L);
                }
            }
        }
    }

    /**
     * Only stores the flag; rotateRunnable reads it on its next run.
     */
    protected void setRotating(final boolean rotate) {
        rotating = rotate;
    }

    /**
     * Needs a known layout and a loaded banner; the rotate counter is incremented on every such
     * call, even when canShowRotateAd then says no.
     */
    public void rotateAd() {
        try {
            Logger.debug(TAG, "rotateAd Call");
            if (bannerLayout != null && adLoaded) {
                Logger.debug(TAG, "rotateAd Call with add loaded");
                AppUtils.incrementRotateAdCounter(getActivity());
                if (AppUtils.canShowRotateAd(getActivity())) {
                    setRotating(AppUtils.getPrefBoolean(getActivity(), "rotate_data", false));
                    Logger.debug(TAG, "canShowRotateAd Now");
                    // Clearing bannerVisible before an immediate post makes the run hide the
                    // banner when not rotating; when rotating it only makes sure the banner is
                    // visible.
                    bannerVisible = false;
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);
                }
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * All three pending runnables are cancelled in every case, but the layout is touched only in
     * AdManager mode; remove true frees the space with GONE, false keeps it with INVISIBLE.
     */
    public void hideAds(final boolean remove) {
        try {
            handler.removeCallbacks(bannerCheckRunnable);
            handler.removeCallbacks(bannerRetryRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception ex) {
            Logger.printException(ex);
        }
        try {
            if (!AppUtils.getPrefBoolean(getActivity(), "reload_ad_view", false) && bannerLayout != null) {
                bannerLayout.removeAllViews();
                if (remove) {
                    if (bannerLayout.getVisibility() == View.VISIBLE) {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else if (bannerLayout.getVisibility() == View.VISIBLE) {
                    bannerLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * Unlike hideAds, clears the layout in both banner modes and also resets the load state, so
     * the next showBanner starts from scratch.
     */
    public void removeAds() {
        try {
            handler.removeCallbacks(bannerCheckRunnable);
            handler.removeCallbacks(bannerRetryRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
                if (bannerLayout.getVisibility() == View.VISIBLE) {
                    bannerLayout.setVisibility(View.GONE);
                }
            }
            try {
                // The AdManager resource is released only when AdManager reports it enabled and
                // holding an ad.
                if (AdManager.isEnabled(getActivity()) && AdManager.isAdAvailable(getActivity())) {
                    AdManager.release(getActivity());
                }
                adLoaded = false;
                // A banner still loading falls back to the other network no more.
                retryOnFail = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
            } catch (Exception ex) {
                Logger.printException(ex);
            }
        } catch (Exception ex2) {
            Logger.printException(ex2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Interstitials are reloaded on every resume; each load method keeps an instance that has
        // already loaded.
        super.onResume();
        Logger.debug(TAG, "LocalBaseActivity :: onResume");
        loadInterstitials();
        Log.e(TAG, "0");
        try {
            // showBanner, and with it the whole banner schedule, is started here only when
            // AdManager reports an ad available.
            if (AdManager.isEnabled(getActivity()) && AdManager.isAdAvailable(getActivity())) {
                AdManager.resume(getActivity());
                Log.e(TAG, "1");
                showBanner(com.smartmob.mehndi.design.latest.R.id.adLayout);
            }
            if (googleBannerView != null) {
                Log.e(TAG, "2");
                googleBannerView.resume();
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    @Override
    protected void onPause() {
        // The progress dialog is dismissed before super.onPause so it is not left showing over a
        // paused screen.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (AdManager.isEnabled(getActivity()) && AdManager.isAdAvailable(getActivity())) {
                AdManager.pause(getActivity());
            }
            if (googleBannerView != null) {
                googleBannerView.pause();
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancelling the runnables first stops any delayed banner or rotation step from
            // running against a destroyed activity.
            handler.removeCallbacks(bannerCheckRunnable);
            handler.removeCallbacks(bannerRetryRunnable);
            handler.removeCallbacks(rotateRunnable);
            Log.e(TAG, "Desttoy");
            if (googleBannerView != null) {
                googleBannerView.destroy();
                googleBannerView = null;
            }
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Needs progressDialog to be created first, as showInterstitial does through
     * createProgressDialog; the "PROGRESS_DELAY" preference (default 1000 ms) sets how long the
     * dialog shows before the ad.
     */
    public void showGoogleInterstitial() {
        try {
            if (googleInterstitial != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The ad may have been consumed or replaced during the delay, so it is
                        // checked again; if not loaded, a new load starts instead of a show.
                        if (googleInterstitial == null || !googleInterstitial.isLoaded()) {
                            loadGoogleInterstitial();
                        } else {
                            googleInterstitial.show();
                        }
                    }
                }, AppUtils.getPrefInt(getActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * Facebook counterpart of showGoogleInterstitial, with the same dialog precondition and delay
     * preference.
     */
    public void showFacebookInterstitial() {
        try {
            if (facebookInterstitial != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (facebookInterstitial == null || !facebookInterstitial.isAdLoaded()) {
                            loadFacebookInterstitial();
                        } else {
                            facebookInterstitial.show();
                        }
                    }
                }, AppUtils.getPrefInt(getActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * Installs fresh listeners on both interstitials on every call, capturing this activity and
     * callback, so the callback fires when the shown ad is closed; branches that decide to show
     * nothing call it directly. An exception is only logged and the callback is not called.
     */
    public void showInterstitial(final Activity activity, OnAdDismissedCallback callback) {
        try {
            if (googleInterstitial != null) {
                googleInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Logger.debug(TAG, "onAdClosed");
                        AppUtils.incrementCommonCounter(activity);
                        callback.onDismissed();

                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (googleShownAfterError) {
                            googleShownAfterError = false;
                        }
                        Logger.debug(TAG, "onAdOpened");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Logger.debug(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(final int i) {
                        super.onAdFailedToLoad(i);
                        // When Google fails, the Facebook ad is shown in its place if it has
                        // already loaded.
                        if (!googleInterstitial.isLoaded()) {
                            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                                facebookShownAfterError = true;
                                facebookInterstitial.show();
                            }
                        } else {
                            googleInterstitial.show();
                        }
                    }
                });
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // When Facebook fails, the Google ad is shown in its place if it has
                        // already loaded.
                        if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                            googleShownAfterError = true;
                            googleInterstitial.show();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Dismissed here because the ad now covers the screen.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (facebookShownAfterError) {
                            facebookShownAfterError = false;
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Counts the shown ad before handing control back, matching the Google
                        // onAdClosed path.
                        AppUtils.incrementCommonCounter(activity);
                        callback.onDismissed();
                    }
                });
                // With the disabled flag set, no ad is shown and the caller proceeds at once.
                if (!AppUtils.getPrefBoolean(activity, AdConstants.KEY_AD_DISABLED, false)) {
                    final int randomAd = AppUtils.pickAdNetwork(getApplicationContext());
                    Logger.debug(TAG, "*** getRandomAd **" + randomAd);
                    final boolean isGoogleAdLoaded = googleInterstitial.isLoaded();
                    final boolean isFacebookAdLoaded = facebookInterstitial.isAdLoaded();

                    boolean isShowGoogle = true;
                    boolean isAdLoaded;

                    // prefer the picked network, fall back to the other one if it has nothing loaded
                    if (randomAd == 1) {
                        isAdLoaded = googleInterstitial.isLoaded();
                        if (isAdLoaded) {
                            isShowGoogle = true;
                        } else {
                            isAdLoaded = facebookInterstitial.isAdLoaded();
                            isShowGoogle = false;
                        }
                    } else if (randomAd == 2) {
                        isAdLoaded = facebookInterstitial.isAdLoaded();
                        if (!isAdLoaded) {
                            isAdLoaded = googleInterstitial.isLoaded();
                            isShowGoogle = true;
                        } else {
                            isShowGoogle = false;
                        }
                    } else {
                        isAdLoaded = googleInterstitial.isLoaded();
                        if (isAdLoaded) {
                            isShowGoogle = true;
                        } else {
                            isAdLoaded = facebookInterstitial.isAdLoaded();
                            isShowGoogle = false;
                        }
                    }
                    Logger.debug(TAG, "*******************************************************");
                    Logger.debug(TAG, "*** isAdLoaded : " + isAdLoaded);
                    Logger.debug(TAG, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                    Logger.debug(TAG, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                    Logger.debug(TAG, "*** isShowGoogle: " + isShowGoogle);
                    Logger.debug(TAG, "*******************************************************");
                    if (isAdLoaded) {
                        // Frequency gate: shows only when "interstitial_position" (default 1) is
                        // at most "ad_counter_progress" (default 0). With position 3, counter 2
                        // skips and continues; counter 3 shows. With both defaults, 1 ≤ 0 fails
                        // and nothing is shown.
                        if (AppUtils.getPrefInt(activity, "interstitial_position", 1) <= AppUtils.getPrefInt(activity, "ad_counter_progress", 0)) {
                            // With "show_progress" on, a new dialog is shown and the ad follows
                            // after the delay; otherwise the chosen ad is shown at once.
                            if (AppUtils.getPrefBoolean(activity, "show_progress", false)) {
                                progressDialog = createProgressDialog();
                                if (isShowGoogle) {
                                    if (isGoogleAdLoaded) {
                                        showGoogleInterstitial();
                                    }
                                } else if (isFacebookAdLoaded) {
                                    showFacebookInterstitial();
                                }
                            } else if (isShowGoogle) {
                                if (isGoogleAdLoaded) {
                                    Logger.debug(TAG, "isGoogleAdLoaded");
                                    googleInterstitial.show();
                                }
                            } else if (isFacebookAdLoaded) {
                                facebookInterstitial.show();
                            }

                        } else {
                            callback.onDismissed();
                        }
                    } else {
                        // Nothing is loaded, so loading of both networks starts for a later call
                        // and the caller is let through.
                        loadInterstitials();
                        callback.onDismissed();
                    }
                } else {
                    callback.onDismissed();

                }
            } else {
                callback.onDismissed();
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * Starts both networks so either can serve the next showInterstitial.
     */
    public void loadInterstitials() {
        loadGoogleInterstitial();
        loadFacebookInterstitial();
        Logger.debug(TAG, "LoadBothInterstitalAd");
    }

    public void setupAdRotation() {
        try {
            // Uses the same four conditions as showBanner; counters only move while ads could
            // actually be shown.
            if (AppUtils.shouldLoadAdToday(getActivity()) && !AppUtils.areAdsDisabled(getActivity()) && !AppUtils.isServiceUnavailable(getActivity()) && AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.incrementCommonCounter(getActivity());
                AppUtils.incrementProgressAdCounter(getActivity());
                AppUtils.canShowProgressAd(getActivity());
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * Returns early if an ad is already loaded; otherwise a new instance replaces the old one,
     * dropping any listener set earlier by showInterstitial.
     */
    public void loadGoogleInterstitial() {
        try {
            if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                return;
            }
            googleInterstitial = new InterstitialAd(this);
            googleInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            final AdRequest googleInterstitialRequest = new AdRequest.Builder().build();
            googleInterstitial.loadAd(googleInterstitialRequest);
            // The listener set here has an empty onAdLoaded; showInterstitial installs the working
            // one later.
            googleInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
            });
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    /**
     * Same replace-unless-loaded rule as loadGoogleInterstitial; the listener set here ignores
     * every event.
     */
    public void loadFacebookInterstitial() {
        try {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                return;
            }
            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
            facebookInterstitial.loadAd();
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }
            });
        } catch (Exception ex) {
            Logger.printException(ex);
        }
    }

    public ProgressDialog createProgressDialog() {
        // A showing dialog is dismissed before the field is overwritten, since afterwards nothing
        // would hold a reference to dismiss it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getActivity()));
        progressDialog.setMessage(getString(com.smartmob.mehndi.design.latest.R.string.please_wait));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        // While "rotate_data" is on, the dialog cannot be cancelled with the back key.
        if (AppUtils.getPrefBoolean(getActivity(), "rotate_data", false)) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(final int code) {
        // Defaults to true, so the very first call on a fresh install takes the combined request
        // branch.
        final boolean firstPermission = AppUtils.getPrefBoolean(getActivity(), "firstTimePermission", true);
        // shouldShowRequestPermissionRationale is true after an earlier plain denial, so each
        // permission is asked for again on its own with the caller's request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, code);
        } else if (firstPermission) {
            AppUtils.setPrefBoolean(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, code);
        } else {
            // Reached when no rationale is due and the first request was already made, meaning
            // further requests would not show a dialog.
            permissionHelper.onPermissionDenied(getActivity());
        }
    }

    public boolean hasStoragePermission() {
        // Below API 23, storage permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            // Both read and write must be granted; either one missing returns false.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Reuses one MaterialProgressDialog for the activity; show true displays it, false dismisses
     * it if one exists.
     */
    public void showProgress(final boolean show) {
        try {
            if (show) {
                try {
                    if (materialProgress == null) {
                        materialProgress = new MaterialProgressDialog(getActivity());
                    }
                    // Color.parseColor throws on a malformed "APP_COLOR_THEME" value; that is
                    // caught and reported, and the dialog is not shown.
                    materialProgress.setLoaderColor(Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#424242")));
                    materialProgress.show();
                } catch (Exception ex) {
                    Logger.reportException(getActivity(), TAG, ex);
                }
            } else {
                try {
                    if (materialProgress != null) {
                        materialProgress.dismiss();
                    }
                } catch (Exception ex) {
                    Logger.reportException(getActivity(), TAG, ex);
                }
            }
        } catch (Exception ex2) {
            Logger.reportException(getActivity(), TAG, ex2);
        }
    }

    @Override
    public void onBackPressed() {
        // Counters are updated and rotation is triggered before the interstitial decision, so this
        // press already counts toward the frequency gate.
        setupAdRotation();
        rotateAd();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Online, the activity finishes only through the callback; if showInterstitial fails
            // with an exception, the callback is not called and the screen stays open.
            showInterstitial(getActivity(), new OnAdDismissedCallback() {
                @Override
                public void onDismissed() {
                    getActivity().finish();
                }
            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * Returns this activity, typed as FragmentActivity, so the helper calls above receive it as
     * both Context and Activity.
     */
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Called once the interstitial flow hands control back, either after an ad closes or when no
     * ad is shown.
     */
    public interface OnAdDismissedCallback {
        void onDismissed();
    }
}
