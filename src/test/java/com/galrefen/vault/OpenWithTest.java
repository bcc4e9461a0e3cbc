/*
 * Robolectric tests for FullImageIntent, the screen another app reaches with a VIEW intent for an
 * image/png file. open() resolves the intent the way the system would, checks that it lands on
 * FullImageIntent, and starts it through the statically imported VaultScreens helpers. Pictures
 * come from TestDevice.picture. Results are checked on disk, in QueryDB rows, through
 * SecretFile.decrypt, and through the intents the screen starts.
 */
package com.galrefen.vault;

import static com.galrefen.vault.VaultScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.fab.FloatingActionMenu;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.SecretFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * A picture opened with the app (FullImageIntent). Legacy graphics: the native
 * BitmapFactory.decodeFile that show_info calls needs --add-opens java.base/java.io on JDK 17.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWithTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the picture as Android does for another app's VIEW image/png intent. */
    private FullImageIntent open(File picture) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(picture), "image/png");
        ActivityInfo target = app.getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(FullImageIntent.class.getName(), target.name);
        return start(view.setClassName(target.packageName, target.name));
    }

    /**
     * Vault rows of type "Image" in the given folder, with "1" as the last argument.
     */
    private List<FileBean> rows(String folder) {
        return new QueryDB().getImageDetails(app, "Image", folder, "1");
    }

    @Test
    public void showsTurnsTellsDetailsSharesAndLeaves() throws Exception {
        TestDevice.start();
        File picture = TestDevice.picture("Camera", "sunset.png", 60, 40, Color.BLUE);
        FullImageIntent screen = open(picture);
        // The title is the file name with its extension dropped: "sunset.png" shows as "sunset".
        assertEquals("sunset", text(screen.getWindow().getDecorView(), R.id.toolbar_title));

        FloatingActionMenu.mMenuButton.performClick();
        Menu menu = ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // Traced from 0: left gives 90, right gives 0, right gives 270, left gives 0 again. A left
        // turn therefore adds 90 and a right turn takes 90 away, both modulo 360.
        int[] turns = {R.id.menu_rot_left, R.id.menu_rot_right, R.id.menu_rot_right, R.id.menu_rot_left};
        int[] angles = {90, 0, 270, 0};
        for (int i = 0; i < turns.length; i++) {
            assertTrue(menu.performIdentifierAction(turns[i], 0));
            assertEquals(angles[i], angle(screen.findViewById(R.id.img_view)));
        }

        menu.performIdentifierAction(R.id.menu_details, 0);
        idle();
        // The pattern must match the one the details dialog uses, and it formats with the default
        // locale and time zone.
        String date = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa").format(picture.lastModified());
        // Size comes from Common.getTotalSize of the file length, resolution is width X height (60
        // X 40), and format is the extension.
        assertEquals(Arrays.asList("Title:  sunset.png", "Date:  " + date, "size:  " + Common.getTotalSize(picture.length()),
                "Resolution:  60 X 40", "Format:  png"), details());

        tap(screen, R.id.action_share);
        Intent chooser = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream must be the very file Uri the screen was opened with.
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Robolectric only records FullImageIntent's killProcess (ShadowProcess.wasKilled).
        tap(screen, R.id.full_Image_back);
        assertTrue(screen.isFinishing());
    }

    /**
     * Spaces stay in the title: "sunset beach.png" shows as "sunset beach".
     */
    @Test
    public void titleIsThePictureNameAsWritten() throws Exception {
        TestDevice.start();
        FullImageIntent screen = open(TestDevice.picture("Camera", "sunset beach.png", 60, 40, Color.BLUE));
        assertEquals("sunset beach", text(screen.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void lockMovesThePictureIntoTheVault() throws Exception {
        TestDevice.start();
        File picture = TestDevice.picture("Camera", "sunset.png", 60, 40, Color.BLUE);
        // The bytes are read before opening, since locking removes the original file.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        FullImageIntent screen = open(picture);

        tap(screen, R.id.action_lock);
        Intent home = awaitNext(screen);
        assertFalse(picture.exists());
        List<FileBean> rows = rows("Camera");
        assertEquals(1, rows.size());
        assertEquals(picture.getPath(), rows.get(0).getOrg_img_file_url());
        assertArrayEquals(bytes, SecretFile.decrypt(rows.get(0).getApp_file_url()));
        // The intent the lock started must open the Camera folder in ThumbnailImageView.
        assertEquals(ThumbnailImageView.class.getName(), openFromHome(home, "Camera", "1").getComponent().getClassName());
    }

    @Test
    public void deleteRemovesOnlyThePictureShown() throws Exception {
        TestDevice.start();
        File cat = TestDevice.picture("Pictures", "cat.png", 10, 10, Color.RED);
        File dog = TestDevice.picture("Pictures", "dog.png", 20, 10, Color.GREEN);
        byte[] dogBytes = Files.readAllBytes(dog.toPath());
        LockFromGalleryTest.MediaStandIn media = Robolectric.setupContentProvider(
                LockFromGalleryTest.MediaStandIn.class, MediaStore.AUTHORITY);
        media.files.addAll(Arrays.asList(cat, dog));
        FullImageIntent screen = open(cat);

        tap(screen, R.id.action_delete);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cat.exists());
        assertArrayEquals(dogBytes, Files.readAllBytes(dog.toPath()));
        assertEquals(ThumbnailImageView.class.getName(), next(screen).getComponent().getClassName());
        // Only cat leaves the media list; dog stays.
        assertEquals(Arrays.asList(dog), media.files);
    }

    /**
     * Each picture is opened and locked on its own screen, one after the other. Both must end up
     * as separate rows of Camera whose encrypted copies decrypt to their own bytes.
     */
    @Test
    public void lockingTwoPicturesOfOneFolderKeepsBoth() throws Exception {
        TestDevice.start();
        File[] pictures = {TestDevice.picture("Camera", "one.png", 10, 10, Color.RED),
                TestDevice.picture("Camera", "two.png", 20, 10, Color.GREEN)};
        byte[][] bytes = {Files.readAllBytes(pictures[0].toPath()), Files.readAllBytes(pictures[1].toPath())};
        for (File picture : pictures) {
            FullImageIntent screen = open(picture);
            tap(screen, R.id.action_lock);
            awaitNext(screen);
        }

        List<FileBean> rows = rows("Camera");
        assertEquals(2, rows.size());
        for (FileBean row : rows) {
            // Rows come back in no fixed order, so each row is matched to its picture by the
            // original path.
            int i = row.getOrg_img_file_url().equals(pictures[0].getPath()) ? 0 : 1;
            assertArrayEquals(pictures[i].getName() + " is lost", bytes[i], SecretFile.decrypt(row.getApp_file_url()));
        }
    }
}
