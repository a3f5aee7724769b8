/*
 * Shows a paged grid of drawing categories, six per page, fetched from the server and opened in
 * DashboardActivity. onCreate binds the six tile slots and, when online, calls loadCategories.
 * CategoryResponseHandler parses the JSON, keeps only entries named in the form level-name,
 * derives a difficulty and a display name for each, appends them to categories and calls
 * loadPage(0). loadPage moves pageIndex and, through bindPageItems, fills each slot from
 * categories and loads its thumbnail; the page buttons call loadPage with +1 or -1. A tile click
 * calls showInterstitial and starts DashboardActivity from its dismissal callback, passing the
 * category as JSON. Two receivers run alongside: one for in-app update broadcasts that set ad and
 * service flags, and one for connectivity changes that recreates the activity.
 */
package com.pelvavex.howtodraw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.objects.CategoryDataResponceClass;
import com.android.objects.CategoryInfoClass;
import com.android.objects.ResponceData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.views.CBTextView;
import com.android.views.CTextView;
import com.google.gson.Gson;
import com.smartmob.mehndi.design.latest.R;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.server.BaseResponseHandler;
import com.pelvavex.photosuit.server.UrlBuilder;
import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Every tile name, step count, level label, image and progress bar comes in six numbered copies,
 * one per slot on a page. Slot n shows categories entry pageIndex*pageSize+n-1. bindPageItems
 * hard-codes offsets 0 to 5, so pageSize and the slot count have to change together.
 */
public class MainActivity extends LocalBaseActivity implements View.OnClickListener {
    /**
     * Listens for the in-app update broadcast. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    UpdateReceiver updateReceiver;

    /**
     * A new receiver is created in each onStart and unregistered in onStop, so it is registered
     * only while the activity is started.
     */
    private BroadcastReceiver connectivityReceiver;


    CTextView levelText1;
    CTextView levelText2;
    CTextView levelText3;
    CTextView levelText4;
    CTextView levelText5;
    CTextView levelText6;
    CTextView stepText5;
    CTextView stepText6;

    public ImageLoader imageLoader;
    private ImageView previousIcon;
    private ImageView nextIcon;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    private AVLoadingIndicatorView progressBar1;
    private AVLoadingIndicatorView progressBar2;
    private AVLoadingIndicatorView progressBar3;
    private AVLoadingIndicatorView progressBar4;
    private AVLoadingIndicatorView progressBar5;
    private AVLoadingIndicatorView progressBar6;
    /**
     * Client for the latest category request. It is replaced on each fetch after the previous
     * client's requests are cancelled, and its requests are cancelled again in onDestroy.
     */
    private AsyncHttpClient categoryRequest;
    private String logTag = "MainActivity";

    RelativeLayout returnLayout;
    LinearLayout categoryLayout1;
    LinearLayout categoryLayout2;
    LinearLayout categoryLayout3;
    LinearLayout categoryLayout4;
    LinearLayout categoryLayout5;
    LinearLayout categoryLayout6;
    CBTextView categoryName1;
    CBTextView categoryName2;
    CBTextView categoryName3;
    CBTextView categoryName4;
    CBTextView categoryName5;
    CBTextView categoryName6;
    ImageView categoryImage1;
    ImageView categoryImage2;
    ImageView categoryImage3;
    ImageView categoryImage4;
    ImageView categoryImage5;
    ImageView categoryImage6;
    CTextView stepText1;
    CTextView stepText2;
    CTextView stepText3;
    CTextView stepText4;

    /**
     * Parsed categories in response order. Each accepted response appends to this list, and
     * loadPage and bindPageItems index into it by page.
     */
    private ArrayList<CategoryInfoClass> categories = new ArrayList<>();
    private int pageRows = 2;
    /**
     * Host URL segment used in thumbnail paths. It is refreshed from UrlBuilder at the start of
     * each bindPageItems.
     */
    private String categoryFolder = "";
    /**
     * Number of categories after the last successful parse. A value of 0 means nothing has loaded
     * yet, and pageNavigationListener treats that as a cue to reload.
     */
    private int totalCount = 0;
    /**
     * Items per page, matching the six tile slots.
     */
    private int pageSize = 6;
    /**
     * Zero-based index of the page on screen. Only loadPage changes it.
     */
    private int pageIndex = 0;


