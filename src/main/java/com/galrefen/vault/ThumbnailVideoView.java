/*
 * Shows the videos stored in one vault folder as a grid and lets the user select them, delete
 * them, or unlock them by copying each back to its original path. onCreate runs initUI, then
 * actionUI, then firstLoad. Those steps resolve the folder name, query QueryDB for that folder's
 * video rows and turn them into the ImageBean list temp_file_bean, which VideoAdapterGrid draws.
 * The adapter's getImgPath() list holds the vault paths of the selected items, and the bottom
 * navigation reads and changes it. Delete and unlock match that selection against temp_file_bean,
 * remove the matched entries, change disk and database, then rebuild the adapter or return to
 * MainFragment when nothing is left.
 */
package com.galrefen.vault;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrefen.vault.adapter.ImageAdapter;
import com.galrefen.vault.adapter.VideoAdapterGrid;
import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.bean.ImageBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.GridSpacingItemDecoration;
import com.galrefen.vault.support.SecretFile;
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
import java.util.ArrayList;
import java.util.Objects;

public class ThumbnailVideoView extends AppCompatActivity {

    /**
     * Used for the delete calls, while qDB below is used for the list queries.
     */
    private QueryDB db;
    private QueryDB qDB;
    /**
     * Stays empty until initUI takes it from the launching intent or from Common.folderName;
     * firstLoad's query uses it.
     */
    private String folderName = "";

    /**
     * Raw rows from the database; firstLoad copies them into temp_file_bean, and the grid works
     * only on that copy.
     */
    private ArrayList<FileBean> file_Bean;
    private RecyclerView img_file_rv;
    /**
     * Replaced by a new instance after every delete or unlock, so references to an older adapter
     * go stale; its getImgPath() list is the current selection.
     */
    private VideoAdapterGrid adapter;
    GridView gv_folder;

    private ImageAdapter imageAdapter;

    private GridLayoutManager mLayoutManager;
    int totalItemCount;
    int lastVisibleItem;
    boolean isLoading = false;
    boolean userScrolled = false;
    private int visibleThreshold = 5;

    /**
     * Snapshot of the selected items, rebuilt by each delete or unlock confirmation before the
     * grid list is changed.
     */
    private ArrayList<ImageBean> imgBean;
    /**
     * The grid's model: getImgID() is the file's path inside the vault and getOrginal_src_path()
     * is where it came from.
     */
    private ArrayList<ImageBean> temp_file_bean;

    private ImageView btnBack;
    private DrawerLayout drawerLayout;
    private BottomNavigationView bottomNavigationView;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Chooses which branch the select-all menu item runs next and which icon and title it shows.
     */
    private boolean isSelectAll = false;
    private boolean isActive = false;

    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is handed a file:// URI of the vault copy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // initUI must run before actionUI and firstLoad, because they need the toolbar, gv_folder
        // and folderName it sets up.
        setContentView(R.layout.grid_image_view_unlock1);
        initUI();
        actionUI();
        firstLoad();

