package testing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelvavex.photosuit.SplashActivity;
import com.pelvavex.photosuit.util.AdConstants;
import com.smartmob.mehndi.design.latest.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens as Android does and reads what they show.
 */
public class Screens {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Both network types are removed so that any connectivity check finds no network.
     */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Mounts external storage at the app's storage root and empties the offline folder, so every
     * test starts with no saved designs.
     */
    public static File offlineFolder() {
        // The state must read mounted, or the app treats external storage as missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AdConstants.STORAGE_ROOT));
        File folder = new File(AdConstants.STORAGE_ROOT, "Mehndi App Offline");
        // listFiles gives null when the folder does not exist yet, and then nothing is deleted.
        // Only plain files go; delete fails on a subfolder that still holds files.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return folder;
    }

    public static ActivityController<SplashActivity> splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Taps the view and returns the screen the tap started, created and resumed. */
    public static <T extends Activity> ActivityController<T> tapToOpen(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        // Idling runs whatever the click posted, so a start it queues is recorded before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        return open(from, expected);
    }

    /** Opens the next screen the activity started, which must be of the expected type. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents without a component, such as ones sent by action alone, are skipped until a
        // screen's own intent turns up.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // A null intent means nothing was started; the message then ends in "null".
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Building with the started intent hands the new screen its extras.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** True once the full photo shows the bitmap the image loader got from the address. */
    public static boolean shows(Activity activity, String uri) {
        // The check is by identity: the view must hold the very Bitmap in the memory cache. An
        // empty cache means the load has not finished.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache());
        Drawable drawable = ((ImageView) activity.findViewById(R.id.imgFullPhoto)).getDrawable();
        return !cached.isEmpty() && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == cached.get(0);
    }

    /** The intent a chooser was started with. */
    public static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            throw new AssertionError("expected a chooser, got " + chooser);
        }
        // The chooser wraps the intent the user picks a target for.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The showing dialog whose message is the text, or null. */
    public static Dialog dialogSaying(String message) {
        // The shown dialogs include ones since dismissed, hence the isShowing check;
        // android.R.id.message is an alert dialog's message view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && view instanceof TextView && ((TextView) view).getText().toString().equals(message)) {
                return dialog;
            }
        }
        return null;
    }

    /** The dialog of the type shown last, or null. */
    public static <T extends Dialog> T lastShown(Class<T> type) {
        // The last match wins, so a later dialog of the same type replaces an earlier one.
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True when the arrow is tinted grey, as the screens dim an arrow at the end of the pages. */
    public static boolean dimmed(Activity activity, int id) {
        // The filters are equal only for this exact colour and the MULTIPLY mode.
        return new PorterDuffColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY)
                .equals(((ImageView) activity.findViewById(id)).getColorFilter());
    }
}
