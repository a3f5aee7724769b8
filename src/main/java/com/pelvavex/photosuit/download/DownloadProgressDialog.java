/*
 * Shows a full-screen progress dialog while a file is fetched or copied. The caller passes a title
 * and a CancelCallback. onCreate sets up the window, inflates the layout and wires the close
 * button, and setProgress moves the bar after that. The close button passes true to the callback
 * and dismisses the dialog, but only when a callback was given, so with a null callback the button
 * does nothing.
 */
package com.pelvavex.photosuit.download;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.smartmob.mehndi.design.latest.R;

public class DownloadProgressDialog extends Dialog {

	private String logTag = "DownloadingProgressDialog";
	private Activity activity;
	private CancelCallback cancelListener;
	private ProgressBar progressBar;
	private ImageView closeButton;
	private String title;

	public DownloadProgressDialog(Activity activity, String title,CancelCallback listener) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.cancelListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Window features must be requested before setContentView, so this runs first. A
			// failure here is logged, and the dialog still opens with its default window.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		} catch (Exception e) {
			Logger.logError(activity, logTag, e);
		}

		setContentView(R.layout.dialog_download_image_pg_bar);

		try {
			// Size and background are applied only after the content is set. The transparent
			// background, with dimming cleared, lets the layout fill the screen over the activity.
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		} catch (Exception e) {
			Logger.logError(activity, logTag, e);
		}

		TextView titleText = (TextView) findViewById(R.id.txt_roung_pg_title);
		titleText.setTypeface(AppUtils.getMediumTypeface(activity));

		if (title != null) {
			titleText.setText(title);
		}
		
		closeButton = (ImageView) findViewById(R.id.imgClose);
		int colorFilter = Color.parseColor("#424242");
		closeButton.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
		
		progressBar = (ProgressBar) findViewById(R.id.roung_pg_bar);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onCancelRequested(true);
					DownloadProgressDialog.this.dismiss();
				}
				
			}
		});
	}
	
	/**
	 * Callers pass whole percentages from 0 to 100. Before onCreate has run, progressBar is null
	 * and the call is ignored.
	 */
	public void setProgress(int percent){
		try {
			if(progressBar != null){
				progressBar.setProgress(percent);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
}
