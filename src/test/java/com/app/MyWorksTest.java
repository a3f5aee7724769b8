/*
 * Robolectric tests of the saved-designs gallery and its two viewers, all run offline. save()
 * writes bundled images into the offline folder with rising modification times. The gallery pages
 * those files six at a time, and each tile is tagged with a file's absolute path.
 * ImageDetailsGalleryActivity, opened from a tile, and ImageViewsActivity, built from an intent
 * with "start", "total" and optional frame JSON, both move between these files, share them, set
 * them as wallpaper and delete them. Results handed back to the caller are read through
 * Robolectric's activity shadows.
 */
package com.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.android.objects.FrameData;
import com.google.gson.Gson;
import com.pelvavex.photosuit.ImageViewsActivity;
import com.pelvavex.photosuit.SplashActivity;
import com.pelvavex.photosuit.util.AppUtils;
import com.smartmob.mehndi.design.latest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import testing.CompletingMediaScanner;
import testing.Screens;
import testing.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.chosen;
import static testing.Screens.dimmed;
import static testing.Screens.grantStorage;
import static testing.Screens.offline;
import static testing.Screens.shows;
import static testing.Screens.splash;
import static testing.Screens.tapToOpen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompletingMediaScanner.class)
public class MyWorksTest {

    /**
     * These are the six tile ids in page order, used to read tags slot by slot.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};

    private File folder;
    private SplashActivity splash;

    @Before
    public void startFromTheSplash() {
        // Going offline first means the splash and gallery need no server; ServerRule.await is
        // used here only as a wait.
        offline();
        folder = Screens.offlineFolder();
        grantStorage();
        splash = splash().get();
    }

    /** Saves designs as the app does, the first one oldest. */
    private List<String> save(int count) throws Exception {
        // mkdirs makes sure the folder exists before the first copy.
        folder.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // The name uses the same prefix and pattern as a downloaded design. For example, i = 3
            // gives "..._design_03.png", copied from the asset with the same number.
            File file = new File(folder, String.format("Mehndi Design Book Free Download_design_%02d.png", i));
            Files.copy(Paths.get(String.format("src/main/assets/mehndi_image/design_%02d.png", i)), file.toPath());
            // Each file is one second newer than the one before, so paths runs oldest to newest.
            file.setLastModified(1_700_000_000_000L + i * 1000L);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Only visible tiles count, so the set's size is the number of designs on the page. A set is
     * used because the gallery's order is not checked here.
     */
    private Set<Object> shown(Activity grid) {
        Set<Object> tags = new HashSet<>();
        for (int slot : SLOTS) {
            if (grid.findViewById(slot).getVisibility() == View.VISIBLE) {
                tags.add(grid.findViewById(slot).getTag());
            }
        }
        return tags;
    }

    @Test
    public void withNothingSavedMyWorksSaysSo() {
        MyGalleryActivity works = tapToOpen(splash, R.id.lymywork, MyGalleryActivity.class).get();
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility());
        assertEquals(works.getString(R.string.no_download), Screens.text(works, R.id.imgNoMedia));

        // A finger on the first tile's place opens nothing: no tile stands there.
        View tile = works.findViewById(R.id.image01);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        // This is the centre of the first tile in window coordinates.
        float x = at[0] + tile.getWidth() / 2f;
        float y = at[1] + tile.getHeight() / 2f;
        View window = works.getWindow().getDecorView();
        // Dispatching down and then up through the decor view sends the touch through normal hit
        // testing rather than calling performClick on the tile.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(works).getNextStartedActivity());
    }

    @Test
    public void savedDesignsPageSixAtATimeAndOpenTheirDetails() throws Exception {
        List<String> paths = save(8);
        MyGalleryActivity works = tapToOpen(splash, R.id.lymywork, MyGalleryActivity.class).get();
        assertEquals(View.GONE, works.findViewById(R.id.imgNoMedia).getVisibility());
        Set<Object> first = shown(works);
        // Eight saved files give six on page one and two on page two, and the union of both pages
        // must equal every saved path.
        assertEquals(6, first.size());
        assertTrue(dimmed(works, R.id.img_previous));

        works.findViewById(R.id.frm_next).performClick();
        Set<Object> second = shown(works);
        assertEquals(2, second.size());
        assertTrue(dimmed(works, R.id.img_next));
        first.addAll(second);
        assertEquals(new HashSet<Object>(paths), first);

        ImageDetailsGalleryActivity details = tapToOpen(works, R.id.image02, ImageDetailsGalleryActivity.class).get();
        String opened = (String) works.findViewById(R.id.image02).getTag();
        ServerRule.await(() -> shows(details, "file://" + opened));
    }

    @Test
    public void theSavedDesignViewerMovesDeletesSharesAndSetsTheWallpaper() throws Exception {
        save(3);
        ActivityController<MyGalleryActivity> works = tapToOpen(splash, R.id.lymywork, MyGalleryActivity.class);
        ArrayList<String> listed = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The tags are read in tile order, so listed follows the gallery's order, not the
            // order of saving.
            listed.add((String) works.get().findViewById(SLOTS[i]).getTag());
        }
        ImageDetailsGalleryActivity details = tapToOpen(works.get(), R.id.image01, ImageDetailsGalleryActivity.class).get();
        ServerRule.await(() -> shows(details, "file://" + listed.get(0)));

