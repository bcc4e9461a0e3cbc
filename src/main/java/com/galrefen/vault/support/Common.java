package com.galrefen.vault.support;

import android.os.CancellationSignal;

import com.galrefen.vault.bean.DataHolder;
import com.galrefen.vault.bean.ImageBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * State that the screens share, and the helpers they all use.
 */
public class Common {

    /**
     * The database file that SecretDB opens; SecretDB.onUpgrade exports the app's "secret.db".
     */
    public static final String DB_PATH = "secret.db";
    /**
     * The vault folder on external storage is "." followed by the Base64 of this name.
     */
    public static final String appName = "GalrefenVault";
    /**
     * The name shown to people, e.g. as the subject of a share.
     */
    public static final String getAppName = "Vault";

    public static String folderName = "";
    public static String img_path = "";
    public static String org_img_path = "";
    public static int img_position = 0;
    public static ArrayList<ImageBean> selected_img_list = new ArrayList<>();
    public static DataHolder dataHolder;

    public static boolean is_resume_needed = false;
    public static boolean isShare = false;
    public static boolean isVideo = false;
    public static boolean isEmail = false;
    public static boolean isPermissionIntent = false;

    /**
     * The fingerprint authentication in progress; null while none runs.
     */
    public static FingerAuth com_fing;

    public static class FingerAuth {
        final CancellationSignal cancellationSignal = new CancellationSignal();

        public void stopFingerAuth() {
            cancellationSignal.cancel();
        }
    }

    /**
     * A readable size: 500 gives "500 B", 1536 gives "1.5 KB".
     */
    public static String getTotalSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(size)
                + " " + units[unit];
    }

    /**
     * The decrypted bytes of a vault file, or null when it can't be read.
     */
    public static byte[] getImageByte(String path) {
        return SecretFile.decrypt(path);
    }
}
