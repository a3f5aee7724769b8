/*
 * Shows a grid of six image slots, one page at a time, with paging buttons, a gallery button and a
 * details screen opened by tapping a slot. Online, loadPage moves currentPage and then either
 * shows entries already held in imageDataList or posts a request for the page. The request's
 * ImagesResponseHandler appends the results, stores them in the application object, reads them
 * back and redraws the page. Offline, the pages come from a bundled list of asset URIs read once
 * at startup. currentPage, totalCount and the two lists are the state that paging, drawing and
 * slot taps all read. A connectivity receiver registered in onStart recreates the activity when
 * the network state no longer matches the saved flag, which switches it between the two modes.
 */
package com.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.progressview.MaterialProgressDialog;
import com.google.gson.Gson;
import com.smartmob.mehndi.design.latest.R;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.server.UrlBuilder;
import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.permission.PermissionHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Ad calls, permission checks, getActivity, initImageLoader and the imageLoader used for every
 * slot all come from LocalBaseActivity; this class only calls them.
 */
public class DashboardActivity extends LocalBaseActivity {

    /**
     * Client of the latest page request; loadPage cancels its requests before replacing it, so
     * only one page fetch is meant to be in flight.
     */
    private AsyncHttpClient imageRequest;
    /**
     * Created on first show and reused for every later request.
     */
    MaterialProgressDialog loadingDialog;
    /**
     * Passed on as the "isHandleimage" extra to the gallery and details screens; nothing in this
     * class changes it.
     */
    boolean handleImage = false;
    /**
     * Sent as the "action" extra when the gallery screen is opened.
     */
    String pickAction = Intent.ACTION_PICK;
    /**
     * Tag used for every log line written here.
     */
    private String className = this.getClass().getSimpleName();

    /**
     * Shows the offline and service alerts; the connectivity receiver dismisses any showing dialog
     * before it recreates the activity.
     */
    private PermissionHelper messageHelper = new PermissionHelper();

    /**
     * One spinner per slot, matched by number; each is visible only while its slot's image is
     * loading.
     */
    private AVLoadingIndicatorView progress1, progress2, progress3, progress4, progress5, progress6;

    /**
     * The six slots; each slot's tag holds the item it shows, or null when it shows nothing.
     */
    private ImageView imageSlot1, imageSlot2, imageSlot3, imageSlot4, imageSlot5, imageSlot6;
    private ImageView galleryButton, previousIcon, nextIcon;
    /**
     * Size passed to UrlBuilder.getImageUrl for every online slot image.
     */
    private int imageSize = 720;

