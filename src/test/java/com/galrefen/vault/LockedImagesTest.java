/*
 * Checks what can be done with locked pictures of one folder, in the thumbnail grid and in the
 * full-screen viewer. openTrip locks a, b and c with TestDevice.lockPicture and opens Trip from
 * home through the VaultScreens helpers: start, openFromHome, tap, confirm, alert, next and idle.
 * The lists pictures, bytes and vault are indexed alike, so index i always refers to one picture.
 * Assertions check file contents, vault copies, the QueryDB rows and the screen started next.
 */
package com.galrefen.vault;

import static com.galrefen.vault.VaultScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.photoview.PhotoView;
import com.galrefen.vault.support.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The locked pictures of a folder, in the grid and full screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockedImagesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /** Pictures a, b, c (30, 40 and 50 x 20) of folder Trip: where they were, their bytes, their vault copies. */
    private final List<File> pictures = new ArrayList<>();
    /**
     * The bytes of each picture, read before locking.
     */
    private final List<byte[]> bytes = new ArrayList<>();
    /**
     * Each picture's vault copy, taken from its locked row.
     */
    private final List<File> vault = new ArrayList<>();

    /** Locks a, b and c in Trip and opens Trip from the home screen. */
    private ThumbnailImageView openTrip() throws Exception {
        for (int i = 0; i < 3; i++) {
            // The names are a, b and c, with widths 30, 40 and 50 pixels.
            File picture = TestDevice.picture("Trip", "abc".charAt(i) + ".png", 30 + 10 * i, 20, Color.RED);
            pictures.add(picture);
            bytes.add(Files.readAllBytes(picture.toPath()));
            FileBean row = TestDevice.lockPicture(picture);
            vault.add(new File(row.getApp_file_url()));
        }
        // openFromHome must find the home row Trip with count 3 before it opens the folder.
        return start(openFromHome(new Intent(app, MainFragment.class), "Trip", "3"));
    }

    /** The original paths of the rows left in Trip. */
    private List<String> rows() {
        List<String> paths = new ArrayList<>();
        // Active Image rows of Trip, in the order QueryDB returns them.
        for (FileBean row : new QueryDB().getImageDetails(app, "Image", "Trip", "1")) {
            paths.add(row.getOrg_img_file_url());
        }
        return paths;
    }

    private static GridView grid(ThumbnailImageView screen) {
        return screen.findViewById(R.id.gv_folder);
    }

    /** The card of the grid's i-th picture, which takes taps and long presses. */
    private static View cell(ThumbnailImageView screen, int i) {
        return grid(screen).getChildAt(i).findViewById(R.id.image_folder_cardView);
    }

    @Test
    public void gridUnlocksOneAndDeletesAll() throws Exception {
        TestDevice.start();
        ThumbnailImageView screen = openTrip();
        assertEquals(3, grid(screen).getChildCount());

        // With nothing selected, delete and unlock only alert; confirm closes each alert.
        tap(screen, R.id.action_delete);
        assertEquals(app.getString(R.string.delete_empty_select), alert());
        confirm();
        tap(screen, R.id.action_unlock);
        assertEquals(app.getString(R.string.unlock_empty_select), alert());
        confirm();

        cell(screen, 0).performLongClick();
        // The second long press starts a new selection instead of adding to the first, so a's
        // selection overlay is hidden.
        cell(screen, 1).performLongClick(); // a new selection of b alone
        idle();
        assertEquals(View.GONE, grid(screen).getChildAt(0).findViewById(R.id.overlay_rl).getVisibility());
        tap(screen, R.id.action_unlock);
        confirm();
        // Unlocking writes b's original bytes back to its path, deletes its vault copy and drops
        // its row. The grid shrinks to two cells.
        assertArrayEquals(bytes.get(1), Files.readAllBytes(pictures.get(1).toPath()));
        assertFalse(vault.get(1).exists());
        assertEquals(Arrays.asList(pictures.get(0).getPath(), pictures.get(2).getPath()), rows());
        assertEquals(2, grid(screen).getChildCount());

        // Select all and delete empties the folder: rows, vault copies and original paths are all
        // gone, and the screen moves on to home.
        tap(screen, R.id.action_select_all);
        tap(screen, R.id.action_delete);
        confirm();
        assertEquals(0, rows().size());
        assertFalse(vault.get(0).exists() || vault.get(2).exists());
        assertFalse(pictures.get(0).exists() || pictures.get(2).exists());
        assertEquals(MainFragment.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void fullScreenShowsTheTappedPictureTurnsItAndTellsItsDetails() throws Exception {
        TestDevice.start();
        ThumbnailImageView screen = openTrip();
        // Tapping the second cell opens the viewer on page 1, titled with b's name without its
        // extension.
        cell(screen, 1).performClick();
        FullScreenImage viewer = start(next(screen));
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b", viewer.getSupportActionBar().getTitle());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every page in the pager displays with a PhotoView.
            assertTrue(pager.getChildAt(i).findViewById(R.id.imgDisplay) instanceof PhotoView);
        }

        Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        int[] turns = {R.id.menu_rot_left, R.id.menu_rot_right, R.id.menu_rot_right, R.id.menu_rot_left};
        // Left adds 90 and right takes 90 away, modulo 360: 0 + 90 = 90, 90 - 90 = 0, 0 - 90 =
        // 270, 270 + 90 = 360 = 0.
        int[] angles = {90, 0, 270, 0};
        for (int i = 0; i < turns.length; i++) {
            assertTrue(menu.performIdentifierAction(turns[i], 0));
            assertEquals(angles[i], angle(pager));
        }

        menu.performIdentifierAction(R.id.menu_details, 0);
        idle();
        // The size line uses getTotalSize of b's byte count, and the resolution 40 X 20 matches
        // b's width and height.
        assertEquals(Arrays.asList("Title:  b.png", "Date:  Thu, 17 Dec 2026 09:00 AM",
                "size:  " + Common.getTotalSize(bytes.get(1).length), "Resolution:  40 X 20", "Format:  png"), details());

        tap(viewer, R.id.action_share);
        Intent chooser = next(viewer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File shared = new File(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        // The shared stream is a plain copy at another path than the original, holding b's
        // original bytes.
        assertFalse(shared.equals(pictures.get(1)));
        assertArrayEquals(bytes.get(1), Files.readAllBytes(shared.toPath()));
    }

    @Test
    public void fullScreenUnlocksAndDeletesThePictureShown() throws Exception {
        TestDevice.start();
        ThumbnailImageView screen = openTrip();
        cell(screen, 1).performClick();
        FullScreenImage viewer = start(next(screen));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2, false); // the user pages on to c
        idle();
        // The title follows the current page.
        assertEquals("c", viewer.getSupportActionBar().getTitle());

        // Unlock acts on the page shown, c, not on the tapped b.
        tap(viewer, R.id.action_unlock);
        confirm();
        assertArrayEquals(bytes.get(2), Files.readAllBytes(pictures.get(2).toPath()));
        assertFalse(vault.get(2).exists());
        assertEquals(Arrays.asList(pictures.get(0).getPath(), pictures.get(1).getPath()), rows());

        // After the unlock the viewer returns to the thumbnails, now with two cells.
        screen = start(next(viewer));
        assertEquals(2, grid(screen).getChildCount());
        cell(screen, 0).performClick();
        viewer = start(next(screen));
        assertEquals("a", viewer.getSupportActionBar().getTitle());
        // Deleting a removes its row, vault copy and original path but leaves b's vault copy.
        // Because b remains, the viewer returns to the thumbnails instead of home.
        tap(viewer, R.id.action_delete);
        confirm();
        assertEquals(Arrays.asList(pictures.get(1).getPath()), rows());
        assertFalse(vault.get(0).exists() || pictures.get(0).exists());
        assertTrue(vault.get(1).exists());
        assertEquals(ThumbnailImageView.class.getName(), next(viewer).getComponent().getClassName());
    }

    @Test
    public void unlockThatCannotWriteKeepsThePictureLocked() throws Exception {
        TestDevice.start();
        ThumbnailImageView screen = openTrip();
        pictures.get(0).mkdir(); // the original path can't take a file any more

        cell(screen, 0).performLongClick();
        tap(screen, R.id.action_unlock);
        confirm();
        // When the unlock fails, the vault copy and all three rows must remain.
        assertTrue("the vault lost the picture", vault.get(0).exists());
        assertEquals(3, rows().size());
    }
}
