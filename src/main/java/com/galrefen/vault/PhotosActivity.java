/*
 * Moves the photos or videos the user picks from one gallery folder into a dot-prefixed directory
 * tree under external storage, records each in the app's database, then removes the original.
 * onCreate reads the folder index from the intent, builds one ImageBean per path in
 * GalleryFolder.al_images, and binds them to a GridViewAdapter whose getImgPath() list holds the
 * current selection. The bottom bar either toggles select-all or starts the setImageFiles task.
 * That task copies each file for videos, or passes it to SecretFile.encrypt for images, inserts a
 * FileBean through QueryDB, then deletes the source and its MediaStore row. Common.isVideo picks
 * the mode throughout.
 */
package com.galrefen.vault;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.adapter.GridViewAdapter;
import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.bean.ImageBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.SecretFile;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PhotosActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private GridViewAdapter adapter;
    private GridView gridView;
    /**
     * One entry per path of the chosen gallery folder, in the same order; the adapter, the
     * select-all handler and the back handlers all change these same objects.
     */
    private ArrayList<ImageBean> imgBean;
    /**
     * Snapshot of the adapter's selection list taken when the lock action starts; it is the same
     * list object, not a copy.
     */
    private ArrayList<String> imgPath;
    private BottomNavigationView bottomNavigationView;
    private QueryDB qDB;
    /**
     * Index into GalleryFolder.al_images, read from the "value" extra; it defaults to 0 when the
     * extra is absent.
     */
    int int_position;
    private boolean isActive = false;
    /**
     * True after select-all has checked every item; it picks which branch the next tap on that
     * button takes.
     */
    private boolean isSelectAll = false;
    /**
     * Becomes the second level of the storage path once Base64-encoded, so videos and images land
     * in separate subtrees.
     */
    private String folderName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_folder_gridview);
        // initial_UI must run before load_Adapter, because it sets gridView, int_position, imgBean
        // and qDB, which load_Adapter reads. action_UI only reads adapter when the toolbar is
        // clicked, so it may run before the adapter exists.
        initial_UI();

        action_UI();

        adMob_showAds();

        load_Adapter();
    }

    private void load_Adapter() {

        // Each path starts unchecked and disabled, so the grid opens with nothing selected.
        for (int i = 0; i < GalleryFolder.al_images.get(int_position).getAl_imagepath().size(); i++) {
            ImageBean ib = new ImageBean();
            ib.setImgID(GalleryFolder.al_images.get(int_position).getAl_imagepath().get(i));
            ib.setChecked(false);
            ib.setEnable(false);
            imgBean.add(ib);
        }

        adapter = new GridViewAdapter(this, imgBean);
        gridView.setAdapter(adapter);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_lock:
                        // Only a non-empty selection starts the task; otherwise an alert explains
                        // that nothing was chosen.
                        if (adapter.getImgPath().size() > 0) {

                            imgPath = adapter.getImgPath();
                            new setImageFiles(PhotosActivity.this, imgPath).execute();

                        } else {
                            askAlertDialog(getString(R.string.lock_empty_select));
                        }
                        break;
                    case R.id.action_select_all:
                        // Also selects all when the flag is set but the selection was emptied by
                        // hand, so the tap never clears an already empty selection.
                        if (!isSelectAll || adapter.getImgPath().isEmpty()) {

                            // Cleared first so the loop below does not add paths that are already
                            // selected a second time.
                            adapter.getImgPath().clear();

                            for (int i = 0; i < imgBean.size(); i++) {
                                imgBean.get(i).setChecked(true);
                                imgBean.get(i).setEnable(true);
                                adapter.getImgPath().add(imgBean.get(i).getImgID());
                            }

                            adapter.notifyDataSetChanged();
                            gridView.invalidateViews();

                            item.setIcon(R.drawable.ic_unselect_all);
                            item.setTitle(R.string.image_unselect_all);
                            isSelectAll = true;
                        } else {

                            adapter.getImgPath().clear();

                            for (int i = 0; i < imgBean.size(); i++) {
                                imgBean.get(i).setChecked(false);
                                imgBean.get(i).setEnable(false);
                            }

                            adapter.notifyDataSetChanged();
                            gridView.invalidateViews();

                            item.setIcon(R.drawable.ic_select_all);
                            item.setTitle(R.string.image_select_all);
                            isSelectAll = false;
                        }
                        break;
                }

                // Returning false tells BottomNavigationView not to show either item as selected,
                // so both act as plain buttons.
                return false;
            }
        });
    }

    /**
     * Runs the lock operation off the UI thread. The dialog shown in onPreExecute blocks input
     * until onPostExecute closes it and leaves for MainFragment.
     */
    public class setImageFiles extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pd;
        private ArrayList<String> paths;
        public PhotosActivity activity;
        private PhotosActivity image;

        public setImageFiles(PhotosActivity image, ArrayList<String> paths) {
            this.paths = paths;
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable by back or outside touch, so the user cannot act on the grid while
            // files are being moved.
            pd = ProgressDialog.show(PhotosActivity.this, "", "Loading...");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // A null or empty list skips the loop, and onPostExecute still navigates away.
                if (paths != null && paths.size() > 0) {

                    for (String f : paths) {

                        // Formatted per file to the minute, so files handled in the same minute
                        // share one folder, and a batch that crosses a minute boundary is split
                        // across two folders.
                        String date = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa",
                                Locale.US).format(new Date());

                        boolean status = false;
                        String fileName = "";
                        String fileExtension = "";

                        try {
                            // The tree is root/appFolder/folderName/date, each segment
                            // Base64-encoded; the leading dot makes the root directory hidden by
                            // the usual Unix naming rule.
                            String appFolder = "." + Base64.encodeToString(Common.appName.getBytes(), Base64.NO_WRAP);
                            File folderPath = new File(Environment.getExternalStorageDirectory(), appFolder + File.separator
                                    + Base64.encodeToString(folderName.getBytes(), Base64.NO_WRAP)
                                    + File.separator + Base64.encodeToString(date.getBytes(), Base64.NO_WRAP));

                            if (!folderPath.exists()) {
                                folderPath.mkdirs();
                            }

                            // A path that no longer exists leaves status false, so no database row
                            // is written and nothing is deleted.
                            File file = new File(f);

                            if (file.exists()) {

                                fileExtension = getFileExtension(file);
                                fileName = getFileName(file);

                                // Both branches build the same destination: for a file named x,
                                // newFile is folderPath/enc(x) and newFileName is enc(x).
                                // copyFileOrDirectory joins them, so the copy ends at
                                // folderPath/enc(x)/enc(x).
                                if (Common.isVideo) {
                                    String newFile = folderPath.toString() + File.separator + Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP);
                                    String newFileName = Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP);

                                    status = copyFileOrDirectory(file.toString(), newFile, newFileName);

                                } else {
                                    String newFile = folderPath.toString() + File.separator + Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP);
                                    String newFileName = Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP);
                                    status = SecretFile.encrypt(file.toString(), newFile, newFileName);
                                }
                            }

                            // status is true only if the copy or the SecretFile.encrypt call
                            // reported success, so failed files keep their original and get no
                            // row.
                            if (status) {
                                FileBean bean = new FileBean();
                                bean.setFile_name(fileName);
                                if (Common.isVideo) {
                                    bean.setFile_type("Video");
                                } else {
                                    bean.setFile_type("Image");
                                }
                                bean.setFile_ext(fileExtension);
                                bean.setFile_active("1");
                                bean.setFile_date(date);
                                bean.setFile_modified_date(date);
                                bean.setOrg_img_file_url(f);
                                bean.setFile_data("");
                                bean.setFile_size(Common.getTotalSize(file.length()));
                                bean.setFile_folder_name(getFolderName(file));

                                // Built the same way as in copyFileOrDirectory,
                                // folderPath/enc(name)/enc(name), so the stored URL matches where
                                // the video copy was written.
                                bean.setApp_file_url(folderPath.toString() + File.separator + Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP)
                                        + File.separator + Base64.encodeToString(fileName.getBytes(), Base64.NO_WRAP));

                                // The original is deleted only after the row is inserted, so a
                                // failed insert leaves the source file in place.
                                if (qDB.insertFile(PhotosActivity.this, bean)) {

                                    File fileDelete = new File(f);

                                    if (fileDelete.exists()) {
                                        // The MediaStore row is removed only when the file delete
                                        // succeeded, so gallery apps stop listing a file that is
                                        // gone.
                                        if (fileDelete.delete()) {
                                            deleteFileFromMediaStore(getApplicationContext().getContentResolver(), fileDelete);
                                        }
                                    }

                                } else {
                                    // Toasts must be shown from the UI thread
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PhotosActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            // Caught per file, so one failure only skips that file and the loop
                            // goes on with the next path.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                throw e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing())
                pd.dismiss();

            // Reached whatever the per-file results were; failures show only through the toast
            // from the insert branch or a log trace.
            Intent intent = new Intent(PhotosActivity.this, MainFragment.class);
            startActivity(intent);
            finish();
        }
    }

    private void initial_UI() {
        gridView = findViewById(R.id.gv_folder);
        toolbar = findViewById(R.id.toolbar);
        // The default of 0 opens the first gallery folder when the caller passed no index.
        int_position = getIntent().getIntExtra("value", 0);
        imgBean = new ArrayList<ImageBean>();
        qDB = new QueryDB();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Sets the storage folder name and the toolbar title from the same flag that
            // doInBackground reads, so the two stay consistent.
            if (Common.isVideo) {
                folderName = "My Videos";
                getSupportActionBar().setTitle(R.string.select_videos);
            } else {
                folderName = "My Images";
                getSupportActionBar().setTitle(R.string.select_images);
            }

        }
    }

    private void action_UI() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The up arrow works in two stages: the first tap clears any selection, and a tap
                // with nothing selected returns to GalleryFolder with the "showads" extra set to
                // false.
                if (adapter.getImgPath().size() > 0) {

                    adapter.getImgPath().clear();

                    for (int i = 0; i < imgBean.size(); i++) {
                        imgBean.get(i).setChecked(false);
                        imgBean.get(i).setEnable(false);
                    }

                    adapter.notifyDataSetChanged();
                    gridView.invalidateViews();

                } else {

                    try {
                        Intent intent = new Intent(getApplicationContext(), GalleryFolder.class);
                        intent.putExtra("showads", false);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Same two-stage behaviour as the toolbar's up arrow: back first clears the selection, and
        // only with nothing selected does it leave.
        if (adapter.getImgPath().size() > 0) {

            adapter.getImgPath().clear();

            for (int i = 0; i < imgBean.size(); i++) {
                imgBean.get(i).setChecked(false);
                imgBean.get(i).setEnable(false);
            }

            adapter.notifyDataSetChanged();
            gridView.invalidateViews();

        } else {

            try {
                Intent intent = new Intent(getApplicationContext(), GalleryFolder.class);
                intent.putExtra("showads", false);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveFile(String copyFrom, String copyTo) {

        BufferedWriter bfWriter = null;
        try {
            FileReader filereader;
            BufferedReader bfReader;
            File fileFrom = new File(copyFrom);
            filereader = new FileReader(fileFrom);
            bfReader = new BufferedReader(filereader);
            StringBuilder content = new StringBuilder();
            // Reads line by line and appends '\n' to each, so a file without a final newline gains
            // one and "\r\n" endings become "\n". Every line is also echoed to standard output.
            String readStrFromFile = bfReader.readLine();
            while (readStrFromFile != null) {
                System.out.println(readStrFromFile);
                content.append(readStrFromFile).append('\n');
                readStrFromFile = bfReader.readLine();
            }
            bfReader.close();
            File fileTo = new File(copyTo);
            if (!fileTo.exists()) {
                fileTo.createNewFile();
            }
            FileWriter fWriter = new FileWriter(fileTo);
            bfWriter = new BufferedWriter(fWriter);
            bfWriter.write(content.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bfWriter != null) {
                try {
                    bfWriter.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            // Recurses so that each child keeps its own name under targetLocation; a directory is
            // created before its contents are copied.
            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }
    }

    private boolean copyFileOrDirectory(String srcDir, String dstDir, String dstName) {

        try {
            File src = new File(srcDir);
            // The destination is dstName inside dstDir, not dstDir itself.
            File dst = new File(dstDir, dstName);

            if (src.isDirectory()) {

                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    // Each child is handled with dst as its parent directory and the same dstName;
                    // the results of these calls are not checked, so a directory always returns
                    // true unless an exception escapes.
                    copyFileOrDirectory(src1, dst1, dstName);

                }
            } else {
                return copyFile(src, dst);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean copyFile(File src, File dst) throws IOException {

        // Parent directories are created first so that the FileOutputStream below can open dst.
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null, outChannel = null;

        try {

            inChannel = new FileInputStream(src).getChannel();

            outChannel = new FileOutputStream(dst).getChannel();
            System.out.println("Source " + inChannel.toString());
            // A single transferFrom copies from position 0 up to the source size at the moment of
            // the call.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

        } catch (Exception e) {
            // Any copy error becomes false, while finally still closes whichever channels were
            // opened.
            return false;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        return true;
    }

    private void createThumbnailAtTime(String sourceName, int timeInSeconds,
                                       String targetName, String lastName) {

        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(sourceName);
        // getFrameAtTime takes microseconds, so seconds are multiplied by 1,000,000 (2 s becomes
        // 2,000,000 µs); OPTION_CLOSEST_SYNC returns the sync frame nearest that time.
        bitmap = mediaMetadataRetriever.getFrameAtTime(timeInSeconds * 1000000,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        try {

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            // JPEG at quality 100; the compressed bytes go to SecretFile.encryptVideoImages with
            // the target and last name. A null frame throws here and is logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
            SecretFile.encryptVideoImages(outstr.toByteArray(), targetName, lastName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {

        String canonicalPath;
        try {
            // The canonical path resolves symbolic links, and falls back to the absolute path if
            // resolving fails.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");

        // Deletes rows of the external Files table whose DATA column equals the path exactly, and
        // returns how many rows went.
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath});

        // When no row matched, MediaStore may have stored the unresolved form, so the absolute
        // path is tried once, and only if it differs.
        if (result == 0) {

            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absolutePath});
            }
        }
    }

    private String getFileExtension(File file) {
        String fileExt = file.getName();
        try {
            // Keeps the dot: "photo.jpg" gives ".jpg" and "a.tar.gz" gives ".gz". With no dot,
            // lastIndexOf returns -1, substring throws, and the result is "".
            fileExt = fileExt.substring(fileExt.lastIndexOf("."));
        } catch (Exception e) {
            fileExt = "";
        }

        return fileExt;
    }

    private String getFileName(File file) {
        return file.getName();
    }

    private String getFolderName(File file) {
        String name = file.toString();
        try {
            // Drops the last segment, then keeps what follows the new last slash:
            // ".../DCIM/Camera/x.jpg" gives "Camera". A path with no slash throws and yields "".
            name = name.substring(0, name.lastIndexOf("/"));
            name = name.substring(name.lastIndexOf("/") + 1);
        } catch (Exception e) {
            name = "";
        }
        return name;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        // If the screen has turned off, finishAffinity closes every activity in this task, so the
        // app has to be reopened from the start.
        if (!powerManager.isScreenOn()) {
            finishAffinity();
        } else {
            isActive = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void adMob_showAds() {}

    private void askAlertDialog(String msg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialog = this.getLayoutInflater().inflate(R.layout.common_alert_dialog, null);
        TextView tv_title = dialog.findViewById(R.id.alert_title);
        TextView tv_msg = dialog.findViewById(R.id.alert_msg);
        Button btn_ok = dialog.findViewById(R.id.positive_Button);
        Button btn_no = dialog.findViewById(R.id.negative_Button);
        tv_title.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.VISIBLE);
        btn_no.setVisibility(View.GONE);
        btn_ok.setVisibility(View.VISIBLE);

        btn_ok.setText(R.string.ok);
        tv_title.setText("Alert");
        tv_msg.setText(msg);

        alertDialogBuilder.setView(dialog);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The transparent window background lets the inflated layout draw its own shape. The
        // dialog has only an OK button and cannot be dismissed by back or an outside touch.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The listener is attached after show(), which still works because the button belongs to
        // the dialog's inflated view.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        });
    }
}
