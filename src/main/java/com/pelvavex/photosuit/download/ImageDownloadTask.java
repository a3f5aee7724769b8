/*
 * An AsyncTask that downloads a photo, sized to the device's wallpaper dimensions, into the
 * offline directory while a DownloadProgressDialog is shown. onPreExecute opens the dialog.
 * doInBackground streams the response to a file in 1 KB chunks and publishes byte totals, which
 * onProgress turns into percentages for the dialog. onResult or onCancelled then calls finish,
 * which closes the dialog, deletes the file on failure and reports the result and item to the
 * DownloadListener. The dialog's close button cancels the task, which stops the copy loop at the
 * next chunk.
 */
package com.pelvavex.photosuit.download;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.AsyncTask;

import com.android.objects.MyQueue;
import com.pelvavex.photosuit.server.UrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.smartmob.mehndi.design.latest.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask  extends AsyncTask<String, Long, Boolean> {
	
	private String logTag = "DownloadImageFile";
	private InputStream input;
	private OutputStream output;
	private Activity activity;
	private String fileName;
	private MyQueue item;
	/**
	 * Cleared only in onCancelled and onResult. When it is false, onResult reports failure
	 * whatever the background result was.
	 */
	private volatile boolean running = true;
	private DownloadProgressDialog progressDialog;
	/**
	 * Byte count from the response, or -1 when the server sends none. A value of -1 skips the
	 * download entirely, and 0 turns off percentage updates.
	 */
	private long contentLength;
	/**
	 * lastPercent holds the highest percentage already sent to the dialog, so each whole percent
	 * is pushed at most once.
	 */
	private int lastPercent = 0,progress;
	private int mode = 1;
	private DownloadListener listener;
	
	@Override
	protected Boolean doInBackground(String... params) {
		return downloadFile(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		onProgress(values);
	}
	
	public ImageDownloadTask(Activity activity,MyQueue item,int mode,DownloadListener listener) {
		this.activity = activity;
		this.item = item;
		this.mode = mode;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// The title depends only on item.isShare: sharing shows the preparing text,
					// otherwise the download text is shown.
					String title = "";
					if(mode == 2){
						if(item.isShare){
							title = activity.getString(R.string.Preparing_to_share);
						}else{
							title = activity.getString(R.string.Download_image);
						}
					}else{
						if(item.isShare){
							title = activity.getString(R.string.Preparing_to_share);
						}else{
							title = activity.getString(R.string.Download_image);
						}
					}
					progressDialog = new DownloadProgressDialog(activity, title,new CancelCallback() {
						
						@Override
						public void onCancelRequested(Boolean isRunning) {
							Logger.log(logTag, "dialogCancelListener::" + isRunning);
							if (isRunning) {
								// cancel(true) interrupts the worker and makes AsyncTask call
								// onCancelled instead of onPostExecute. onCancelled then removes
								// any partial file.
								ImageDownloadTask.this.cancel(true);
							}
						}
					});
					// Back presses and outside touches cannot close the dialog, so it closes
					// through its close button or through finish.
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			});
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	protected Boolean downloadFile(String... path) {
		URLConnection connection = null;
		boolean flag = false;
		try {
			// create file name
			fileName = "Mehndi Design Book Free Download"+ "_" + item.photo.id + "_" + item.photo.file + ".jpg";
			
			Logger.log(logTag, "starting downloading..." + fileName);

			int count;
			try {
				long total = 0;
				
				WallpaperManager wm = WallpaperManager.getInstance(activity);
				int desiredWidth = wm.getDesiredMinimumWidth();
				int desiredHeight = wm.getDesiredMinimumHeight();
			 
				// The thumbnail URL is requested at the wallpaper's minimum height and width,
				// passed in that order.
				URL url = new URL(UrlBuilder.getThumbnailUrl(activity, item.photo,desiredHeight,desiredWidth));
				Logger.log(logTag, "url:" + url);
				connection = url.openConnection();
				
				try {
					connection.setRequestProperty("accept", "*/*");
					connection.setRequestProperty("connection", "close");
					// setRequestProperty replaces an earlier value for the same key, so Keep-Alive
					// is the connection header that gets sent.
					connection.setRequestProperty("connection", "Keep-Alive");
					connection.setRequestProperty("User-Agent", AppUtils.getPrefString(activity, "User_Agent", ""));
					connection.setDoOutput(false);
					connection.setDoInput(true);
					connection.setConnectTimeout(60 * 1000);
					connection.setReadTimeout(60 * 1000);
				} catch (Exception e) {
					Logger.logError(e);
				}
				
				connection.connect();

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				contentLength = connection.getContentLength();
				Logger.log(logTag, "Length of file: " + contentLength);
				
				try{
					if (connection instanceof HttpURLConnection) {
						HttpURLConnection httpConnection = (HttpURLConnection) connection;
						// The response code is only logged here. For an error status,
						// getInputStream throws, and the outer catch turns that into false.
						int responseCode = httpConnection.getResponseCode();
						Logger.log(logTag, "Length of code: " + responseCode);
					} else {
						Logger.log(logTag, "error - not a http request!");
					}
				}catch(Exception e){
					Logger.logError(e);
				}
				
				// download the file
				if (contentLength != -1) {
					// The offline directory and the target file are created before streaming.
					// FileOutputStream truncates any existing file with the same name.
					input = connection.getInputStream();
					File outFile = new File(AppUtils.ensureOfflineDirectory(activity,false),fileName);
					Logger.log(logTag, "Saving Path:"+ outFile.getPath());
					outFile.createNewFile();
					output = new FileOutputStream(outFile);

					byte data[] = new byte[1024];
					// read returns -1 at end of stream, and the loop also stops at the next chunk
					// once cancel is requested. flag is then still set to true, so a cancelled run
					// depends on onCancelled to report failure.
					while (!isCancelled() && (count = input.read(data, 0, data.length)) >=0) {
						total += count;
						// Publishes the running byte total, for example 51200 after fifty full
						// chunks.
						publishProgress(total);
						output.write(data, 0, count);
					}
					flag = true;
				} 
				
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}

			} catch (Exception e) {
				Logger.logError(e);
				flag = false;
			}finally{
				// Closing again is harmless, so the streams are closed here after a failed read or
				// write too.
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
				try {
					if (connection != null && connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).disconnect();
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
			if (flag) {
				Logger.log(logTag, "successfully to download");
			} else {
				Logger.log(logTag, "failed to download");
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		// False covers an unknown length and any exception. True comes only after the read loop
		// ends normally.
		return flag;
	}
	
	protected void onProgress(Long... percent) {
		super.onProgressUpdate(percent);
		try {
			if (contentLength != 0) {
				// Example: 51200 of 204800 bytes gives 5120000 / 204800 = 25. The multiply comes
				// before the divide so that integer division does not round the result down to 0.
				progress = (int) ((percent[0] * 100) / contentLength);
				if(progress > lastPercent){
					Logger.log(logTag, "percent:" + progress);
					lastPercent = progress;
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try{
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.setProgress(progress);
								}
							}catch(Exception e){
								Logger.logError(e);
							}
						}
					});
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	protected void onResult(Boolean result) {
		super.onPostExecute(result);
		try {
			Logger.log(logTag, "onPostExecute running::" + running);
			// finish gets the background result unless running was cleared, in which case it gets
			// false.
			if (running) {
				finish(result);
			}else{
				finish(false);
			}
			
			if(isCancelled()){
				Logger.log(logTag, "onPostExecute cancel task::" + running);
				running = false;
				Logger.log(logTag, "onCancelled running::" + running);
				finish(false);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	/**
	 * Runs on the UI thread in place of onPostExecute after a cancel, so the dialog closes, the
	 * file is removed and the listener hears false.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		running = false;
		Logger.log(logTag, "onCancelled running::" + running);
		finish(false);
	}
	
	private void finish(boolean result) {
		
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		
		if(result){
			Logger.log(logTag, "Wallpaper has been download successfully.");
		}else{
			try {
				// fileName is still null when the run failed before the name was built, so no file
				// is looked up.
				if(activity != null && fileName != null){
					File outFile = new File(AppUtils.ensureOfflineDirectory(activity,false),fileName);
					if(outFile.exists()){
						AppUtils.removeFromDownloads(activity, outFile);
						Logger.log(logTag, "Wallpaper failed to download.");
					}
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
		
		// send finished to listener
		if(listener != null && item != null){
			listener.onFinished(result,item);
		}
	}
}