    /**
     * Builds the screen in a fixed order: window flags, slot views and paging buttons first, then
     * the category fetch, the permission request and the ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the platform throws, so the
        // no-title and fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_how_to_draw));
            getSupportActionBar().setElevation(0);
        }

        registerUpdateReceiver();
        initImageLoader();

        // Set to 0 here and whenever a tile opens a category; onClick sets it to 1 when the return
        // bar is used.
        selectionState = "0";
        // imageLoader serves every slot's thumbnail, and resetItemViews also uses it to cancel
        // pending loads.
        imageLoader = AppUtils.initImageLoader(getActivity());
        // All six slot layouts share itemClickListener, which tells them apart by comparing the
        // clicked view with these fields.
        categoryLayout1=(LinearLayout)findViewById(R.id.lay_category_item1);
        categoryLayout1.setOnClickListener(itemClickListener);
        categoryLayout2=(LinearLayout)findViewById(R.id.lay_category_item2);
        categoryLayout2.setOnClickListener(itemClickListener);
        categoryLayout3=(LinearLayout)findViewById(R.id.lay_category_item3);
        categoryLayout3.setOnClickListener(itemClickListener);
        categoryLayout4=(LinearLayout)findViewById(R.id.lay_category_item4);
        categoryLayout4.setOnClickListener(itemClickListener);
        categoryLayout5=(LinearLayout)findViewById(R.id.lay_category_item5);
        categoryLayout5.setOnClickListener(itemClickListener);
        categoryLayout6=(LinearLayout)findViewById(R.id.lay_category_item6);
        categoryLayout6.setOnClickListener(itemClickListener);
        categoryName1 = (CBTextView)findViewById(R.id.txt_category_name1);
        categoryName2 = (CBTextView)findViewById(R.id.txt_category_name2);
        categoryName3 = (CBTextView)findViewById(R.id.txt_category_name3);
        categoryName4 = (CBTextView)findViewById(R.id.txt_category_name4);
        categoryName5 = (CBTextView)findViewById(R.id.txt_category_name5);
        categoryName6 = (CBTextView)findViewById(R.id.txt_category_name6);
        categoryImage1 = (ImageView) findViewById(R.id.img_category1);
        categoryImage2 = (ImageView) findViewById(R.id.img_category2);
        categoryImage3 = (ImageView) findViewById(R.id.img_category3);
        categoryImage4 = (ImageView) findViewById(R.id.img_category4);
        categoryImage5 = (ImageView) findViewById(R.id.img_category5);
        categoryImage6 = (ImageView) findViewById(R.id.img_category6);

        stepText1= (CTextView)findViewById(R.id.txt_category_step1);
        stepText2= (CTextView)findViewById(R.id.txt_category_step2);
        stepText3= (CTextView)findViewById(R.id.txt_category_step3);
        stepText4= (CTextView)findViewById(R.id.txt_category_step4);
        stepText5=(CTextView)findViewById(R.id.txt_category_step5);
        stepText6=(CTextView)findViewById(R.id.txt_category_step6);
        levelText1 = (CTextView)findViewById(R.id.txt_category_level1);
        levelText2 = (CTextView)findViewById(R.id.txt_category_level2);
        levelText3 = (CTextView)findViewById(R.id.txt_category_level3);
        levelText4 = (CTextView)findViewById(R.id.txt_category_level4);
        levelText5 = (CTextView)findViewById(R.id.txt_category_level5);
        levelText6 = (CTextView)findViewById(R.id.txt_category_level6);



        // All six indicators use stroke width 5 and start hidden. Each is shown only while its
        // slot's thumbnail is loading.
        progressBar1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progressBar1.setIndicatorStroke(5);
        progressBar1.setVisibility(View.GONE);
        progressBar2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progressBar2.setIndicatorStroke(5);
        progressBar2.setVisibility(View.GONE);

        progressBar3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progressBar3.setIndicatorStroke(5);
        progressBar3.setVisibility(View.GONE);

        progressBar4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progressBar4.setIndicatorStroke(5);
        progressBar4.setVisibility(View.GONE);

        progressBar5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        progressBar5.setIndicatorStroke(5);
        progressBar5.setVisibility(View.GONE);

        progressBar6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        progressBar6.setIndicatorStroke(5);
        progressBar6.setVisibility(View.GONE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Both page buttons share pageNavigationListener, which checks which of the two was
        // clicked.
        nextButton.setOnClickListener(pageNavigationListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageNavigationListener);
        returnLayout = (RelativeLayout) findViewById(R.id.rl_return);
        // Stays hidden until onResume checks the stored category_page value.
        returnLayout.setVisibility(View.GONE);

        // The fetch starts only when a network is available. The stored category_time is read and
        // logged but does not stop the request. Offline, an alert is shown and the grid stays
        // empty, with totalCount at 0, until a later fetch.
        if(AppUtils.isNetworkAvailable(getActivity())) {
            long current_time = System.currentTimeMillis() / 1000;
            long save_time = AppUtils.getPrefLong(getActivity(), "category_time", 0);
            Logger.debug(logTag, "----save_time-----" + save_time);
            Logger.debug(logTag, "----DATA FROM SERVER-----");
            loadCategories();
        }else{
            // The alert call is wrapped so that a failure to show it is logged instead of ending
            // onCreate.
            try {
                permissionHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        // When storage permission is not yet granted, it is requested with
        // AdConstants.STORAGE_PERMISSION_CODE as the request code.
        if (!hasStoragePermission()) {
            requestStoragePermission(AdConstants.STORAGE_PERMISSION_CODE);
        }

        // Ads are requested and the banner is placed in adLayout only when a network is available
        // at creation.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            AdManager.requestAd(getActivity());
            showBanner(R.id.adLayout);
        }
        // The return bar uses this activity's onClick, which reopens the category stored under
        // category_NAME. The icon is then tinted with the APP_COLOR_THEME pref, default #424242.
        // Color.parseColor throws on a malformed string, and nothing here catches that.
        returnLayout.setOnClickListener(this);
        ((ImageView)findViewById(R.id.iv_finish_return)).setColorFilter(Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME","#424242")), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A MULTIPLY filter with dark grey darkens the arrow to mark that no further page exists in
     * that direction.
     */
    private void dimNextButton() {
        ((ImageView)nextIcon).setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Multiplying by white leaves the icon's own colours, which undoes a dim.
     */
    private void highlightNextButton() {
        ((ImageView)nextIcon).setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Uses the same dark multiply as the next arrow, applied when the first page is shown.
     */
    private void dimPreviousButton() {
        ((ImageView)previousIcon).setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);

    }

    private void highlightPreviousButton() {
        ((ImageView)previousIcon).setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the return bar only when the stored category_page int is above 0. openCategory and
     * categoryClickListener store 0, which hides the bar on the next onResume.
     */
    private void updateReturnVisibility(){
        if(AppUtils.getPrefInt(getActivity(),"category_page",0)>0){
            returnLayout.setVisibility(View.VISIBLE);
        }else{
            returnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers for the action package name + .UPDATE_ACTION through LocalBroadcastManager, so
     * only broadcasts sent inside this app's process reach UpdateReceiver. A failure is printed,
     * and the receiver is then left unregistered.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are logged rather than thrown so that onDestroy carries on with the rest of its
     * cleanup.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null)
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * Handles the return bar. It reads category_NAME from prefs and opens the first category whose
     * display name matches exactly, using the same JSON extra and interstitial as a tile click. If
     * nothing matches, or categories has not loaded yet, nothing opens.
     */
    @Override
    public void onClick(View view) { selectionState = "1";
        String catName=AppUtils.getPrefString(getActivity(),"category_NAME","");
        try {
            // The return after the first match ends the search, so only one DashboardActivity is
            // started.
            for (int index = 0; index < categories.size(); index++) {
                Logger.debug("catName:"+catName+"==", "NAME:->" + categories.get(index).category);
                if (catName.equals(categories.get(index).category)) {
                    CategoryInfoClass categoryInfoClass = categories.get(index);
                    if (categoryInfoClass != null) {
                        hideAds(true);
                        TypeToken<CategoryInfoClass> typeToken = new TypeToken<CategoryInfoClass>() {};
                        Gson gson = new Gson();
                        // The category is passed to DashboardActivity as a Gson JSON string under
                        // categoryInfoClass, with the host URL under main_category_name.
                        String json = gson.toJson(categoryInfoClass, typeToken.getType());
                        Log.e(logTag, "categoryInfoClass:" + json);
                        final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        intent.putExtra("categoryInfoClass", json);
                        intent.putExtra("main_category_name", UrlBuilder.getHostUrl(getActivity()));
                        // DashboardActivity starts only from the dismissal callback. Request code
                        // 333 makes onActivityResult show the banner again when the user comes
                        // back.
                        showInterstitial(getActivity(), new OnAdDismissedCallback() {
                            @Override
                            public void onDismissed() {
                                startActivityForResult(intent, 333);
                            }
                        });


                    }
                    return;
                }
            }
        }catch(Exception e){
            Logger.error(e);
        }

    }



    /**
     * Hides ads, releases AdManager, unregisters the update receiver and cancels the category
     * request inside one try. A failure skips the steps after it and is logged, and
     * super.onDestroy still runs after the catch.
     */
    @Override
    public void onDestroy() {
        try{
            hideAds(true);
            AdManager.release(getActivity());
            unregisterUpdateReceiver();
            if (categoryRequest != null) {
                categoryRequest.cancelRequests(getActivity(), true);
            }
        }catch(Exception e){
            Logger.error(e);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes restore the banner that was hidden before leaving. The category
        // openers here use 333.
        if (requestCode == 333) {
            showBanner(R.id.adLayout);
        }else if (requestCode == 444) {
            showBanner(R.id.adLayout);
        }
    }

    /**
     * Raw text of the last category response, also saved under the category_json_data pref.
     */
    String categoryJson;

    /**
     * Any earlier request is cancelled before a new client is built, which leaves the newest
     * request as the one expected to answer. Offline, the method does nothing.
     */
    public void loadCategories() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                if (categoryRequest != null) {
                    categoryRequest.cancelRequests(getActivity(), true);
                }
                categoryRequest = new AsyncHttpClient();
                AppUtils.configureHttpClient(getActivity(), categoryRequest);
                categoryRequest.get(getActivity(), UrlBuilder.getCategoryUrl(getActivity()), new CategoryResponseHandler(getActivity()));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Turns the category response into categories and shows the first page. A progress indicator
     * is shown from onStart until onFinish, whichever way the request ends.
     */
    private class CategoryResponseHandler extends BaseResponseHandler {

        public CategoryResponseHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showProgress(false);
        }

        @Override
        public void handleResponse(int statusCode, Header[] headers, byte[] response) {

            try {
                // The body is decoded as UTF-8. An empty body is skipped and leaves both the prefs
                // and categories untouched.
                categoryJson = new String(response, "UTF-8");
                if (categoryJson.length() > 0) {
                    Logger.debug(logTag, "getCategoryData response:" + categoryJson);
                    // The raw JSON and the fetch time in epoch seconds are saved before parsing,
                    // so they are stored even when statuscode is not 1.
                    AppUtils.setPrefString(getActivity(), "category_json_data", categoryJson);
                    long current_time = System.currentTimeMillis() / 1000;
                    AppUtils.setPrefLong(getActivity(), "category_time", current_time);
                    final CategoryDataResponceClass categoryDataResponseData;
                    TypeToken<CategoryDataResponceClass> typeToken = new TypeToken<CategoryDataResponceClass>() {};
                    Gson gson = new Gson();
                    Type type = typeToken.getType();
                    categoryDataResponseData = gson.fromJson(categoryJson, type);
                    // Only statuscode 1 is accepted. Any other code leaves categories as it was,
                    // and unparseable JSON throws into the catch below.
                    if (categoryDataResponseData != null && categoryDataResponseData.statuscode == 1) {
                        if (categoryDataResponseData.categoryMainInfoClass != null && categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses != null && !categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.isEmpty()) {
                            for (int i = 0; i < categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.size(); i++) {
                                // Only names of the form level-name with exactly one dash are
                                // kept. For example, 2-sleeping_cat gets type Medium and a
                                // category built from sleeping cat. Level 1 gives Easy, 3 gives
                                // Hard, and any other level such as 7 falls back to Easy. Names
                                // with no dash, or with two or more dashes such as 1-a-b, are
                                // skipped. Entries are tested in response order.
                                if (categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).name != null && categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).name.length() != 0) {
                                    if (categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).name.contains("-")) {
                                        String[] nameParts = categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).name.split("-");
                                        if (nameParts.length == 2) {
                                            if (nameParts[0].equalsIgnoreCase("1")) {
                                                categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).type = "Easy";
                                            } else if (nameParts[0].equalsIgnoreCase("2")) {
                                                categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).type = "Medium";
                                            } else if (nameParts[0].equalsIgnoreCase("3")) {
                                                categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).type = "Hard";
                                            }else{
                                                categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).type = "Easy";
                                            }
                                            // Underscores become spaces before
                                            // AppUtils.toTitleCase. The result is the text the
                                            // tile shows and the value onClick compares against
                                            // category_NAME.
                                            categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i).category = AppUtils.toTitleCase(nameParts[1].replaceAll("_", " "));
                                            categories.add(categoryDataResponseData.categoryMainInfoClass.categoryInfoClasses.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        // totalCount is set to the list size, and loadPage(0) resets to the first
                        // page. When no entry is usable, the grid is left as it was.
                        if (categories.size() != 0) {
                            totalCount = categories.size();
                            loadPage(0);//Load First Page
                        }

                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }

        }
    }

    /**
     * Dims an arrow at either end but never highlights one. The navigation listener highlights
     * both arrows before moving, and this method then dims any that reached an end. With 13 items
     * the last page index is (13-1)/6 = 2. With 12 items it is 11/6 = 1, so an exactly full page
     * is not followed by an empty one.
     */
    private void updateNavigationColors() {
        // index of the last page that still holds items
        if (pageIndex == ((totalCount - 1) / pageSize)) {
            dimNextButton();

        }
        if (pageIndex == 0) {
            dimPreviousButton();

        }

    }

    /**
     * Moves one page forward or back unless already at that end, in which case it only dims the
     * arrow. After a move both arrows are highlighted, and bindPageItems then dims any arrow now
     * at an end. If nothing has loaded yet, a click on either button calls loadPage(0), which
     * fetches the categories again because the list is empty.
     */
    View.OnClickListener pageNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (totalCount != 0) {
                Logger.debug(logTag, "page number:" + (totalCount / pageSize));
                if (view == nextButton) {
                    if (pageIndex == ((totalCount - 1) / pageSize)) {
                        dimNextButton();
                    } else {
                        highlightPreviousButton();
                        highlightNextButton();
                        loadPage(1);
                        // Ad rotation is reset and advanced after the new page is loaded, on every
                        // successful move.
                        setupAdRotation();
                        rotateAd();
                    }
                } else if (view == previousButton) {
                    // pageIndex 0 is the first page, so the previous button only dims there.
                    if (pageIndex == 0) {
                        dimPreviousButton();
                    } else {
                        highlightNextButton();
                        highlightPreviousButton();
                        loadPage(-1);
                        setupAdRotation();
                        rotateAd();
                    }
                }
            } else {
                Logger.debug(logTag, "total page is "+totalCount);
                loadPage(0);
            }
        }
    };

