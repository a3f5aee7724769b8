package com.pelvavex.photosuit.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.pelvavex.photosuit.util.Logger;
import com.smartmob.mehndi.design.latest.R;

/**
 * The screens' dialogs and toasts. It keeps the dialog it showed last, for isShowing and dismiss.
 */
public class PermissionHelper {

    /** Told when the user confirms an alert. */
    public interface DialogCallback {
        void onConfirm();
    }

    private AlertDialog dialog;

    private void showDialog(AlertDialog.Builder builder) {
        // One dialog at a time: the previous one is closed before the new one is kept.
        dismiss();
        dialog = builder.create();
        dialog.show();
    }

    /**
     * A message with an OK button. closeOnOk also closes the activity when OK is pressed.
     */
    public void showMessageDialog(final Activity activity, String message, boolean cancelable, final boolean closeOnOk) {
        showDialog(new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // The activity is finished after the dialog is dismissed.
                        if (closeOnOk) {
                            activity.finish();
                        }
                    }
                }));
    }

    /** A titled alert that only closes. */
    public void showAlert(Activity activity, String title, String message) {
        // A null callback makes OK only close the dialog.
        showAlert(activity, title, message, null);
    }

    /** A titled alert; its OK button tells the callback. */
    public void showAlert(Activity activity, String title, String message, final DialogCallback callback) {
        // Back and outside taps do not close it. Only OK, or this helper's dismiss, closes it.
        showDialog(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                }));
    }

    /**
     * Offers the new version at updateUrl. updateApp 1 may be put off; 2 must be taken, so the
     * dialog cannot be closed otherwise.
     */
    public void showUpdateDialog(final Activity activity, int updateApp, final String updateUrl) {
        // With updateApp 2, neither back nor a Later button closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setCancelable(updateApp != 2)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        try {
                            // An address no app can open is only logged.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
        // Later is offered only when the update may be put off.
        if (updateApp != 2) {
            builder.setNegativeButton(R.string.btn_later, null);
        }
        showDialog(builder);
    }

    /** Storage permission was refused for good: explains it and offers the app's settings. */
    public void onPermissionDenied(final Activity activity) {
        showDialog(new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_denied)
                .setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Opens this app's page in the system settings, where the permission can
                        // be granted.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null));
    }

    public void showToast(Activity activity, String message) {
        // Toasts are not kept, so isShowing and dismiss ignore them.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Closes only the last dialog shown through this helper.
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
