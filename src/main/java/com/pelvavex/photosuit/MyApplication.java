/*
 * Keeps app-wide state shared by all screens: the image list with the selected index, one reusable
 * Toast, the image loader setup, media-scanner helpers and a single banner AdView. onCreate stores
 * a user agent string with version info, sets up the image loader and creates the toast. loadAd
 * creates an AdView and starts its request; the listener flips adLoaded. getAdView either hands
 * back the existing view, detached from its old parent, or starts a new load, and destroyAd clears
 * the view and flag so the next getAdView call builds a fresh one.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelvavex.photosuit.util.AdTestDevices;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
	private String logTag = getClass().getSimpleName();

	/**
	 * Owned by the application; setImageList copies into this same list, and getImageList returns
	 * it directly, so a caller that changes the returned list changes the shared state.
	 */
	private ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();
	private int selectedIndex = 0;
	public AdView adView;
	/**
	 * Set true only by the onAdLoaded callback; reset to false by loadAd, by a failed load and by
	 * destroyAd.
	 */
	public boolean adLoaded = false;
	/**
	 * One Toast is reused for every message; created in onCreate and recreated in showToast if
	 * still null.
	 */
	Toast toast;

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtils.setAlarmEnabled(true,
				getApplicationContext());
		try {
			// Builds "(versionCode;versionName)", e.g. "(12;1.4)", and appends it to the system
			// http.agent value before saving it under "User_Agent"; if the package lookup fails,
			// nothing is saved and startup carries on.
			String appInfo = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode
					+ ";"
					+ getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
			String agent = System.getProperty("http.agent");
			agent += appInfo;
			AppUtils.setPrefString(getApplicationContext(), "User_Agent", agent);
			Logger.debug("onCreate", "http.agent:" + AppUtils.getPrefString(getApplicationContext(), "User_Agent", ""));
		} catch (PackageManager.NameNotFoundException e2) {
			Logger.error(e2);
		}
		// Runs once at startup so ImageLoader is configured before any screen asks it to display
		// images.
		initImageLoader();
		toast = Toast.makeText(getApplicationContext(),
				"", Toast.LENGTH_SHORT);
	}

	/**
	 * Posts to the activity's UI thread because the Toast is touched there; text over 40
	 * characters shows long, so 41 characters gives LENGTH_LONG and 40 gives LENGTH_SHORT. Any
	 * exception, including a null message, is only logged.
	 */
	public void showToast(Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (toast == null) {
						toast = Toast.makeText(getApplicationContext(),
								"", Toast.LENGTH_SHORT);
					}
					toast.setText(message);
					toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		});
	}

	public void initImageLoader() {
		try {
			File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
			Logger.debug(logTag, "cacheDir:" + cacheDir.getAbsolutePath());

			// Images are cached in memory and on disk, rotated by their EXIF data, decoded as
			// 32-bit ARGB and scaled exactly to the target view size.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).considerExifParams(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();

			// Three loader threads, one cached size per image in memory, and an unbounded disk
			// cache whose file names come from the URI hash code; on failure the error is logged
			// and the loader stays unconfigured.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.threadPoolSize(3)
					.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.diskCache(new UnlimitedDiskCache(cacheDir))
					.defaultDisplayImageOptions(defaultOptions).build();
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void refreshGallery(File file) {
		try {

			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						// Runs asynchronously once the scan ends; when a content URI is returned,
						// the media-store row at that URI is deleted and ACTION_MEDIA_MOUNTED is
						// broadcast for it.
						public void onScanCompleted(String path, Uri uri) {
							Logger.debug(logTag,
									"Gallery Refreshed Successfully");
							try {
								if (path != null) {
									Logger.debug(logTag,
											"Gallery Refreshed path:" + path);
								}
								if (uri != null) {
									Logger.debug(logTag,
											"Gallery Refreshed uri:" + uri);
									getApplicationContext()
											.getContentResolver().delete(uri,
													null, null);
									getApplicationContext().sendBroadcast(
											new Intent(
													Intent.ACTION_MEDIA_MOUNTED,
													uri));
								}
							} catch (Exception e) {
								Logger.error(e);
							}
						}

					});
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	public void scanMediaFile(File file) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Logger.debug(logTag,
									"Gallery Refreshed Successfully");
							try {
								if (uri != null) {
									Logger.debug(logTag,
											"Gallery Refreshed uri:" + uri);
								}
								if (path != null) {
									Logger.debug(logTag,
											"Gallery Refreshed path:" + path);
								}
							} catch (Exception e) {
								Logger.error(e);
							}
						}

					});
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void setImageList(ArrayList<ImageData> imgList) {
		imageDataList.clear();
		imageDataList.addAll(imgList);
		try {
			// With a single item or an empty list nothing is written, so any earlier
			// "APP_NOTIFY_DATA" value stays in place.
			if (imgList.size() > 1) {
				// Store one random item as JSON for the notification.
				String designJson = "";
				int rand = AppUtils.randomInRange(0, imgList.size() - 1);
				ImageData design = imgList.get(rand);
				designJson = new Gson().toJson(design);
				Logger.debug(logTag, "Category::" + designJson);
				AppUtils.setPrefString(getApplicationContext(),
						"APP_NOTIFY_DATA", "" + designJson);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public ArrayList<ImageData> getImageList() {
		return imageDataList;
	}

	/**
	 * Not checked against the list size; readers must bound it themselves.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public boolean hasAdView() {
		return (adView != null);
	}

	/**
	 * Returns true when an ad is already loaded as well as while a request is running, so callers
	 * can use it to avoid starting a second load.
	 */
	public boolean isAdLoading() {
		if (adView != null && adLoaded) {
			Logger.debug(logTag, "isAdloading:true");
			return true;
		}
		if (adView != null && adView.isLoading()) {
			Logger.debug(logTag, "isAdloading:true");
			return true;
		}
		Logger.debug(logTag, "isAdloading:false");
		return false;

	}

	public boolean isAdLoaded() {
		return adLoaded;

	}

	/**
	 * Only a loaded ad is resumed or paused; an unloaded or missing view is ignored.
	 */
	public void resumeAd() {
		if (adView != null && adLoaded) {
			adView.resume();
		}
	}

	public void pauseAd() {
		if (adView != null && adLoaded) {
			adView.pause();
		}
	}

	public void loadAd(final Context context) {
		try {
			// Clears the flag first so isAdLoaded reports false until the new request succeeds;
			// the new AdView replaces the field, bound to the given context.
			adLoaded = false;
			adView = new AdView(context);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdTestDevices.TEST_DEVICE_PRIMARY)
					.addTestDevice(AdTestDevices.TEST_DEVICE_SECONDARY)
					.addTestDevice(AdTestDevices.TEST_DEVICE_TERTIARY)
					.build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			// On failure the view is destroyed but the field still refers to it, so hasAdView
			// stays true; the "reload_ad_view" preference is set to true for other code to act on.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					try {
						adLoaded = false;
						try {
							if (adView != null) {
								adView.destroy();
							}
							// Mark that the ad view needs to be reloaded.
							AppUtils.setPrefBoolean(
									context, "reload_ad_view",
									true);
						} catch (Exception e) {
							Logger.error(e);
						}
					} catch (Exception e) {
						Logger.error(e);
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded = true;
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
			});
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * A View can have only one parent, so an existing ad is removed from its old layout before
	 * being returned for a new one; with no view yet, a load starts and the returned view is not
	 * loaded yet.
	 */
	public AdView getAdView(final Context context) {
		if (adView != null) {
			Logger.debug(logTag, "getAdView:!null");
			try {
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		} else {
			Logger.debug(logTag, "getAdView:null");
			loadAd(context);
		}
		return adView;
	}

	public void destroyAd(Context context) {
		try {
			Logger.debug(logTag, "call:addDestory");
			if (adView != null) {
				try {
					if (adView.getParent() != null) {
						((ViewGroup) adView.getParent()).removeView(adView);
					}
				} catch (Exception e) {
					Logger.error(e);
				}
				adView.destroy();
			}
			// Nulling the view and resetting the flag makes the next getAdView call create and
			// load a new AdView.
			adView = null;
			adLoaded = false;
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