    /**
     * All server items fetched so far, in page order, so item k of page p sits at index p * 6 + k;
     * only a successful response adds to it.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<>();
    private TextView noMediaText;
    private ArrayList<String> offlineImages = new ArrayList<>();

    int counter = 0;
    int threshold = 5;
    int maxCount = 6;

    /**
     * Containers that take the paging taps; the icons inside them only show the dimmed or bright
     * state.
     */
    private FrameLayout previousButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Saves the network state at startup so the connectivity receiver can tell a real change
        // from a broadcast that reports the same state.
        AppUtils.setPrefBoolean(getActivity(), "Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));

        // The image loader must be ready before initViews, because initViews ends by loading the
        // first page into the slots.
        initImageLoader();
        initViews();

        // The banner is requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            showBanner(R.id.adLayout);
        }
    }

    private void initViews() {
        // The no-media text starts hidden; the response handler shows it when the server returns
        // no items or reports the service as unavailable.
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        galleryButton = (ImageView) findViewById(R.id.gallery);
        // Every slot shares one click listener, which works out the item index from the view that
        // was tapped.
        galleryButton.setOnClickListener(galleryClickListener);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Both paging containers share one listener, which tells them apart by comparing the view.
        nextButton.setOnClickListener(pageClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);

        imageSlot1 = (ImageView) findViewById(R.id.image01);
        imageSlot1.setOnClickListener(imageClickListener);

        imageSlot2 = (ImageView) findViewById(R.id.image02);
        imageSlot2.setOnClickListener(imageClickListener);

        imageSlot3 = (ImageView) findViewById(R.id.image03);
        imageSlot3.setOnClickListener(imageClickListener);

        imageSlot4 = (ImageView) findViewById(R.id.image04);
        imageSlot4.setOnClickListener(imageClickListener);

        imageSlot5 = (ImageView) findViewById(R.id.image05);
        imageSlot5.setOnClickListener(imageClickListener);

        imageSlot6 = (ImageView) findViewById(R.id.image06);
        imageSlot6.setOnClickListener(imageClickListener);

        // Spinners start hidden with a stroke of 5; the image loading callbacks show and hide
        // them.
        progress1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progress1.setIndicatorStroke(5);
        progress1.setVisibility(View.GONE);

        progress2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progress2.setIndicatorStroke(5);
        progress2.setVisibility(View.GONE);

        progress3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progress3.setIndicatorStroke(5);
        progress3.setVisibility(View.GONE);

        progress4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progress4.setIndicatorStroke(5);
        progress4.setVisibility(View.GONE);

        progress5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        progress5.setIndicatorStroke(5);
        progress5.setVisibility(View.GONE);

        progress6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        progress6.setIndicatorStroke(5);
        progress6.setVisibility(View.GONE);

        // Both paging icons start bright; updateNavigationState then dims whichever edge the first
        // page reaches.
        whiteTintNavButtons();
        // Load first page
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            // The list keeps the order of the string array, and each name gets the assets scheme
            // so the image loader reads it from the app's assets.
            offlineImages.clear();
            String[] imageArray = getResources().getStringArray(R.array.OfflineImage);
            for (int i = 0, j = imageArray.length; i < j; i++) {
                offlineImages.add("assets://" + imageArray[i]);
                Logger.log(className, "OfflineImgArray:- " + imageArray[i]);
            }
        }

        // The value -2 matches none of the page actions, so the current page (0 on first start)
        // is kept and loaded: from the server when online (once, so no page is added twice), else
        // from the bundled list.
        loadPage(-2);

    }


    /**
     * MULTIPLY with white leaves the icon colors unchanged, so this gives the bright state; the
     * grey used by the dim methods darkens them.
     */
    public void whiteTintNavButtons() {
        int tintColor = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        previousIcon.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    View.OnClickListener galleryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            openGallery();
        }
    };

    /**
     * Without storage permission this call only asks for it with STORAGE_PERMISSION_CODE and does
     * not open the gallery. With permission it hides ads and starts MyGalleryActivity for request
     * code 9824, to which onActivityResult here does not respond.
     */
    public void openGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AdConstants.STORAGE_PERMISSION_CODE);
        } else {
            try {

                hideAds(true);

                final Intent intent = new Intent(getActivity(), MyGalleryActivity.class);
                intent.putExtra("action", pickAction);
                intent.putExtra("isHandleimage", handleImage);

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // Online, the gallery opens only after the interstitial is dismissed; offline
                    // it opens at once.
                    showInterstitial(getActivity(), new OnAdDismissedCallback() {
                        @Override
                        public void onDismissed() {
                            startActivityForResult(intent, 9824);
                        }
                    });
                } else {
                    startActivityForResult(intent, 9824);
                }
            } catch (Exception e) {
                // Any exception while building or starting the intent is logged, and the dashboard
                // stays as it is.
                Logger.logException(e);
            }
        }
    }


    /**
     * Slots per page; every offset, page end and slot index in this class is a multiple of it.
     */
    private int pageSize = 6; // Image slots
    /**
     * Zero-based page shown now; loadPage steps it before loading, and the response handler steps
     * it back when a fetch brings nothing.
     */
    private int currentPage = 0;
    /**
     * Item total: the server's total_count when online, the asset count when offline, and 0 until
     * the first page has been shown.
     */
    private int totalCount = 0;

    /**
     * With totalCount 14, pages 0 to 2 exist: Next on page 2 only dims the icon, while Next on
     * page 1 brightens both icons and loads page 2. Previous on page 0 only dims. When totalCount
     * is still 0, either button reloads page 0.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Ad rotation runs on every paging tap, even when the page does not change.
            setupAdRotation();
            rotateAd();

            if (totalCount != 0) {
                Logger.log(className, "page number:" + (totalCount / pageSize));

                if (v == nextButton) {
                    // The last page number is (totalCount - 1) / pageSize in integer division: 14
                    // items give 13 / 6 = 2, so pages 0 to 2 exist; 12 give 11 / 6 = 1.
                    if (currentPage == (totalCount - 1) / pageSize) {
                        dimNextButton();
                    } else {
                        brightenPreviousButton();
                        brightenNextButton();
                        loadPage(1);
                    }

                } else if (v == previousButton) {
                    if (currentPage == 0) {
                        dimPreviousButton();
                    } else {
                        brightenNextButton();
                        brightenPreviousButton();
                        loadPage(-1);
                    }
                }
            } else {
                Logger.log(className, "total page is " + totalCount);
                // No total yet means no page has loaded, so either button retries the first page.
                loadPage(0);
            }
        }
    };


    // actionCode: 1 = next page, -1 = previous page, 0 = first page, anything else keeps the current page
    public void loadPage(int actionCode) {
        // Online or offline is checked on each call, so the same page number can come from the
        // server or from the assets.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // Clearing first leaves slots past the end of a short page blank and untagged,
                // which makes taps on them do nothing.
                clearImageViews();

                if (actionCode == 1) {
                    currentPage = currentPage + 1;
                } else if (actionCode == -1) {
                    currentPage = currentPage - 1;
                } else if (actionCode == 0) {
                    currentPage = 0;
                }


                // One past the last index of the target page: page 2 gives 2 * 6 + 6 = 18, so 18
                // cached items are enough to show it without a request.
                int pageEnd = (currentPage * pageSize) + pageSize;

                // Every item of the target page is already held, so no request is needed.
                if (imageDataList.size() >= pageEnd) {
                    showOnlineImages();
                } else if (totalCount != 0 && totalCount == imageDataList.size()) {
                    showOnlineImages();
                } else {
                    // Offset and limit are sent as strings: page 2 asks for 6 items from offset
                    // 12. Results are appended at the end of the list, so indexes line up only
                    // while pages arrive in order; stepping one page at a time and the cache
                    // checks above keep it that way.
                    RequestParams params = UrlBuilder.buildRequestParams(getActivity(), String.valueOf(pageSize * currentPage), String.valueOf(pageSize));

                    // Cancels the earlier client's requests for this context before a new one
                    // starts.
                    if (imageRequest != null) {
                        imageRequest.cancelRequests(getActivity(), true);
                    }
                    imageRequest = new AsyncHttpClient();
                    // 60 second timeout, redirects followed, and the user agent is read from the
                    // "User_Agent" preference, defaulting to empty.
                    imageRequest.setTimeout(60000);
                    imageRequest.setEnableRedirects(true);
                    imageRequest.setUserAgent(AppUtils.getPrefString(getActivity(), "User_Agent", ""));
                    // The handler gets the action code so it can undo the page step when the fetch
                    // brings nothing.
                    imageRequest.post(getActivity(), UrlBuilder.getDesignsUrl(getActivity()), params, new ImagesResponseHandler(actionCode));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Show Offline Images
            try {
                // Offline path: the same page step, checked against the asset list.
                clearImageViews();

                if (actionCode == 1) {
                    currentPage = currentPage + 1;
                } else if (actionCode == -1) {
                    currentPage = currentPage - 1;
                } else if (actionCode == 0) {
                    currentPage = 0;
                }


                int pageEnd = (currentPage * pageSize) + pageSize;

                // totalCount is set only inside showOfflineImages, so before the first offline
                // show only a full page of assets passes these tests; when neither passes, the
                // slots stay cleared.
                if (offlineImages.size() >= pageEnd) {
                    showOfflineImages();
                } else if (totalCount != 0 && totalCount == offlineImages.size()) {
                    showOfflineImages();
                }

            } catch (Exception e) {
                Logger.logException(e);
            }


        }
    }

    /**
     * Does nothing when no items are held. Otherwise it fills each slot k whose index startIndex +
     * k exists: with 14 items, page 2 starts at 12 and fills only slots 1 and 2, while the rest
     * stay as clearImageViews left them.
     */
    private void showOnlineImages() {
        if (imageDataList.size() > 0) {

            int startIndex = currentPage * pageSize;
            // Only dims edges; the paging listener is what brightens the icons again.
            updateNavigationState();

            if (imageDataList.size() > startIndex) {
                // Show 1st Image

                imageSlot1.setTag(imageDataList.get(startIndex));

                // The ImageData tag set just above is what the click listener reads to open
                // details.
                imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex), imageSize, false), imageSlot1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress1Visible(false);
                        // On failure the slot is loaded once more, without a listener, so its
                        // spinner stays hidden during the retry.
                        imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex), imageSize, false), imageSlot1);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress1Visible(false);
                    }
                });
            }


            if (imageDataList.size() > (startIndex + 1)) {
                // Show 2nd Image

                imageSlot2.setTag(imageDataList.get(startIndex + 1));
                // Slots 2 to 6 repeat slot 1's pattern with offsets 1 to 5 and the spinner of the
                // same number.
                imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 1), imageSize, false), imageSlot2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress2Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 1), imageSize, false), imageSlot2);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress2Visible(false);
                    }
                });
            }


            if (imageDataList.size() > (startIndex + 2)) {
                // Show 3rd Image

                imageSlot3.setTag(imageDataList.get(startIndex + 2));
                imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 2), imageSize, false), imageSlot3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress3Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 2), imageSize, false), imageSlot3);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress3Visible(false);
                    }
                });
            }


            if (imageDataList.size() > (startIndex + 3)) {
                // Show 4th Image

                imageSlot4.setTag(imageDataList.get(startIndex + 3));
                imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 3), imageSize, false), imageSlot4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress4Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 3), imageSize, false), imageSlot4);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress4Visible(false);
                    }
                });
            }


            if (imageDataList.size() > (startIndex + 4)) {
                // Show 5th Image

                imageSlot5.setTag(imageDataList.get(startIndex + 4));
                imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 4), imageSize, false), imageSlot5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress5Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 4), imageSize, false), imageSlot5);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress5Visible(false);
                    }
                });
            }


            if (imageDataList.size() > (startIndex + 5)) {
                // Show 6th Image

                imageSlot6.setTag(imageDataList.get(startIndex + 5));
                imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 5), imageSize, false), imageSlot6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress6Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(), imageDataList.get(startIndex + 5), imageSize, false), imageSlot6);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress6Visible(false);
                    }
                });
            }


        }
    }


    /**
     * Sets totalCount to the asset count first, so later paging checks and edge dimming use it.
     */
    private void showOfflineImages() {
        totalCount = offlineImages.size();
        if (totalCount > 0) {
            int startIndex = currentPage * pageSize;
            updateNavigationState();

            // Past the bundled images: ask for a connection and step back a page
            if (offlineImages.size() <= startIndex) {
                // Confirming the alert steps back one page through loadPage(-1); with 8 assets,
                // for example, page 2 would start at 12 and hit this branch.
                messageHelper.showAlert(getActivity(), getString(R.string.no_conn_mehndi_title),
                        getString(R.string.connection_not_available),
                        new PermissionHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                loadPage(-1);
                            }
                        });
                return;
            }

            // After the guard above this test always passes; slot 1 is then always filled.
            if (offlineImages.size() > startIndex) {

                // Show 1st Image

                imageSlot1.setTag(offlineImages.get(startIndex));

                // The tag is the asset URI string, not an ImageData; the offline click path only
                // checks whether it is null.
                imageLoader.displayImage(offlineImages.get(startIndex), imageSlot1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress1Visible(false);
                        // Offline failures are retried once without a listener, as in the online
                        // path.
                        imageLoader.displayImage(offlineImages.get(startIndex), imageSlot1);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress1Visible(false);
                    }
                });
            }


            if (offlineImages.size() > (startIndex + 1)) {
                // Show 2nd Image

                imageSlot2.setTag(offlineImages.get(startIndex + 1));
                // Slots 2 to 6 follow slot 1 with offsets 1 to 5.
                imageLoader.displayImage(offlineImages.get(startIndex + 1), imageSlot2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress2Visible(false);
                        imageLoader.displayImage(offlineImages.get(startIndex + 1), imageSlot2);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress2Visible(false);
                    }
                });


            }


            if (offlineImages.size() > (startIndex + 2)) {
                // Show 3rd Image

                imageSlot3.setTag(offlineImages.get(startIndex + 2));
                imageLoader.displayImage(offlineImages.get(startIndex + 2), imageSlot3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress3Visible(false);
                        imageLoader.displayImage(offlineImages.get(startIndex + 2), imageSlot3);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress3Visible(false);
                    }
                });

            }


            if (offlineImages.size() > (startIndex + 3)) {
                // Show 4th Image

                imageSlot4.setTag(offlineImages.get(startIndex + 3));
                imageLoader.displayImage(offlineImages.get(startIndex + 3), imageSlot4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress4Visible(false);
                        imageLoader.displayImage(offlineImages.get(startIndex + 3), imageSlot4);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress4Visible(false);
                    }
                });
            }


            if (offlineImages.size() > (startIndex + 4)) {
                // Show 5th Image

                imageSlot5.setTag(offlineImages.get(startIndex + 4));
                imageLoader.displayImage(offlineImages.get(startIndex + 4), imageSlot5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress5Visible(false);
                        imageLoader.displayImage(offlineImages.get(startIndex + 4), imageSlot5);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress5Visible(false);
                    }
                });
            }


            if (offlineImages.size() > (startIndex + 5)) {
                // Show 6th Image

                imageSlot6.setTag(offlineImages.get(startIndex + 5));
                imageLoader.displayImage(offlineImages.get(startIndex + 5), imageSlot6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress6Visible(false);
                        imageLoader.displayImage(offlineImages.get(startIndex + 5), imageSlot6);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress6Visible(false);
                    }
                });
            }
            // Show 6th Image ends

        }


    }

    /**
     * Puts the home_bg placeholder in every slot, clears each tag and cancels any pending display,
     * so an older load does not paint over the new page. It also hides all six spinners. Failures
     * are logged and the rest of the slots are skipped.
     */
    private void clearImageViews() {
        try {
            imageSlot1.invalidate();
            imageSlot1.setImageResource(R.drawable.home_bg);
            imageSlot1.setTag(null);
            imageLoader.cancelDisplayTask(imageSlot1);

            imageSlot2.invalidate();
            imageSlot2.setImageResource(R.drawable.home_bg);
            imageSlot2.setTag(null);
            imageLoader.cancelDisplayTask(imageSlot2);

            imageSlot3.invalidate();
            imageSlot3.setImageResource(R.drawable.home_bg);
            imageSlot3.setTag(null);
            imageLoader.cancelDisplayTask(imageSlot3);

            imageSlot4.invalidate();
            imageSlot4.setImageResource(R.drawable.home_bg);
            imageSlot4.setTag(null);
            imageLoader.cancelDisplayTask(imageSlot4);

            imageSlot5.invalidate();
            imageSlot5.setImageResource(R.drawable.home_bg);
            imageSlot5.setTag(null);
            imageLoader.cancelDisplayTask(imageSlot5);

            imageSlot6.invalidate();
            imageSlot6.setImageResource(R.drawable.home_bg);
            imageSlot6.setTag(null);
            imageLoader.cancelDisplayTask(imageSlot6);

            setProgress1Visible(false);
            setProgress2Visible(false);
            setProgress3Visible(false);
            setProgress4Visible(false);
            setProgress5Visible(false);
            setProgress6Visible(false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden spinner takes no space in the layout; the other five
     * setters do the same for their own spinner.
     */
    public void setProgress1Visible(boolean show) {
        if (show) {
            progress1.setVisibility(View.VISIBLE);
        } else {
            progress1.setVisibility(View.GONE);
        }
    }

    public void setProgress2Visible(boolean show) {
        if (show) {
            progress2.setVisibility(View.VISIBLE);
        } else {
            progress2.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean show) {
        if (show) {
            progress3.setVisibility(View.VISIBLE);
        } else {
            progress3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean show) {
        if (show) {
            progress4.setVisibility(View.VISIBLE);
        } else {
            progress4.setVisibility(View.GONE);
        }
    }

    public void setProgress5Visible(boolean show) {
        if (show) {
            progress5.setVisibility(View.VISIBLE);
        } else {
            progress5.setVisibility(View.GONE);
        }
    }

    public void setProgress6Visible(boolean show) {
        if (show) {
            progress6.setVisibility(View.VISIBLE);
        } else {
            progress6.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the item list and the total in MyApplication; the total is kept through
     * setSelectedIndex.
     */
    public void saveImageData(Context context, ArrayList<ImageData> imageDataList, int totalCount) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.setImageList(imageDataList);
            app.setSelectedIndex(totalCount);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces the activity's list contents with the application's list and reads totalCount back
     * from setSelectedIndex's value; the success handler calls this right after saveImageData.
     */
    public void restoreImageData(Context context) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            imageDataList.clear();
            imageDataList.addAll(app.getImageList());
            totalCount = app.getSelectedIndex();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * The dialog is built on first show, gets its color on each show, and is dismissed only if it
     * was ever built; errors are only logged.
     */
    private void toggleProgressDialog(boolean isVisible) {
        try {
            if (isVisible) {
                if (loadingDialog == null)
                    loadingDialog = new MaterialProgressDialog(getActivity());
                int loaderColor = Color.parseColor("#424242");
                loadingDialog.setLoaderColor(loaderColor);
                loadingDialog.show();
            } else {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Handles one page request. actionType is the loadPage code that started it, used to undo the
     * page step when nothing usable comes back.
     */
    private class ImagesResponseHandler extends AsyncHttpResponseHandler {
        private int actionType;

        public ImagesResponseHandler(int actionType) {
            this.actionType = actionType;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog shows when the request starts; onFinish hides it again after either
            // success or failure.
            toggleProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The body is read as UTF-8; an empty body changes nothing and leaves the slots
                // cleared.
                String jsonResponse = new String(response, "UTF-8");
                if (jsonResponse.length() > 0) {
                    Logger.log(className, "getImages response:" + jsonResponse);
                    Type type = new TypeToken<Category>() {
                    }.getType();
                    // Gson maps the JSON onto Category. statuscode 0 means nothing found, 3 means
                    // service unavailable, and 1 or 2 with items means success, where 2 also turns
                    // ads off.
                    Category responseCategory = new Gson().fromJson(jsonResponse, type);
                    if (responseCategory != null && (responseCategory.statuscode == 0)) {

                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }

                        // Nothing returned: undo the page change made before the request
                        if (actionType == 1) {
                            // With actionType 1 from page 0, currentPage drops back from 1 to 0,
                            // and the redraw below shows page 0 from the items already held.
                            currentPage = currentPage - 1;
                        } else if (actionType == -1) {
                            currentPage = currentPage + 1;
                        } else if (actionType == 0) {
                            currentPage = 0;
                        }
                    } else if (responseCategory != null && (responseCategory.statuscode == 3)) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }

                        if (actionType == 1) {
                            currentPage = currentPage - 1;
                        } else if (actionType == -1) {
                            currentPage = currentPage + 1;
                        } else if (actionType == 0) {
                            currentPage = 0;
                        }

                        // Saves that the service is unavailable and shows the no-service message
                        // dialog.
                        AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, true);
                        messageHelper.showMessageDialog(getActivity(), getString(R.string.no_service_available), false, true);

                    } else if (responseCategory != null && (responseCategory.statuscode == 1 || responseCategory.statuscode == 2) && responseCategory.imageData != null && !responseCategory.imageData.isEmpty()) {
                        // Success
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_SERVICE_UNAVAILABLE, false);

                        // Status 2 saves the ads-disabled flag and removes the ads now; status 1
                        // clears the flag.
                        if (responseCategory.statuscode == 2) {
                            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, true);
                            removeAds();
                        } else {
                            AppUtils.setPrefBoolean(getActivity(), AdConstants.KEY_AD_DISABLED, false);
                        }

                        // The server's total, not the number of items received so far, decides
                        // where the last page is.
                        totalCount = Integer.valueOf(responseCategory.total_count);

                        // Items are appended in response order at the end of the list.
                        for (int i = 0; i < responseCategory.imageData.size(); i++) {
                            imageDataList.add(responseCategory.imageData.get(i));
                        }
                    } else if (noMediaText.getVisibility() == View.VISIBLE) {
                        noMediaText.setVisibility(View.GONE);
                    }

                    // Every non-empty response, whether or not it succeeded, ends here and redraws
                    // currentPage from the stored list.
                    saveImageData(getActivity(), imageDataList, totalCount);
                    restoreImageData(getActivity());
                    showOnlineImages();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            toggleProgressDialog(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
            try {
                // Only pages stepped with 1 or -1 are undone here; codes 0 and -2 leave
                // currentPage as it is before the redraw.
                Logger.log(className, "error:" + throwable.getMessage());
                toggleProgressDialog(false);
                // As when nothing is found, the page step made in loadPage is undone and the page
                // left is shown again.
                if (actionType == 1) {
                    currentPage = currentPage - 1;
                } else if (actionType == -1) {
                    currentPage = currentPage + 1;
                }
                showOnlineImages();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    /**
     * With totalCount 14, the last page is 13 / 6 = 2. With totalCount 0, Java division truncates
     * -1 / 6 to 0, so page 0 also dims Next. These checks only dim icons and never brighten them.
     */
    private void updateNavigationState() {
        if (currentPage == (totalCount - 1) / pageSize) {
            dimNextButton();
        }

        if (currentPage == 0) {
            dimPreviousButton();
        }

    }

    /**
     * Grey multiplied over the icon gives the dimmed look that marks the end of the paging range.
     */
    private void dimNextButton() {
        int grey = Color.parseColor("#424242");
        nextIcon.setColorFilter(grey, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * White multiplied over the icon restores its own colors.
     */
    private void brightenNextButton() {
        int white = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(white, android.graphics.PorterDuff.Mode.MULTIPLY);
    }


    private void dimPreviousButton() {
        int grey = Color.parseColor("#424242");
        previousIcon.setColorFilter(grey, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void brightenPreviousButton() {
        int white = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(white, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // Online slots hold an ImageData tag, or null when clearImageViews emptied them
                // and the page did not fill them.
                ImageData imageData = (ImageData) v.getTag();

                if (imageData != null) {
                    // The absolute index is the page start plus the slot offset: slot 3 on page 1
                    // gives 6 + 2 = 8.
                    int index = currentPage * pageSize;

                    if (v == imageSlot1) {
                        index = index + 0;
                    } else if (v == imageSlot2) {
                        index = index + 1;
                    } else if (v == imageSlot3) {
                        index = index + 2;
                    } else if (v == imageSlot4) {
                        index = index + 3;
                    } else if (v == imageSlot5) {
                        index = index + 4;
                    } else if (v == imageSlot6) {
                        index = index + 5;
                    }

                    // The index and the current totalCount travel to the details screen with the
                    // tapped item.
                    openDetailsFromImage(imageData, index);
                } else {
                    Logger.log(className, "No photo");
                }
            } else {
                // Offline, the details screen gets the whole asset list with this position; an
                // empty slot on a short last page has no tag and opens nothing.
                int index = currentPage * pageSize;

                if (v == imageSlot1) {
                    index = index + 0;
                } else if (v == imageSlot2) {
                    index = index + 1;
                } else if (v == imageSlot3) {
                    index = index + 2;
                } else if (v == imageSlot4) {
                    index = index + 3;
                } else if (v == imageSlot5) {
                    index = index + 4;
                } else if (v == imageSlot6) {
                    index = index + 5;
                }

                if (v.getTag() != null) {
                    // Without the null check an empty slot would send a position past the end of
                    // the asset list.
                    openOfflineDetails(index);
                }

            }
        }
    };

    /**
     * The tapped item is turned into JSON with Gson, and its index is sent as a string; failures
     * are logged and nothing opens.
     */
    private void openDetailsFromImage(ImageData imageData, int startIndex) {
        try {
            String categoryString = new Gson().toJson(imageData);
            Logger.log(className, "Category::" + categoryString);
            openDetailsActivity("" + startIndex, "" + totalCount, categoryString);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a bundle with the "start", "total", "Category" and "isHandleimage" keys and opens the
     * details screen for request code 9999. Online, it waits for the interstitial to be dismissed
     * first.
     */
    public void openDetailsActivity(String startIndex, String totalItems, String categoryData) {
        Logger.log(className, "Category::" + categoryData);
        setupAdRotation();
        rotateAd();
        try {
            final Intent intent = new Intent(getActivity(), ImageDetailsDashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("start", "" + startIndex);
            bundle.putString("total", "" + totalItems);
            bundle.putString("Category", categoryData);

            bundle.putBoolean("isHandleimage", handleImage);
            intent.putExtras(bundle);

            if (AppUtils.isNetworkAvailable(getActivity())) {
                showInterstitial(getActivity(), new OnAdDismissedCallback() {
                    @Override
                    public void onDismissed() {
                        startActivityForResult(intent, 9999);
                    }
                });
            } else {
                startActivityForResult(intent, 9999);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Offline details get the tapped position as "image_position" and the whole asset list as
     * "ARRAYLIST", which can go in a Bundle because ArrayList is Serializable.
     */
    public void openOfflineDetails(int startIndex) {

        setupAdRotation();
        rotateAd();

        try {
            final Intent intent = new Intent(getActivity(), ImageDetailsDashActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("image_position", startIndex);
            bundle.putSerializable("ARRAYLIST", offlineImages);

            bundle.putBoolean("isHandleimage", handleImage);
            intent.putExtras(bundle);

            if (AppUtils.isNetworkAvailable(getActivity())) {
                showInterstitial(getActivity(), new OnAdDismissedCallback() {
                    @Override
                    public void onDismissed() {
                        startActivityForResult(intent, 9999);
                    }
                });
            } else {
                startActivityForResult(intent, 9999);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A details result of 9999 for request 9999, or any result for request 111, recreates the
     * activity; the new instance starts from page 0 with an empty item list. Gallery results for
     * 9824 are not handled here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (requestCode == 9999 && resultCode == 9999) {
                getActivity().recreate();
            }

            if (requestCode == 111) {
                getActivity().recreate();
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // A new receiver is made and registered on each start, and onStop unregisters it, so it is
        // only active while the activity is visible.
        super.onStart();

        // register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast that reports the same state as the saved flag does nothing. Only a
                // real change saves the new state, closes any open dialog and recreates the
                // activity, so the new instance loads in the other mode.
                if (AppUtils.getPrefBoolean(getActivity(), "Internet_Connected", false) != AppUtils.isNetworkAvailable(getActivity())) {
                    // Save latest connection status
                    AppUtils.setPrefBoolean(getActivity(), "Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));

                    if (messageHelper.isShowing()) messageHelper.dismiss();

                    getActivity().recreate();
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Set in onStart and unregistered in onStop.
     */
    private BroadcastReceiver connectivityReceiver;

    @Override
    protected void onStop() {
        super.onStop();

        // It stays null only if onStop runs before any onStart has set it.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }


}
