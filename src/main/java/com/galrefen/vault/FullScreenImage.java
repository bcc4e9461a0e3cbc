/*
 * Full-screen viewer that pages through the images in Common.selected_img_list and acts on
 * whichever image is current. The fields img_app_path (the app's copy that SecretFile.decrypt
 * reads) and img_original_path (where the image came from) start from the intent or from Common,
 * and the pager listener updates them on every scroll. The toolbar and bottom-bar actions all read
 * these two fields. Those actions are info, rotate, share, unlock and delete. onCreate must run
 * initUI first, because admob_showads and actionUI use the views it looks up, and firstLoad then
 * fills the pager.
 */
package com.galrefen.vault;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.galrefen.vault.bean.DataHolder;
import com.galrefen.vault.bean.viewItem;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.photoview.PhotoView;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.SecretFile;
import com.galrefen.vault.support.SlidingImage_Adapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class FullScreenImage extends AppCompatActivity {

    /**
     * Path of the app's stored copy of the current image; its parent folder is what unlock and
     * delete remove. Starts empty and is set in firstLoad.
     */
    private String img_app_path = "";
    /**
     * Location the image is restored to on unlock, also used for the title, the info dialog's name
     * and the share file name.
     */
    private String img_original_path  = "";
    private RelativeLayout parent;
    private QueryDB db;
    static final int NONE = 0;
    private static ViewPager mPager;
    private SlidingImage_Adapter viewadapter;
    /**
     * pos is the starting page from the intent. rotate_angle is the absolute angle now applied to
     * the pager and only takes the values 0, 90, 180 or 270.
     */
    private int pos, rotate_angle = 0;
    /**
     * Set by onPageSelected and cleared once scrolling goes idle, so zoom is reset once per page
     * change rather than after every idle state.
     */
    boolean pageChanged = false;
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a VM policy with no detections, which replaces the platform's default checks,
        // including the file URI exposure check that the share action's Uri.fromFile would
        // otherwise trip.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setContentView(R.layout.layout_fullscreen_image);
        initUI();
        admob_showads();
        actionUI();
        firstLoad();

    }

    /**
     * Reads the initial paths and page index, titles the bar, then attaches the adapter and the
     * page listener. Each intent extra falls back to the matching Common value when it is absent.
     */
    private void firstLoad() {
        Intent in = getIntent();
        if (getIntent().getStringExtra("img_app_path") != null) {
            img_app_path = in.getExtras().getString("img_app_path");
        } else {
            img_app_path = Common.img_path;
        }
        if (getIntent().getStringExtra("img_original_path") != null) {
            img_original_path = in.getExtras().getString("img_original_path");
        } else {
            img_original_path = Common.org_img_path;
        }

        // Without a "pos" extra the viewer opens on the first image.
        pos = getIntent().getIntExtra("pos", 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getTitleName(img_original_path));
        }
        db = new QueryDB();

        image = DataHolder.getData();
        mPager = findViewById(R.id.pager);
        // The adapter and every listener below index the same shared Common.selected_img_list, so
        // positions from the pager map straight into it.
        viewadapter = new SlidingImage_Adapter(getApplicationContext(), Common.selected_img_list);
        mPager.setAdapter(viewadapter);
        // setCurrentItem runs before the listener is added, so the paths from the intent or Common
        // stay in force until the first scroll.
        mPager.setCurrentItem(pos);
        mPager.setOffscreenPageLimit(-1);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // onPageScrolled receives the index of the leftmost visible page, so during a drag
                // the paths and title follow that page. A null path on the item falls back to the
                // Common value.
                if (Common.selected_img_list.get(position)
                        .getOrginal_src_path() != null) {
                    img_original_path = Common.selected_img_list.get(position)
                            .getOrginal_src_path();
                } else {
                    img_original_path = Common.org_img_path;
                }
                if (Common.selected_img_list.get(position)
                        .getImgID() != null) {
                    img_app_path = Common.selected_img_list.get(position)
                            .getImgID();
                } else {
                    img_app_path = Common.img_path;
                }

                if (getSupportActionBar() != null) {
                    getSupportActionBar()
                            .setTitle(getTitleName(img_original_path));
                }
                // Clears any rotation still applied to the pager while paging, and the angle with it.
                rotate_angle = 0;
                rotate(0);

            }

            @Override
            public void onPageSelected(int position) {
                pageChanged = true;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Reset zoom on every page once scrolling has settled after a page change
                if (i == ViewPager.SCROLL_STATE_IDLE && pageChanged) {
                    for (int index = 0; index < mPager.getChildCount(); index++) {
                        // Each pager child is assumed to be a FrameLayout holding the PhotoView
                        // with id imgDisplay, as built by SlidingImage_Adapter.
                        FrameLayout frame = (FrameLayout) mPager.getChildAt(index);
                        PhotoView photoView = frame
                                .findViewById(R.id.imgDisplay);
                        photoView.setScale(1);
                    }
                    pageChanged = false;
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_img_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_details:
                show_info();
                return true;
            case R.id.menu_rot_left:
                // Left rotation steps 0, 90, 180, 270 and then wraps back to 0, so the angle never
                // reaches 360.
                if (rotate_angle == 270) {
                    rotate_angle = 0;
                    rotate(0);
                } else {
                    rotate_angle += 90;
                    rotate(rotate_angle);
                }
                return true;
            case R.id.menu_rot_right:
                // Right rotation runs the other way: 0 goes to 270, then 180, 90 and back to 0.
                // The first assignment of 360 is immediately overwritten.
                if (rotate_angle == 0) {
                    rotate_angle = 360;
                    rotate_angle = 360 - 90;
                    rotate(rotate_angle);
                } else {
                    rotate_angle -= 90;
                    rotate(rotate_angle);
                }
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }


    /**
     * Looks up the toolbar, layout root, bottom bar and ad view. It is called before firstLoad, so
     * the title set here comes from the empty default path and getTitleName returns "".
     */
    public void initUI() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getTitleName(img_original_path));
        }
        parent = findViewById(R.id.full_screen_parent);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        mAdView = findViewById(R.id.admob_adview);
    }

    byte[] image;

    public void show_info() {
        // The resolution row needs real pixel sizes, so the current item's stored bytes are
        // decoded in full here. Only the width and height are read from the result.
        byte[] data1 = Common.getImageByte(Common.selected_img_list.get(mPager.getCurrentItem()).getImgID());
        Bitmap bitmap = BitmapFactory.decodeByteArray(data1, 0, data1.length);
        // Encoded spaces are turned back into spaces before the path is parsed, so a name like
        // "my%20pic.jpg" is shown as "my pic.jpg".
        String img_path = img_original_path.replaceAll("%20", " ");
        Uri fileUri = Uri.parse(img_path);
        final File file = new File(fileUri.getPath());
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View infoView = inflater.inflate(R.layout.img_info_alert, null);
        Button positivebtn = infoView.findViewById(R.id.positive_Button);
        positivebtn.setVisibility(View.VISIBLE);
        alert.setView(infoView);

        ArrayList<viewItem> alert_details = new ArrayList<>();
        viewItem title = new viewItem();
        title.setTitle("Title:  ");
        title.setValue(file.getName());
        alert_details.add(title);

        viewItem date = new viewItem();
        date.setTitle("Date:  ");
        // Date and size come from the pager's current item, while the title and format come from
        // img_original_path, which the scroll listener keeps in step with the page.
        date.setValue(Common.selected_img_list.get(mPager.getCurrentItem()).getFileModified());
        alert_details.add(date);

        viewItem size = new viewItem();
        size.setTitle("size:  ");
        size.setValue(Common.selected_img_list.get(mPager.getCurrentItem()).getFileSize());
        alert_details.add(size);

        viewItem resolution = new viewItem();
        resolution.setTitle("Resolution:  ");
        resolution.setValue(bitmap.getWidth() + " X " + bitmap.getHeight());
        alert_details.add(resolution);

        viewItem imgFormat = new viewItem();
        imgFormat.setTitle("Format:  ");
        // Everything after the last dot counts as the format, so "photo.backup.jpg" gives "jpg".
        // A name with no dot gives "Unknown".
        imgFormat.setValue(file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()) : "Unknown");
        alert_details.add(imgFormat);


        // The dialog is shown before the list adapter is set, which works because the ListView
        // belongs to the already inflated infoView.
        AlertDialog alertDialog = alert.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
        ListView info = infoView.findViewById(R.id.alert_info_list);
        AppDetailsAdapter adapter = new AppDetailsAdapter(alert_details);
        info.setAdapter(adapter);

        positivebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Binds the title/value pairs built in show_info to two-column rows of the info dialog's
     * ListView.
     */
    public class AppDetailsAdapter extends BaseAdapter {

        ArrayList<viewItem> data;

        AppDetailsAdapter(ArrayList<viewItem> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // The row count is the size of the list passed in, five rows as show_info builds it.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {

            // A new row view is inflated on every call and the recycled view passed in is not
            // reused. getView reads data directly rather than through getItem.
            v = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.info_adapter, null);
            TextView tv1 = v.findViewById(R.id.item1);
            TextView tv2 = v.findViewById(R.id.item2);
            viewItem info = data.get(pos);
            tv1.setText(info.getTitle());
            tv2.setText(info.getValue());
            return v;
        }
    }

    /**
     * Wires the toolbar's up arrow and the bottom bar; both lead back to ThumbnailImageView when
     * an image is removed or the user navigates up.
     */
    private void actionUI() {

        // Going up starts a fresh ThumbnailImageView and finishes this screen instead of relying
        // on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(FullScreenImage.this, ThumbnailImageView.class);
                startActivity(in);
                FullScreenImage.this.finish();
            }
        });


        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.action_unlock:
                        if (img_app_path != null) {
                            askOptionUnlock();
                        }
                        break;

                    case R.id.action_delete:
                        askOptionDelete();
                        break;

                    case R.id.action_share:
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("image/jpeg");

                        // The share copy is a decrypted file in the external cache under the
                        // original file name, for example /storage/.../cache/a.jpg for an original
                        // of /DCIM/a.jpg. The chooser only opens if decryption reports success.
                        File shared = new File(getExternalCacheDir(), getFileName(img_original_path));
                        if (SecretFile.decrypt(img_app_path, shared.getParent(), shared.getName())) {
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
                            startActivity(Intent.createChooser(sharingIntent, "Share image"));
                        }
                        break;

                }
                // Returning false keeps the tapped item from being shown as selected, so the bar
                // acts as plain buttons.
                return false;
            }
        });
    }

    /**
     * The animation always starts at 0, so degree is an absolute angle rather than an increment.
     * Zero duration with fillAfter makes the turn instant and keeps it applied, pivoting on the
     * pager's centre.
     */
    private void rotate(float degree) {
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(0);
        rotateAnim.setFillAfter(true);
        mPager.startAnimation(rotateAnim);
    }

    /**
     * Returns the text after the last slash, or the whole string if there is none, for example
     * "/sdcard/DCIM/a.jpg" gives "a.jpg". A null path is caught and gives "".
     */
    private String getFileName(String fpath) {
        String file_name = "";
        try {
            file_name = fpath.substring(fpath.lastIndexOf("/") + 1);
            return file_name;
        } catch (Exception e) {
            return file_name;
        }
    }

    /**
     * Returns everything before the last slash, for example "/sdcard/DCIM/a.jpg" gives
     * "/sdcard/DCIM". A path without a slash makes substring(0, -1) throw, which yields "".
     */
    private String getFolderName(String fpath) {
        String file_name = "";
        try {
            file_name = fpath.substring(0, fpath.lastIndexOf("/"));
            return file_name;
        } catch (Exception e) {
            return file_name;
        }
    }

    /**
     * Strips the folder and the last extension, so "/x/a.b.jpg" gives "a.b". A name with no dot
     * makes substring(0, -1) throw, so it returns "", as does a null path.
     */
    private String getTitleName(String fpath) {
        String file_name = "";
        try {
            file_name = fpath.substring(fpath.lastIndexOf("/") + 1);
            int pos = file_name.lastIndexOf(".");
            return file_name.substring(0, pos);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Confirmation dialog for deleting the current image. It cannot be dismissed by back or an
     * outside tap, so only its two buttons close it.
     */
    private void askOptionDelete() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View alertview = inflater.inflate(R.layout.common_alert_dialog, null);
        TextView alertTitle = alertview.findViewById(R.id.alert_title);
        TextView alertMessage = alertview.findViewById(R.id.alert_msg);
        Button positivebtn = alertview.findViewById(R.id.positive_Button);
        Button negativebtn = alertview.findViewById(R.id.negative_Button);
        alertTitle.setVisibility(View.VISIBLE);
        alertMessage.setVisibility(View.VISIBLE);
        positivebtn.setVisibility(View.VISIBLE);
        negativebtn.setVisibility(View.VISIBLE);
        negativebtn.setText(R.string.cancel);
        positivebtn.setText(R.string.delete);
        alertMessage.setText(R.string.do_u_want_to_delete);
        alertTitle.setText(R.string.delete);
        alert.setView(alertview);
        final AlertDialog alertDialog = alert.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        positivebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (img_app_path != null) {
                    try {
                        // The database row is keyed by the original path, while the files removed
                        // are the whole folder that holds the app's copy.
                        db.deleteImage(FullScreenImage.this, img_original_path);
                        String folder_path = getFolderName(img_app_path);
                        File folder = new File(folder_path);
                        File[] files = folder.listFiles();
                        // Every file in that folder is deleted first, since File.delete only
                        // removes a directory that is already empty.
                        for (File file : files) {
                            file.delete();
                        }
                        folder.delete();

                        startActivity(new Intent(FullScreenImage.this, ThumbnailImageView.class));
                        FullScreenImage.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        negativebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

    }

    /**
     * Confirmation dialog for moving the current image back out of the app, set up the same way as
     * the delete dialog but with unlock texts.
     */
    private void askOptionUnlock() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View alertview = inflater.inflate(R.layout.common_alert_dialog, null);
        TextView alertTitle = alertview.findViewById(R.id.alert_title);
        TextView alertMessage = alertview.findViewById(R.id.alert_msg);
        Button positivebtn = alertview.findViewById(R.id.positive_Button);
        Button negativebtn = alertview.findViewById(R.id.negative_Button);
        alertTitle.setVisibility(View.VISIBLE);
        alertMessage.setVisibility(View.VISIBLE);
        negativebtn.setVisibility(View.VISIBLE);
        positivebtn.setVisibility(View.VISIBLE);
        negativebtn.setText(R.string.cancel);
        positivebtn.setText(R.string.image_unlock);
        alertTitle.setText(R.string.image_unlock);
        alertMessage.setText(R.string.do_u_want_to_unlock);

        alert.setView(alertview);
        final AlertDialog alertDialog = alert.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        positivebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The app copy is decrypted back into the original folder under the original
                    // name. Only when that succeeds is the row removed, the media scanner told
                    // about the restored file, and the app's folder deleted.
                    // Restore the decrypted image to its original location
                    boolean status = SecretFile.decrypt(
                            img_app_path, getFolderName(img_original_path),
                            getFileName(img_original_path));
                    if (status) {
                        db.deleteImage(FullScreenImage.this, img_original_path);
                        // The restored file is handed to the media scanner so it shows up again in
                        // other apps; the completion callback does nothing.
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{img_original_path}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path,
                                                                Uri uri) {

                                    }
                                });
                        String folder_path = getFolderName(img_app_path);
                        File folder = new File(folder_path);
                        File[] files = folder.listFiles();
                        for (File file : files) {
                            file.delete();
                        }
                        folder.delete();

                        // The current page index is stored in Common before leaving, so the
                        // thumbnail screen can read it.
                        Common.img_position = mPager.getCurrentItem();
                        startActivity(new Intent(FullScreenImage.this, ThumbnailImageView.class));
                        FullScreenImage.this.finish();
                    }
                } catch (Exception e) {
                    // If decryption fails or throws, nothing is deleted and the image stays in the
                    // app.
                    e.printStackTrace();
                }
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        negativebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view follows the activity lifecycle; it can be null only if the layout lacks the
        // admob_adview id.
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the screen has gone off, finishAffinity closes this activity and the ones below it
        // in the task that share its affinity, so returning requires starting the app again.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn())
            finishAffinity();

        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onDestroy() {

        // The ad is destroyed before super.onDestroy runs.
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default; a new ThumbnailImageView is then
        // started so back always lands on the thumbnail grid.
        super.onBackPressed();
        startActivity(new Intent(this, ThumbnailImageView.class));
        finish();
    }

    // Code for admob
    private AdView mAdView;

    /**
     * Makes the banner visible and requests an ad. It relies on mAdView having been found by
     * initUI, and any exception is only printed so the viewer still opens.
     */
    private void admob_showads() {
        try {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                }

                @Override
                public void onAdLoaded() {
                    if (mAdView.isShown()) {
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }


            });

            // The ad request is built with no extra targeting, and the listener callbacks above
            // take no action of their own.
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
