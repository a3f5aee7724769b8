/*
 * Shows the image paths returned by AppUtils.getOfflineBookPaths in a paged grid of six slots,
 * with previous and next buttons, and opens a tapped image in a details screen. onCreate reads the
 * intent extras and builds the views, then queues loadImages, which refills imagePaths and calls
 * changePage to move currentPage. changePage calls showImages, which binds each slot to the path
 * at currentPage * pageSize plus that slot's offset. The page listener, the image listener and
 * updateNavigation all share imagePaths, currentPage and totalImages. When the details screen
 * returns result 9999, the activity is recreated, so the list is read again from disk.
 */
package com.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.progressview.AVLoadingIndicatorView;
import com.smartmob.mehndi.design.latest.R;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.util.AdTestDevices;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.permission.PermissionHelper;

import java.util.ArrayList;

public class MyGalleryActivity extends LocalBaseActivity {
    private TextView noMediaText;

    protected LinearLayout dashboardLayout;

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    private ImageView fifthImage;
    private ImageView sixthImage;

    private ImageView previousButton;
    private ImageView nextButton;

    private FrameLayout previousFrame;
    private FrameLayout nextFrame;

    private AVLoadingIndicatorView firstLoader;
    private AVLoadingIndicatorView secondLoader;
    private AVLoadingIndicatorView thirdLoader;
    private AVLoadingIndicatorView fourthLoader;
    private AVLoadingIndicatorView fifthLoader;
    private AVLoadingIndicatorView sixthLoader;

    private String tag = getClass().getSimpleName();
    private PermissionHelper messageHelper = new PermissionHelper();

    /**
     * Holds 720 only until onCreate replaces it with the measured screen width.
     */
    private int screenWidth = 720;

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper;
     * loadImages uses it to run the list refresh after the current callback has returned.
     */
    private Handler listHandler = new Handler();
    /**
     * Holds the paths for the whole list, not just the current page. loadImages clears and refills
     * it, and openImageDetails passes it whole to the details screen.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Set from the isHandleimage extra and passed on unchanged to the details screen.
     */
    boolean handleImage = false;
    String action = Intent.ACTION_PICK;

