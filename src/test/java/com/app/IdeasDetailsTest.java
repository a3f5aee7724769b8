/*
 * Robolectric tests of the design detail screen opened from the online ideas grid. Each test
 * starts at the splash with storage granted and taps through to the grid. grid() waits until the
 * first tile carries a tag, and only then does a test open a details screen from a tile. Checks
 * read the image URL the screen shows, the resource behind the download button's icon, the files
 * in the offline folder, the result the screen hands back and the intents it starts. The cases
 * covered are paging, download and delete, cancelling, share and wallpaper, pick mode, bundled
 * assets when offline and a connectivity change.
 */
package com.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvavex.photosuit.SplashActivity;
import com.pelvavex.photosuit.download.DownloadProgressDialog;
import com.pelvavex.photosuit.server.UrlBuilder;
import com.smartmob.mehndi.design.latest.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import testing.CompletingMediaScanner;
import testing.DeviceWallpaper;
import testing.Screens;
import testing.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.app;
import static testing.Screens.chosen;
import static testing.Screens.shows;
import static testing.Screens.dimmed;
import static testing.Screens.grantStorage;
import static testing.Screens.splash;
import static testing.Screens.tapToOpen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CompletingMediaScanner.class, DeviceWallpaper.class})
public class IdeasDetailsTest {

    // JUnit builds a new test instance for each test method, so every test gets its own
    // ServerRule.
    @Rule
    public final ServerRule server = new ServerRule();

    private SplashActivity splash;
    private File offline;

    @Before
    public void startFromTheSplash() {
        // Downloads are expected in this folder; saved() reads it for every file check below.
        offline = Screens.offlineFolder();
        grantStorage();
        splash = splash().get();
    }

    private ActivityController<DashboardActivity> grid() throws Exception {
        ActivityController<DashboardActivity> grid = tapToOpen(splash, R.id.lyIdeas, DashboardActivity.class);
        // A tag on the first tile is the sign that the grid has its page, so tiles are tapped only
        // after that.
        ServerRule.await(() -> grid.get().findViewById(R.id.image01).getTag() != null);
        return grid;
    }

    private ImageDetailsDashActivity details(DashboardActivity grid, int slot) {
        return tapToOpen(grid, slot, ImageDetailsDashActivity.class).get();
    }

    // Builds the expected URL from the fallback base, "images/", the file name and the display
    // height. For example, design_06.png on a 1920-pixel-high display gives base +
    // "images/design_06.png?height=1920".
    private static String imageUrl(Activity activity, String file) {
        return UrlBuilder.getFallbackUrl(activity) + "images/" + file + "?height="
                + activity.getResources().getDisplayMetrics().heightPixels;
    }

