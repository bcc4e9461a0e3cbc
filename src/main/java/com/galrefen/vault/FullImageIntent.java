/*
 * Shows one image file full screen and lets the user hide it in the vault, share it, delete it,
 * rotate the view or see its details. onCreate takes the image path from the launching intent's
 * data. It then binds the views, starts the banner ad, wires the buttons and loads the picture, in
 * that order, because the later steps use views found earlier. Locking runs in a background task
 * that encrypts a copy into a dot-named folder under external storage and records it in the
 * database. Only then does it remove the original and its media-store row. The lock, share, delete
 * and details actions all read the shared path string or the File built from it.
 */
package com.galrefen.vault;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.bean.viewItem;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.fab.FloatingActionMenu;
import com.galrefen.vault.photoview.PhotoView;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.SecretFile;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FullImageIntent extends AppCompatActivity {
    private ImageView btnClose;
    private AdView mAdView;
    /**
     * Database helper used by the lock task to insert the new record; the delete dialog uses the
     * separate db instance created in firstLoad.
     */
    private QueryDB qDB;

    private QueryDB db;
    private RelativeLayout parent;
    PhotoView photo;
    private TextView title;
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setContentView(R.layout.fullscreen_intent);

        // Without intent data the path keeps its field default and firstLoad works from that
        // value.
        if (getIntent().getData() != null) {
            img_original_path = getIntent().getData().toString();
        }
        // initUI must run first: the ad, the listeners and firstLoad all dereference the views it
        // looks up.
        initUI();
        admob_showads();
        actionUI();
        firstLoad();
    }

    private void firstLoad() {
        // The title is taken from the decoded path, so an escaped name such as "my%20pic.jpg"
        // shows as "my pic".
        title.setText(getTitleName(Uri.decode(img_original_path)));
        db = new QueryDB();
        // Encoded spaces are turned back into real spaces before parsing, so the File built from
        // the URI path matches the name on disk.
        Uri uri = Uri.parse(img_original_path.replaceAll("%20", " "));

        original_file = new File(uri.getPath());
        Glide.with(getApplicationContext()).load(original_file).into(photo);

        // The two-argument getColor overload only exists from API 23, so older devices keep the
        // layout's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            photo.setBackgroundColor(getResources().getColor(R.color.white, null));
        }
    }

    public void initUI() {
        photo = findViewById(R.id.img_view);
        parent = findViewById(R.id.full_screen_parent);
        btnClose = findViewById(R.id.full_Image_back);
        title = findViewById(R.id.toolbar_title);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        mAdView = findViewById(R.id.admob_adview);
        qDB = new QueryDB();
    }

    static final int NONE = 0;

    /**
     * Returns the extension including its dot, e.g. "photo.jpg" gives ".jpg". A name with no dot
     * makes lastIndexOf return -1, substring throws, and the catch returns an empty string.
     */
    private String getFileExtension(File file) {
        String name = file.getName();
        try {
            return name.substring(name.lastIndexOf("."));
        } catch (Exception e) {
            return "";
        }
    }

    private String folderName = "";

    private void actionUI() {
        btnClose.setOnClickListener(v -> onBackPressed());
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                // Locking is done off the UI thread by setImageFiles, which shows its own progress
                // dialog and decides afterwards whether to leave the screen.
                case R.id.action_lock:
                    if (img_original_path != null) {
                        try {
                            new setImageFiles(this, img_original_path).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case R.id.action_share:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    // Shares the raw path string as a URI; this relies on the permissive VM policy
                    // set in onCreate.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(img_original_path));
                    startActivity(Intent.createChooser(shareIntent, "Share image"));
                    break;
                case R.id.action_delete:
                    AlertDialog diaBox = AskOption();
                    diaBox.show();
                    // The dialog's buttons only exist once show() has run, so they are styled
                    // after showing it.
                    Button positiveButton = diaBox.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negativeButton = diaBox.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(Color.parseColor("#4385f5"));
                    positiveButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    negativeButton.setTextColor(Color.parseColor("#4385f5"));
                    negativeButton.setBackgroundColor(Color.parseColor("#FFFFFF"));

                    runOnUiThread(new Runnable() {
                        public void run() {
                            diaBox.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                            diaBox.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                        }
                    });
                    break;
            }
            // Returning false keeps the tapped item from being shown as selected, so the bar acts
            // as a row of one-shot buttons.
            return false;
        });
    }

    /**
     * Removes the media-store row for a file already deleted from disk, matching on the DATA
     * column. The canonical path is tried first. Only if no row was removed, and the absolute path
     * differs from it (for example through a symlinked storage mount), is a second delete tried
     * with the absolute path.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Copies src into dstDir/file. For a directory each child is recursed with dst's path as the
     * new dstDir and the same name: copying directory A holding x into D with name f writes A/x to
     * D/f/f. Any exception, including a null listing from src.list(), makes it return false.
     */
    private boolean copyFileOrDirectory(String srcDir, String dstDir, String file) {
        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, file);

            if (src.isDirectory()) {

                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1, file);
                }
            } else {
                copyFile(src, dst);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the destination's parent folders and an empty destination file, then streams the
     * source's full size into it from position 0. A failure during transfer returns false, but an
     * IOException from creating the file or closing a channel propagates to the caller.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {
        boolean isSuccess;
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            System.out.println("Source " + source.toString());
            destination.transferFrom(source, 0, source.size());
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            // Both channels are closed in finally so the file handles are released even when the
            // transfer fails.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        return isSuccess;
    }

    /**
     * Background task that encrypts the current image into the vault and records it. isLocked is
     * written in doInBackground and read in onPostExecute; AsyncTask runs those in that order.
     */
    public class setImageFiles extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd;
        private String path;
        private FullImageIntent image;
        public PhotosActivity activity;
        private boolean isLocked = false;

        public setImageFiles(FullImageIntent image, String path) {
            this.path = path;
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by the user, so the screen stays blocked
            // until onPostExecute closes it.
            pd = ProgressDialog.show(FullImageIntent.this, "", "Loading...");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The timestamp is cut to the minute, so two images locked within the same minute
                // share one destination folder and one date string.
                SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa", Locale.US);
                String dateStr = format.format(new Date());
                // The folder sits under external storage with a leading dot, the usual convention
                // for names hidden from normal listings. Each of its three levels is the Base64
                // form of the app name, the folder name and the timestamp; NO_WRAP keeps each
                // encoding on one line so no newline enters the path.
                File destDirectory = new File(Environment.getExternalStorageDirectory(), "." + Base64.encodeToString(Common.appName.getBytes(), Base64.NO_WRAP)
                        + File.separator + Base64.encodeToString(folderName.getBytes(), Base64.NO_WRAP) + File.separator +
                        Base64.encodeToString(dateStr.getBytes(), Base64.NO_WRAP));
                if (!destDirectory.exists()) {
                    destDirectory.mkdirs();
                }

                boolean isSuccess = false;
                String file_ext = "";
                String originalname = "";
                if (original_file.exists()) {
                    file_ext = getFileExtension(original_file);
                    originalname = original_file.getName();
                    // The encrypted copy is written to the Base64 of the original file name inside
                    // the destination folder. The same Base64 string is passed as the third
                    // argument.
                    isSuccess = SecretFile.encrypt(original_file.getAbsolutePath(), destDirectory.toString()
                            + File.separator + Base64.encodeToString(originalname.getBytes(), Base64.NO_WRAP), Base64.encodeToString(originalname.getBytes(), Base64.NO_WRAP));
                }
                // Nothing is recorded unless encryption reported success, and a missing original
                // leaves isSuccess false.
                if (isSuccess) {
                    FileBean fileBean = new FileBean();
                    fileBean.setFile_name(originalname);
                    fileBean.setFile_type("Image");
                    fileBean.setFile_ext(file_ext);
                    fileBean.setFile_active("1");
                    fileBean.setFile_date(dateStr);
                    fileBean.setFile_modified_date(dateStr);
                    fileBean.setOrg_img_file_url(original_file.getPath());
                    fileBean.setFile_data("");
                    fileBean.setFile_size(Common.getTotalSize(original_file.length()));
                    fileBean.setFile_folder_name(original_file.getParentFile().getName());
                    fileBean.setApp_file_url(destDirectory.toString() + File.separator + Base64.encodeToString(originalname.getBytes(), Base64.NO_WRAP) +
                            File.separator + Base64.encodeToString(originalname.getBytes(), Base64.NO_WRAP));
                    // The original is deleted only after the database insert succeeds, so a failed
                    // insert leaves the picture in place. isLocked becomes true as soon as the
                    // record exists, whether or not the delete succeeds.
                    if (qDB.insertFile(FullImageIntent.this, fileBean)) {
                        isLocked = true;
                        if (original_file.exists() && original_file.delete()) {
                            deleteFileFromMediaStore(getApplicationContext().getContentResolver(), original_file);
                        }
                    }
                }
            } catch (OutOfMemoryError out) {
                out.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void file) {
            super.onPostExecute(file);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // A lock that failed keeps the picture on screen and says so.
            if (!isLocked) {
                Toast.makeText(FullImageIntent.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                return;
            }

            // A successful lock leaves this screen for MainFragment and finishes the activity,
            // since the shown file is gone.
            startActivity(new Intent(FullImageIntent.this, MainFragment.class));
            finish();
        }
    }

    boolean pageChanged = false;
    String img_original_path = "";
    File original_file;
    /**
     * Absolute rotation in degrees, kept to 0, 90, 180 or 270 between menu actions.
     */
    private int rotate_angle = 0;

    /**
     * Every animation starts from 0, so degree is the absolute angle and not a step. Zero duration
     * with fillAfter makes the view jump to the angle and stay there.
     */
    private void rotate(float degree) {
        final RotateAnimation rotateAnim = new RotateAnimation(0, degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(0);
        rotateAnim.setFillAfter(true);
        photo.startAnimation(rotateAnim);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_img_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_rot_left:
                // Rotate-left adds 90 and wraps after 270: 0→90→180→270→0.
                if (rotate_angle == 270) {
                    rotate_angle = 0;
                    rotate(0);
                } else {
                    rotate_angle = rotate_angle + 90;
                    rotate(rotate_angle);
                }
                // Resets the icon of the static menu button held by FloatingActionMenu after each
                // menu action.
                FloatingActionMenu.mMenuButton.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_det_edit, null));

                return true;
            case R.id.menu_rot_right:
                // From 0, rotate-right sets 360, then the inline assignment stores 270 and rotates
                // to it. Otherwise it subtracts 90, giving 270→180→90→0.
                if (rotate_angle == 0) {
                    rotate_angle = 360;
                    rotate(rotate_angle = 360 - 90);
                } else {
                    rotate_angle = rotate_angle - 90;
                    rotate(rotate_angle);
                }
                FloatingActionMenu.mMenuButton.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_det_edit, null));
                return true;
            case R.id.menu_details:
                show_info();
                FloatingActionMenu.mMenuButton.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_det_edit, null));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void show_info() {
        viewItem vItem;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        // The bitmap is fully decoded here only to read its width and height for the Resolution
        // row.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(original_file.getAbsolutePath(), options);

        View dialogView = inflater.inflate(R.layout.img_info_alert, null);
        Button positiveButton = dialogView.findViewById(R.id.positive_Button);
        dialogBuilder.setView(dialogView);
        // Unlike the lock task, this formatter uses the device's default locale, so day and month
        // names follow the user's language.
        String date = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa").format(original_file.lastModified());

        ArrayList<viewItem> arrItem = new ArrayList<>();
        vItem = new viewItem();
        vItem.setTitle("Title:  ");
        vItem.setValue(original_file.getName());
        arrItem.add(vItem);
        vItem = new viewItem();
        vItem.setTitle("Date:  ");
        vItem.setValue(date);
        arrItem.add(vItem);
        vItem = new viewItem();
        vItem.setTitle("size:  ");
        vItem.setValue(Common.getTotalSize(original_file.length()));
        arrItem.add(vItem);
        vItem = new viewItem();
        vItem.setTitle("Resolution:  ");
        vItem.setValue(bitmap.getWidth() + " X " + bitmap.getHeight());
        arrItem.add(vItem);
        vItem = new viewItem();
        vItem.setTitle("Format:  ");
        // Format is the text after the last dot, e.g. "a.b.png" gives "png"; a name without a dot
        // shows "Unknown".
        vItem.setValue(original_file.getName().contains(".") ?
                original_file.getName().substring(original_file.getName().lastIndexOf(".") + 1, original_file.getName().length()) : "Unknown");
        arrItem.add(vItem);

        final AlertDialog alert = dialogBuilder.create();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        alert.show();
        // Posted to the UI thread so it runs after show() has created the button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            }
        });

        ListView alert_list = dialogView.findViewById(R.id.alert_info_list);
        AppDetailsAdapter adapter = new AppDetailsAdapter(arrItem);
        alert_list.setAdapter(adapter);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Read-only adapter over the title/value rows built by show_info; getItem and getItemId return
     * fixed values.
     */
    public class AppDetailsAdapter extends BaseAdapter {
        ArrayList<viewItem> data = null;

        AppDetailsAdapter(ArrayList<viewItem> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflate a fresh row layout for each call.
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View itemView = inflater.inflate(R.layout.info_adapter, null);

            TextView item1 = itemView.findViewById(R.id.item1);
            TextView item2 = itemView.findViewById(R.id.item2);
            viewItem vItem = data.get(i);
            item1.setText(vItem.getTitle());
            item2.setText(vItem.getValue());

            // returns the view for the current row
            return itemView;
        }
    }

    /**
     * Returns the text after the last slash. With no slash lastIndexOf gives -1, the start becomes
     * 0, and the whole string comes back.
     */
    private String getFileName(String ImagePath) {
        try {
            return ImagePath.substring(ImagePath.lastIndexOf("/") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Strips the folders and the last extension, e.g. "/DCIM/a.b.jpg" gives "a.b". A name with no
     * dot makes substring(0, -1) throw, and the catch returns an empty string.
     */
    private String getTitleName(String ImagePath) {
        try {
            String imgName = ImagePath.substring(ImagePath.lastIndexOf("/") + 1);
            imgName = imgName.substring(0, imgName.lastIndexOf("."));
            return imgName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds, but does not show, the delete confirmation; actionUI shows it and styles its
     * buttons.
     */
    private AlertDialog AskOption() {
        return new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.delete) + "</font>"))
                .setMessage(Html.fromHtml("<font color='#BF000000'>" + getString(R.string.do_u_want_to_delete) + "</font>"))
                .setPositiveButton(Html.fromHtml("<font color='#4385f5'>" + getString(R.string.delete) + "</font>"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (img_original_path != null) {
                            try {
                                // The database record for the path is removed before the file. The
                                // media-store row is cleared only if the file delete succeeds, and
                                // the thumbnail screen is opened either way.
                                db.deleteImage(FullImageIntent.this, img_original_path);
                                if (original_file.delete()) {
                                    deleteFileFromMediaStore(getApplicationContext().getContentResolver(), original_file);
                                }
                                startActivity(new Intent(FullImageIntent.this, ThumbnailImageView.class));
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }

                })

                .setNegativeButton(Html.fromHtml("<font color='#4385f5'>" + getString(R.string.cancel) + "&nbsp;&nbsp;&nbsp;&nbsp;</font>"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // When the screen has gone off, this activity and those below it in the task are finished,
        // so the vault closes with the screen.
        if (!powerManager.isScreenOn()) {
            finishAffinity();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole app process instead of returning to the previous screen.
        android.os.Process.killProcess(android.os.Process.myPid());
        finishAffinity();
        super.onBackPressed();
    }

    /**
     * Shows the banner and requests an ad. Any exception while setting it up is printed and
     * ignored, so the image screen still works without an ad.
     */
    private void admob_showads() {
        try {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.isShown();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                }
            });
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