        admob_showads();
    }

    /**
     * Makes the banner visible and starts one ad request; the listener adds nothing beyond the
     * superclass calls, and an exception is only printed, so the screen keeps working without an
     * ad.
     */
    private void admob_showads() {
        try
        {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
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
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initUI() {
        db = new QueryDB();
        gv_folder = findViewById(R.id.gv_folder);
        toolbar = findViewById(R.id.toolbar);

        mAdView = findViewById(R.id.admob_adview);

        Intent i = getIntent();
        // An explicit FolderName extra takes priority; without one the folder name shared in
        // Common is used.
        if(getIntent().getStringExtra("FolderName")!=null){
            Bundle extras = i.getExtras();
            folderName = extras.getString("FolderName");
        }else{
            folderName = Common.folderName;
        }

        // Setup the toolbar
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle(folderName);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is cleared before relaunching so the new instance does not relaunch again on
        // its own resume. It then restarts this activity for Common.folderName and finishes this
        // one, so the grid is rebuilt from the database.
        if(Common.is_resume_needed){
            Common.is_resume_needed=false;
            Intent goGridVideoView = new Intent(getApplicationContext(), ThumbnailVideoView.class);
            goGridVideoView.putExtra("FolderName", Common.folderName);
            startActivity(goGridVideoView);
            finish();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // When the screen is off, finishAffinity closes this activity and the ones below it in the
        // task that share its affinity.
        if(!pm.isScreenOn()){
            finishAffinity();
        }else {
            isActive = true;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void firstLoad(){
        qDB = new QueryDB();
        // Only rows of type "Video" for the current folder are loaded.
        file_Bean = qDB.getImageDetails(this, "Video",this.folderName, "1");
        temp_file_bean = new ArrayList<>();

        // Each database row becomes an unselected ImageBean whose ID is the vault path and whose
        // original path is the location the file came from.
        for (int i =0; i<file_Bean.size(); i++){
            ImageBean imgBean = new ImageBean();
            imgBean.setImgID(file_Bean.get(i).getApp_file_url());
            imgBean.setOrginal_src_path(file_Bean.get(i).getOrg_img_file_url());
            imgBean.setEnable(false);
            imgBean.setChecked(false);
            temp_file_bean.add(imgBean);
        }

        // An empty folder goes straight back to MainFragment instead of showing an empty grid.
        if(temp_file_bean.size() > 0){
            adapter = new VideoAdapterGrid(this,temp_file_bean, false);
            gv_folder.setAdapter(adapter);
        }else{
            startActivity(new Intent(getApplicationContext(), MainFragment.class));
            finish();
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Handle item selection
                switch (item.getItemId()) {
                    case R.id.action_delete:

                        // The confirmation dialog opens only when something is selected; otherwise
                        // a notice explains that nothing was chosen.
                        if(adapter.getImgPath() != null && adapter.getImgPath().size() > 0){
                            askOptionDelete();
                        }else{
                            askAlertDialog(R.string.delete_empty_select);
                            return false;
                        }

                        return false;
                    case R.id.action_select_all:
                        // The select branch also runs when isSelectAll is true but the selection
                        // is empty, for example after the user unticked every item by hand, so the
                        // button selects rather than clearing an empty set.
                        if(!isSelectAll || adapter.getImgPath().isEmpty()) {
                            adapter.getImgPath().clear();
                            for (int i = 0; i < temp_file_bean.size(); i++) {
                                temp_file_bean.get(i).setEnable(true);
                                temp_file_bean.get(i).setChecked(true);
                                // The selection is rebuilt from scratch with every vault path, so
                                // it ends up with exactly one entry per grid item.
                                adapter.getImgPath().add(temp_file_bean.get(i).getImgID());
                            }
                            adapter.notifyDataSetChanged();
                            gv_folder.invalidateViews();
                            item.setIcon(R.drawable.ic_unselect_all);
                            item.setTitle(R.string.image_unselect_all);
                            isSelectAll = true;
                        }else{
                            // Clearing works on the adapter's selection list and on every bean's
                            // flags, so the grid and the selection stay in step.
                            adapter.getImgPath().clear();
                            for (int i = 0; i < temp_file_bean.size(); i++) {
                                temp_file_bean.get(i).setEnable(false);
                                temp_file_bean.get(i).setChecked(false);
                            }
                            adapter.notifyDataSetChanged();
                            gv_folder.invalidateViews();
                            item.setIcon(R.drawable.ic_select_all);
                            item.setTitle(R.string.image_select_all);
                            isSelectAll = false;
                        }
                        break;

                    case R.id.action_unlock:
                        if(adapter.getImgPath() != null && adapter.getImgPath().size() > 0){
                            askOptionUnlock();
                        }else{
                            askAlertDialog(R.string.unlock_empty_videoselect);
                            return false;
                        }
                        break;
                }

                // Every path returns false, so the bottom navigation never marks an item as
                // selected; the icon and title changes above are the only visible state.
                return false;
            }
        });

    }

    /**
     * A one-button notice showing the given string resource; it cannot be cancelled by back or an
     * outside touch, so only OK closes it.
     */
    private void askAlertDialog(int msgID) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View vAlertDialog = getLayoutInflater().inflate(R.layout.common_alert_dialog, null);
        TextView alert_title = vAlertDialog.findViewById(R.id.alert_title);
        TextView alert_msg = vAlertDialog.findViewById(R.id.alert_msg);

        Button positiveButton = vAlertDialog.findViewById(R.id.positive_Button);
        Button negativeButton = vAlertDialog.findViewById(R.id.negative_Button);

        alert_title.setVisibility(View.VISIBLE);
        alert_msg.setVisibility(View.VISIBLE);

        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(R.string.ok);

        alert_title.setText("Alert");
        alert_msg.setText(msgID);

        alertDialog.setView(vAlertDialog);

        final AlertDialog alertDlg = alertDialog.create();
        Objects.requireNonNull(alertDlg.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDlg.isShowing()){
                    alertDlg.dismiss();
                }
            }
        });
    }

    /**
     * Returns false when a file could not be copied or an exception is thrown. A directory source
     * recurses over its children, each copied to the same destination name.
     */
    private boolean copyFileOrDirectory(String srcDir, String dstDir, String fileName) {

        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, fileName);

            // For a directory, each child is copied into a File built from the same dst path and
            // fileName. The results of those recursive calls are not checked, and this branch
            // returns true once the loop ends.
            if (src.isDirectory()) {

                // list() can return null for an unreadable directory; the resulting exception is
                // caught below and the method returns false.
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1, fileName);
                }
            } else {
                // Example: srcDir "/vault/a/clip.mp4", dstDir "/sdcard/DCIM" and fileName
                // "clip.mp4" copy the file to "/sdcard/DCIM/clip.mp4".
                return copyFile(src, dst);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates any missing parent directories and an empty destination before copying. An
     * IOException from those steps or from closing a channel is thrown to the caller, while a
     * failure while opening or transferring returns false.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        try {
            source = new FileInputStream(sourceFile).getChannel();
            // FileOutputStream truncates an existing destination, so a file already at the
            // original path is overwritten.
            destination = new FileOutputStream(destFile).getChannel();
            System.out.println("Source " + source.toString());
            // Asks to copy source.size() bytes from position 0 of the source into the destination.
            destination.transferFrom(source, 0, source.size());

        } catch (Exception e) {
            return false;
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        return true;
    }

    /**
     * Asks for confirmation before deleting. On confirm, the selected items leave the grid, their
     * database rows are removed and their vault directories are deleted.
     */
    private void askOptionDelete() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View vAlertDialog = getLayoutInflater().inflate(R.layout.common_alert_dialog, null);
        TextView alert_title = vAlertDialog.findViewById(R.id.alert_title);
        TextView alert_msg = vAlertDialog.findViewById(R.id.alert_msg);

        Button positiveButton = vAlertDialog.findViewById(R.id.positive_Button);
        Button negativeButton = vAlertDialog.findViewById(R.id.negative_Button);

        alert_title.setVisibility(View.VISIBLE);
        alert_msg.setVisibility(View.VISIBLE);

        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);

        negativeButton.setText(R.string.cancel);
        positiveButton.setText(R.string.delete);

        alert_msg.setText(R.string.do_u_want_to_delete);
        alert_title.setText(R.string.delete);

        alertDialog.setView(vAlertDialog);

        final AlertDialog alertDlg = alertDialog.create();
        Objects.requireNonNull(alertDlg.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adapter.getImgPath() != null && adapter.getImgPath().size() > 0) {

                    ArrayList<String> removeIndex = new ArrayList<>();
                    imgBean = new ArrayList<>();

                    // Each grid item is compared case-insensitively with every selected path, and
                    // the break stops at the first match so an item is taken once. Example: with
                    // four items and items 1 and 3 selected, removeIndex becomes "1","3", and the
                    // loop below removes index 3 and then index 1.
                    for (int j = 0; j < temp_file_bean.size(); j++) {
                        for (int i = 0; i < adapter.getImgPath().size(); i++) {
                            if (temp_file_bean.get(j).getImgID().equalsIgnoreCase(adapter.getImgPath().get(i))) {
                                ImageBean imgBeanObj = new ImageBean();
                                imgBeanObj.setImgID(temp_file_bean.get(j).getImgID());
                                imgBeanObj.setOrginal_src_path(temp_file_bean.get(j).getOrginal_src_path());

                                removeIndex.add(String.valueOf(j));
                                imgBean.add(imgBeanObj);
                                break;
                            }
                        }
                    }

                    // Remove from the end so earlier indices stay valid
                    for (int i = removeIndex.size() - 1; i >= 0; i--) {
                        temp_file_bean.remove(Integer.parseInt(removeIndex.get(i)));
                    }

                    for (int i = 0; i < imgBean.size(); i++) {
                        try {
                            // The database row is deleted by original path. Then the parent
                            // directory of the vault path, for example "/vault/x/abc" for
                            // "/vault/x/abc/v.mp4", is emptied of all its files and removed.
                            db.deleteImage(ThumbnailVideoView.this, imgBean.get(i).getOrginal_src_path());
                            File folder = new File(getFolderName(imgBean.get(i).getImgID()));
                            // If listFiles returns null, the loop throws; the catch prints it and
                            // moves on to the next item.
                            File[] files = folder.listFiles();
                            for (File file : files) {
                                file.delete();
                            }
                            folder.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The old adapter's selection is cleared before a fresh adapter is built over
                    // the shortened list; if nothing is left, the user goes back to MainFragment.
                    if(temp_file_bean.size() > 0) {
                        adapter.getImgPath().clear();
                        adapter = new VideoAdapterGrid(ThumbnailVideoView.this, temp_file_bean, false);
                        gv_folder.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        startActivity(new Intent(getApplicationContext(), MainFragment.class));
                        finish();
                    }
                }
                alertDlg.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDlg.isShowing()){
                    alertDlg.dismiss();
                }
            }
        });
    }

    /**
     * Asks for confirmation before unlocking. On confirm, each selected video is copied back to
     * its original path and then removed from the vault, or it returns to the grid when the copy
     * fails.
     */
    private void askOptionUnlock() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View vAlertDialog = getLayoutInflater().inflate(R.layout.common_alert_dialog, null);
        TextView alert_title = vAlertDialog.findViewById(R.id.alert_title);
        TextView alert_msg = vAlertDialog.findViewById(R.id.alert_msg);

        Button positiveButton = vAlertDialog.findViewById(R.id.positive_Button);
        Button negativeButton = vAlertDialog.findViewById(R.id.negative_Button);

        alert_title.setVisibility(View.VISIBLE);
        alert_msg.setVisibility(View.VISIBLE);

        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);

        negativeButton.setText(R.string.cancel);
        positiveButton.setText(R.string.image_unlock);

        alert_title.setText(R.string.image_unlock);
        alert_msg.setText(R.string.do_u_want_to_unlock);

        alertDialog.setView(vAlertDialog);

        final AlertDialog alertDlg = alertDialog.create();
        Objects.requireNonNull(alertDlg.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> removeIndex = new ArrayList<>();
                imgBean = new ArrayList<>();
                // The selection is matched the same way as in delete, so removeIndex grows in
                // ascending order and the backwards removal keeps the earlier indexes valid.
                for (int j = 0; j < temp_file_bean.size(); j++) {
                    for (int i = 0; i < adapter.getImgPath().size(); i++) {
                        if (temp_file_bean.get(j).getImgID().equalsIgnoreCase(adapter.getImgPath().get(i))) {
                            ImageBean imgBeanObj = new ImageBean();
                            imgBeanObj.setImgID(temp_file_bean.get(j).getImgID());
                            imgBeanObj.setOrginal_src_path(temp_file_bean.get(j).getOrginal_src_path());

                            removeIndex.add(String.valueOf(j));
                            imgBean.add(imgBeanObj);
                            break;
                        }
                    }
                }

                for (int i = removeIndex.size() - 1; i >= 0; i--) {
                    temp_file_bean.remove(Integer.parseInt(removeIndex.get(i)));
                }

                for (int i = 0; i < imgBean.size(); i++) {
                    try {

                        // Copies the vault file to the original directory under the original name.
                        // Example: the original "/storage/emulated/0/DCIM/clip.mp4" gives the
                        // folder "/storage/emulated/0/DCIM" and the name "clip.mp4".
                        if (copyFileOrDirectory(imgBean.get(i).getImgID(), getFolderName(imgBean.get(i).getOrginal_src_path()), getFileName(imgBean.get(i).getOrginal_src_path()))) {
                            // Only after a successful copy is the database row dropped and the
                            // media scanner asked to index the restored path.
                            db.deleteImage(ThumbnailVideoView.this, imgBean.get(i).getOrginal_src_path());
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{ imgBean.get(i).getOrginal_src_path()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) { }
                            });
                            // The vault copy's directory and every file in it are deleted last, so
                            // a failed copy leaves the vault file in place.
                            File folder = new File(getFolderName(imgBean.get(i).getImgID()));
                            File[] files = folder.listFiles();
                            for (File file : files) {
                                file.delete();
                            }
                            folder.delete();
                        } else {
                            // Still in the vault, so it goes back into the grid, and the user is told.
                            temp_file_bean.add(imgBean.get(i));
                            Toast.makeText(ThumbnailVideoView.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(temp_file_bean.size() > 0){
                    // Flags are reset on every remaining item, because items re-added after a
                    // failed copy and items selected through select-all still carry the checked
                    // state.
                    for(int i = 0; i<temp_file_bean.size(); i++){
                        temp_file_bean.get(i).setEnable(false);
                        temp_file_bean.get(i).setChecked(false);
                    }
                    adapter.getImgPath().clear();
                    // Items re-added after a failed copy now sit at the end of the list, so the
                    // new adapter shows them last.
                    adapter = new VideoAdapterGrid(ThumbnailVideoView.this, temp_file_bean, false);
                    gv_folder.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else{
                    startActivity(new Intent(getApplicationContext(), MainFragment.class));
                    finish();
                }
                alertDlg.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDlg.isShowing()){
                    alertDlg.dismiss();
                }
            }
        });
    }

    /**
     * Returns the text after the last '/'. A path without a slash gives lastIndexOf -1, so the
     * whole string comes back; a null input lands in the catch and gives "".
     */
    private String getFileName(String fileID) {
        String file_name = "";
        try{
            file_name = fileID.substring(fileID.lastIndexOf("/") + 1);
        }catch(Exception e){
            file_name = "";
        }
        return file_name;
    }

    /**
     * Returns the text before the last '/', so "/a/b.mp4" gives "/a". A path without a slash makes
     * substring(0, -1) throw, which yields "", and so does null.
     */
    private String getFolderName(String fileID) {
        String folder_name = "";
        try{
            folder_name = fileID.substring(0, fileID.lastIndexOf("/"));
        }catch(Exception e){
            folder_name = "";
        }
        return folder_name;
    }

    /**
     * Builds a three-column RecyclerView that ImageAdapter fills with the folder's "Image" rows,
     * with even spacing between cells. It works with the RecyclerView layout rather than the
     * gv_folder grid.
     */
    private void createInstance() {
        qDB = new QueryDB();
        file_Bean = qDB.getImageDetails(this, "Image",this.folderName, "1");

        RecyclerView recyclerView = findViewById(R.id.image_view_recycler_view);
        mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        imageAdapter = new ImageAdapter(file_Bean, this);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 0, true));
    }

    @Override
    public void onBackPressed() {

        // When something is selected, the first back press only clears the selection and every
        // bean's flags; the screen stays open.
        if (adapter.getImgPath().size() > 0) {
            adapter.getImgPath().clear();
            for (int i = 0; i < temp_file_bean.size(); i++) {
                temp_file_bean.get(i).setChecked(false);
                temp_file_bean.get(i).setEnable(false);
            }
            adapter.notifyDataSetChanged();
            gv_folder.invalidateViews();
        }else{
            try{
                // With no selection, every task the adapter reports is cancelled and quit before
                // the adapter is dropped and the user returns to MainFragment. Any exception here
                // is printed and the activity stays open.
                for(int i=0; i < adapter.getmTasks().size(); i++){
                    adapter.getmTasks().get(i).cancel(true);
                    adapter.getmTasks().get(i).quit();
                }
                adapter = null;
                startActivity(new Intent(getApplicationContext(), MainFragment.class));
                finish();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns what SecretFile.decrypt gives for the path, or null when it throws.
     */
    private byte[] getImageByte(String srcPath) {
        byte[] decryptedBytes = null;
        try{
            decryptedBytes = SecretFile.decrypt(srcPath);
        }catch(Exception e){
            e.printStackTrace();
        }
        return decryptedBytes;
    }

    private void actionUI() {

        // The toolbar's up arrow goes straight to MainFragment; unlike a back press, it does not
        // clear the selection or stop the adapter's tasks.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ThumbnailVideoView.this,MainFragment.class));
                finish();
            }
        });
    }
}
