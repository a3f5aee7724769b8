/*
 * Shows a drawing category's step images one page at a time in a pager, driven by prev, next and
 * finish buttons. onCreate decodes the category from a JSON intent extra and closes the screen if
 * there is none. It then either restores a page index saved in the "category_page" preference or
 * starts at page 0. updatePage sets the button tints, next/finish visibility and the "n/total"
 * label, and runs again through pageChangeListener on every page selection. While the activity is
 * started, a connectivity receiver closes it when the network state stops matching the stored
 * "Internet_Connected" flag.
 */
package com.pelvavex.howtodraw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.CategoryInfoClass;
import com.android.views.NestingViewPager;
import com.google.gson.Gson;
import com.smartmob.mehndi.design.latest.R;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.adapter.StepsPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

public class DashboardActivity extends LocalBaseActivity {

    private BroadcastReceiver connectivityReceiver;
    private CategoryInfoClass categoryInfo;
    private ImageLoader imageLoader;
    private NestingViewPager viewPager;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView finishButton;
    private TextView pageNumberText;
    private String mainCategoryName;
    private String tag = DashboardActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hd_dashboard);

        // The category arrives as a JSON string under "categoryInfoClass" and is decoded with
        // Gson. A missing bundle or key leaves categoryInfo null, which the check below handles.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("categoryInfoClass")) {
                String result = bundle.getString("categoryInfoClass");
                Log.e(tag, "categoryInfoClass result:" + result);
                categoryInfo = new Gson().fromJson(result, CategoryInfoClass.class);
            }
        }
        if (bundle != null) {
            if (bundle.containsKey("main_category_name")) {
                mainCategoryName = bundle.getString("main_category_name");
            }
        }
        // Everything after this point dereferences categoryInfo, so the screen closes and return
        // stops onCreate before any view is set up.
        if (categoryInfo == null) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryInfo.category);
            getSupportActionBar().setElevation(0);
        }
        imageLoader = AppUtils.initImageLoader(getActivity());
        prevButton = (ImageView) findViewById(R.id.iv_prev);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        finishButton = (ImageView) findViewById(R.id.iv_finish_next);
        // Finish stays hidden until updatePage reaches the last page or finds a single-step
        // category.
        finishButton.setVisibility(View.GONE);
        pageNumberText = (TextView) findViewById(R.id.tv_pagenumber);
        viewPager = (NestingViewPager) findViewById(R.id.viewPager);
        // Paging is switched off on the pager, so the buttons move it through setCurrentItem.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new StepsPagerAdapter(getActivity(), mainCategoryName, categoryInfo.name, imageLoader, categoryInfo.steps.images));
        // The listener calls updatePage on each selection, so button state also follows the
        // setCurrentItem calls made by the buttons.
        viewPager.addOnPageChangeListener(pageChangeListener);
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);
        // A value above 0 means the finish button stored a page on an earlier visit to this
        // screen.
        final int pagePos = AppUtils.getPrefInt(getActivity(), "category_page", 0);
        if (pagePos > 0) {
            // Restore the saved page once the pager has been laid out
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The preference is read again inside the runnable rather than reusing
                    // pagePos, so a value written during the 100 ms delay is the one restored.
                    final int popPage = AppUtils.getPrefInt(getActivity(), "category_page", 0);
                    viewPager.setCurrentItem(popPage, false);
                    updatePage(popPage);
                    dimNextIcon();
                }
            }, 100);

        } else {
            // Starting fresh resets the stored page and records the category title under
            // "category_NAME".
            AppUtils.setPrefInt(getActivity(), "category_page", 0);
            AppUtils.setPrefString(getActivity(), "category_NAME", categoryInfo.category);
            updatePage(0);
        }
        if (AppUtils.isNetworkAvailable(getActivity())) {
            showBanner(R.id.adLayout);
        }
        // Finish shares navClickListener with prev and next, which tells the three apart by
        // comparing the clicked view.
        finishButton.setOnClickListener(navClickListener);
    }

    /**
     * Every button rotates the banner ad before acting. Prev steps back unless already on page 0.
     * It always hides finish and shows next, because moving back leaves the last page.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == prevButton) {
                rotateAd();
                setupAdRotation();
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
                }
                finishButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (view == nextButton) {
                rotateAd();
                setupAdRotation();
                // With 5 images, a click on index 3 moves to index 4; onPageSelected then runs
                // updatePage, which swaps next for finish.
                if (viewPager.getCurrentItem() < categoryInfo.steps.images.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                }
            } else if (view == finishButton) {
                rotateAd();
                setupAdRotation();
                // The stored page is what onCreate restores on the next launch. The activity
                // closes only after the interstitial is dismissed.
                AppUtils.setPrefInt(getActivity(), "category_page", viewPager.getCurrentItem());
                showInterstitial(getActivity(), new OnAdDismissedCallback() {
                    @Override
                    public void onDismissed() {
                        finish();
                    }
                });
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            updatePage(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onDestroy() {
        try {
            // A failure while hiding ads is only logged, so super.onDestroy still runs.
            hideAds(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Chooses the button state from the position and step count. With 4 images: pagePos 0 dims
     * prev and shows next, pagePos 3 (3 + 1 == 4) hides next, shows finish and highlights both
     * icons, and the label reads "4/4".
     */
    public void updatePage(int pagePos) {
        if (categoryInfo.steps.images.size() > 0) {

            // A single step has no navigation at all. Both icons are dimmed, next is hidden and
            // finish is shown.
            if (categoryInfo.steps.images.size() == 1) {
                dimNextIcon();
                dimPrevIcon();
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
            } else if (pagePos == 0) {
                nextButton.setVisibility(View.VISIBLE);
                dimPrevIcon();
                highlightNextIcons();
            } else if (pagePos + 1 == categoryInfo.steps.images.size()) {
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                highlightPrevIcon();
                highlightNextIcons();
            } else {
                nextButton.setVisibility(View.VISIBLE);
                highlightNextIcons();
                highlightPrevIcon();
            }
        } else {
            nextButton.setVisibility(View.GONE);
            dimPrevIcon();
            dimNextIcon();
        }

        if (pageNumberText != null) {
            pageNumberText.setText((pagePos + 1) + "/" + categoryInfo.steps.images.size());
        }
    }

    /**
     * MULTIPLY with dark grey darkens the icon, while the white used by the highlight methods
     * leaves it unchanged. Switching between the two moves an icon between dimmed and normal.
     */
    private void dimNextIcon() {
        int greyColor = Color.parseColor("#424242");
        nextButton.setColorFilter(greyColor, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPrevIcon() {
        int greyColor = Color.parseColor("#424242");
        prevButton.setColorFilter(greyColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Also resets the finish button's tint, since finish replaces next on the last page.
     */
    private void highlightNextIcons() {
        int whiteColor = Color.parseColor("#FFFFFF");
        nextButton.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
        finishButton.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
    }

    private void highlightPrevIcon() {
        int whiteColor = Color.parseColor("#FFFFFF");
        prevButton.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is created and registered on every start and unregistered in onStop, so it
        // is active only while the activity is visible.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Close the screen when the connection state differs from the stored one
                if (AppUtils.getPrefBoolean(getActivity(), "Internet_Connected", false) != AppUtils.isNetworkAvailable(getActivity())) {
                    // The new state is stored before closing, so the next comparison uses it as
                    // the reference.
                    AppUtils.setPrefBoolean(getActivity(), "Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));
                    // An open permissionHelper dialog is dismissed before the activity finishes.
                    if (permissionHelper.isShowing()) {
                        permissionHelper.dismiss();
                    }
                    getActivity().finish();
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }
}