    // Robolectric's drawable shadow reports the resource id the button's image was created from.
    // This lets tests tell the download, delete and pick icons apart.
    private static int icon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId();
    }

    private File[] saved() {
        // listFiles gives null when the folder does not exist, so an empty array keeps the length
        // checks at 0 instead of throwing.
        File[] files = offline.listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void detailsShowTheDesignAndMoveFetchingTheNextPage() throws Exception {
        // image06 is the sixth tile of the first page, so details open on design_06, and two Next
        // taps cross into the grid's second page.
        ImageDetailsDashActivity details = details(grid().get(), R.id.image06);
        ServerRule.await(() -> shows(details, imageUrl(details, "design_06.png")));

        details.findViewById(R.id.frm_next).performClick();
        ServerRule.await(() -> shows(details, imageUrl(details, "design_07.png")));
        details.findViewById(R.id.frm_next).performClick();
        ServerRule.await(() -> shows(details, imageUrl(details, "design_08.png")));
        // design_08 is the last design the server holds in these tests, so Next is dimmed there;
        // one step back lights it again.
        assertTrue(dimmed(details, R.id.img_next));

        details.findViewById(R.id.frm_previous).performClick();
        ServerRule.await(() -> shows(details, imageUrl(details, "design_07.png")));
        assertFalse(dimmed(details, R.id.img_next));
    }

    @Test
    public void downloadSavesTheDesignWithProgressAndDeleteRemovesIt() throws Exception {
        ImageDetailsDashActivity details = details(grid().get(), R.id.image01);
        ServerRule.await(() -> shows(details, imageUrl(details, "design_01.png")));
        assertEquals(R.drawable.ic_down_white, icon(details));

        // The first tap downloads. The progress dialog must reach 100 and close, one file naming
        // design_01 appears and the button turns into the delete icon.
        details.findViewById(R.id.frmDownload).performClick();
        Dialog dialog = Screens.lastShown(DownloadProgressDialog.class);
        assertNotNull(dialog);
        ServerRule.await(() -> !dialog.isShowing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.roung_pg_bar)).getProgress());
        assertEquals(1, saved().length);
        assertTrue(saved()[0].getName().contains("design_01"));
        assertEquals(R.drawable.ic_delete, icon(details));

        // The same button, tapped again, deletes the saved file and brings back the download icon.
        details.findViewById(R.id.frmDownload).performClick();
        assertEquals(0, saved().length);
        assertEquals(R.drawable.ic_down_white, icon(details));
    }

    @Test
    public void closingTheProgressDialogCancelsAndRemovesThePartialFile() throws Exception {
        ImageDetailsDashActivity details = details(grid().get(), R.id.image02);
        ServerRule.await(() -> shows(details, imageUrl(details, "design_02.png")));

        details.findViewById(R.id.frmDownload).performClick();
        Dialog dialog = Screens.lastShown(DownloadProgressDialog.class);
        // The dialog's close button is tapped while the download is still running.
        dialog.findViewById(R.id.imgClose).performClick();
        assertFalse(dialog.isShowing());
        // Once the download's worker is done, its cancellation has reached the main thread.
        ServerRule.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // After the pool drains, idling the main looper runs the cancellation's main-thread work
        // before the folder and the icon are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, saved().length);
        assertEquals(R.drawable.ic_down_white, icon(details));
    }

    @Test
    public void shareDownloadsFirstAndWallpaperOpensTheAttachChooser() throws Exception {
        ImageDetailsDashActivity details = details(grid().get(), R.id.image03);
        ServerRule.await(() -> shows(details, imageUrl(details, "design_03.png")));

        // Share has to save the design first, so the wait covers both the new file and the started
        // chooser.
        details.findViewById(R.id.frmShare).performClick();
        ServerRule.await(() -> saved().length == 1 && shadowOf(details).peekNextStartedActivity() != null);
        Intent share = chosen(details);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("design_03"));

        // No file wait is needed for the wallpaper action; only the next started activity is
        // awaited, and its data URI must name design_03.
        details.findViewById(R.id.frmSetAsWallpaper).performClick();
        ServerRule.await(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent wallpaper = chosen(details);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        assertTrue(wallpaper.getData().toString().contains("design_03"));
    }

    @Test
    public void inPickModeTheSavedPathGoesBackToTheCaller() throws Exception {
        DashboardActivity grid = grid().get();
        grid.findViewById(R.id.image04).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the grid would start for image04 gets isHandleimage added, and the details
        // screen is built straight from it so it opens in pick mode.
        Intent intent = shadowOf(grid).getNextStartedActivity().putExtra("isHandleimage", true);
        ImageDetailsDashActivity details = org.robolectric.Robolectric.buildActivity(ImageDetailsDashActivity.class, intent).setup().get();
        ServerRule.await(() -> shows(details, imageUrl(details, "design_04.png")));
        // In pick mode the download button shows the "right" drawable instead of the download
        // icon.
        assertEquals(R.drawable.right, icon(details));

        details.findViewById(R.id.frmDownload).performClick();
        // In pick mode the download ends with the screen finishing with RESULT_OK and the saved
        // file's absolute path under "sdcardPath".
        ServerRule.await(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        String path = shadowOf(details).getResultIntent().getStringExtra("sdcardPath");
        assertEquals(saved()[0].getAbsolutePath(), path);
    }

    @Test
    public void offlineTheActionsCopyTheBundledDesign() throws Exception {
        // An earlier online visit of a gallery of one design leaves its count behind.
        ((com.pelvavex.photosuit.MyApplication) app()).setSelectedIndex(1);
        // Going offline before the grid opens makes it show bundled assets, so no tile-tag wait is
        // needed.
        Screens.offline();
        DashboardActivity grid = tapToOpen(splash, R.id.lyIdeas, DashboardActivity.class).get();
        ImageDetailsDashActivity details = details(grid, R.id.image02);
        ServerRule.await(() -> shows(details, "assets://mehndi_image/design_02.png"));

        details.findViewById(R.id.frmDownload).performClick();
        Dialog dialog = Screens.lastShown(DownloadProgressDialog.class);
        ServerRule.await(() -> saved().length == 1 && icon(details) == R.drawable.ic_delete);
        // The copy is named with a fixed prefix followed by the asset's file name.
        assertEquals("Mehndi Design Book Free Download_design_02.png", saved()[0].getName());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.roung_pg_bar)).getProgress());

        // Next moves from design_02 to design_03 before Share is tapped.
        details.findViewById(R.id.frm_next).performClick();
        details.findViewById(R.id.frmShare).performClick();
        // Moving on while the copy runs still shares the design copied.
        details.findViewById(R.id.frm_next).performClick();
        // Two files are expected: design_02 from the download above and design_03 from the share.
        ServerRule.await(() -> saved().length == 2 && shadowOf(details).peekNextStartedActivity() != null);
        Intent share = chosen(details);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("design_03.png"));

        // In pick mode a bundled design that has its copy hands back the copy's path.
        Intent pick = new Intent(details.getIntent()).putExtra("isHandleimage", true);
        ImageDetailsDashActivity picker = org.robolectric.Robolectric.buildActivity(ImageDetailsDashActivity.class, pick).setup().get();
        // No wait is needed: the tap itself sets the result, pointing at the copy of design_02
        // made earlier in this test.
        picker.findViewById(R.id.frmDownload).performClick();
        assertEquals(new File(offline, "Mehndi Design Book Free Download_design_02.png").getAbsolutePath(),
                shadowOf(picker).getResultIntent().getStringExtra("sdcardPath"));
    }

    @Test
    public void aConnectivityChangeClosesTheDetailsAndTheGridRecreates() throws Exception {
        ActivityController<DashboardActivity> grid = grid();
        DashboardActivity before = grid.get();
        ImageDetailsDashActivity details = details(before, R.id.image01);
        // Pausing and stopping the grid puts it in the state of an activity lying behind the
        // details screen, so restart() below follows a valid lifecycle.
        grid.pause().stop();

        Screens.offline();
        // The connectivity broadcast after going offline must finish the details screen with
        // result code 9999.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
        assertEquals(9999, shadowOf(details).getResultCode());

        grid.restart();
        // Once the restarted grid receives result 9999, it must be replaced by a new instance.
        shadowOf(before).receiveResult(new Intent(before, ImageDetailsDashActivity.class), 9999, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(grid.get());
        assertTrue(grid.get() != before);
    }
}
