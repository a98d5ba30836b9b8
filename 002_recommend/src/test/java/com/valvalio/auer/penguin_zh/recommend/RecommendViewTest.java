/*
 * Starts RecommendView under Robolectric and checks its grid, the confirm dialog behind each cell,
 * the page each choice opens, and the analytics hits recorded along the way. open builds the
 * activity and drains the main looper so the grid has its children. tap clicks one cell, presses a
 * button in the newest dialog and returns whatever activity was started. hits reads the shared
 * tracker's private list, so tests check what it contains rather than its exact contents. Resource
 * qualifiers on single tests select the version 1 and cover-flow variants.
 */
package com.valvalio.auer.penguin_zh.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.valvalio.auer.penguin_zh.R;
import com.valvalio.auer.penguin_zh.jam.NemoFamily_VasLib;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * RecommendView as Android starts it. The qualifiers mcc999 (show_type "1") and mcc998 (version 1)
 * pick the variants in the tests' resources.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendViewTest {

    /**
     * Kept so that tap and the lifecycle test act on the same activity that open built.
     */
    private ActivityController<RecommendView> controller;

    private GridView open() {
        controller = Robolectric.buildActivity(RecommendView.class).setup();
        // Idling runs the work posted during setup; without it the grid has no laid-out children
        // for getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) controller.get().findViewById(R.id.gridView1);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @SuppressWarnings("unchecked")
    private static List<String> hits() throws Exception {
        return (List<String>) field(EasyTracker.getTracker(), "hits");
    }

    private static void assertCell(GridView grid, int position, int picture, String name) {
        ImageView logo = (ImageView) grid.getChildAt(position).findViewById(R.id.img_logo);
        // The logo is matched by the resource id its drawable was created from, and the label must
        // also be in the selected state.
        assertEquals(picture, shadowOf(logo.getDrawable()).getCreatedFromResId());
        TextView text = (TextView) grid.getChildAt(position).findViewById(R.id.txt_scription);
        assertEquals(name, text.getText().toString());
        assertTrue(text.isSelected());
    }

    /** Taps the cell, checks the dialog's name, presses one of its buttons and returns what started. */
    private Intent tap(GridView grid, int position, String name, int button) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Go to the page of \"" + name + "\"", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no activity was started, which is what the cancel and offline tests
        // rely on.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void opensATwoColumnGridOfSixAppsAndTracksTheView() throws Exception {
        GridView grid = open();
        assertEquals(2, grid.getNumColumns());
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < 6; i++) {
            // Cells follow imgRes_default in order, and names are one-based, so cell 0 is
            // "Recommended game 1".
            assertCell(grid, i, RecommendView.imgRes_default[i], "Recommended game " + (i + 1));
        }
        assertTrue(hits().contains("view Penguins Recommended"));
    }

    @Test
    public void startOpensTheTappedAppsLinkAndTracksTheClick() throws Exception {
        Intent intent = tap(open(), 2, "Recommended game 3", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Cell 2 is game 3. The positive button opens its store page with ACTION_VIEW and records
        // a click event whose label is the game name and whose value is 10.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.recommended.game3",
                intent.getDataString());
        assertTrue(hits().contains("event Penguins Recommended/Recommended game 3/clicks/10"));
    }

    @Test
    public void cancelOpensNothing() {
        assertNull(tap(open(), 0, "Recommended game 1", DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    @Config(qualifiers = "mcc998")
    public void versionOneTakesTheLinkFromTheUpdateService() {
        // Under version 1 the link comes from NemoFamily_getLastApk instead of the store page. The
        // query carries the apiLevel argument, which is 35 here.
        Intent intent = tap(open(), 1, "Recommended game 2", DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://localhost/apk/com.example.recommended.game2?api=35", intent.getDataString());
    }

    /** The update service when its connection fails. */
    @Implements(NemoFamily_VasLib.class)
    public static class OfflineUpdateService {
        @Implementation
        protected String NemoFamily_getLastApk(String packageName, String apiLevel) throws IOException {
            // Every call throws, so the positive button can reach no link and starts nothing.
            throw new IOException("offline");
        }
    }

    @Test
    @Config(qualifiers = "mcc998", shadows = OfflineUpdateService.class)
    public void versionOneOpensNoPageWhenTheUpdateServiceFails() {
        assertNull(tap(open(), 1, "Recommended game 2", DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void coverFlowMapsEachCellThroughItsRMidletString() throws Exception {
        GridView grid = open();
        // Cells are mapped through the r_midlet strings for MIDlet 0, which send cell 0 to game 4
        // and cell 2 to game 6, both for the image and for the link.
        assertCell(grid, 0, R.drawable.game_4, "Cover-flow game 4");
        assertCell(grid, 2, R.drawable.game_6, "Cover-flow game 6");
        assertTrue(hits().contains("view Penguins Recommended"));
        Intent intent = tap(grid, 2, "Cover-flow game 6", DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.coverflow.game6",
                intent.getDataString());
    }

    @Test
    public void leavingDispatchesTheHitsAndStopsTheTracker() throws Exception {
        open();
        assertTrue(!hits().isEmpty());
        RecommendView view = controller.get();
        // Leaving runs dispatch, which empties hits, and activityStop, which stores the activity
        // in the tracker's stopped field.
        controller.pause().stop().destroy();
        assertTrue(hits().isEmpty());
        assertSame(view, field(EasyTracker.getInstance(), "stopped"));
    }
}
