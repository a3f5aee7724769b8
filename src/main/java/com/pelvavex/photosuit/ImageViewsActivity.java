/*
 * Full-screen viewer for frame images saved on storage. It provides pinch zoom, previous/next
 * through a sorted file list, and delete, share and set-as-wallpaper actions. The start index, a
 * count and optionally a JSON-encoded frame come from the intent. refreshFrames reloads the list
 * on the main-thread handler, loadCurrentFrame picks frames[currentIndex], and displayFrame loads
 * it through the image loader. The action buttons are disabled while an image loads and enabled
 * again once it completes. After a delete, the list is reloaded and finishOrNavigate decides which
 * frame to show, or leaves the screen once none remain.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.objects.FrameData;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.google.gson.Gson;
import com.smartmob.mehndi.design.latest.R;
import com.pelvavex.photosuit.permission.PermissionHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.pelvavex.photosuit.server.UrlBuilder;
import com.pelvavex.photosuit.util.AdConstants;
import com.pelvavex.photosuit.util.AdTestDevices;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends LocalBaseActivity {

    /**
     * currentIndex is a position in frames. totalCount starts from the "total" extra and is
     * replaced by the real list size whenever refreshFrames runs.
     */
    private int currentIndex = 0, totalCount = 0;
    private boolean imageLoaded = false;
    private String simpleName = getClass().getSimpleName();
    private FrameData currentFrame;
    private PhotoViewAttacher zoomHelper;
    /**
     * Used here only to show toasts.
     */
    private PermissionHelper messageHelper = new PermissionHelper();
    private ImageView nextImage;
    private FrameLayout nextFrame;
    private ImageView previousImage;
    private FrameLayout previousFrame;
    private ImageView shareImage;
    private FrameLayout shareFrame;
    private ImageView deleteImage;
    private FrameLayout deleteFrame;
    private ImageView wallpaperImage;
    private FrameLayout wallpaperFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        // The extras are read first, so currentIndex and currentFrame are set before anything uses
        // them. refreshFrames only posts work to the main-thread handler, so its runnable runs
        // after onCreate returns and bindViews has already created the views that loadCurrentFrame
        // draws into.
        readIntentExtras();
        initImageLoader();
        // 0 asks refreshFrames only to load a frame, not to navigate.
        refreshFrames(0);
        bindViews();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            showBanner(R.id.adLayout);
        }
    }

    @Override
    public void onDestroy() {
        try {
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

    private void bindViews() {
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);
        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);
        shareImage = (ImageView) findViewById(R.id.imgShare);
        shareFrame = (FrameLayout) findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(actionClickListener);
        deleteImage = (ImageView) findViewById(R.id.imgDownload);
        // The layout's download slot is the delete button here.
        deleteImage.setImageResource(R.drawable.ic_delete);
        deleteFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame.setOnClickListener(actionClickListener);
        wallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperFrame.setOnClickListener(actionClickListener);
        fullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        // PhotoViewAttacher adds pinch zoom to fullPhoto, and CENTER_INSIDE fits the whole image
        // within the view.
        zoomHelper = new PhotoViewAttacher(fullPhoto);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tintNavIcons();
        // A frame passed in the intent is shown at once. Otherwise the frame at currentIndex is
        // loaded from the list, if the list is already filled, or once refreshFrames fills it.
        if (currentFrame != null) {
            displayFrame();
        } else {
            loadCurrentFrame();
        }
    }

    /**
     * Multiplying by white leaves each icon's colours as they are, clearing any grey dimming. Any
     * exception, such as a view not yet bound, is only logged.
     */
    public void tintNavIcons() {
        try {
            int whiteColor = Color.parseColor("#FFFFFF");
            nextImage.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            previousImage.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            shareImage.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            deleteImage.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            wallpaperImage.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Runs after a delete, once the list has been reloaded. With 3 frames: deleting index 2 leaves
     * totalCount 2 == currentIndex, so it steps back to 1. Deleting index 1 takes the last branch,
     * which also steps back to 0. Deleting index 0 reloads index 0. Deleting the only frame gives
     * 0 == 0 with totalCount 0, so the screen is left through onBackPressed.
     */
    private void finishOrNavigate() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getActivity().onBackPressed();
            } else {
                showPreviousFrame();
            }
        } else if (currentIndex == 0) {
            // The frame at index 0 is reloaded because it is now a different file.
            loadCurrentFrame();
        } else {
            showPreviousFrame();
        }
    }

    /**
     * Only greys icons at the ends of the list and never brightens them. With a single frame at
     * index 0, both icons are greyed. Brightening happens in showNextFrame and showPreviousFrame
     * before each load.
     */
    private void updateNavTint() {
        if (currentIndex == totalCount - 1) {
            dimNextNav();
        }
        if (currentIndex == 0) {
            dimPreviousNav();
        }
    }

    private void dimNextNav() {
        int greyColor = Color.parseColor("#4D4D4D");
        nextImage.setColorFilter(greyColor, PorterDuff.Mode.MULTIPLY);
    }

    private void brightNextNav() {
        int whiteColor = Color.parseColor("#FFFFFF");
        nextImage.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousNav() {
        int greyColor = Color.parseColor("#4D4D4D");
        previousImage.setColorFilter(greyColor, PorterDuff.Mode.MULTIPLY);
    }

    private void brightPreviousNav() {
        int whiteColor = Color.parseColor("#FFFFFF");
        previousImage.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * With totalCount 5, index 3 advances to 4. At index 4 it stays put and greys next. Both
     * branches rotate the ad. The icons are brightened first, and updateNavTint greys an end icon
     * once the new image finishes loading.
     */
    private void showNextFrame() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            brightNextNav();
            brightPreviousNav();
            loadCurrentFrame();
            setupAdRotation();
            rotateAd();
        } else {
            dimNextNav();
            setupAdRotation();
            rotateAd();
        }
    }

    /**
     * Mirror of showNextFrame. At index 0 it stays put and greys previous.
     */
    private void showPreviousFrame() {
        if (currentIndex > 0) {
            currentIndex--;
            brightNextNav();
            brightPreviousNav();
            loadCurrentFrame();
            setupAdRotation();
            rotateAd();
        } else {
            dimPreviousNav();
            setupAdRotation();
            rotateAd();
        }
    }

    /**
     * Filled only by refreshFrames, so it stays empty until that posted runnable has run.
     */
    private ArrayList<FrameData> frames = new ArrayList<FrameData>();
    /**
     * Created during field initialisation on the main thread, so runnables posted to it run on the
     * main thread after the current work finishes.
     */
    Handler frameHandler = new Handler();

    // backOrNew == 1 moves to a neighbouring frame after the list has been reloaded
    public void refreshFrames(final int backOrNew) {
        frameHandler.post(new Runnable() {
            @Override
            public void run() {

                // Without storage permission the list stays empty and totalCount becomes 0.
                frames.clear();
                if (hasStoragePermission()) {
                    frames.addAll(AppUtils.getSortedFrameFiles());
                }

                totalCount = frames.size();
                if (backOrNew == 1) {
                    finishOrNavigate();
                } else if (currentFrame == null) {
                    loadCurrentFrame();
                }
            }
        });
    }

    /**
     * An index past the end of the list does nothing, leaving the current frame on screen. Any
     * exception is only logged.
     */
    private void loadCurrentFrame() {
        try {
            if (frames.size() > currentIndex) {
                currentFrame = frames.get(currentIndex);
                displayFrame();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void displayFrame() {
        // Clears the view first, so the previous frame is not shown while the new one loads.
        fullPhoto.setImageResource(android.R.color.transparent);
        fullPhoto.setImageBitmap(null);
        imageLoader.displayImage(UrlBuilder.getFrameUrl(getActivity(), currentFrame), fullPhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgress(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgress(false);
                    // Resets the zoom to its minimum, so a new image does not open at the previous
                    // image's zoom.
                    zoomHelper.setScale(zoomHelper.getMinimumScale());
                    zoomHelper.update();
                    imageLoaded = true;
                    enableActions();
                    updateNavTint();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgress(false);
                    messageHelper.showToast(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
                // Only onLoadingComplete re-enables the actions. After a failed or cancelled load
                // they stay disabled until another load completes.
                disableActions();
            }
        });
    }

    private void enableActions() {
        deleteFrame.setEnabled(true);
        wallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    private void disableActions() {
        deleteFrame.setEnabled(false);
        wallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }


    /**
     * "start" and "total" arrive as strings and go through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text. "FrameCategory" holds a frame as JSON and is
     * decoded with Gson.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("FrameCategory")) {
                String framedata = extras.getString("FrameCategory");
                Logger.log(simpleName, "FrameCategory Image Deatails::" + framedata);
                currentFrame = new FrameData();
                currentFrame = new Gson().fromJson(framedata, FrameData.class);
            }
        }
    }

    private ImageView fullPhoto;
    /**
     * Without storage permission the click only requests it, so the user taps again once it is
     * granted. A click with no current frame does nothing.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!hasStoragePermission()) {
                requestStoragePermission(AdConstants.STORAGE_PERMISSION_CODE);
                return;
            }
            if (currentFrame == null) return;

            if (v == deleteFrame) {
                // Only a frame with a non-empty sdcardPath can be deleted. refreshFrames(1) then
                // reloads the list and lets finishOrNavigate move to a remaining frame.
                if (currentFrame.sdcardPath != null && currentFrame.sdcardPath.length() > 0) {
                    File file = new File(currentFrame.sdcardPath);
                    AppUtils.removeFromDownloads(getActivity(), file);
                    refreshFrames(1);
                } else {
                    messageHelper.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            } else if (v == wallpaperFrame) {
                setCurrentFrameAsWallpaper();
            } else if (v == shareFrame) {
                shareCurrentFrame();
            }
        }
    };

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextFrame) {
                showNextFrame();
            } else if (v == previousFrame) {
                showPreviousFrame();
            }
        }
    };

    /**
     * Needs a non-null currentFrame, which actionClickListener checks. The offline file found for
     * sdcardPath is passed to shareImage along with the path itself.
     */
    public void shareCurrentFrame() {
        if (currentFrame.sdcardPath != null && currentFrame.sdcardPath.length() > 0) {
            String filePath = AppUtils.findOfflineFileContaining(getActivity(), currentFrame.sdcardPath);
            AdTestDevices.shareImage(getActivity(), filePath, currentFrame.sdcardPath);
        } else {
            messageHelper.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    private void setCurrentFrameAsWallpaper() {
        if (currentFrame.sdcardPath != null && currentFrame.sdcardPath.length() > 0) {
            setAsWallpaper(currentFrame.sdcardPath);
        } else {
            messageHelper.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Acts only when the path names an existing regular file. The media scan yields the content
     * Uri used by the intents. Its callback may arrive off the main thread, so the UI work is
     * posted with runOnUiThread. When online, the "Set as:" chooser opens only after the
     * interstitial is dismissed. If building or starting the attach intent throws, a plain
     * ACTION_VIEW intent is tried the same way.
     */
    public void setAsWallpaper(String path) {
        try {
            File destAlbumFile = new File(path);
            if (destAlbumFile.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{destAlbumFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(false);
                                    Logger.log(simpleName, "picUri : " + uri);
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

                                    } catch (Exception e) {
                                        Logger.logException(e);
                                        // Fall back to simply viewing the image
                                        try {
                                            final Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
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

                                        } catch (Exception e1) {
                                            Logger.logException(e1);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returning to this screen hides the progress indicator.
        showProgress(false);
    }
}