    /**
     * Opens the category stored in the clicked view's tag after an interstitial. It follows the
     * same steps as openCategory, without a position.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setupAdRotation();
            rotateAd();
            // category_page is reset to 0 so the return bar is hidden when this screen resumes.
            AppUtils.setPrefInt(getActivity(), "category_page", 0);
            try {
                // The tag is whatever was stored on the view. A view with no tag gets only the ad
                // refresh and the pref reset.
                CategoryInfoClass categoryInfoClass = (CategoryInfoClass) view.getTag();
                if (categoryInfoClass != null) {
                    hideAds(true);
                    TypeToken<CategoryInfoClass> typeToken = new TypeToken<CategoryInfoClass>() {};
                    Gson gson = new Gson();
                    String json = gson.toJson(categoryInfoClass, typeToken.getType());
                    selectionState = "0";
                    Log.e(logTag, "categoryInfoClass:" + json);
                    final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    intent.putExtra("categoryInfoClass", json);
                    intent.putExtra("main_category_name", UrlBuilder.getHostUrl(getActivity()));
                    showInterstitial(getActivity(), new OnAdDismissedCallback() {
                        @Override
                        public void onDismissed() {
                            startActivityForResult(intent, 333);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    /**
     * Handles a tile click. Offline it does nothing. Otherwise it reads the CategoryInfoClass that
     * bindPageItems put in the slot's tag and computes the item's absolute index from the page and
     * slot: page 2, slot 4 gives 2*6+3 = 15. It then calls openCategory.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                CategoryInfoClass categoryInfoClass = (CategoryInfoClass) view.getTag();
                // A slot that bindPageItems has never filled has no tag, so a click on it is only
                // logged.
                if (categoryInfoClass != null) {
                    int position = pageIndex * pageSize;
                    if (view == categoryLayout1) {
                        position += 0;
                    } else if (view == categoryLayout2) {
                        position++;
                    } else if (view == categoryLayout3) {
                        position += 2;
                    } else if (view == categoryLayout4) {
                        position += 3;
                    } else if (view == categoryLayout5) {
                        position += 4;
                    } else if (view == categoryLayout6) {
                        position += 5;
                    }
                    openCategory(categoryInfoClass, position);
                } else {
                    Logger.debug(logTag, "No photo");
                }
            }
        }
    };

    /**
     * An increment of 1 or -1 steps the page, 0 resets to the first page, and any other value
     * keeps pageIndex. The slots are cleared first. The page is then bound if the list holds a
     * full page or is complete; otherwise categories are fetched again, and the response calls
     * loadPage(0). Offline, an alert is shown and pageIndex is left unchanged.
     */
    public void loadPage(int increment) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {

                resetItemViews();

                if (increment == 1) {
                    pageIndex++;
                } else if (increment == -1) {
                    pageIndex--;
                } else if (increment == 0) {
                    pageIndex = 0;
                }

                // pageStart is the page's first index and size is one past its end. For page 1 that is
                // 6 to 12.
                int pageStart = pageIndex * pageSize;
                int size = pageStart + pageSize;

                // With 10 items loaded and pageIndex 1, size is 12, so this test fails. totalCount
                // equals 10, though, so the next branch binds items 6 to 9 and hides slots 5 and
                // 6.
                if (categories.size() >= size) {
                    bindPageItems();
                    setupAdRotation();
                    rotateAd();
                }else if (totalCount!=0 && totalCount == categories.size()) {
                    bindPageItems();
                    setupAdRotation();
                    rotateAd();
                } else {
                    // Reached when no complete list is held, for example before the first
                    // response. The new client replaces categoryRequest in the same way as in
                    // loadCategories.
                    try {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            if (categoryRequest != null) {
                                categoryRequest.cancelRequests(getActivity(), true);
                            }
                            categoryRequest = new AsyncHttpClient();
                            AppUtils.configureHttpClient(getActivity(), categoryRequest);
                            categoryRequest.get(getActivity(), UrlBuilder.getCategoryUrl(getActivity()), new CategoryResponseHandler(getActivity()));
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }else{
            permissionHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Fills the six slots from categories, starting at pageIndex*pageSize. A slot past the end of
     * the list is made INVISIBLE, which keeps its space in the layout and stops it taking clicks.
     * Each filled slot gets the category as its tag, plus its display name, a step count from
     * steps.images and the difficulty type.
     */
    private void bindPageItems() {
        // The host segment is read from UrlBuilder on every bind, so thumbnail paths follow its
        // current value.
        categoryFolder = UrlBuilder.getHostUrl(getActivity());
        if (categories.size() > 0) {
            // This local shadows the field and holds the first item index, not the page number:
            // page 2 gives 12.
            int pageIndex = this.pageIndex * pageSize;
            // Arrows are dimmed for the current page before the slots are filled.
            updateNavigationColors();
            if (categories.size() > pageIndex) {
                categoryLayout1.setVisibility(View.VISIBLE);
                categoryLayout1.setTag(categories.get(pageIndex));
                categoryName1.setText(categories.get(pageIndex).category);
                // The step label is the number of step images, so 4 images read 4 Steps. A null
                // steps or images throws, which stops binding at this slot; loadPage's catch logs
                // it.
                stepText1.setText(""+categories.get(pageIndex).steps.images.size()+" Steps");
                levelText1.setText(categories.get(pageIndex).type);
                // Copied to a final local so the anonymous listener can still read it after
                // bindPageItems returns.
                final int position1 = pageIndex;
                // The thumbnail URL joins the fallback URL, the host segment, the category name
                // and thumb_image with slashes. The listener shows slot 1's progress bar only
                // while the load runs.
                imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(pageIndex).name + "/" + categories.get(pageIndex).steps.thumb_image, categoryImage1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgressBar1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        // On failure the same URL is requested once more with no listener. The bar
                        // is hidden and stays hidden during that second attempt.
                        imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(position1).name + "/" + categories.get(position1).steps.thumb_image, categoryImage1);
                        setProgressBar1Visible(false);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        setProgressBar1Visible(false);


                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgressBar1Visible(false);
                    }
                });
            } else {
                categoryLayout1.setVisibility(View.INVISIBLE);
            }

            // Slots 2 to 6 repeat slot 1 with offsets 1 to 5, each with its own image view and
            // progress bar. With 8 items, page 1 fills only slots 1 and 2.
            if (categories.size() > (pageIndex + 1)) {
                categoryLayout2.setVisibility(View.VISIBLE);
                categoryLayout2.setTag(categories.get(pageIndex + 1));
                categoryName2.setText(categories.get(pageIndex + 1).category);
                stepText2.setText(""+categories.get(pageIndex+1).steps.images.size()+" Steps");
                levelText2.setText(categories.get(pageIndex+1).type);
                final int position2 = pageIndex + 1;
                imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(pageIndex + 1).name + "/" + categories.get(pageIndex + 1).steps.thumb_image, categoryImage2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgressBar2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(position2).name + "/" + categories.get(position2).steps.thumb_image, categoryImage2);
                        setProgressBar2Visible(false);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        setProgressBar2Visible(false);

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgressBar2Visible(false);


                    }
                });
            } else {
                categoryLayout2.setVisibility(View.INVISIBLE);
            }

            if (categories.size() > (pageIndex + 2)) {
                categoryLayout3.setVisibility(View.VISIBLE);
                categoryLayout3.setTag(categories.get(pageIndex + 2));
                categoryName3.setText(categories.get(pageIndex + 2).category);
                stepText3.setText(""+categories.get(pageIndex+2).steps.images.size()+" Steps");
                levelText3.setText(categories.get(pageIndex+2).type);
                final int position3 = pageIndex + 2;
                imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(pageIndex + 2).name + "/" + categories.get(pageIndex + 2).steps.thumb_image, categoryImage3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgressBar3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(position3).name + "/" + categories.get(position3).steps.thumb_image, categoryImage3);
                        setProgressBar3Visible(false);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        setProgressBar3Visible(false);

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgressBar3Visible(false);

                    }
                });
            } else {
                categoryLayout3.setVisibility(View.INVISIBLE);
            }

            if (categories.size() > (pageIndex + 3)) {
                categoryLayout4.setVisibility(View.VISIBLE);
                categoryLayout4.setTag(categories.get(pageIndex + 3));
                categoryName4.setText(categories.get(pageIndex + 3).category);
                stepText4.setText(""+categories.get(pageIndex+3).steps.images.size()+" Steps");
                levelText4.setText(categories.get(pageIndex+3).type);
                final int position4 = pageIndex + 3;
                imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(pageIndex + 3).name + "/" + categories.get(pageIndex + 3).steps.thumb_image, categoryImage4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgressBar4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(position4).name + "/" + categories.get(position4).steps.thumb_image, categoryImage4);
                        setProgressBar4Visible(false);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        setProgressBar4Visible(false);

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgressBar4Visible(false);

                    }
                });
            } else {
                categoryLayout4.setVisibility(View.INVISIBLE);
            }

            if (categories.size() > (pageIndex + 4)) {
                categoryLayout5.setVisibility(View.VISIBLE);
                categoryLayout5.setTag(categories.get(pageIndex + 4));
                categoryName5.setText(categories.get(pageIndex + 4).category);
                stepText5.setText(""+categories.get(pageIndex+4).steps.images.size()+" Steps");
                levelText5.setText(categories.get(pageIndex+4).type);
                final int position5 = pageIndex + 4;
                imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(pageIndex + 4).name + "/" + categories.get(pageIndex + 4).steps.thumb_image, categoryImage5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgressBar5Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(position5).name + "/" + categories.get(position5).steps.thumb_image, categoryImage5);
                        setProgressBar5Visible(false);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        setProgressBar5Visible(false);

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgressBar5Visible(false);

                    }
                });
            } else {
                categoryLayout5.setVisibility(View.INVISIBLE);
            }

            if (categories.size() > (pageIndex + 5)) {
                categoryLayout6.setVisibility(View.VISIBLE);
                categoryLayout6.setTag(categories.get(pageIndex + 5));
                categoryName6.setText(categories.get(pageIndex + 5).category);
                stepText6.setText(""+categories.get(pageIndex+5).steps.images.size()+" Steps");
                levelText6.setText(categories.get(pageIndex+5).type);
                final int position6 = pageIndex + 5;
                imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(pageIndex + 5).name + "/" + categories.get(pageIndex + 5).steps.thumb_image, categoryImage6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setProgressBar6Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        imageLoader.displayImage(UrlBuilder.getFallbackUrl(getActivity()) + categoryFolder + "/" + categories.get(position6).name + "/" + categories.get(position6).steps.thumb_image, categoryImage6);
                        setProgressBar6Visible(false);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        setProgressBar6Visible(false);

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setProgressBar6Visible(false);

                    }
                });
            } else {
                categoryLayout6.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Blanks all six images with the transparent drawable, clears their tags and cancels their
     * pending image tasks. This drops a thumbnail still loading from the previous page instead of
     * drawing it over the new one. All six progress bars are hidden as well.
     */
    private void resetItemViews() {
        try {
            categoryImage1.invalidate();
            categoryImage1.setImageResource(R.drawable.transperent_full);
            categoryImage1.setTag(null);
            imageLoader.cancelDisplayTask(categoryImage1);

            categoryImage2.invalidate();
            categoryImage2.setImageResource(R.drawable.transperent_full);
            categoryImage2.setTag(null);
            imageLoader.cancelDisplayTask(categoryImage2);

            categoryImage3.invalidate();
            categoryImage3.setImageResource(R.drawable.transperent_full);
            categoryImage3.setTag(null);
            imageLoader.cancelDisplayTask(categoryImage3);

            categoryImage4.invalidate();
            categoryImage4.setImageResource(R.drawable.transperent_full);
            categoryImage4.setTag(null);
            imageLoader.cancelDisplayTask(categoryImage4);

            categoryImage5.invalidate();
            categoryImage5.setImageResource(R.drawable.transperent_full);
            categoryImage5.setTag(null);
            imageLoader.cancelDisplayTask(categoryImage5);

            categoryImage6.invalidate();
            categoryImage6.setImageResource(R.drawable.transperent_full);
            categoryImage6.setTag(null);
            imageLoader.cancelDisplayTask(categoryImage6);

            setProgressBar1Visible(false);
            setProgressBar2Visible(false);
            setProgressBar3Visible(false);
            setProgressBar4Visible(false);
            setProgressBar5Visible(false);
            setProgressBar6Visible(false);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Refreshes ad rotation and stores category_page 0. It then sends the category as JSON to
     * DashboardActivity once the interstitial is dismissed. A null category gets only the ad
     * refresh and the pref update.
     */
    private void openCategory(CategoryInfoClass cic,int pos){
        setupAdRotation();
        rotateAd();
        AppUtils.setPrefInt(getActivity(),"category_page",0);
        if (cic != null) {
            try {
                hideAds(true);
                TypeToken<CategoryInfoClass> typeToken = new TypeToken<CategoryInfoClass>() {
                };
                Gson gson = new Gson();
                String json = gson.toJson(cic, typeToken.getType());
                selectionState = "0";
                Log.e(logTag, "categoryInfoClass:" + json);
                final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                intent.putExtra("categoryInfoClass", json);
                intent.putExtra("main_category_name", UrlBuilder.getHostUrl(getActivity()));
                showInterstitial(getActivity(), new OnAdDismissedCallback() {
                    @Override
                    public void onDismissed() {
                        startActivityForResult(intent, 333);
                    }
                });

            }catch (Exception e){
                Logger.error(e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Parses the SPLASH_DATA extra as ResponceData. Status 1 or 2 clears the service-unavailable
     * flag and stores the ad-disabled flag from disabled_ad, removing ads when it is 1. It also
     * shows the update dialog when update_app is 1 or 2 and current_version_code is above the
     * installed code, for example 42 against 40. Status 3 sets the unavailable flag and shows a
     * message. Any other code changes nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(logTag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The action and the extra key are both prefixed with the package name, matching the
            // filter set in registerUpdateReceiver.
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Logger.debug(logTag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                // When the extra is missing or is an empty string, the broadcast is only logged.
                if (bundle != null && bundle.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                    final String result = bundle.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                    if (result != null && result.length() > 0) {
                        Logger.debug(logTag, "UpdateAppData response:" + result);
                        final ResponceData responceData;
                        TypeToken<ResponceData> typeToken = new TypeToken<ResponceData>() {
                        };
                        Gson gson = new Gson();
                        Type type = typeToken.getType();
                        responceData = gson.fromJson(result, type);
                        if (responceData != null && (responceData.statuscode == 1 || responceData.statuscode == 2)) {
                            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, false);
                            if (responceData.disabled_ad == 1) {
                                AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, true);
                                removeAds();
                            } else {
                                AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, false);
                            }

                            // meta_values may be null. The dialog receives update_app and
                            // update_url exactly as they arrived.
                            if (responceData.meta_values != null && (responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2) && responceData.meta_values.current_version_code > AppUtils.getAppVersionCode(getActivity())) {
                                permissionHelper.showUpdateDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                            }
                        } else if (responceData != null && responceData.statuscode == 3) {
                            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, true);
                            permissionHelper.showMessageDialog(getActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }


    /**
     * Each of the six setters either shows its slot's indicator or removes it from the layout with
     * GONE. They are driven by that slot's image listener and by resetItemViews.
     */
    public void setProgressBar1Visible(boolean show) {
        if (show) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgressBar2Visible(boolean show) {
        if (show) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgressBar3Visible(boolean show) {
        if (show) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgressBar4Visible(boolean show) {
        if (show) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    public void setProgressBar5Visible(boolean show) {
        if (show) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    public void setProgressBar6Visible(boolean show) {
        if (show) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }
    /**
     * A string flag: 0 after onCreate and after a tile opens a category, 1 after the return bar is
     * used.
     */
    String selectionState;
    /**
     * The return bar is refreshed on every resume, so it matches the current category_page value
     * each time the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        updateReturnVisibility();
        super.onResume();
    }



    /**
     * The connectivity receiver acts only when availability differs from the Internet_Connected
     * pref. It then stores the new value, dismisses any dialog shown by permissionHelper and
     * recreates the activity. A broadcast that reports an unchanged state does nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Recreating reruns onCreate, which checks the network again and either loads
                // categories or shows the offline alert.
                if (AppUtils.getPrefBoolean(getActivity(), "Internet_Connected", false) != AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.setPrefBoolean(getActivity(), "Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));
                    if (permissionHelper.isShowing())
                        permissionHelper.dismiss();
                    getActivity().recreate();
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);

    }

    /**
     * Pairs with onStart, so the connectivity receiver is registered only between the two calls.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
    }
}
