package com.android.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A borderless dialog that shows only a loading indicator while a request runs.
 */
public class MaterialProgressDialog {

    private final Activity activity;
    private final AVLoadingIndicatorView indicator;
    private Dialog dialog;

    public MaterialProgressDialog(Activity activity) {
        this.activity = activity;
        // One indicator for the whole life of the dialog. The dialog is built once and reused.
        this.indicator = new AVLoadingIndicatorView(activity);
    }

    public void setLoaderColor(int color) {
        indicator.setIndicatorColor(color);
    }

    /** Shows the dialog, unless it is showing or the activity is closing. */
    public void show() {
        // A closing activity and a dialog already showing are both skipped, so repeated calls add
        // nothing.
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A 48 dp square. At density 3 that is 144 pixels.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            dialog.setContentView(indicator, new android.view.ViewGroup.LayoutParams(size, size));
            // Back does not close it. Only dismiss() does, so the caller must call it when the
            // request ends.
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                // The window is transparent, so only the arc shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Closes the dialog if it shows. */
    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
