/*
 * Starts the app from its launcher entry with the network off, then checks the splash menu labels,
 * the bundled More Apps slots, and where My Works, Start and Ideas lead. launch looks up the
 * launcher activity through the package manager instead of naming SplashActivity. open builds
 * whichever activity a started intent names, so each test follows the navigation the app itself
 * starts. Start and Ideas are checked through the storage permission request first.
 */
package com.pelvavex.photosuit;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.MyGalleryActivity;
import com.pelvavex.howtodraw.MainActivity;
import com.smartmob.mehndi.design.latest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashMenuTest {

    /**
     * Robolectric's application for this test; offline, launch and the permission grant all reach
     * the system through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        // Both network types are cleared before every test, so the splash shows the bundled More
        // Apps entries.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** Starts the activity the manifest's launcher entry names, as the home screen does. */
    private Activity launch() throws Exception {
        // The launcher intent is read from the package manager, so the test covers the manifest's
        // launcher entry and not just the class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName component = launcher.getComponent();
        // asSubclass throws ClassCastException if the named class is not an Activity, which fails
        // the test at once.
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume until it is visible, so it
        // is ready for clicks.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every TextView under a view, depth first; Buttons count as TextViews,
     * and a TextView's own children are not searched.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }

    /** Opens the started intent as Android would, and returns the new screen. */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void splashShowsTheMenuAndTheMoreAppsSlots() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);

        // A one-element list prints as "[Start]", so each entry must hold exactly that one text.
        assertEquals("[Start]", texts(splash.findViewById(R.id.lyStart)).toString());
        assertEquals("[Ideas]", texts(splash.findViewById(R.id.lyIdeas)).toString());
        assertEquals("[My Works]", texts(splash.findViewById(R.id.lymywork)).toString());
        // Offline the three slots show the bundled apps, each tagged with its store package.
        assertEquals("Henna Patterns", text(splash, R.id.txt_moreapps_1));
        assertEquals("Rangoli Designs", text(splash, R.id.txt_moreapps_2));
        assertEquals("Nail Art Ideas", text(splash, R.id.txt_moreapps_3));
        assertEquals("com.example.nailart.ideas", splash.findViewById(R.id.img_moreapps_3).getTag());
    }

    @Test
    public void myWorksOpensTheSavedDesigns() throws Exception {
        Activity splash = launch();
        splash.findViewById(R.id.lymywork).performClick();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MyGalleryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(open(started) instanceof MyGalleryActivity);
    }

    @Test
    public void startAndIdeasAskForStorageAndOpenOnceItIsGranted() throws Exception {
        Activity splash = launch();
        ShadowActivity shadow = shadowOf(splash);

        splash.findViewById(R.id.lyStart).performClick();
        // The idle lets the permission request start before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission only the system's permission request starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);

        // Both permissions are granted before the result answers 0, the granted value, so the
        // splash goes on to MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        Intent howToDraw = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), howToDraw.getComponent().getClassName());
        assertTrue(open(howToDraw) instanceof MainActivity);

        // With storage now granted, Ideas opens com.app.DashboardActivity without another request.
        splash.findViewById(R.id.lyIdeas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ideas = shadow.getNextStartedActivity();
        assertEquals(com.app.DashboardActivity.class.getName(), ideas.getComponent().getClassName());
        assertTrue(open(ideas) instanceof com.app.DashboardActivity);
    }
}
