/*
 * Robolectric tests of the ideas grid, which shows designs six to a page. Designs come from the
 * ServerRule's data folder or, when offline, from bundled assets. Tests open the grid from the
 * splash, read each tile's tag as the design it shows and press the next and previous arrows.
 * Changing the server's designs, settings or status code between loads drives the error cases: a
 * page that vanished, a request that fails, a service that is unavailable and ads that are turned
 * off.
 */
package com.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.android.objects.ImageData;
import com.pelvavex.photosuit.SplashActivity;
import com.pelvavex.photosuit.util.AppUtils;
import com.smartmob.mehndi.design.latest.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import testing.Screens;
import testing.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.app;
import static testing.Screens.dimmed;
import static testing.Screens.grantStorage;
import static testing.Screens.splash;
import static testing.Screens.tapToOpen;

@RunWith(RobolectricTestRunner.class)
public class IdeasGridTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private SplashActivity splash;

    /**
     * These are the six tiles in page order; design() indexes this array by a 0-based slot.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};

    @Before
    public void startFromTheSplash() {
        Screens.offlineFolder();
        grantStorage();
        splash = splash().get();
    }

    private DashboardActivity openIdeas() throws Exception {
        DashboardActivity grid = tapToOpen(splash, R.id.lyIdeas, DashboardActivity.class).get();
        ServerRule.await(() -> grid.findViewById(R.id.image01).getTag() != null);
        return grid;
    }

    private static String design(DashboardActivity grid, int slot) {
        Object tag = grid.findViewById(SLOTS[slot]).getTag();
        // Online tiles are tagged with an ImageData and the name is read from its file field.
        // Offline tiles are tagged with the asset URL string, so both cases compare as strings.
        return tag instanceof ImageData ? ((ImageData) tag).file : (String) tag;
    }

    /**
     * Each extra design is a copy of design_01, numbered from 9 because the server starts with
     * eight (the first test sees exactly eight). For example, upTo 12 adds design_09 to design_12,
     * giving two full pages.
     */
    private void moreDesigns(int upTo) throws Exception {
        File designs = new File(server.data(), "designs");
        for (int i = 9; i <= upTo; i++) {
            Files.copy(new File(designs, "design_01.png").toPath(), new File(designs, String.format("design_%02d.png", i)).toPath());
        }
    }

    @Test
    public void theServersDesignsPageSixAtATime() throws Exception {
        DashboardActivity grid = openIdeas();
        for (int slot = 0; slot < 6; slot++) {
            assertEquals(String.format("design_%02d.png", slot + 1), design(grid, slot));
        }
        assertTrue(dimmed(grid, R.id.img_previous));

        grid.findViewById(R.id.frm_next).performClick();
        ServerRule.await(() -> grid.findViewById(R.id.image01).getTag() != null);
        assertEquals("design_07.png", design(grid, 0));
        assertEquals("design_08.png", design(grid, 1));
        // Page two holds only design_07 and design_08, so the third tile has no tag and Next is
        // dimmed.
        assertNull(grid.findViewById(R.id.image03).getTag());
        assertTrue(dimmed(grid, R.id.img_next));

        grid.findViewById(R.id.frm_previous).performClick();
        // Idling the main looper is enough here before slot 0 shows design_01 again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("design_01.png", design(grid, 0));
    }

    @Test
    public void aPageTheServerNoLongerHasShowsNoMediaAndStepsBack() throws Exception {
        moreDesigns(12);
        DashboardActivity grid = openIdeas();
        // Designs 7 to 12 are deleted after page one has loaded, so the request for page two finds
        // none of them.
        for (int i = 7; i <= 12; i++) {
            new File(server.data(), String.format("designs/design_%02d.png", i)).delete();
        }

        grid.findViewById(R.id.frm_next).performClick();
        // The grid shows the no-media view yet keeps page one's tiles, with Previous still dimmed.
        ServerRule.await(() -> grid.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        assertEquals("design_01.png", design(grid, 0));
        assertTrue(dimmed(grid, R.id.img_previous));
    }

    @Test
    public void aPageRequestThatFailsLeavesTheGridOnItsPage() throws Exception {
        DashboardActivity grid = openIdeas();
        // Without its settings the server answers the page request with an error.
        assertTrue(new File(server.data(), "settings.properties").delete());

        grid.findViewById(R.id.frm_next).performClick();
        // image01 still has its page-one tag, so this wait ends at once; the assertions then prove
        // the page did not change.
        ServerRule.await(() -> grid.findViewById(R.id.image01).getTag() != null);
        assertEquals("design_01.png", design(grid, 0));
        assertTrue(dimmed(grid, R.id.img_previous));
    }

    @Test
    public void statusThreeSaysTheServiceIsUnavailable() throws Exception {
        // The status code is set before the grid opens, so its first page request already carries
        // it.
        server.set("statuscode", "3");
        DashboardActivity grid = tapToOpen(splash, R.id.lyIdeas, DashboardActivity.class).get();
        // The tiles never get tags here, so the test waits on the no-media view instead of calling
        // openIdeas().
        ServerRule.await(() -> grid.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);

        assertTrue(AppUtils.isServiceUnavailable(app()));
        assertNotNull(Screens.dialogSaying(grid.getString(R.string.no_service_available)));
    }

    @Test
    public void statusTwoRemovesTheAds() throws Exception {
        server.set("statuscode", "2");
        DashboardActivity grid = openIdeas();

        // Status 2 sets the ads-disabled flag and leaves the ad layout empty, while designs still
        // load.
        assertTrue(AppUtils.areAdsDisabled(app()));
        LinearLayout ads = grid.findViewById(R.id.adLayout);
        assertEquals(0, ads.getChildCount());
        assertEquals("design_01.png", design(grid, 0));
    }

    @Test
    public void aDesignOpensItsDetailsAndTheGalleryIconOpensMyWorks() throws Exception {
        DashboardActivity grid = openIdeas();

        grid.findViewById(R.id.image03).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageDetailsDashActivity.class.getName(), details.getComponent().getClassName());
        // "start" is the 0-based position of image03, which is "2", and "total" is the server's
        // count of designs, "8". Both are passed as strings.
        assertEquals("2", details.getStringExtra("start"));
        assertEquals("8", details.getStringExtra("total"));
        assertTrue(details.getStringExtra("Category").contains("design_03"));

        Screens.tapToOpen(grid, R.id.gallery, MyGalleryActivity.class);
    }

    @Test
    public void offlineTheBundledDesignsShowAndTheirLastPageIsTheLast() throws Exception {
        Screens.offline();
        DashboardActivity grid = tapToOpen(splash, R.id.lyIdeas, DashboardActivity.class).get();
        assertEquals("assets://mehndi_image/design_01.png", design(grid, 0));

        // Twelve designs make two full pages: Next on the second opens no empty third one.
        grid.findViewById(R.id.frm_next).performClick();
        assertEquals("assets://mehndi_image/design_07.png", design(grid, 0));
        assertTrue(dimmed(grid, R.id.img_next));
        // A second Next on the last offline page leaves design_07 in slot 0 and shows no
        // connection dialog.
        grid.findViewById(R.id.frm_next).performClick();
        assertEquals("assets://mehndi_image/design_07.png", design(grid, 0));
        assertNull(Screens.dialogSaying(grid.getString(R.string.connection_not_available)));
    }
}