        details.findViewById(R.id.frm_next).performClick();
        ServerRule.await(() -> shows(details, "file://" + listed.get(1)));
        details.findViewById(R.id.frm_previous).performClick();
        ServerRule.await(() -> shows(details, "file://" + listed.get(0)));

        details.findViewById(R.id.frmShare).performClick();
        Intent share = chosen(details);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream URI must end in the file's name, with each space written as %20.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(new File(listed.get(0)).getName().replace(" ", "%20")));
        details.findViewById(R.id.frmSetAsWallpaper).performClick();
        Intent wallpaper = chosen(details);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());

        // In this viewer the download button deletes the file shown; the viewer then moves to the
        // next listed file.
        details.findViewById(R.id.frmDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(listed.get(0)).exists());
        assertEquals(2, folder.listFiles().length);
        ServerRule.await(() -> shows(details, "file://" + listed.get(1)));
        // Two more deletes empty the folder, and removing the last file finishes the viewer with
        // result 9999.
        details.findViewById(R.id.frmDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.frmDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, folder.listFiles().length);
        assertTrue(details.isFinishing());
        assertEquals(9999, shadowOf(details).getResultCode());
    }

    @Test
    public void backReturnsToARecreatedGalleryAndPickModeReturnsThePath() throws Exception {
        List<String> paths = save(2);
        ActivityController<MyGalleryActivity> works = tapToOpen(splash, R.id.lymywork, MyGalleryActivity.class);
        MyGalleryActivity before = works.get();
        ImageDetailsGalleryActivity details = tapToOpen(before, R.id.image01, ImageDetailsGalleryActivity.class).get();
        // Back finishes the viewer with 9999, and handing that result to the gallery must replace
        // it with a new instance.
        details.onBackPressed();
        assertEquals(9999, shadowOf(details).getResultCode());
        shadowOf(before).receiveResult(new Intent(before, ImageDetailsGalleryActivity.class), 9999, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(works.get() != before);

        ArrayList<String> listed = AppUtils.getOfflineBookPaths();
        Intent pick = new Intent(works.get(), ImageDetailsGalleryActivity.class)
                .putExtra("image_position", 1).putExtra("ARRAYLIST", listed).putExtra("isHandleimage", true);
        ImageDetailsGalleryActivity picker = Robolectric.buildActivity(ImageDetailsGalleryActivity.class, pick).setup().get();
        picker.findViewById(R.id.frmDownload).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(listed.get(1), shadowOf(picker).getResultIntent().getStringExtra("sdcardPath"));
        assertTrue(paths.contains(listed.get(1)));
    }

    @Test
    public void theFrameViewerShowsMovesNewestFirstAndActsOnTheFrameShown() throws Exception {
        List<String> paths = save(4);
        FrameData middle = new FrameData();
        // The frame points at the third saved file, paths.get(2), and the viewer must open on it.
        middle.sdcardPath = paths.get(2);
        Intent intent = new Intent(splash, ImageViewsActivity.class)
                .putExtra("start", "1").putExtra("total", "4").putExtra("FrameCategory", new Gson().toJson(middle));
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        ServerRule.await(() -> shows(viewer, "file://" + paths.get(2)));

        // Newest first: index 0 is the last saved design.
        viewer.findViewById(R.id.frm_previous).performClick();
        ServerRule.await(() -> shows(viewer, "file://" + paths.get(3)));
        // Newest first, the list reads paths 3, 2, 1, 0. From index 0, three Next taps reach index
        // 3, which is paths.get(0).
        for (int i = 0; i < 3; i++) {
            viewer.findViewById(R.id.frm_next).performClick();
        }
        ServerRule.await(() -> shows(viewer, "file://" + paths.get(0)));

        viewer.findViewById(R.id.frmShare).performClick();
        assertTrue(chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("design_01"));
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        Intent wallpaper = chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        assertTrue(wallpaper.getData().toString().contains("design_01"));

        // Deleting paths.get(0), the last entry, leaves the viewer on the entry before it,
        // paths.get(1).
        viewer.findViewById(R.id.frmDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(paths.get(0)).exists());
        ServerRule.await(() -> shows(viewer, "file://" + paths.get(1)));

        // Deleting the first frame shows the one that moved into its place.
        viewer.findViewById(R.id.frm_previous).performClick();
        // The list is now paths 3, 2, 1 with the viewer at index 2. Two Previous taps reach index
        // 0, which is paths.get(3).
        viewer.findViewById(R.id.frm_previous).performClick();
        ServerRule.await(() -> shows(viewer, "file://" + paths.get(3)));
        viewer.findViewById(R.id.frmDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(paths.get(3)).exists());
        ServerRule.await(() -> shows(viewer, "file://" + paths.get(2)));
    }

    @Test
    public void theFrameViewerWithoutAFrameShowsTheOneAtItsStart() throws Exception {
        List<String> paths = save(3);
        // With no frame JSON the viewer opens at "start". Index 1 of the newest-first list of
        // three is paths.get(1).
        Intent intent = new Intent(splash, ImageViewsActivity.class).putExtra("start", "1").putExtra("total", "3");
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        ServerRule.await(() -> shows(viewer, "file://" + paths.get(1)));
    }
}