    /**
     * Makes sure the applyTheme call in onResume runs on the first resume only.
     */
    private boolean initialized = false;
    /**
     * Must match the six image slots, because showImages and imageClickListener hard-code offsets
     * 0 to 5. Changing this value alone would make pages and slots stop lining up.
     */
    private int pageSize = 6;
    /**
     * Zero-based page index; the page covers up to six entries of imagePaths, starting at
     * currentPage * pageSize.
     */
    private int currentPage = 0;
    /**
     * Set to imagePaths.size() in showImages, and only when the list is non-empty; page clicks
     * only log while it is 0.
     */
    private int totalImages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flags are set before setContentView, so the layout is first drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_gallery);

        // Runs before the views are built, so handleImage is already set by the time any image can
        // be tapped.
        readIntent();

        dashboardLayout = findViewById(R.id.lay_dashboard);

        screenWidth = AppUtils.getScreenWidth(getActivity());

        initImageLoader();
        initViews();

        // The banner is requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getActivity()))
            showBanner(R.id.adLayout);
    }

    private void initViews() {
        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setTextColor(getResources().getColor(R.color.colorAccent));
        // Stays hidden until updateEmptyView finds the list empty.
        noMediaText.setVisibility(View.GONE);

        nextButton = findViewById(R.id.img_next);

        nextFrame = findViewById(R.id.frm_next);
        // Both frames share pageClickListener, which tells them apart by comparing the clicked
        // view with nextFrame and previousFrame.
        nextFrame.setOnClickListener(pageClickListener);

        previousButton = findViewById(R.id.img_previous);

        previousFrame = findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);

        firstImage = findViewById(R.id.image01);
        // All six slots share imageClickListener, which works out the list index from which slot
        // was clicked.
        firstImage.setOnClickListener(imageClickListener);

        secondImage = findViewById(R.id.image02);
        secondImage.setOnClickListener(imageClickListener);

        thirdImage = findViewById(R.id.image03);
        thirdImage.setOnClickListener(imageClickListener);

        fourthImage = findViewById(R.id.image04);
        fourthImage.setOnClickListener(imageClickListener);

        fifthImage = findViewById(R.id.image05);
        fifthImage.setOnClickListener(imageClickListener);

        sixthImage = findViewById(R.id.image06);
        sixthImage.setOnClickListener(imageClickListener);

        firstLoader = findViewById(R.id.progressBar01);
        firstLoader.setIndicatorStroke(5);
        // Each spinner stays hidden except while its slot's image is loading.
        firstLoader.setVisibility(View.GONE);

        secondLoader = findViewById(R.id.progressBar02);
        secondLoader.setIndicatorStroke(5);
        secondLoader.setVisibility(View.GONE);

        thirdLoader = findViewById(R.id.progressBar03);
        thirdLoader.setIndicatorStroke(5);
        thirdLoader.setVisibility(View.GONE);

        fourthLoader = findViewById(R.id.progressBar04);
        fourthLoader.setIndicatorStroke(5);
        fourthLoader.setVisibility(View.GONE);

        fifthLoader = findViewById(R.id.progressBar05);
        fifthLoader.setIndicatorStroke(5);
        fifthLoader.setVisibility(View.GONE);

        sixthLoader = findViewById(R.id.progressBar06);
        sixthLoader.setIndicatorStroke(5);
        sixthLoader.setVisibility(View.GONE);

        // Must run after nextButton and previousButton are found, since it tints them.
        applyTheme();

        // The value -2 matches no case in changePage, so currentPage is kept (0 for a new
        // instance) and that page is simply drawn.
        loadImages(-2);
    }

    private void readIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent i = getIntent();

            // Each extra is read only if present, so a missing extra leaves the field default.
            if (i.hasExtra("isHandleimage"))
                handleImage = i.getBooleanExtra("isHandleimage", false);
            if (i.hasExtra("action"))
                action = i.getStringExtra("action");
        }
    }

    /*
     * Apply theme to the layout and navigation icons
     */
    public void applyTheme() {
        // Multiplying by white leaves the icons' own colors, which is the enabled look.
        // disableNext and disablePrevious multiply by dark grey instead.
        int toolbarIconsColor = Color.parseColor("#FFFFFF");

        dashboardLayout.setBackgroundColor(toolbarIconsColor);

        nextButton.setColorFilter(toolbarIconsColor, PorterDuff.Mode.MULTIPLY);
        previousButton.setColorFilter(toolbarIconsColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!initialized) {
            initialized = true;

            applyTheme();
        }
    }

    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // totalImages stays 0 until showImages has seen a non-empty list, so clicks before
            // then only log.
            if (totalImages != 0) {
                if (view == nextFrame) {
                    Logger.debug(tag, "page number:" + (totalImages / pageSize));

                    // Integer division gives the last page index when the count is not a multiple
                    // of six. With 13 images, 13 / 6 = 2, and page 2 holds only the image at index
                    // 12.
                    if (currentPage == (totalImages / pageSize)) {
                        disableNext();

                    } else {
                        // When the count is an exact multiple, the division is one page too high.
                        // With 12 images on page 1, the next start is 12, which equals the size,
                        // so the move is refused here instead.
                        int start = (currentPage + 1) * pageSize;
                        if (imagePaths.size() == start) { // Disable Next
                            // Button
                            disableNext();

                        } else {
                            // Both buttons are brightened before the page changes; changePage then
                            // runs updateNavigation, which can only dim them again.
                            enableNext();

                            enablePrevious();

                            changePage(1);

                            setupAdRotation();

                            rotateAd();
                        }
                    }

                } else if (view == previousFrame) {
                    if (currentPage == 0) {
                        disablePrevious();

                    } else {
                        enableNext();

                        enablePrevious();

                        // Reached only when currentPage is above 0, so the page index cannot go
                        // negative through this path.
                        changePage(-1);

                        setupAdRotation();

                        rotateAd();
                    }
                }

            } else {
                Logger.debug(tag, "total page is " + totalImages);
            }
        }
    };

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (imagePaths != null) {
                // The index into imagePaths is the page start plus the slot offset. On page 2, the
                // fifth slot gives 2 * 6 + 4 = 16; the first slot adds nothing. showImages removes
                // the listener from empty slots, so the index is within the list as it was last
                // drawn.
                int init = currentPage * pageSize;

                if (view != firstImage) {
                    if (view == secondImage)
                        ++init;
                    else if (view == thirdImage)
                        init += 2;
                    else if (view == fourthImage)
                        init += 3;
                    else if (view == fifthImage)
                        init += 4;
                    else if (view == sixthImage)
                        init += 5;
                }

                onImageSelected(init);

            } else {
                Logger.debug(tag, "No photo");
            }
        }
    };

    public void loadImages(final int value) {
        listHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared even without storage permission; in that case it stays
                // empty, and neither the page nor the empty message is updated.
                imagePaths.clear();

                if (hasStoragePermission()) {
                    imagePaths.addAll(AppUtils.getOfflineBookPaths());

                    // Runs before updateEmptyView, so the grid is redrawn from the new list before
                    // the empty message is decided.
                    changePage(value);

                    // Check for empty data
                    updateEmptyView();
                }
            }
        });
    }

    /*
     * Show the empty message only when there are no images
     */
    private void updateEmptyView() {
        Logger.debug(tag, "imageData:" + imagePaths.size());

        // The message is shown only when the list is empty, and visibility is changed only when it
        // differs from the wanted state.
        if (imagePaths == null || !imagePaths.isEmpty()) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A direction of 1 or -1 moves one page, 0 returns to the first page, and 2 checks that the
     * current page still has images after a reload. Any other value keeps currentPage. No bounds
     * are checked here; pageClickListener checks them before calling.
     */
    public void changePage(int direction) {
        try {
            // Resets first, so pending loads from the old page are cancelled and every slot shows
            // the placeholder before showImages binds it again.
            resetImages();

            if (direction == 1) {
                currentPage++;

            } else if (direction == -1) {
                currentPage--;

            } else if (direction == 0) {
                currentPage = 0;

            } else if (direction == 2) {
                // With 6 images and currentPage 1, start is 6, which is not below the size, so the
                // page is empty and a previous click is simulated. That click runs
                // pageClickListener, which can call changePage(-1) and draw page 0; this call then
                // runs showImages again.
                if (imagePaths.size() > 0) {
                    int start = currentPage * pageSize;

                    Logger.debug(tag, "imageData.size():" + imagePaths.size());
                    Logger.debug(tag, "start:" + start);

                    if (imagePaths.size() > start) {
                        Logger.debug(tag, "No Need previous click");

                    } else {
                        Logger.debug(tag, "Need previous click");
                        previousFrame.performClick();
                    }
                }
            }

            showImages();

        } catch (Exception e) {
            // Any exception is only logged, so the grid may be left partly reset.
            Logger.error(e);
        }
    }

    private void showImages() {
        int totalSize = imagePaths.size();
        // With an empty list nothing is bound: totalImages keeps its old value and the slots keep
        // the placeholder set by resetImages.
        if (totalSize > 0) {
            totalImages = totalSize;

            Logger.debug(tag, "total images :" + totalImages);

            int start = currentPage * pageSize;

            // Runs after totalImages is updated, so the last-page check uses the current count.
            updateNavigation();

            // Each of the six blocks repeats this pattern for offsets 0 to 5. If the list reaches
            // that index, the slot is shown and bound to its path. Otherwise it is hidden and its
            // click listener dropped, so an empty slot cannot produce an out-of-range index.
            if (imagePaths.size() > start) {
                firstImage.setVisibility(View.VISIBLE);
                firstImage.setOnClickListener(imageClickListener);
                // The tag holds the bound path; resetImages clears it.
                firstImage.setTag(imagePaths.get(start));
                // The path becomes a file URI for the loader. The listener shows this slot's
                // spinner while loading and hides it on completion, failure or cancel.
                imageLoader.displayImage("file://" + imagePaths.get(start), firstImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setFirstLoaderVisible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setFirstLoaderVisible(false);
                        // On failure the same path is requested once more without a listener, so a
                        // second failure is not retried and the spinner stays hidden. The index is
                        // read from imagePaths when the callback runs.
                        imageLoader.displayImage("file://" + imagePaths.get(start), firstImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setFirstLoaderVisible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setFirstLoaderVisible(false);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the slot's space, so the remaining images stay
                // in their grid positions.
                firstImage.setVisibility(View.INVISIBLE);
                firstImage.setOnClickListener(null);
            }

            if (imagePaths.size() > start + 1) {
                secondImage.setVisibility(View.VISIBLE);
                secondImage.setOnClickListener(imageClickListener);
                secondImage.setTag(imagePaths.get(start + 1));
                imageLoader.displayImage("file://" + imagePaths.get(start + 1), secondImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setSecondLoaderVisible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setSecondLoaderVisible(false);
                        imageLoader.displayImage("file://" + imagePaths.get(start + 1), secondImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setSecondLoaderVisible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setSecondLoaderVisible(false);
                    }
                });
            } else {
                secondImage.setVisibility(View.INVISIBLE);
                secondImage.setOnClickListener(null);
            }

            if (imagePaths.size() > start + 2) {
                thirdImage.setVisibility(View.VISIBLE);
                thirdImage.setOnClickListener(imageClickListener);
                thirdImage.setTag(imagePaths.get(start + 2));
                imageLoader.displayImage("file://" + imagePaths.get(start + 2), thirdImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setThirdLoaderVisible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setThirdLoaderVisible(false);
                        imageLoader.displayImage("file://" + imagePaths.get(start + 2), thirdImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setThirdLoaderVisible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setThirdLoaderVisible(false);
                    }
                });
            } else {
                thirdImage.setVisibility(View.INVISIBLE);
                thirdImage.setOnClickListener(null);
            }

            if (imagePaths.size() > start + 3) {
                fourthImage.setVisibility(View.VISIBLE);
                fourthImage.setOnClickListener(imageClickListener);
                fourthImage.setTag(imagePaths.get(start + 3));
                imageLoader.displayImage("file://" + imagePaths.get(start + 3), fourthImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setFourthLoaderVisible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setFourthLoaderVisible(false);
                        imageLoader.displayImage("file://" + imagePaths.get(start + 3), fourthImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setFourthLoaderVisible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setFourthLoaderVisible(false);
                    }
                });
            } else {
                fourthImage.setVisibility(View.INVISIBLE);
                fourthImage.setOnClickListener(null);
            }

            if (imagePaths.size() > start + 4) {
                fifthImage.setVisibility(View.VISIBLE);
                fifthImage.setOnClickListener(imageClickListener);
                fifthImage.setTag(imagePaths.get(start + 4));
                imageLoader.displayImage("file://" + imagePaths.get(start + 4), fifthImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setFifthLoaderVisible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setFifthLoaderVisible(false);
                        imageLoader.displayImage("file://" + imagePaths.get(start + 4), fifthImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setFifthLoaderVisible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setFifthLoaderVisible(false);
                    }
                });
            } else {
                fifthImage.setVisibility(View.INVISIBLE);
                fifthImage.setOnClickListener(null);
            }

            // The last slot, at offset 5, which is pageSize - 1.
            if (imagePaths.size() > start + 5) {
                sixthImage.setVisibility(View.VISIBLE);
                sixthImage.setOnClickListener(imageClickListener);
                sixthImage.setTag(imagePaths.get(start + 5));
                imageLoader.displayImage("file://" + imagePaths.get(start + 5), sixthImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setSixthLoaderVisible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setSixthLoaderVisible(false);
                        imageLoader.displayImage("file://" + imagePaths.get(start + 5), sixthImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setSixthLoaderVisible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setSixthLoaderVisible(false);
                    }
                });
            } else {
                sixthImage.setVisibility(View.INVISIBLE);
                sixthImage.setOnClickListener(null);
            }
        }
    }

    private void resetImages() {
        try {
            firstImage.invalidate();
            firstImage.setImageResource(R.drawable.home_bg);
            firstImage.setTag(null);
            // Cancelling the pending display task for the slot keeps an image from the previous
            // page from landing after the slot is bound again.
            imageLoader.cancelDisplayTask(firstImage);

            secondImage.invalidate();
            secondImage.setImageResource(R.drawable.home_bg);
            secondImage.setTag(null);
            imageLoader.cancelDisplayTask(secondImage);

            thirdImage.invalidate();
            thirdImage.setImageResource(R.drawable.home_bg);
            thirdImage.setTag(null);
            imageLoader.cancelDisplayTask(thirdImage);

            fourthImage.invalidate();
            fourthImage.setImageResource(R.drawable.home_bg);
            fourthImage.setTag(null);
            imageLoader.cancelDisplayTask(fourthImage);

            fifthImage.invalidate();
            fifthImage.setImageResource(R.drawable.home_bg);
            fifthImage.setTag(null);
            imageLoader.cancelDisplayTask(fifthImage);

            sixthImage.invalidate();
            sixthImage.setImageResource(R.drawable.home_bg);
            sixthImage.setTag(null);
            imageLoader.cancelDisplayTask(sixthImage);

            // Hides all spinners, so none is left showing from the old page.
            setFirstLoaderVisible(false);
            setSecondLoaderVisible(false);
            setThirdLoaderVisible(false);
            setFourthLoaderVisible(false);
            setFifthLoaderVisible(false);
            setSixthLoaderVisible(false);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A hidden spinner is set to GONE; these setters are called from the load listeners and from
     * resetImages.
     */
    public void setFirstLoaderVisible(boolean enable) {
        if (enable) {
            firstLoader.setVisibility(View.VISIBLE);
        } else {
            firstLoader.setVisibility(View.GONE);
        }
    }

    public void setSecondLoaderVisible(boolean enable) {
        if (enable) {
            secondLoader.setVisibility(View.VISIBLE);
        } else {
            secondLoader.setVisibility(View.GONE);
        }
    }

    public void setThirdLoaderVisible(boolean enable) {
        if (enable) {
            thirdLoader.setVisibility(View.VISIBLE);
        } else {
            thirdLoader.setVisibility(View.GONE);
        }
    }

    public void setFourthLoaderVisible(boolean enable) {
        if (enable) {
            fourthLoader.setVisibility(View.VISIBLE);
        } else {
            fourthLoader.setVisibility(View.GONE);
        }
    }

    public void setFifthLoaderVisible(boolean enable) {
        if (enable) {
            fifthLoader.setVisibility(View.VISIBLE);
        } else {
            fifthLoader.setVisibility(View.GONE);
        }
    }

    public void setSixthLoaderVisible(boolean enable) {
        if (enable) {
            sixthLoader.setVisibility(View.VISIBLE);
        } else {
            sixthLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Only dims buttons and never brightens them; pageClickListener does that. With 13 images,
     * page 2 dims next and page 0 dims previous. With 12 images, page 1 does not equal 12 / 6 = 2,
     * so next stays lit until a tap reaches the size check in pageClickListener.
     */
    private void updateNavigation() {
        if (currentPage == (totalImages / pageSize)) {
            disableNext();
        }

        if (currentPage == 0) {
            disablePrevious();
        }
    }

    private void disableNext() {
        // Multiplying by dark grey darkens the icon to show that the button leads nowhere;
        // enableNext undoes this with white.
        int iconColor = Color.parseColor("#424242");
        nextButton.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        int iconColor = Color.parseColor("#FFFFFF");
        nextButton.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        int iconColor = Color.parseColor("#424242");
        previousButton.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        int iconColor = Color.parseColor("#FFFFFF");
        previousButton.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * On image clicked
     */
    private void onImageSelected(int position) {
        try {
            openImageDetails(position);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void openImageDetails(int position) {
        try {
            // Open photo details activity
            final Intent i = new Intent(getActivity(), ImageDetailsGalleryActivity.class);
            Bundle b = new Bundle();
            b.putInt("image_position", position);
            // The whole path list goes along with the tapped index, so the details screen can use
            // every image, not just the six on this page.
            b.putSerializable("ARRAYLIST", imagePaths);
            b.putBoolean("isHandleimage", handleImage);
            i.putExtras(b);

            // With a network, the interstitial is shown first and the details screen opens only in
            // its dismiss callback; without one, it opens at once.
            if (AppUtils.isNetworkAvailable(getActivity()))
                showInterstitial(getActivity(), new OnAdDismissedCallback() {
                    @Override
                    public void onDismissed() {
                        // The request code 9999 is the one onActivityResult checks.
                        startActivityForResult(i, 9999);
                    }
                });
            else
                startActivityForResult(i, 9999);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only when the details screen returns result code 9999. recreate builds a new
        // instance, so the list is read again and currentPage starts at 0.
        if (requestCode == 9999 && resultCode == 9999) {
            try {
                getActivity().recreate();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
