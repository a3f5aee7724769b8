/*
 * Full-screen viewer that steps through a list of local image file paths with next and previous
 * buttons and acts on the current image: share it, set it as wallpaper, and either delete it or,
 * in pick mode, return its file path to the caller. onCreate reads the extras, posts a reload of
 * the list from offline storage that runs after onCreate returns, then wires the views and loads
 * the image at position. position indexes imagePaths, and imageCount mirrors the list's size after
 * each reload; navigation, loading and every action read both. Deleting reloads the list and then
 * chooses a new position through navigateAfterAction.
 */
package com.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.android.objects.MyQueue;
import com.smartmob.mehndi.design.latest.R;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.download.DownloadListener;
import com.pelvavex.photosuit.permission.PermissionHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AdTestDevices;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailsGalleryActivity extends LocalBaseActivity {

    /**
     * Pick mode, set from the "isHandleimage" extra: the download button returns the file path to
     * the caller instead of deleting, and the share and wallpaper buttons are hidden.
     */
    boolean handleImage = false;
    String pickAction = Intent.ACTION_PICK;
    private String logTag = this.getClass().getSimpleName();
    protected LinearLayout dashboardLayout;
    private ImageView previousImageView;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    private ImageView fullPhotoView;
    private PermissionHelper messageHelper = new PermissionHelper();
    private String currentImagePath;
    private boolean imageLoaded = false;
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Size of imagePaths as of the last reload that had storage permission; it stays 0 until the
     * posted reload runs. The next-button bound and the deletion checks compare position against
     * it.
     */
    private int imageCount = 0;
    /**
     * Index into imagePaths of the image on screen; it starts from the "image_position" extra,
     * else 0.
     */
    private int position;
    private PhotoViewAttacher photoViewAttacher;
    private ImageView nextImageView;
    private ImageView shareImageView;
    private FrameLayout shareButton;
    private ImageView downloadImageView;
    private FrameLayout downloadButton;
    private ImageView wallpaperImageView;
    private FrameLayout wallpaperButton;
    private int requiredHeight;


    /**
     * Created on the UI thread during field initialisation, so posted runnables run on the UI
     * thread after the current callback returns.
     */
    Handler listHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_details_gallery);
        // Extras must be read before initViews, which branches on handleImage and loads the image
        // at position.
        readIntentExtras();
        initImageLoader();
        dashboardLayout = (LinearLayout) findViewById(R.id.lay_dashboard);
        initImageLoader();
        // Posted, not run inline, so the first image comes from the list in the extras; that list
        // is replaced from offline storage only after onCreate returns.
        reloadImages(0);
        // Set before initViews because loadFullImage logs it.
        requiredHeight = AdTestDevices.getRequiredHeight(getActivity());
        initViews();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            showBanner(R.id.adLayout);
        }
    }

    private void initViews() {
        nextImageView = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navigationClickListener);
        previousImageView = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navigationClickListener);
        shareImageView = (ImageView) findViewById(R.id.imgShare);
        shareButton = (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);
        downloadImageView = (ImageView) findViewById(R.id.imgDownload);
        downloadButton = (FrameLayout) findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionClickListener);
        wallpaperImageView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperButton = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);
        // In pick mode the download slot shows R.drawable.right and share and wallpaper are
        // hidden; INVISIBLE keeps their space in the layout.
        if (handleImage) {
            downloadImageView.setImageResource(R.drawable.right);
            wallpaperButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        } else {
            downloadImageView.setImageResource(R.drawable.ic_delete);
        }
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        photoViewAttacher = new PhotoViewAttacher(fullPhotoView);
        photoViewAttacher.setScaleType(ScaleType.FIT_CENTER);
        tintIconsWhite();
        // currentImagePath is still null on a fresh start, so the image at position is loaded
        // through the bounds-checked path.
        if (currentImagePath != null) {
            loadFullImage();
        } else {
            loadCurrentImagePath();
        }
    }

    /**
     * Missing extras or keys keep the defaults: not pick mode, position 0, empty list. A failing
     * cast of "ARRAYLIST" is logged and leaves the list empty.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("isHandleimage")) {
                handleImage = extras.getBoolean("isHandleimage", false);
            }

            if (extras.containsKey("image_position")) {
                position = extras.getInt("image_position");
            }

            if (extras.containsKey("ARRAYLIST")) {
                try {
                    imagePaths = (ArrayList<String>) extras.getSerializable("ARRAYLIST");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * A navigateAfter of 1 means the list changed after a delete and a new position must be
     * chosen; 0 only refreshes. Without storage permission the list is left empty and imageCount
     * keeps its old value.
     */
    public void reloadImages(final int navigateAfter) {
        listHandler.post(new Runnable() {

            @Override
            public void run() {
                imagePaths.clear();
                if (hasStoragePermission()) {
                    imagePaths.addAll(AppUtils.getOfflineBookPaths());
                    imageCount = imagePaths.size();
                    if (navigateAfter == 1) {
                        navigateAfterAction();
                    }
                }
            }
        });
    }

    /**
     * Runs with the list already one shorter. With 5 images and the last one (position 4) deleted,
     * imageCount is 4 and equals position, so goPrevious moves to 3. Deleting index 2 of 5 also
     * reaches goPrevious, which shows index 1. Deleting the only image gives 0 == 0 and leaves
     * through onBackPressed; testing this first keeps the position 0 branch from loading from an
     * empty list.
     */
    private void navigateAfterAction() {
        if (position == imageCount) {
            if (imageCount == 0) {
                onBackPressed();
            } else {
                goPrevious();
            }
        } else if (position == 0) {
            // The design that moved into index 0 is shown.
            loadCurrentImagePath();
            setupAdRotation();
            rotateAd();
        } else {
            goPrevious();
        }
    }

    /**
     * Navigate to previous image (if one is available), dim the previous arrow if not
     */
    private void goPrevious() {
        // At position 0 only the arrow is dimmed; nothing is reloaded.
        if (position > 0) {
            position--;
            // Both arrows are reset to white before loading; updateArrowsForPosition dims any
            // arrow at an end once the image has loaded.
            brightenNextArrow();
            brightenPreviousArrow();
            loadCurrentImagePath();
            setupAdRotation();
            rotateAd();
        } else {
            dimPreviousArrow();
        }
    }

    /**
     * The size check keeps loadFullImage, which indexes imagePaths by position, from running past
     * the end; when position is out of range, nothing on screen changes.
     */
    private void loadCurrentImagePath() {
        try {
            if (imagePaths.size() > position) {
                currentImagePath = imagePaths.get(position);
                loadFullImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Navigate to the next image (if one is available), dim the next arrow if not
     */
    private void goNext() {
        // imageCount - 1 is the last index. With imageCount 0 the test is position < -1, which
        // never holds, so only the arrow dims.
        if (position < (imageCount - 1)) {
            position++;
            brightenNextArrow();
            brightenPreviousArrow();
            loadCurrentImagePath();
            setupAdRotation();
            rotateAd();
        } else {
            dimNextArrow();
        }
    }

    /**
     * Dim the next arrow icon
     */
    private void dimNextArrow() {
        // Multiplying by dark grey scales each colour channel to about a quarter, which dims the
        // icon without swapping it.
        int dimColor = Color.parseColor("#424242");
        nextImageView.setColorFilter(dimColor, Mode.MULTIPLY);
    }

    /**
     * Brighten the next arrow icon
     */
    private void brightenNextArrow() {
        // Multiplying by white leaves the icon's colours unchanged, which undoes a dim.
        int brightColor = Color.parseColor("#FFFFFF");
        nextImageView.setColorFilter(brightColor, Mode.MULTIPLY);
    }

    /**
     * Dim the previous arrow icon
     */
    private void dimPreviousArrow() {
        int dimColor = Color.parseColor("#424242");
        previousImageView.setColorFilter(dimColor, Mode.MULTIPLY);
    }

    /**
     * Brighten the previous arrow icon
     */
    private void brightenPreviousArrow() {
        int brightColor = Color.parseColor("#FFFFFF");
        previousImageView.setColorFilter(brightColor, Mode.MULTIPLY);
    }

    /** Show the full image **/

    private void loadFullImage() {
        // Clears the previous image so it is not shown while the next one loads.
        fullPhotoView.setImageResource(android.R.color.transparent);
        fullPhotoView.setImageBitmap(null);
        Logger.log(logTag, "required_height:" + requiredHeight);
        // Loads imagePaths.get(position) as a file URI, not currentImagePath, so callers must set
        // position first. The listener drives the progress display and the button state.
        imageLoader.displayImage("file://" + imagePaths.get(position), fullPhotoView, new ImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgress(false);
                    // PhotoViewAttacher must be told that the drawable changed so zoom and scale
                    // are recomputed for the new image.
                    photoViewAttacher.update();
                    imageLoaded = true;
                    enableActionButtons();
                    // Arrows are dimmed only after a successful load; after a failure they stay as
                    // goNext or goPrevious left them.
                    updateArrowsForPosition();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgress(false);
                    // Action buttons stay disabled after a failure, since only onLoadingComplete
                    // enables them again.
                    messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgress(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
                // Buttons stay disabled until onLoadingComplete, so actions run only once the
                // image at position is shown.
                disableActionButtons();
            }
        });
    }

    /**
     * Enable action buttons (since image has loaded)
     */
    private void enableActionButtons() {
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    /**
     * Disable action buttons (since image has not loaded yet)
     */
    private void disableActionButtons() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Update next/previous arrows based on current image position
     */
    private void updateArrowsForPosition() {
        // Only dims; goNext and goPrevious do the brightening before loading. With one image,
        // position 0 is both first and last, so both arrows dim.
        if (position == (imageCount - 1)) {
            //none left
            dimNextArrow();
        }
        if (position == 0) {
            //first image
            dimPreviousArrow();
        }
    }

    View.OnClickListener navigationClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener is set on the FrameLayouts, so v is compared with those by identity.
            if (v == nextButton) {
                goNext();
            } else if (v == previousButton) {
                goPrevious();
            }
        }
    };

    View.OnClickListener actionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without storage permission, the request is started and this click does nothing more;
            // the user must tap again after granting.
            boolean permissionDenied = false;
            if (!hasStoragePermission()) {
                requestStoragePermission(AdConstants.STORAGE_PERMISSION_CODE);
                permissionDenied = true;
            }
            if (permissionDenied) {
                return;
            }
            if (v == downloadButton) {
                // The download button acts only when an offline file matches the current path;
                // otherwise the click does nothing.
                if (AppUtils.hasOfflineFileContaining(getActivity(), imagePaths.get(position))) {
                    if (handleImage) {
                        returnResult(AppUtils.findOfflineFileContaining(getActivity(), imagePaths.get(position)));
                    } else {
                        File file = new File(imagePaths.get(position));
                        // After the file is removed, the reload runs with 1 so navigateAfterAction
                        // picks the image to show from the shorter list.
                        AppUtils.removeFromDownloads(getActivity(), file);
                        reloadImages(1);
                    }
                }
            } else if (v == wallpaperButton) {
                onSetWallpaperClicked();
            } else if (v == shareButton) {
                shareCurrentImage();
            }
        }
    };

    /**
     * The result goes back with RESULT_OK and the "sdcardPath" extra. With a network connection,
     * setting the result and finishing wait until the interstitial is dismissed.
     */
    public void returnResult(final String sdcardPath) {
        final Intent intent = new Intent();
        intent.putExtra("sdcardPath", sdcardPath);
        if (AppUtils.isNetworkAvailable(getActivity())) {
            showInterstitial(getActivity(), new OnAdDismissedCallback() {

                @Override
                public void onDismissed() {
                    setResult(Activity.RESULT_OK , intent);
                    finish();
                }
            });
        } else {
            setResult(Activity.RESULT_OK , intent);
            finish();
        }
    }

    //Wallpaper code starts
    private void onSetWallpaperClicked() {
        setupAdRotation();
        rotateAd();
        setAsWallpaper(AppUtils.findOfflineFileContaining(getActivity(), imagePaths.get(position)));
    }

    /**
     * Runs the media scanner on the file to get a content URI, then offers an ACTION_ATTACH_DATA
     * chooser for it, falling back to ACTION_VIEW if that throws. A path that is not an existing
     * file does nothing. A null path makes the File constructor throw, which shows the failure
     * toast.
     */
    public void setAsWallpaper(String sdcardPath) {

        try {
            final File imageFileFolder = new File(sdcardPath);
            if (imageFileFolder.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{imageFileFolder.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, final Uri picUri) {
                        try {
                            // The scan callback is not guaranteed to arrive on the UI thread, so
                            // progress changes, ads and activity starts are posted to it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(false);
                                    Logger.log(logTag, "picUri : " + String.valueOf(picUri));
                                    try {
                                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(picUri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        // With a network connection, the chooser opens only after
                                        // the interstitial is dismissed.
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
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                        // Fallback: views the image instead of attaching it,
                                        // behind the same interstitial gate.
                                        try {
                                            final Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(picUri, "image/*");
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
                                        } catch (Exception e2) {
                                            Logger.logException(e2);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                            showProgress(false);
                            messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
            showProgress(false);
            messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    //Wallpaper code ends

    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onFinished(Boolean taskSucceed, MyQueue myQueue) {
            // A failed task is ignored. On success the file is found by the photo id; an empty or
            // null result skips the rest.
            if (taskSucceed) {
                String sdcardPath = AppUtils.findOfflineFileContaining(getActivity(), myQueue.photo.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    Logger.log("sdcardPath", sdcardPath);
                    File file = new File(sdcardPath);
                    // After unregistering, the icon is refreshed and a local "image_downloaded"
                    // broadcast is sent to any local receivers.
                    AppUtils.unregisterDownloadedFile(getActivity(), file);
                    updateDownloadIcon();
                    try {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                new Intent("image_downloaded"));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // Flags on the queue item choose the follow-up: wallpaper first, then share,
                    // else a success toast.
                    if (myQueue.setAsWallpaper) {
                        setAsWallpaper(sdcardPath);
                    } else if (myQueue.isShare) {
                        AdTestDevices.shareImage(getActivity(), sdcardPath, myQueue.photo.file);
                    } else {
                        messageHelper.showToast(getActivity(), getString(R.string.Downloaded_successfully));
                    }
                    // In pick mode the returned path is looked up again for the current position
                    // rather than taken from sdcardPath.
                    if (handleImage) {
                        returnResult(AppUtils.findOfflineFileContaining(getActivity(), imagePaths.get(position)));
                    }
                }
            }
        }
    };

    /**
     * Update the download icon for the current image
     */
    private void updateDownloadIcon() {
        // The icon ends as R.drawable.right in pick mode and R.drawable.ic_delete otherwise;
        // imagePaths is indexed only when storage permission is granted.
        if (handleImage) {
            downloadImageView.setImageResource(R.drawable.right);
        } else {
            downloadImageView.setImageResource(R.drawable.ic_delete);
        }
        if (hasStoragePermission()) {
            if (!AppUtils.hasOfflineFileContaining(getActivity(), imagePaths.get(position))) {
                if (handleImage) {
                    downloadImageView.setImageResource(R.drawable.right);
                } else {
                    downloadImageView.setImageResource(R.drawable.ic_delete);
                }
            } else if (handleImage) {
                downloadImageView.setImageResource(R.drawable.right);
            } else {
                downloadImageView.setImageResource(R.drawable.ic_delete);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Share the current image
     */
    public void shareCurrentImage() {
        setupAdRotation();
        // Passes both the matching offline file and the list entry for position to shareImage.
        String path = AppUtils.findOfflineFileContaining(getActivity(), imagePaths.get(position));
        AdTestDevices.shareImage(getActivity(), path, imagePaths.get(position));
    }

    /**
     * Tint all the middle layer icons (nav + actions)
     */
    public void tintIconsWhite() {
        // White with MULTIPLY leaves icons as drawn but replaces any earlier dim filter, so every
        // icon starts from a known state.
        int brightColor = Color.parseColor("#FFFFFF");
        nextImageView.setColorFilter(brightColor, Mode.MULTIPLY);
        previousImageView.setColorFilter(brightColor, Mode.MULTIPLY);
        shareImageView.setColorFilter(brightColor, Mode.MULTIPLY);
        downloadImageView.setColorFilter(brightColor, Mode.MULTIPLY);
        wallpaperImageView.setColorFilter(brightColor, Mode.MULTIPLY);
    }

    @Override
    public void onBackPressed() {
        // 9999 differs from RESULT_OK and RESULT_CANCELED, so the caller can tell a back press, or
        // a list emptied through navigateAfterAction, from a picked image.
        int NAVIGATE_TO = 9999;
        setResult(NAVIGATE_TO, new Intent());
        finish();
    }
}
