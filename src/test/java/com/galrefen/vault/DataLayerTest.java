/*
 * Robolectric tests of the storage layer beneath the screens: the SecretFile encrypt and decrypt
 * round trip and its failures, the size text from Common.getTotalSize, and QueryDB's insert,
 * filtered read, folder listing, delete and update. Each test calls TestDevice.start first. The
 * row helper derives every column from a name and a folder, so each expected value in an assertion
 * can be predicted from those two inputs.
 */
package com.galrefen.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.bean.FolderBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.SecretFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The data layer every screen goes through: SecretFile, Common.getTotalSize and QueryDB. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataLayerTest {

    /**
     * The one Robolectric application context, which every QueryDB call is given.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final QueryDB db = new QueryDB();

    @Test
    public void secretFileStoresCipherAndGivesBackTheOriginal() throws Exception {
        TestDevice.start();
        File picture = TestDevice.picture("DCIM", "a.png", 40, 30, Color.RED);
        byte[] original = Files.readAllBytes(picture.toPath());
        File vault = new File(picture.getParentFile(), ".vault");

        // encrypt writes its output as a file with the given name inside the given directory, here
        // .vault/a next to the picture.
        assertTrue(SecretFile.encrypt(picture.getPath(), vault.getPath(), "a"));
        File stored = new File(vault, "a");
        // The stored bytes must differ from the picture's bytes, yet the in-memory decrypt must
        // give back every original byte.
        assertFalse(java.util.Arrays.equals(original, Files.readAllBytes(stored.toPath())));
        assertArrayEquals(original, SecretFile.decrypt(stored.getPath()));
        // The path overload writes the plain bytes to out/a.png; out is not created beforehand, so
        // decrypt has to make the directory itself.
        assertTrue(SecretFile.decrypt(stored.getPath(), new File(vault, "out").getPath(), "a.png"));
        assertArrayEquals(original, Files.readAllBytes(new File(vault, "out/a.png").toPath()));
    }

    @Test
    public void secretFileFailsQuietlyOnMissingOrForeignFiles() throws Exception {
        TestDevice.start();
        File picture = TestDevice.picture("DCIM", "plain.png", 40, 30, Color.BLUE);
        File dir = picture.getParentFile();
        File tiny = new File(dir, "tiny.bin");
        Files.write(tiny.toPath(), new byte[]{1, 2, 3});
        String missing = new File(dir, "missing.png").getPath();

        // A missing source must yield false and leave no file behind in the target directory.
        assertFalse(SecretFile.encrypt(missing, dir.getPath(), "x"));
        assertFalse(new File(dir, "x").exists());
        assertNull(SecretFile.decrypt(missing));
        assertFalse(SecretFile.decrypt(missing, dir.getPath(), "y"));
        // Files that were never encrypted by the vault: a plain picture, and one shorter than an IV.
        assertNull(SecretFile.decrypt(picture.getPath()));
        // A three-byte file is rejected with null instead of an exception.
        assertNull(SecretFile.decrypt(tiny.getPath()));
        // A failed decrypt to a path must also leave no output file.
        assertFalse(SecretFile.decrypt(picture.getPath(), dir.getPath(), "z"));
        assertFalse(new File(dir, "z").exists());
    }

    @Test
    public void totalSizeIsReadableAcrossUnits() {
        TestDevice.start();
        // Values below 1024 stay in bytes, as with 1023. From 1024 up they are divided by 1024 for
        // each unit, so 1536 / 1024 = 1.5 gives "1.5 KB". A whole result prints without a decimal,
        // as in "1 KB" and "3 GB".
        assertEquals("0 B", Common.getTotalSize(0L));
        assertEquals("1023 B", Common.getTotalSize(1023L));
        assertEquals("1 KB", Common.getTotalSize(1024L));
        assertEquals("1.5 KB", Common.getTotalSize(1536L));
        assertEquals("1 MB", Common.getTotalSize(1024L * 1024));
        assertEquals("2.5 MB", Common.getTotalSize(2.5 * 1024 * 1024));
        assertEquals("3 GB", Common.getTotalSize(3.0 * 1024 * 1024 * 1024));
    }

    @Test
    public void insertedRowReadsBackWithEveryFieldAndOnlyByItsTypeFolderAndActive() {
        TestDevice.start();
        // Rows b, c and d each differ from a in one of type, folder or active, so getting back a
        // alone shows all three filters are applied.
        FileBean bean = row("a", "Image", "Camera", "1");
        bean.setFile_data("data");
        assertTrue(db.insertFile(app, bean));
        db.insertFile(app, row("b", "Video", "Camera", "1"));
        db.insertFile(app, row("c", "Image", "Other", "1"));
        db.insertFile(app, row("d", "Image", "Camera", "0"));

        List<FileBean> rows = db.getImageDetails(app, "Image", "Camera", "1");
        assertEquals(1, rows.size());
        FileBean got = rows.get(0);
        // Every column is joined into one string, so a single assertion shows each field survives
        // the round trip; only a has file_data set.
        assertEquals("a|Image|.png|1|date a|modified a|/sdcard/Camera/a.png|data|12 KB|Camera|/vault/a",
                String.join("|", got.getFile_name(), got.getFile_type(), got.getFile_ext(),
                        got.getFile_active(), got.getFile_date(), got.getFile_modified_date(),
                        got.getOrg_img_file_url(), got.getFile_data(), got.getFile_size(),
                        got.getFile_folder_name(), got.getApp_file_url()));
    }

    @Test
    public void folderDetailsGiveOneRowPerFileOfTheType() {
        TestDevice.start();
        db.insertFile(app, row("a", "Image", "Camera", "1"));
        db.insertFile(app, row("b", "Image", "Camera", "1"));
        db.insertFile(app, row("c", "Image", "Trip", "1"));
        db.insertFile(app, row("d", "Video", "Camera", "1"));

        List<String> got = new ArrayList<>();
        for (FolderBean f : db.getFolderDetails(app, "Image")) {
            // Each line is folder name, vault path, size and modified date, for example "Camera
            // /vault/a 12 KB modified a".
            got.add(f.getFolderName() + " " + f.getFolderFileUrl() + " " + f.getFileSize() + " " + f.getFileModified());
        }
        // There is one entry per Image file, so Camera appears twice instead of once per folder,
        // and the Video row d is left out.
        assertEquals(List.of("Camera /vault/a 12 KB modified a", "Camera /vault/b 12 KB modified b",
                "Trip /vault/c 12 KB modified c"), got);
    }

    @Test
    public void deleteAndUpdateTouchOnlyTheirRows() {
        TestDevice.start();
        db.insertFile(app, row("a", "Image", "Camera", "1"));
        db.insertFile(app, row("b", "Image", "Camera", "1"));
        db.insertFile(app, row("k1", "Break", "Break", "1"));
        db.insertFile(app, row("k2", "Break", "Break", "1"));
        db.insertFile(app, row("k3", "Image", "Break", "1"));

        // deleteImage finds its row by original path, so only a goes.
        db.deleteImage(app, "/sdcard/Camera/a.png");
        // updateActiveImage sets active to "0" on b, so b is then found under "0" and no longer
        // under "1".
        assertTrue(db.updateActiveImage(app, "0", "/sdcard/Camera/b.png"));
        // k3 lies in the Break folder but has type Image, and it survives, so delete_all_breakin
        // matches type, folder and active together.
        db.delete_all_breakin(app, "Break", "Break", "1");

        assertEquals(0, db.getImageDetails(app, "Image", "Camera", "1").size());
        assertEquals("b", db.getImageDetails(app, "Image", "Camera", "0").get(0).getFile_name());
        assertEquals(0, db.getImageDetails(app, "Break", "Break", "1").size());
        assertEquals("k3", db.getImageDetails(app, "Image", "Break", "1").get(0).getFile_name());
    }

    /**
     * Builds a row whose columns all follow from name and folder, for example name a in Camera
     * gives /sdcard/Camera/a.png and /vault/a, with a fixed .png extension and a size of 12 KB.
     */
    private static FileBean row(String name, String type, String folder, String active) {
        FileBean bean = new FileBean();
        bean.setFile_name(name);
        bean.setFile_type(type);
        bean.setFile_ext(".png");
        bean.setFile_active(active);
        bean.setFile_date("date " + name);
        bean.setFile_modified_date("modified " + name);
        bean.setOrg_img_file_url("/sdcard/" + folder + "/" + name + ".png");
        bean.setFile_size("12 KB");
        bean.setFile_folder_name(folder);
        bean.setApp_file_url("/vault/" + name);
        return bean;
    }
}
