/*
 * Shows one design image full screen with pinch zoom, lets the user step through a list of them,
 * and can download or delete a saved copy, share it or set it as wallpaper. Each action checks the
 * network when it runs and takes one of two paths. Online, images come from loadedImages, a cache
 * shared with the application object and filled page by page from the server starting at
 * currentIndex. Offline, they come from the imageUrls list passed in the intent and indexed by
 * imagePosition. Online saves go through ImageDownloadTask and end in queueCallback, while offline
 * saves use OfflineImageDownloadTask with a listener made for each call. When the caller sets
 * isHandleimage, the download button returns the saved file path as the activity result instead,
 * and a change in connectivity detected while the screen is started closes it with result code
 * 9999.
 */
package com.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.google.gson.Gson;
import com.smartmob.mehndi.design.latest.R;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.permission.PermissionHelper;
import com.pelvavex.photosuit.download.DownloadListener;
import com.pelvavex.photosuit.download.OfflineImageDownloadTask;
import com.pelvavex.photosuit.download.ImageDownloadTask;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.pelvavex.photosuit.server.UrlBuilder;
import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AdTestDevices;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailsDashActivity extends LocalBaseActivity {

    private ImageView imgDownload, imgShare;
    private FrameLayout frmDownload, frmSetAsWallpaper, frmShare;
    private TextView tvNoMedia;
    private ImageView imgFullPhoto, imgPrevious, imgNext;
    private FrameLayout frmPrevious, frmNext;
    /**
     * The image shown in online mode, set from the Category JSON extra or from loadedImages at
     * currentIndex; its id is the key used to find, delete, share or return the saved copy.
     */
    private ImageData imageData;
    /**
     * Set from the image_position extra and stepped by the offline branch of navClickListener; the
     * offline download, share, wallpaper and icon code all read the URL at this position.
     */
    private int imagePosition = 0;
    /**
     * Offline image URLs from the ARRAYLIST extra; it stays empty when the extra is missing or is
     * not an ArrayList.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Passed to UrlBuilder.getImageUrl so the server URL is built for this height; it must be set
     * before initViews triggers the first load.
     */
    private int requiredHeight;
    private PhotoViewAttacher photoViewAttacher;
    private boolean imageLoaded = false;
    private String TAG2 = getClass().getSimpleName();
    /**
     * Created on each onStart and unregistered in onStop, so it listens while the activity is
     * started.
     */
    private BroadcastReceiver connectivityReceiver;
    private PermissionHelper messageHelper = new PermissionHelper();
    /**
     * At most one page request is kept: fetchImages cancels the previous client before making a
     * new one, and onDestroy cancels it and clears the field.
     */
    private AsyncHttpClient imageRequest;
    /**
     * These hold the offline and online download tasks started most recently.
     */
    OfflineImageDownloadTask downloadTask;
    ImageDownloadTask queueTask;
    /**
     * Online image cache in which entry i is the image at position i. After every parsed server
     * reply it is copied to the application object by saveImageList and rebuilt from there.
     */
    private ArrayList<ImageData> loadedImages = new ArrayList<>();
    private ImageView imgSetAsWallpaper;

    /**
     * Order matters here. The intent data and the shared list must be read before initViews, which
     * picks the first image from imageData or currentIndex. requiredHeight and the image loader
     * must be ready before that load starts. loadImageListFromApp replaces the totalCount read
     * from the total extra with the application's stored count unless it throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        getIntentData();
        initImageLoader();
        loadImageListFromApp(getActivity());
        requiredHeight = AdTestDevices.getRequiredHeight(getActivity());
        initViews();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            showBanner(R.id.adLayout);
        }
    }

    /**
     * Reads the launch extras; a key that is absent leaves the field at its default. The start and
     * total extras must be numeric strings, because Integer.parseInt throws on anything else and
     * nothing in this method catches it.
     */
    private void getIntentData() {
        Logger.log(TAG2, "getIntentData:1:");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Logger.log(TAG2, "getIntentData:2:");
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("Category")) {
                String json = extras.getString("Category");
                Logger.log(TAG2, "Category Image Deatails::" + json);
                // Gson turns the JSON into the image to show first; when it is present, initViews
                // displays it directly instead of going through loadCurrentImage.
                imageData = new Gson().fromJson(json, ImageData.class);
            }
            if (extras.containsKey("isHandleimage")) {
                isHandleImage = extras.getBoolean("isHandleimage", false);
            }
            if (extras.containsKey("image_position")) {
                imagePosition = extras.getInt("image_position");
            }
            if (extras.containsKey("ARRAYLIST")) {
                try {
                    // If the extra has the wrong type, the ClassCastException is logged and
                    // imageUrls stays the empty list.
                    imageUrls = (ArrayList<String>) extras.getSerializable("ARRAYLIST");
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
        }
    }

    /**
     * Binds the views and wires the three action frames to one shared listener, which tells them
     * apart by view identity. In handle-image mode the download icon becomes the right drawable
     * and the wallpaper frame is made INVISIBLE, which keeps its space in the layout.
     */
    private void initViews() {
        tvNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        tvNoMedia.setText(R.string.no_service_available);
        tvNoMedia.setVisibility(View.GONE);
        imgNext = (ImageView) findViewById(R.id.img_next);
        frmNext = (FrameLayout) findViewById(R.id.frm_next);
        frmNext.setOnClickListener(navClickListener);
        imgPrevious = (ImageView) findViewById(R.id.img_previous);
        frmPrevious = (FrameLayout) findViewById(R.id.frm_previous);
        frmPrevious.setOnClickListener(navClickListener);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        frmDownload = (FrameLayout) findViewById(R.id.frmDownload);
        frmDownload.setOnClickListener(downloadClickListener);
        imgSetAsWallpaper = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        frmSetAsWallpaper = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        frmSetAsWallpaper.setOnClickListener(downloadClickListener);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        frmShare = (FrameLayout) findViewById(R.id.frmShare);
        frmShare.setOnClickListener(downloadClickListener);
        if (isHandleImage) {
            imgDownload.setImageResource(R.drawable.right);
            frmSetAsWallpaper.setVisibility(View.INVISIBLE);
        } else {
            imgDownload.setImageResource(R.drawable.ic_down_white);
        }
        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        // PhotoViewAttacher adds zoom and pan to the image view; each completed load calls
        // update() so the attacher measures the new bitmap.
        photoViewAttacher = new PhotoViewAttacher(imgFullPhoto);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        applyIconTint();
        // A preset imageData is shown as it is; otherwise loadCurrentImage chooses between the
        // cache, a server fetch and the offline list.
        if (imageData != null) {
            loadImageFromData();
        } else if (AppUtils.isNetworkAvailable(getActivity())) {
            loadCurrentImage();
        } else {
            loadCurrentImage();
        }
    }

    /**
     * Online position of the shown image in loadedImages, also sent to the server as the start of
     * the next page.
     */
    private int currentIndex = 0;
    /**
     * Online number of images; goNext stops at totalCount - 1.
     */
    private int totalCount = 0;
    /**
     * Set from the isHandleimage extra; it switches the download button to returning the saved
     * file to the caller.
     */
    boolean isHandleImage = false;
    /**
     * Apply icon tint
     **/

    public void applyIconTint() {
        // MULTIPLY with opaque white leaves every channel unchanged, so the five action and arrow
        // icons keep their own colours; this is the enabled look that the arrow helpers switch
        // back to.
        int color;
        color = Color.parseColor("#FFFFFF");
        imgNext.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        imgPrevious.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        imgDownload.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        imgSetAsWallpaper.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        imgShare.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Puts the saved file path under sdcardPath and closes with RESULT_OK. Online, the result is
     * set and the activity finished from the interstitial's dismiss callback, so nothing returns
     * until that ad is closed.
     */
    public void returnResult(final String sdcardPath) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("sdcardPath", sdcardPath);
        if (AppUtils.isNetworkAvailable(getActivity())) {
            showInterstitial(getActivity(), new OnAdDismissedCallback() {

                @Override
                public void onDismissed() {
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Update Navigation according to Index
     **/

    private void updateNavState() {
        // Greys the arrow at either end but never re-enables one; goNext and goPrevious whiten
        // both arrows before each load. For example, totalCount 1 with currentIndex 0 greys both.
        if (currentIndex == totalCount - 1) {
            disableNextArrow();
        }
        if (currentIndex == 0) {
            disablePrevArrow();
        }
    }

    /**
     * Tinting is only visual: the frame keeps its click listener, and goNext and the offline
     * branch of navClickListener check the bounds themselves. MULTIPLY with #424242 scales each
     * channel by 66/255, to about a quarter.
     */
    private void disableNextArrow() {
        int color;
        color = Color.parseColor("#424242");
        imgNext.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Multiplying by white restores the untinted look.
     */
    private void enableNextArrow() {
        int color;
        color = Color.parseColor("#FFFFFF");
        imgNext.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    }

    private void disablePrevArrow() {
        int color;
        color = Color.parseColor("#424242");
        imgPrevious.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    }

    private void enablePrevArrow() {
        int color;
        color = Color.parseColor("#FFFFFF");
        imgPrevious.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Direction of the last accepted step, 1 forward or -1 back. It is handed to fetchImages as
     * loadMode so a no-images reply can undo the step; it starts at 1, so a fetch from initViews
     * counts as forward.
     */
    private int lastMove = 1;

    /**
     * Steps forward while currentIndex is below totalCount - 1; with totalCount 10 and
     * currentIndex 9, a tap only greys the arrow. Both arrows are whitened before the load, and
     * updateNavState greys the right one again once the image is shown.
     */
    private void goNext() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            lastMove = 1;
            enableNextArrow();
            enablePrevArrow();
            loadCurrentImage();
        } else {
            disableNextArrow();
        }
    }

    /**
     * Mirror of goNext with the lower bound 0; a back step records lastMove -1, so a no-images
     * reply moves the index forward again.
     */
    private void goPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            lastMove = -1;
            enableNextArrow();
            enablePrevArrow();
            loadCurrentImage();
        } else {
            disablePrevArrow();
        }
    }

    /**
     * Online, loadedImages works as a cache. With 6 images cached, currentIndex 5 is displayed at
     * once, while currentIndex 6 requests a page starting at 6. Exceptions from either path are
     * logged and the screen keeps what it showed.
     */
    private void loadCurrentImage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The last index greys the next arrow and is still shown.
                if (currentIndex == totalCount - 1) {
                    disableNextArrow();
                }
                if (loadedImages.size() > currentIndex) {
                    imageData = loadedImages.get(currentIndex);
                    loadImageFromData();
                } else {
                    // loadMode is the last move's direction (1 forward, -1 back). If the server
                    // reports no data, the response handler undoes that move.
                    fetchImages(lastMove);
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } else {
            try {
                // Offline, imagePosition indexes imageUrls; the last one greys the next arrow and
                // is still shown.
                if (imagePosition == imageUrls.size() - 1) {
                    disableNextArrow();
                }
                loadImageFromList();
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }

    /**
     * Releases the zoom helper, then cancels any page request still in flight (true lets it
     * interrupt the running call) and drops the client. Each step has its own try, so a failure in
     * the first does not skip the second.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Logger.log(TAG2, "onDestroyView::");
            if (photoViewAttacher != null) {
                photoViewAttacher.cleanup();
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        try {
            if (imageRequest != null) {
                imageRequest.cancelRequests(getActivity(), true);
                imageRequest = null;
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Number of images asked for in each request.
     */
    private int pageSize = 6;

    /**
     * Requests one page of designs starting at currentIndex. Any earlier request is cancelled
     * first, so one is in flight at a time. The new client waits up to 60000 ms (60 s), follows
     * redirects and sends the stored User_Agent preference, or an empty string if it is unset.
     * Offline, the method shows a connection alert and sends nothing.
     */
    private void fetchImages(final int loadMode) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = UrlBuilder.buildRequestParams(getActivity(), String.valueOf(currentIndex), String.valueOf(pageSize));
                if (imageRequest != null) {
                    imageRequest.cancelRequests(getActivity(), true);
                }
                imageRequest = new AsyncHttpClient();
                imageRequest.setTimeout(60000);
                imageRequest.setEnableRedirects(true);
                imageRequest.setUserAgent(AppUtils.getPrefString(getActivity(), "User_Agent", ""));
                imageRequest.post(getActivity(), UrlBuilder.getDesignsUrl(getActivity()), params, new CategoryResponseHandler(loadMode));
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } else {
            messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Stores the list and the total in the application object; the total goes in through
     * setSelectedIndex and is read back by getSelectedIndex in loadImageListFromApp. Errors, such
     * as an application context that is not MyApplication, are logged and nothing is stored.
     */
    public void saveImageList(Context context, ArrayList<ImageData> imageList, int totalCount) {
        try {
            MyApplication application = ((MyApplication) context
                    .getApplicationContext());
            application.setImageList(imageList);
            application.setSelectedIndex(totalCount);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Replaces the contents of loadedImages with the application's list and takes totalCount from
     * it. The cast runs before clear, so a failed cast leaves both fields unchanged.
     */
    public void loadImageListFromApp(Context context) {
        try {
            MyApplication application = ((MyApplication) context
                    .getApplicationContext());
            loadedImages.clear();
            loadedImages.addAll(application.getImageList());
            totalCount = application.getSelectedIndex();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Handles one page response. loadMode records which step triggered the request, so no-images
     * and service-unavailable replies can undo that step. onStart and onFinish bracket the request
     * with the progress view and disabled action buttons.
     */
    private class CategoryResponseHandler extends AsyncHttpResponseHandler {
        private int loadMode;

        public CategoryResponseHandler(int loadMode) {
            this.loadMode = loadMode;
        }

        @Override
        public void onStart() {
            super.onStart();
            try {
                disableActions();
                showProgress(true);
                // Clears the current image so the previous design is not visible while the page
                // loads.
                imgFullPhoto.setImageResource(android.R.color.transparent);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The body is decoded as UTF-8; an empty body only shows a toast and leaves
                // currentIndex, the cache and the view as they are.
                String responseString = new String(response, "UTF-8");
                if (responseString.length() > 0) {
                    Logger.log(TAG2, "getImages response:" + responseString);
                    Category responseData = new Gson().fromJson(responseString, Category.class);
                    // check for null
                    if (responseData != null && responseData.statuscode == 0) {
                        if (tvNoMedia.getVisibility() == View.GONE) {
                            tvNoMedia.setVisibility(View.VISIBLE);
                        }
                        // Status 0 means no images, so the step is undone. For example, a forward
                        // step from 5 to 6 gets status 0 with loadMode 1, currentIndex goes back
                        // to 5, and the reload at the end shows position 5 again.
                        if (loadMode == 1) {
                            currentIndex--;
                        } else if (loadMode == -1) {
                            currentIndex++;
                        } else if (loadMode == 0) {
                            currentIndex = 0;
                        }
                        messageHelper.showToast(getActivity(), getString(R.string.No_images_found));
                    } else if (responseData != null && responseData.statuscode == 3) {
                        if (tvNoMedia.getVisibility() == View.GONE) {
                            tvNoMedia.setVisibility(View.VISIBLE);
                        }
                        if (loadMode == 1) {
                            currentIndex--;
                        } else if (loadMode == -1) {
                            currentIndex++;
                        } else if (loadMode == 0) {
                            currentIndex = 0;
                        }
                        AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, true);
                        messageHelper.showMessageDialog(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (responseData != null && (responseData.statuscode == 1 || responseData.statuscode == 2) && (responseData.imageData != null) && (!responseData.imageData.isEmpty())) {
                        if (tvNoMedia.getVisibility() == View.VISIBLE) {
                            tvNoMedia.setVisibility(View.GONE);
                        }
                        AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, false);
                        if (responseData.statuscode == 2) {
                            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, true);
                            removeAds();
                        } else {
                            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, false);
                        }
                        // total_count arrives as a string. A non-numeric value throws here, the
                        // outer catch logs it, and the page is neither stored nor shown.
                        totalCount = Integer.valueOf(responseData.total_count);
                        // The page is appended at the end, so entry i matches server position i
                        // only when the request began at loadedImages.size(). A single forward
                        // step past the end of the cache, where currentIndex equals the size,
                        // meets that condition.
                        for (int i = 0; i < responseData.imageData.size(); i++) {
                            loadedImages.add(responseData.imageData.get(i));
                        }
                    } else {
                        // Any other status, or a success without images, hides the no-media text
                        // and shows a toast without undoing the step.
                        if (tvNoMedia.getVisibility() == View.VISIBLE) {
                            tvNoMedia.setVisibility(View.GONE);
                        }
                        messageHelper.showToast(getActivity(), getString(R.string.No_images_found));
                    }
                    // Every parsed reply is pushed to the application object and read back.
                    // loadCurrentImage then runs again with the updated cache and the possibly
                    // adjusted currentIndex.
                    saveImageList(getActivity(), loadedImages, totalCount);
                    loadImageListFromApp(getActivity());
                    loadCurrentImage();
                } else {
                    messageHelper.showToast(getActivity(), getString(R.string.No_images_found));
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }

        /**
         * Runs after success or failure, hides the progress view and re-enables the actions; an
         * image load that starts afterwards disables them again until it completes.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            try {
                showProgress(false);
                enableActions();
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }

        /**
         * Logs the error and hides the progress view; currentIndex keeps the stepped value, and
         * the photo stays cleared from onStart.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            try {
                Logger.log(TAG2, "error:" + e.getMessage());
                showProgress(false);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }

    /**
     * Loads imageData through the shared image loader from the URL built for requiredHeight.
     * Actions stay disabled from onLoadingStarted until onLoadingComplete. A failed load shows a
     * toast and leaves them disabled, and a cancelled one only refreshes the download icon.
     */
    private void loadImageFromData() {
        imgFullPhoto.setImageBitmap(null);
        Logger.log(TAG2, "required_height:" + requiredHeight);
        imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageData, requiredHeight, false), imgFullPhoto, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgress(false);
                    updateDownloadIcon();
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgress(false);
                    // The zoom helper must measure the new bitmap, or the scale and bounds of the
                    // previous image would still apply.
                    photoViewAttacher.update();
                    imageLoaded = true;
                    enableActions();
                    updateDownloadIcon();
                    // Online arrows are greyed here from currentIndex and totalCount.
                    updateNavState();
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgress(false);
                    messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
                disableActions();
            }
        });
    }

    /**
     * Offline counterpart of loadImageFromData, showing the URL at imagePosition. It sets both
     * arrows from imagePosition before loading: with 3 URLs, position 2 greys next and whitens
     * previous, and position 0 does the reverse. An empty imageUrls makes get throw; when called
     * through loadCurrentImage, that is caught and logged.
     */
    private void loadImageFromList() {
        imgFullPhoto.setImageBitmap(null);
        Logger.log(TAG2, "required_height:" + requiredHeight);
        if (imagePosition == imageUrls.size() - 1) {
            disableNextArrow();
        } else {
            enableNextArrow();
        }
        if (imagePosition == 0) {
            disablePrevArrow();
        } else {
            enablePrevArrow();
        }
        imageLoader.displayImage(imageUrls.get(imagePosition), imgFullPhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgress(false);
                    updateDownloadIcon();
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }

            // There is no updateNavState here, since the arrows were set before the load.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgress(false);
                    photoViewAttacher.update();
                    imageLoaded = true;
                    enableActions();
                    updateDownloadIcon();
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgress(false);
                    messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
                disableActions();
            }
        });
    }

    /**
     * Resets the download icon to its default. Then, with storage permission and a saved copy
     * found, it shows ic_delete so the same button removes the copy; in handle-image mode every
     * branch picks right. Online, the copy is looked up by imageData.id, offline by substring(22)
     * of the current URL. Without permission the default icon stays.
     */
    private void updateDownloadIcon() {
        if (isHandleImage) {
            imgDownload.setImageResource(R.drawable.right);
        } else {
            imgDownload.setImageResource(R.drawable.ic_down_white);
        }
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (hasStoragePermission()) {
                if (!AppUtils.hasOfflineFileContaining(getActivity(), imageData.id)) {
                    if (isHandleImage) {
                        imgDownload.setImageResource(R.drawable.right);
                    } else {
                        imgDownload.setImageResource(R.drawable.ic_down_white);
                    }
                } else {
                    if (isHandleImage) {
                        imgDownload.setImageResource(R.drawable.right);
                    } else {
                        imgDownload.setImageResource(R.drawable.ic_delete);
                    }
                }
            }
        } else {
            if (hasStoragePermission()) {
                if (!AppUtils.hasOfflineFileContaining(getActivity(), imageUrls.get(imagePosition).substring(22))) {
                    if (isHandleImage) {
                        imgDownload.setImageResource(R.drawable.right);
                    } else {
                        imgDownload.setImageResource(R.drawable.ic_down_white);
                    }
                } else {
                    if (isHandleImage) {
                        imgDownload.setImageResource(R.drawable.right);
                    } else {
                        imgDownload.setImageResource(R.drawable.ic_delete);
                    }
                }
            }
        }
    }

    /**
     * These toggle the three action frames as a group. The navigation frames are never disabled,
     * so the user can step while an image loads.
     */
    private void enableActions() {
        frmDownload.setEnabled(true);
        frmSetAsWallpaper.setEnabled(true);
        frmShare.setEnabled(true);
    }

    private void disableActions() {
        frmDownload.setEnabled(false);
        frmSetAsWallpaper.setEnabled(false);
        frmShare.setEnabled(false);
    }

    /**
     * Shared by the download, wallpaper and share frames. Without storage permission, it requests
     * it with STORAGE_PERMISSION_CODE and ends this tap without acting.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean mPermissionDenied = false;
            if (!hasStoragePermission()) {
                mPermissionDenied = true;
                requestStoragePermission(AdConstants.STORAGE_PERMISSION_CODE);
            }
            if (mPermissionDenied) {
                return;
            }
            // The download frame toggles. With no saved copy it starts a download. An existing
            // copy is returned to the caller in handle-image mode, or otherwise deleted, with the
            // icon refreshed.
            if (v == frmDownload) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (!AppUtils.hasOfflineFileContaining(getActivity(), imageData.id)) {
                        downloadImage();
                    } else {
                        //already exists
                        if (isHandleImage) {
                            String sdcardPath = AppUtils.findOfflineFileContaining(getActivity(), imageData.id);
                            returnResult(sdcardPath);
                        } else {
                            String path = AppUtils.findOfflineFileContaining(getActivity(), imageData.id);
                            // findOfflineFileContaining may return null, in which case the tap
                            // changes nothing.
                            if ((path != null)) {
                                File sdcardFile = new File(path);
                                AppUtils.removeFromDownloads(getActivity(), sdcardFile);
                                updateDownloadIcon();
                            }
                        }
                    }
                } else {
                    // Offline uses the same toggle, keyed by substring(22) of the current URL
                    // instead of an id.
                    if (!AppUtils.hasOfflineFileContaining(getActivity(), imageUrls.get(imagePosition).substring(22))) {
                        downloadImage();
                    } else {
                        //already exists
                        if (isHandleImage) {
                            String sdcardPath = AppUtils.findOfflineFileContaining(getActivity(), imageUrls.get(imagePosition).substring(22));
                            returnResult(sdcardPath);
                        } else {
                            String path = AppUtils.findOfflineFileContaining(getActivity(), imageUrls.get(imagePosition).substring(22));
                            if ((path != null)) {
                                File sdcardFile = new File(path);
                                AppUtils.removeFromDownloads(getActivity(), sdcardFile);
                                updateDownloadIcon();
                            }
                        }
                    }
                }
            } else if (v == frmSetAsWallpaper) {
                setAsWallpaperFromNet();
            } else if (v == frmShare) {
                shareImage();
            }
        }
    };

    /**
     * Navigation between images
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Online, every tap sets up and rotates the ad before stepping through goNext or
            // goPrevious. Offline, it checks the bounds of imageUrls directly: with 4 URLs at
            // position 3, tapping next only greys the arrow.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                setupAdRotation();
                rotateAd();
                if (v == frmNext) {
                    goNext();
                } else if (v == frmPrevious) {
                    goPrevious();
                }
            } else {
                if (v == frmNext) {
                    if (imagePosition >= imageUrls.size() - 1) {
                        disableNextArrow();
                    } else {
                        imagePosition++;
                        loadImageFromList();
                    }
                } else if (v == frmPrevious) {
                    if (imagePosition <= 0) {
                        disablePrevArrow();
                    } else {
                        imagePosition--;
                        loadImageFromList();
                    }
                }
            }
        }
    };

    /**
     * Called by ImageDownloadTask when an online save ends; a failed save is ignored. The file is
     * found by the queued photo's id, so it is the image that was queued even if the user has
     * moved on.
     */
    DownloadListener queueCallback = new DownloadListener() {

        @Override
        public void onFinished(Boolean isSuccess, MyQueue queue) {
            if (isSuccess) {
                String path = AppUtils.findOfflineFileContaining(getActivity(), queue.photo.id);
                if ((path == null) || (path.length() == 0)) {
                    return;
                }
                Logger.log("sdcardPath", path);
                File sdcardFile = new File(path);
                // After the file is unregistered, an image_downloaded local broadcast is sent and
                // the icon refreshed. Then exactly one follow-up runs: wallpaper first, else
                // share, else a toast.
                AppUtils.unregisterDownloadedFile(getActivity(), sdcardFile);
                try {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
                updateDownloadIcon();
                if (queue.setAsWallpaper) {
                    setAsWallpaper(path);
                } else if (queue.isShare) {
                    AdTestDevices.shareImage(getActivity(), path, queue.photo.file);
                } else {
                    messageHelper.showToast(getActivity(), getString(R.string.Downloaded_successfully));
                }
                // In handle-image mode, the result path is looked up again by the id of the
                // imageData now shown, and the activity closes.
                if (isHandleImage) {
                    String sdcardPath = AppUtils.findOfflineFileContaining(getActivity(), imageData.id);
                    returnResult(sdcardPath);
                }
            }
        }
    };

    /**
     * Online, an unsaved image is queued with isShare so queueCallback shares it after the
     * download, and the ad rotates; a saved copy is shared at once. Offline, an unsaved image is
     * copied by OfflineImageDownloadTask and shared from its completion listener.
     */
    public void shareImage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (!AppUtils.hasOfflineFileContaining(getActivity(), imageData.id)) {
                MyQueue photo = new MyQueue();
                photo.photo = imageData;
                photo.setAsWallpaper = false;
                photo.isShare = true;
                startQueueTask(getActivity(), photo);
                setupAdRotation();
                rotateAd();
            } else {
                //already exists
                String path = AppUtils.findOfflineFileContaining(getActivity(), imageData.id);
                AdTestDevices.shareImage(getActivity(), path, imageData.file);
            }
        } else {
            if (!AppUtils.hasOfflineFileContaining(getActivity(), imageUrls.get(imagePosition).substring(22))) {
                // A null or empty directory path ends the share with no message.
                String path = AppUtils.ensureOfflineDirectory(getActivity(), true);
                if ((path == null) || (path.length() == 0)) {
                    return;
                }
                final String imageUrl = imageUrls.get(imagePosition);
                downloadTask = new OfflineImageDownloadTask(
                        getActivity(), false,
                        imageUrl,
                        new OfflineImageDownloadTask.CompletionListener() {

                            @Override
                            public void onComplete() {
                                updateDownloadIcon();
                                // The design copied is shared, even if another one is shown now.
                                String path = AppUtils.findOfflineFileContaining(getActivity(), imageUrl.substring(22));
                                AdTestDevices.shareImage(getActivity(), path,imageUrl.substring(22));
                            }
                        });
                downloadTask.execute();
            } else {
                //already exists
                String path = AppUtils.findOfflineFileContaining(getActivity(),imageUrls.get(imagePosition).substring(22));
                AdTestDevices.shareImage(getActivity(), path,imageUrls.get(imagePosition).substring(22));
            }
        }
    }

    /**
     * Online, the image is queued with setAsWallpaper even when a saved copy exists, and
     * queueCallback applies it after the download. Offline, the current URL is copied and its file
     * is handed to setAsWallpaper. The URL is captured in a final local, so a later step does not
     * change which image is used.
     */
    private void setAsWallpaperFromNet() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            MyQueue queue = new MyQueue();
            queue.photo = imageData;
            queue.setAsWallpaper = true;
            queue.isShare = false;
            startQueueTask(getActivity(), queue);
        } else {
            try {
                String path = AppUtils.ensureOfflineDirectory(getActivity(), true);
                if ((path == null) || (path.length() == 0)) {
                    return;
                }
                final String imageUrl = imageUrls.get(imagePosition);
                downloadTask = new OfflineImageDownloadTask(getActivity(), false, imageUrl, new OfflineImageDownloadTask.CompletionListener() {
                    @Override
                    public void onComplete() {
                        updateDownloadIcon();
                        String path = AppUtils.findOfflineFileContaining(getActivity(), imageUrl.substring(22));
                        setAsWallpaper(path);
                    }
                });
                downloadTask.execute();
            } catch (Exception ex) {
                Logger.logError(ex);
            }


        }

    }

    /**
     * Online saves go through the queue with both flags false, so queueCallback ends with the
     * success toast; offline saves only refresh the icon when done.
     */
    private void downloadImage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            MyQueue queue = new MyQueue();
            queue.photo = imageData;
            queue.setAsWallpaper = false;
            queue.isShare = false;
            startQueueTask(getActivity(), queue);
        } else {
            try {
                String path = AppUtils.ensureOfflineDirectory(getActivity(), true);
                if ((path == null) || (path.length() == 0)) {
                    return;
                }
                downloadTask = new OfflineImageDownloadTask(getActivity(), false, imageUrls.get(imagePosition), new OfflineImageDownloadTask.CompletionListener() {
                    @Override
                    public void onComplete() {
                        updateDownloadIcon();
                    }
                });
                downloadTask.execute();
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }

    /**
     * Makes sure the offline directory exists and returns silently when it cannot. Otherwise it
     * starts an ImageDownloadTask whose result goes to queueCallback; failures while starting are
     * logged.
     */
    private void startQueueTask(Activity activity, MyQueue queue) {
        try {
            String path = AppUtils.ensureOfflineDirectory(getActivity(), true);
            if ((path == null) || (path.length() == 0)) {
                return;
            }
            queueTask = new ImageDownloadTask(activity, queue, 1,queueCallback);
            queueTask.execute();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Only a path naming an existing regular file goes on; anything else ends without a message.
     * The file is scanned so the media store supplies a content Uri, and then a Set as chooser for
     * ACTION_ATTACH_DATA opens, after an interstitial when online. A null path makes new File
     * throw, and the outer catch turns that into the failure toast.
     */
    public void setAsWallpaper(final String path) {
        try {
            File sdcardFile = new File(path);
            if (sdcardFile.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{sdcardFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        try {
                            // runOnUiThread moves the progress change and the activity start to
                            // the UI thread, whichever thread reports the scan.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(false);
                                    Logger.log(TAG2, "picUri : " + String.valueOf(uri));
                                    try {
                                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(uri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        if (AppUtils.isNetworkAvailable(getActivity())) {
                                            showInterstitial(getActivity(), new OnAdDismissedCallback() {

                                                @Override
                                                public void onDismissed() {
                                                    startActivity(Intent.createChooser(intent, "Set as:"));
                                                }
                                            });
                                        } else {
                                            startActivity(Intent.createChooser(intent, "Set as:"));
                                        }
                                    } catch (Exception ex) {
                                        Logger.logError(ex);
                                        // If the chooser cannot be built or started, a plain
                                        // ACTION_VIEW of the same Uri is tried, also behind an
                                        // interstitial when online.
                                        try {
                                            final Intent intent = new Intent();
                                            intent.setAction(android.content.Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/*");
                                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                                showInterstitial(getActivity(), new OnAdDismissedCallback() {

                                                    @Override
                                                    public void onDismissed() {
                                                        startActivity(intent);
                                                    }
                                                });

                                            } else {
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            Logger.logError(e);
                                        }
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.logError(ex);
                            showProgress(false);
                            messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Logger.logError(ex);
            showProgress(false);
            messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Registers a new connectivity receiver on each start. The receiver compares the stored
     * Internet_Connected preference with the current network. On a mismatch it saves the new
     * state, shows a toast, closes any open message dialog and finishes with result code 9999.
     * CONNECTIVITY_ACTION is a sticky broadcast, so the receiver also runs right after
     * registration, and a stale preference closes the screen at once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppUtils.getPrefBoolean(getActivity(), "Internet_Connected", false) != AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.setPrefBoolean(getActivity(), "Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(context, "Internet Connection Enabled.\nPlease Wait ", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Internet Connection Disabled.\nPlease Wait ", Toast.LENGTH_SHORT).show();
                    }
                    if (messageHelper.isShowing()) {
                        messageHelper.dismiss();
                    }
                    Intent resultIntent = new Intent();
                    ImageDetailsDashActivity.this.setResult(9999, resultIntent);
                    finish();
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Pairs with the registration in onStart; the next onStart replaces the reference with a new
     * receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }
}
