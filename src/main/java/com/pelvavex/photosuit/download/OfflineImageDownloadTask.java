/*
 * An AsyncTask that copies a bundled asset into the offline directory while a
 * DownloadProgressDialog is shown, following the same flow as the network download. The
 * constructor trims the given name to an asset path. copyFromAssets streams that asset in 1 KB
 * chunks and publishes byte totals, which onProgress turns into dialog percentages. onResult calls
 * finish and then the CompletionListener, while onCancelled calls only finish. finish closes the
 * dialog and deletes the copied file when the result is false.
 */
package com.pelvavex.photosuit.download;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.smartmob.mehndi.design.latest.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OfflineImageDownloadTask extends AsyncTask<String, Long, Boolean>{
	private String logTag = "DownloadImageFileOffline";
	private InputStream input;
	private OutputStream output;
	Activity activity;
	private String assetName;
	private String fileName;
	private volatile boolean running = true;
	private DownloadProgressDialog progressDialog;
	private long contentLength;
	private int progress;
	private int mode = 1;
	private int lastPercent = 0;
	/**
	 * Chooses the dialog title: true shows the sharing text.
	 */
	private boolean share;
	/**
	 * Called from onResult after finish. If it is null, the resulting exception is caught and
	 * logged there.
	 */
	private CompletionListener listener;
	 
	@Override
	protected Boolean doInBackground(String... params) {
		return copyFromAssets(params);
	}
	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}
	@Override
	protected void onProgressUpdate(Long... values) {
		onProgress(values);
	}
	
	/**
	 * Signals that onResult has finished handling the result, whether the copy succeeded or not.
	 */
	public interface CompletionListener{
		public void onComplete();
	}
	
	public OfflineImageDownloadTask(Activity activity,boolean share ,String name,CompletionListener listener) {
		this.activity = activity;
		this.share = share;
		// name must have at least 9 characters, or substring throws and no task is created.
		this.assetName = name.substring(9);
		this.listener = listener;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					String title = "";
					if(mode == 2){
						if(share){
							title = activity.getString(R.string.Preparing_to_share);
						}else{
							title = activity.getString(R.string.Download_image);
						}
					}else{
						if(share){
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
								// cancel(true) makes AsyncTask deliver onCancelled instead of
								// onPostExecute, so onComplete is not called for a cancelled copy.
								OfflineImageDownloadTask.this.cancel(true);
							}
						}
					});
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			});
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	
	protected Boolean copyFromAssets(String... path) {
		boolean flag = false;
		try {
			// create file name
			fileName = "Mehndi Design Book Free Download"+ "_" + assetName.substring(13);
			Logger.log(logTag, "starting downloading..." + fileName);
			try {
				input = activity.getAssets().open(assetName);
				// The count that available() reports here serves as the total for percentages. If
				// it is 0, onProgress skips every update.
				contentLength = input.available();
				File outFile = new File(AppUtils.ensureOfflineDirectory(activity,false),fileName);
				Logger.log(logTag, "Saving Path:"+ outFile.getPath());
				outFile.createNewFile();
				output = new FileOutputStream(outFile);
				long total = 0;
				int count = 0;
				byte data[] = new byte[1024];
				// The loop ends at end of stream, or at the next 1 KB chunk after a cancel. Either
				// way flag becomes true, and a cancel is reported through onCancelled instead.
				while (!isCancelled() && (count = input.read(data, 0, data.length)) >=0) {
					total += count;
					publishProgress(total);
					output.write(data, 0, count);
				}
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
				Logger.log(logTag, "successfully to download");
				flag = true;
			} catch (Exception e) {
				Logger.logError(e);
			} finally {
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
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		// True once the copy loop ends without an exception, false otherwise.
		return flag;
	}
	
	protected void onResult(Boolean result) {
		super.onPostExecute(result);
		try {
			Logger.log(logTag, "onPostExecute running::" + running);
			// Reports false when running was cleared, otherwise the copy result.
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
			// Runs after finish has dismissed the dialog and, on failure, removed the file.
			listener.onComplete();
			
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		running = false;
		Logger.log(logTag, "onCancelled running::" + running);
		finish(false);
	}
	
	protected void onProgress(Long... percent) {
		super.onProgressUpdate(percent);
		try {
			if (contentLength != 0) {
				// Example: 3072 of 10240 bytes gives 307200 / 10240 = 30, which reaches the dialog
				// only if it is above lastPercent.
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
	
	/**
	 * Works like the network task's finish without the listener call: it dismisses a showing
	 * dialog and, on false, removes any file written under fileName.
	 */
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
	}
}
