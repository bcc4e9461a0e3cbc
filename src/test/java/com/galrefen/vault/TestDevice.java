package com.galrefen.vault;

import android.graphics.Bitmap;
import android.os.Environment;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.SecretFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device the tests run on: external storage with pictures on it, and the app's shared state
 * as a fresh start leaves it.
 */
final class TestDevice {

    private TestDevice() {
    }

    /**
     * Call first in each test: the device has an external storage volume (which MainFragment's
     * all-files check reads) and the app starts with its shared state cleared.
     */
    static void start() {
        ShadowEnvironment.addExternalDir("sdcard");
        Common.folderName = "";
        Common.img_path = "";
        Common.org_img_path = "";
        Common.isVideo = false;
        Common.is_resume_needed = false;
        Common.isEmail = false;
        Common.isPermissionIntent = false;
        GalleryFolder.al_images.clear();
    }

    /**
     * A real PNG picture of width x height in one colour, at external storage/folder/name.
     */
    static File picture(String folder, String name, int width, int height, int color) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Locks a device picture as PhotosActivity does: an encrypted copy under the vault folder, a
     * row of type Image in the picture's folder, and the original deleted. Returns the row.
     */
    static FileBean lockPicture(File original) {
        String name = original.getName();
        String vaultDir = new File(Environment.getExternalStorageDirectory(), ".vault-test/" + name).getPath();
        if (!SecretFile.encrypt(original.getPath(), vaultDir, name)) {
            throw new AssertionError("could not encrypt " + original);
        }
        FileBean bean = new FileBean();
        bean.setFile_name(name);
        bean.setFile_type("Image");
        bean.setFile_ext(name.substring(name.lastIndexOf('.')));
        bean.setFile_active("1");
        bean.setFile_date("Thu, 17 Dec 2026 09:00 AM");
        bean.setFile_modified_date("Thu, 17 Dec 2026 09:00 AM");
        bean.setOrg_img_file_url(original.getPath());
        bean.setFile_size(Common.getTotalSize(original.length()));
        bean.setFile_folder_name(original.getParentFile().getName());
        bean.setApp_file_url(vaultDir + File.separator + name);
        if (!new QueryDB().insertFile(RuntimeEnvironment.getApplication(), bean) || !original.delete()) {
            throw new AssertionError("could not lock " + original);
        }
        return bean;
    }
}
