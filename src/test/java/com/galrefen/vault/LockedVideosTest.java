/*
 * Checks locked videos in their thumbnail grid: tap to play, long-press to select, then unlock or
 * delete. openMovies sets up the locked state directly: for each video it writes the file and a
 * plain copy under .vault-test, inserts a Video row that points at both, and deletes the original.
 * It then opens Movies from home through the VaultScreens helpers. The lists videos, bytes and
 * vault are indexed alike, and rows() reports the original paths still locked.
 */
package com.galrefen.vault;

import static com.galrefen.vault.VaultScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The locked videos of a folder, in their grid. */
@RunWith(RobolectricTestRunner.class)
public class LockedVideosTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /** Videos 0.mp4 and 1.mp4 of folder Movies: where they were, their bytes, their vault copies. */
    private final List<File> videos = new ArrayList<>();
    private final List<byte[]> bytes = new ArrayList<>();
    private final List<File> vault = new ArrayList<>();

    /** Locks two videos in Movies as PhotosActivity does (copied, row of type Video) and opens Movies from home. */
    private ThumbnailVideoView openMovies() throws Exception {
        // Copy i goes to .vault-test/i/i and holds the same "video i" bytes as the original, as a
        // plain copy.
        File root = Environment.getExternalStorageDirectory();
        for (int i = 0; i < 2; i++) {
            File video = new File(root, "Movies/" + i + ".mp4");
            File copy = new File(root, ".vault-test/" + i + "/" + i);
            byte[] content = ("video " + i).getBytes();
            video.getParentFile().mkdirs();
            copy.getParentFile().mkdirs();
            Files.write(video.toPath(), content);
            Files.write(copy.toPath(), content);
            FileBean row = new FileBean();
            row.setFile_name(String.valueOf(i));
            row.setFile_type("Video");
            row.setFile_ext(".mp4");
            row.setFile_active("1");
            row.setOrg_img_file_url(video.getPath());
            // The size text comes from getTotalSize of the content length, 7 bytes for "video 0".
            row.setFile_size(Common.getTotalSize(content.length));
            row.setFile_folder_name("Movies");
            row.setApp_file_url(copy.getPath());
            // Both the insert and the deletion of the original must succeed, so the video then
            // exists only as its vault copy.
            assertTrue(new QueryDB().insertFile(app, row) && video.delete());
            videos.add(video);
            bytes.add(content);
            vault.add(copy);
        }
        // Home must show Movies with a count of 2 before the folder opens.
        return start(openFromHome(new Intent(app, MainFragment.class), "Movies", "2"));
    }

    private List<String> rows() {
        List<String> paths = new ArrayList<>();
        for (FileBean row : new QueryDB().getImageDetails(app, "Video", "Movies", "1")) {
            paths.add(row.getOrg_img_file_url());
        }
        return paths;
    }

    private static GridView grid(ThumbnailVideoView screen) {
        return screen.findViewById(R.id.gv_folder);
    }

    private static View cell(ThumbnailVideoView screen, int i) {
        return grid(screen).getChildAt(i).findViewById(R.id.image_folder_cardView);
    }

    @Test
    public void gridPlaysUnlocksAndDeletesVideos() throws Exception {
        TestDevice.start();
        ThumbnailVideoView screen = openMovies();
        assertEquals(2, grid(screen).getChildCount());

        tap(screen, R.id.action_delete);
        assertEquals(app.getString(R.string.delete_empty_select), alert());
        confirm();
        tap(screen, R.id.action_unlock);
        // The unlock alert for videos uses its own message, unlock_empty_videoselect.
        assertEquals(app.getString(R.string.unlock_empty_videoselect), alert());
        confirm();

        // A tap plays the video in place: an ACTION_VIEW intent of type video/mp4 with a file URI
        // to the vault copy.
        cell(screen, 0).performClick();
        Intent play = next(screen);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("file", play.getData().getScheme());
        assertEquals(vault.get(0).getPath(), play.getData().getPath());

        cell(screen, 0).performLongClick();
        // As with pictures, the second long press replaces the selection, so cell 0's overlay is
        // hidden.
        cell(screen, 1).performLongClick(); // a new selection of 1 alone
        idle();
        assertEquals(View.GONE, grid(screen).getChildAt(0).findViewById(R.id.overlay_rl).getVisibility());
        tap(screen, R.id.action_unlock);
        confirm();
        // Unlocking 1 writes its bytes back to its original path, removes the vault copy and the
        // row, and leaves one cell.
        assertArrayEquals(bytes.get(1), Files.readAllBytes(videos.get(1).toPath()));
        assertFalse(vault.get(1).exists());
        assertEquals(Arrays.asList(videos.get(0).getPath()), rows());
        assertEquals(1, grid(screen).getChildCount());

        // Deleting the last video removes its row, copy and original path, and the screen goes
        // home.
        tap(screen, R.id.action_select_all);
        tap(screen, R.id.action_delete);
        confirm();
        assertEquals(0, rows().size());
        assertFalse(vault.get(0).exists() || videos.get(0).exists());
        assertEquals(MainFragment.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void unlockThatCannotWriteKeepsTheVideoLocked() throws Exception {
        TestDevice.start();
        ThumbnailVideoView screen = openMovies();
        // Cell 0 is long-pressed and unlocked while its original path is blocked by a directory.
        videos.get(0).mkdir(); // the original path can't take a file any more

        cell(screen, 0).performLongClick();
        tap(screen, R.id.action_unlock);
        confirm();
        // The failed unlock must keep the vault copy and both rows.
        assertTrue("the vault lost the video", vault.get(0).exists());
        assertEquals(2, rows().size());
    }
}
