/*
 * Drives locking from the device gallery through the real screens: home, then GalleryFolder, then
 * PhotosActivity with select all and lock, then home again. Robolectric has no media store, so
 * MediaStandIn is registered under MediaStore.AUTHORITY and answers the gallery's listing query
 * and its delete by path. device() fills it with four pictures and two videos and records each
 * file's bytes in originals before anything is locked. The tests expect pictures to be stored
 * encrypted and videos to be copied as they are, both under the vault directory that vault()
 * computes.
 */
package com.galrefen.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galrefen.vault.VaultScreens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.SecretFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Locking pictures and videos picked from the device gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockFromGalleryTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by original path and filled before locking, so the bytes can still be compared after
     * the lock has deleted the files.
     */
    private final Map<String, byte[]> originals = new HashMap<>();

    @Test
    public void addImagesLocksTheFolderIntoTheVault() throws Exception {
        TestDevice.start();
        MediaStandIn media = device();
        Activity home = home(null);
        // Before anything is locked, the home folder list has no rows.
        assertEquals(List.of(), rows(home.findViewById(R.id.home_folder_list)));

        Common.isVideo = true; // as left by an earlier visit to the videos
        // The test expects Image rows even though the flag above is left set, so the add button's
        // choice must decide the kind. lockAll returns the intent the lock ends with, which is
        // used below to rebuild home.
        Intent back = lockAll(home, R.id.home_add_images, "Holiday 4");
        List<FileBean> rows = new QueryDB().getImageDetails(app, "Image", "Holiday", "1");
        assertEquals(4, rows.size()); // p0.png and p0.jpg each keep their own vault file
        for (FileBean row : rows) {
            byte[] original = originals.get(row.getOrg_img_file_url());
            // For each locked picture: the original is gone, the vault file sits under the vault
            // directory, its bytes differ from the original, and decrypting it restores them.
            assertFalse(new File(row.getOrg_img_file_url()).exists());
            assertTrue(row.getApp_file_url().startsWith(vault().getPath() + "/"));
            assertFalse(Arrays.equals(original, Files.readAllBytes(new File(row.getApp_file_url()).toPath())));
            assertArrayEquals(original, SecretFile.decrypt(row.getApp_file_url()));
        }
        assertEquals(4, media.removed);

        Activity after = home(back);
        ListView list = after.findViewById(R.id.home_folder_list);
        // A home row is folder name and count, here Holiday with four files.
        assertEquals(List.of("Holiday 4"), rows(list));
        // Tapping the folder must open the picture thumbnails and pass the folder name without its
        // count.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent thumbnails = shadowOf(after).getNextStartedActivity();
        assertEquals(ThumbnailImageView.class.getName(), thumbnails.getComponent().getClassName());
        assertEquals("Holiday", thumbnails.getStringExtra("FolderName"));
    }

    @Test
    public void addVideosCopiesTheFolderIntoTheVault() throws Exception {
        TestDevice.start();
        device();
        Intent back = lockAll(home(null), R.id.home_add_videos, "Clips 2");
        List<FileBean> rows = new QueryDB().getImageDetails(app, "Video", "Clips", "1");
        assertEquals(2, rows.size());
        for (FileBean row : rows) {
            assertFalse(new File(row.getOrg_img_file_url()).exists());
            assertTrue(row.getApp_file_url().startsWith(vault().getPath() + "/"));
            // Videos are compared byte for byte with the originals, so they are copied, not
            // encrypted.
            assertArrayEquals(originals.get(row.getOrg_img_file_url()),
                    Files.readAllBytes(new File(row.getApp_file_url()).toPath()));
        }

        Activity after = home(back);
        ListView list = after.findViewById(R.id.home_folder_list);
        assertEquals(List.of("Clips 2"), rows(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent thumbnails = shadowOf(after).getNextStartedActivity();
        // A video folder opens ThumbnailVideoView instead of the picture thumbnails.
        assertEquals(ThumbnailVideoView.class.getName(), thumbnails.getComponent().getClassName());
        assertEquals("Clips", thumbnails.getStringExtra("FolderName"));
    }

    @Test
    public void lockThatCannotCopyKeepsTheVideo() throws Exception {
        TestDevice.start();
        device();
        File v0 = new File(new File(Environment.getExternalStorageDirectory(), "Clips"), "v0.mp4");
        // A folder stands where v0's vault copy goes, this minute and the next.
        String name = base64(v0.getName());
        // The vault copy would go to vault/base64("My Videos")/base64(date)/name/name, and a
        // directory at that path blocks the copy. The loop makes such a directory for now and for
        // now plus 60000 ms: it runs at t, then at t + 60000, which equals end, and stops at t +
        // 120000. So the block holds even if the minute turns during the lock.
        for (long at = System.currentTimeMillis(), end = at + 60_000; at <= end; at += 60_000) {
            String date = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa", Locale.US).format(new Date(at));
            assertTrue(new File(vault(), base64("My Videos") + "/" + base64(date) + "/" + name + "/" + name).mkdirs());
        }
        lockAll(home(null), R.id.home_add_videos, "Clips 2");
        // v0 keeps its original bytes at its original path.
        assertArrayEquals(originals.get(v0.getPath()), Files.readAllBytes(v0.toPath()));
        List<FileBean> rows = new QueryDB().getImageDetails(app, "Video", "Clips", "1");
        // Only v1 gets a row; the failed copy of v0 adds nothing.
        assertEquals(1, rows.size());
        assertEquals("v1.mp4", new File(rows.get(0).getOrg_img_file_url()).getName());
    }

    @Test
    public void lockWithNothingSelectedOnlyAlerts() throws Exception {
        TestDevice.start();
        device();
        Activity photos = photos(home(null), R.id.home_add_images);
        photos.findViewById(R.id.action_lock).performClick();
        idle();
        // Locking with no selection only shows the lock_empty_select alert.
        assertEquals(app.getString(R.string.lock_empty_select), alertText());

        // Clearing the dialog record means the next alertText can only read a dialog shown after
        // this point.
        ShadowDialog.reset();
        photos.findViewById(R.id.action_select_all).performClick();
        photos.findViewById(R.id.action_select_all).performClick(); // unselect all
        photos.findViewById(R.id.action_lock).performClick();
        idle();
        assertEquals(app.getString(R.string.lock_empty_select), alertText());
        // After the two empty locks, no screen was started and every file is still where it was.
        assertNull(shadowOf(photos).getNextStartedActivity());
        for (String path : originals.keySet()) {
            assertTrue(new File(path).exists());
        }
    }

    @Test
    public void galleryWithoutMediaShowsAnEmptyList() throws Exception {
        TestDevice.start();
        MediaStandIn media = device();
        Activity home = home(null);
        home.findViewById(R.id.home_add_images).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // The same intent is used three times: a normal listing shows Holiday with 4 pictures.
        assertEquals(List.of("Holiday 4"), rows(Robolectric.buildActivity(GalleryFolder.class, gallery).setup().get()
                .findViewById(R.id.lv_folder)));

        // A null cursor from the provider must give an empty list, not a crash.
        media.answerNull = true;
        assertEquals(List.of(), rows(Robolectric.buildActivity(GalleryFolder.class, gallery).setup().get()
                .findViewById(R.id.lv_folder)));
        media.answerNull = false;
        // An empty media list also gives no rows.
        media.files.clear();
        assertEquals(List.of(), rows(Robolectric.buildActivity(GalleryFolder.class, gallery).setup().get()
                .findViewById(R.id.lv_folder)));
    }

    /** Four pictures in Holiday (p0.png and p0.jpg among them) and two videos in Clips, listed by a MediaStore stand-in. */
    private MediaStandIn device() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the app's media queries and deletes to
        // this provider.
        MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            // Widths 20, 21 and 22 and distinct colours give the three PNGs different bytes.
            // p0.jpg then shares the base name p0 with p0.png.
            media.files.add(TestDevice.picture("Holiday", "p" + i + ".png", 20 + i, 20, colors[i]));
        }
        media.files.add(TestDevice.picture("Holiday", "p0.jpg", 30, 20, Color.BLACK));
        for (int i = 0; i < 2; i++) {
            File video = new File(new File(Environment.getExternalStorageDirectory(), "Clips"), "v" + i + ".mp4");
            video.getParentFile().mkdirs();
            Files.write(video.toPath(), ("video " + i).getBytes());
            media.files.add(video);
        }
        for (File file : media.files) {
            originals.put(file.getPath(), Files.readAllBytes(file.toPath()));
        }
        return media;
    }

    /**
     * The vault root expected by the tests: a hidden directory in external storage, named after
     * Common.appName in Base64.
     */
    private static File vault() {
        return new File(Environment.getExternalStorageDirectory(), "." + base64(Common.appName));
    }

    private static String base64(String text) {
        // getBytes uses the platform default charset.
        return java.util.Base64.getEncoder().encodeToString(text.getBytes());
    }

    /** MainFragment as the launcher, or the given intent, starts it. */
    private Activity home(Intent intent) {
        if (intent == null) {
            // With no intent given, the launcher intent is used, and it must resolve to
            // MainFragment.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        assertEquals(MainFragment.class.getName(), intent.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainFragment.class, intent).setup().get();
        idle();
        return home;
    }

    /** The home's add button, then the gallery (which must show only expected), then its first folder. */
    private Activity photos(Activity home, int addButton, String... expected) {
        home.findViewById(addButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryFolder.class.getName(), intent.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(GalleryFolder.class, intent).setup().get();
        idle();
        ListView folders = gallery.findViewById(R.id.lv_folder);
        // An empty expected list skips the check of the gallery rows.
        if (expected.length > 0) {
            assertEquals(List.of(expected), rows(folders));
        }
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped folder's index, 0, is passed as "value".
        assertEquals(0, intent.getIntExtra("value", -1));
        Activity photos = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
        idle();
        return photos;
    }

    /** Selects all of the gallery's only folder and locks it; returns the intent the lock ends with. */
    private Intent lockAll(Activity home, int addButton, String folderRow) throws InterruptedException {
        Activity photos = photos(home, addButton, folderRow);
        photos.findViewById(R.id.action_select_all).performClick();
        photos.findViewById(R.id.action_lock).performClick();
        Intent next = null;
        // Runs the main looper and sleeps 20 ms between checks, until a started activity appears
        // or 30 seconds pass, so work of the lock that reports back later has time to finish.
        for (long end = System.currentTimeMillis() + 30_000; next == null && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
            next = shadowOf(photos).getNextStartedActivity();
        }
        assertNotNull("lock never finished", next);
        // Ending the lock must also finish PhotosActivity.
        assertTrue(photos.isFinishing());
        return next;
    }

    private static List<String> rows(ListView list) {
        idle();
        List<String> rows = new ArrayList<>();
        // Only the list's current child views are read, and each row is its two text views joined
        // by a space, such as "Holiday 4".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_folder)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_folder2)).getText());
        }
        return rows;
    }

    private static String alertText() {
        // Reads the message view of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString();
    }

    /**
     * Robolectric has no media provider: this answers the gallery's query (path and bucket of the
     * files of the asked kind, in the asked date order) and the delete by path.
     */
    public static class MediaStandIn extends ContentProvider {
        /**
         * The files listed, shared by query and delete; tests add to it or clear it directly.
         */
        final List<File> files = new ArrayList<>();
        /**
         * When set, query returns null, so callers can be tested on a missing cursor.
         */
        boolean answerNull;
        /**
         * The running total of files removed over all delete calls.
         */
        int removed;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (answerNull) {
                return null;
            }
            boolean videos = uri.getPathSegments().get(1).equals("video");
            List<File> found = new ArrayList<>();
            for (File file : files) {
                // Only .mp4 files count as videos, so the PNGs and the JPG are the pictures.
                if (file.getName().endsWith(".mp4") == videos) {
                    found.add(file);
                }
            }
            // Date order follows file modified times. A descending DATE_MODIFIED sort reverses it,
            // and any other sort order keeps the list order.
            Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
            if ((MediaStore.MediaColumns.DATE_MODIFIED + " DESC").equals(sortOrder)) {
                found.sort(byDate.reversed());
            } else if (MediaStore.MediaColumns.DATE_MODIFIED.equals(sortOrder)) {
                found.sort(byDate);
            }
            // The cursor has only the columns the caller projected; MatrixCursor skips values for
            // columns the projection lacks.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : found) {
                cursor.newRow().add(MediaStore.MediaColumns.DATA, file.getPath())
                        .add(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = files.size();
            // Only a selection on the DATA column removes anything; any other delete returns 0 and
            // changes nothing.
            if ((MediaStore.MediaColumns.DATA + "=?").equals(selection)) {
                files.removeIf(file -> file.getPath().equals(args[0]));
            }
            removed += before - files.size();
            return before - files.size();
        }

        /**
         * The remaining operations are not used by the gallery flow and return fixed defaults.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
