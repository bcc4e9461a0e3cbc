/*
 * Shows the images stored for one vault folder in a grid and lets the user select, delete or
 * unlock them. onCreate runs initUI, actionUI and firstLoad in that order. initUI fixes the folder
 * name, firstLoad queries the database for that folder and copies each row into an ImageBean in
 * temp_file_bean, and an ImageAdapterGrid displays that list. The adapter's getImgPath list serves
 * as the selection of image IDs; the bottom navigation, the back press and both confirm dialogs
 * read and clear it. Delete and unlock drop the matched beans from temp_file_bean, act on files
 * and database rows, then rebuild the adapter or return to MainFragment when the folder is empty.
 */
package com.galrefen.vault;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galrefen.vault.adapter.ImageAdapterGrid;
import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.bean.ImageBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.SecretFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ThumbnailImageView extends AppCompatActivity {

	/**
	 * Raw rows returned by the query in firstLoad; they are only read while building
	 * temp_file_bean.
	 */
	private ArrayList<FileBean> file_Bean;
    /**
     * The grid's backing list, passed as the same object to every ImageAdapterGrid built here.
     * Removing or adding beans changes what the grid shows once it is redrawn or rebuilt.
     */
    private ArrayList<ImageBean> temp_file_bean;
    GridView gv_folder;
    /**
     * Used for the row deletes in the delete and unlock dialogs, while qDB serves only the first
     * query.
     */
    private QueryDB db;
    private QueryDB qDB;
    private ImageAdapterGrid adapter;
    /**
     * Used both as the toolbar title and as the query key, so initUI must set it before firstLoad
     * runs.
     */
    private String folderName = "";
    /**
     * Scratch list rebuilt on each delete or unlock confirm, holding copies of the beans that
     * matched the selection.
     */
    private ArrayList<ImageBean> imgBean;
    /**
     * Only the select-all menu handler sets this, and it mirrors the icon and title currently
     * shown on that item.
     */
    private boolean isSelectAll = false;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private BottomNavigationView bottomNavigationView;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initUI finds gv_folder and mAdView and sets folderName, and
        // firstLoad and admob_showads both depend on these.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_image_view_unlock1);
        this.initUI();
        this.actionUI();
        this.firstLoad();

        // Runs even when firstLoad has already called finish for an empty folder, because finish
        // does not return early.
        admob_showads();

    }

    /**
     * Shows the banner and starts one ad load. The listener callbacks only call their super
     * methods. Any exception during setup is printed and the screen carries on without an ad.
     */
    private void admob_showads() {
        try {

            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // Code to be executed when an ad request fails.

                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user has closed the ad
                    // and returns to the application.
                }
            });
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Binds the grid, toolbar and banner, installs the toolbar as the action bar with an up arrow,
     * and picks folderName. The intent extra "FolderName" wins when present, and otherwise the
     * shared Common.folderName is used. For example, opened with the extra "Trips", the title
     * reads Trips.
     */
    private void initUI(){
    	db = new QueryDB();
        gv_folder = findViewById(R.id.gv_folder);
        toolbar = findViewById(R.id.toolbar);

        mAdView = findViewById(R.id.admob_adview);

    	Intent folderIntent = getIntent();
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The test is on the extra itself, so an intent with no extras at all gets a null here and
        // falls back to Common.folderName.
        if (getIntent().getStringExtra("FolderName") != null){
            folderName = folderIntent.getExtras().getString("FolderName");
        }else{
            folderName = Common.folderName;
        }
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(folderName);

    }

    /**
     * These lifecycle overrides only delegate to the superclass. The grid is loaded only through
     * onCreate, so returning to this screen does not re-query the folder.
     */
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Loads the folder's images and installs the bottom navigation handler. The grid gets an
     * adapter only when at least one image was found.
     */
    private void firstLoad(){
        qDB = new QueryDB();
        file_Bean = qDB.getImageDetails(this,"Image",folderName,"1");
        temp_file_bean = new ArrayList<ImageBean>();
        // Each row becomes a fresh ImageBean: the app file URL becomes the image ID and the
        // original file URL becomes the source path. Enable and checked start false, so the grid
        // opens with nothing selected.
        for (int i = 0; i < file_Bean.size(); i++){
            ImageBean data = new ImageBean();
            data.setImgID(file_Bean.get(i).getApp_file_url());
            data.setOrginal_src_path(file_Bean.get(i).getOrg_img_file_url());
            data.setEnable(false);
            data.setFileSize(file_Bean.get(i).getFile_size());
            data.setFileModified(file_Bean.get(i).getFile_modified_date());
            data.setChecked(false);
            temp_file_bean.add(data);
        }

        // With an empty folder the grid never gets an adapter and the screen hands over to
        // MainFragment. finish does not stop this method, so the navigation listener below is
        // still installed.
        if(temp_file_bean.size() > 0) {
            adapter = new ImageAdapterGrid(this, temp_file_bean, false);
            gv_folder.setAdapter(adapter);
        }else{
            startActivity(new Intent(getApplicationContext(), MainFragment.class));
            finish();
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Handles the three menu actions. Each known item returns true to mark the tap handled,
        // and any other id returns false.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.action_select_all:

                                // Toggles between select all and unselect all; the menu icon and
                                // title are flipped to match isSelectAll. With nothing selected,
                                // as a delete, unlock or back leaves it, the tap selects all.
                                if(!isSelectAll || adapter.getImgPath().isEmpty()){

                                    // Clearing first keeps IDs from being added twice when some
                                    // were already selected. With 5 images, the selection
                                    // afterwards holds exactly 5 IDs.
                                    adapter.getImgPath().clear();

                                    for (int i = 0; i < temp_file_bean.size(); i++){
                                        temp_file_bean.get(i).setEnable(true);
                                        temp_file_bean.get(i).setChecked(true);
                                        adapter.getImgPath().add(temp_file_bean.get(i).getImgID());
                                    }

                                    adapter.notifyDataSetChanged();
                                    // notifyDataSetChanged alone may leave visible cells showing
                                    // stale check marks; invalidateViews forces those cells to
                                    // redraw with the new flags.
                                    gv_folder.invalidateViews();
                                    item.setIcon(R.drawable.ic_unselect_all);
                                    item.setTitle(R.string.image_unselect_all);
                                    isSelectAll = true;
                                }else{
                                    // Unselect empties the selection and resets both flags on
                                    // every bean, without adding any IDs.
                                    adapter.getImgPath().clear();

                                    for (int i = 0; i < temp_file_bean.size(); i++){
                                        temp_file_bean.get(i).setEnable(false);
                                        temp_file_bean.get(i).setChecked(false);
                                    }
                                    adapter.notifyDataSetChanged();
                                    gv_folder.invalidateViews();
                                    item.setIcon(R.drawable.ic_select_all);
                                    item.setTitle(R.string.image_select_all);
                                    isSelectAll = false;
                                }
                                return true;
                            case R.id.action_delete:
                                // Delete needs at least one selected ID. Otherwise a message-only
                                // alert names the empty selection and no confirm dialog opens.
                                if(adapter.getImgPath() != null && adapter.getImgPath().size() > 0){
                                    askOptionDelete();
                                }else {
                                    askAlertDialog(R.string.delete_empty_select);
                                }
                                return true;

                            case R.id.action_unlock:
                                // Unlock needs the same non-empty selection as delete, and the
                                // unlock dialog relies on this check having passed.
                                if(adapter.getImgPath() != null && adapter.getImgPath().size() > 0) {
                                    askOptionUnlock();
                                }else{
                                    askAlertDialog(R.string.unlock_empty_select);
                                }
                            return true;
                        }
                        return false;
                    }
                });

        // The first menu item is made non-checkable so that tapping it does not leave it shown as
        // the selected tab.
        bottomNavigationView.getMenu().getItem(0).setCheckable(false);
    }

    /**
     * Returns the text after the last '/'. "/a/b/c.jpg" gives "c.jpg". With no slash, lastIndexOf
     * gives -1 and +1 makes 0, so the whole string comes back. A null path throws and yields "".
     */
    private String getFileName(String path) {
        String filename = "";
        try {
            filename = path.substring(path.lastIndexOf("/") + 1);
        } catch (Exception e) {
            filename = "";
        }
        return filename;
    }

    /**
     * Returns the text before the last '/'. "/a/b/c.jpg" gives "/a/b". With no slash, substring(0,
     * -1) throws and yields "", as does a null path.
     */
    private String getFolderName(String path){
        String folderName = "";
        try {
            folderName = path.substring(0,path.lastIndexOf("/"));
        } catch (Exception e) {
            folderName = "";
        }
        return folderName;
    }

    /**
     * The first back press with a selection only clears it. A back press with an empty selection
     * cancels and quits each task the adapter holds, drops the adapter and opens MainFragment.
     * super.onBackPressed is never called, so leaving the screen always goes through that explicit
     * intent. Exceptions are printed and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        if(adapter.getImgPath().size() > 0) {
            adapter.getImgPath().clear();
            for (int i = 0; i < this.temp_file_bean.size(); i++) {
                this.temp_file_bean.get(i).setChecked(false);
                this.temp_file_bean.get(i).setEnable(false);
            }
            adapter.notifyDataSetChanged();
            gv_folder.invalidateViews();
        }else{
            try {
                for (int i = 0; i < adapter.getmTasks().size(); i++) {
                    adapter.getmTasks().get(i).cancel(true);
                    adapter.getmTasks().get(i).quit();
                }
                adapter = null;
                startActivity(new Intent(getApplicationContext(), MainFragment.class));
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * The toolbar's up arrow goes straight to MainFragment whatever is selected, unlike the back
     * press, which clears a selection first.
     */
    private void actionUI(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ThumbnailImageView.this, MainFragment.class));
                finish();
            }
        });


    }

    /**
     * Shows a one-button information dialog from the shared alert layout: the title is the fixed
     * text "Alert" and the message comes from the given string resource. It cannot be cancelled by
     * back or an outside touch, so only OK closes it.
     */
    private void askAlertDialog(int msg){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ThumbnailImageView.this);
        LayoutInflater inflater = getLayoutInflater();
        View alert_dialog = inflater.inflate(R.layout.common_alert_dialog, null);
        TextView title = alert_dialog.findViewById(R.id.alert_title);
        TextView message = alert_dialog.findViewById(R.id.alert_msg);
        Button positiveButton = alert_dialog.findViewById(R.id.positive_Button);
        Button negativeButton = alert_dialog.findViewById(R.id.negative_Button);

        title.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);

        positiveButton.setText(R.string.ok);
        title.setText("Alert");
        message.setText(msg);

        alertDialog.setView(alert_dialog);
        final AlertDialog showDialog = alertDialog.create();
        Window window =  showDialog.getWindow();
        // Makes a missing window fail here with a NullPointerException, before the background
        // call. The transparent background lets the inflated layout supply the dialog's visible
        // shape.
        Objects.requireNonNull(window);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        showDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showDialog.setCancelable(false);
        showDialog.setCanceledOnTouchOutside(false);
        showDialog.show();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showDialog.isShowing()){
                    showDialog.dismiss();
                }
            }
        });

    }

    /**
     * Confirms deletion of the selected images. On Delete it collects the matching beans, removes
     * them from the grid list, deletes their database rows and storage folders, then rebuilds the
     * grid or leaves when nothing remains.
     */
    private void askOptionDelete() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ThumbnailImageView.this);
        LayoutInflater inflater = getLayoutInflater();
        View alert_dialog = inflater.inflate(R.layout.common_alert_dialog, null);
        TextView title = alert_dialog.findViewById(R.id.alert_title);
        TextView message = alert_dialog.findViewById(R.id.alert_msg);
        Button positiveButton = alert_dialog.findViewById(R.id.positive_Button);
        Button negativeButton = alert_dialog.findViewById(R.id.negative_Button);

        title.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);

        negativeButton.setText(R.string.cancel);
        positiveButton.setText(R.string.delete);
        message.setText(R.string.do_u_want_to_delete);
        title.setText(R.string.delete);

        alertDialog.setView(alert_dialog);
        final AlertDialog showDialog = alertDialog.create();
        Window window =  showDialog.getWindow();
        Objects.requireNonNull(window);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        showDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showDialog.setCancelable(false);
        showDialog.setCanceledOnTouchOutside(false);
        showDialog.show();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapter.getImgPath() != null && adapter.getImgPath().size() > 0){
                    List<String> findPositions = new ArrayList<String>();
                    imgBean = new ArrayList<ImageBean>();
                    // IDs are compared ignoring case, and break stops at the first match, so each
                    // bean is recorded once even if its ID sits in the selection twice. With beans
                    // [A, B, C] and selection [c, a], findPositions becomes "0", "2" and imgBean
                    // holds copies of A and C.
                    for (int i = 0; i < temp_file_bean.size(); i++) {
                        for (int j = 0; j < adapter.getImgPath().size(); j++) {
                            if(temp_file_bean.get(i).getImgID().equalsIgnoreCase(adapter.getImgPath().get(j))){
                                ImageBean data = new ImageBean();
                                data.setImgID(temp_file_bean.get(i).getImgID());
                                data.setOrginal_src_path(temp_file_bean.get(i).getOrginal_src_path());
                                findPositions.add(String.valueOf(i));
                                imgBean.add(data);
                                break;
                            }
                        }
                    }
                    // remove from the end so earlier removals don't shift later positions
                    for (int i = findPositions.size()-1; i >= 0; i--){
                        temp_file_bean.remove(Integer.parseInt(findPositions.get(i)));
                    }

                    // For each removed image, the database row is deleted by its original path,
                    // and then the whole directory holding the image ID path is emptied and
                    // removed. An ID of "/x/vault/17/img" removes everything in "/x/vault/17". An
                    // exception for one image is printed and the loop moves to the next.
                    for (int i = 0; i < imgBean.size(); i++){
                        try {
                            db.deleteImage(ThumbnailImageView.this, imgBean.get(i).getOrginal_src_path());
                            File file = new File(getFolderName(imgBean.get(i).getImgID()));
                            File[] list = file.listFiles();
                            for (File f : list)
                            {
                                f.delete();
                            }
                            file.delete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The old adapter's selection is cleared before a new adapter is built over
                    // the shortened list, so no stale IDs carry over.
                    if (temp_file_bean.size() > 0) {


                        adapter.getImgPath().clear();
                        adapter = new ImageAdapterGrid(ThumbnailImageView.this, temp_file_bean, false);
                        gv_folder.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        gv_folder.invalidateViews();
                    } else {
                        startActivity(new Intent(getApplicationContext(), MainFragment.class));
                        finish();
                    }
                }

                // The dialog closes whether or not anything was deleted.
                showDialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showDialog.isShowing()){
                    showDialog.dismiss();
                }
            }
        });
    }

    /**
     * Confirms unlocking of the selected images. On Unlock each one is decrypted back to its
     * original location, and only on success are its database row and vault folder removed and the
     * restored file offered to the media scanner.
     */
    private void askOptionUnlock() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ThumbnailImageView.this);
        LayoutInflater inflater = getLayoutInflater();
        View alert_dialog = inflater.inflate(R.layout.common_alert_dialog, null);
        TextView title = alert_dialog.findViewById(R.id.alert_title);
        TextView message = alert_dialog.findViewById(R.id.alert_msg);
        Button positiveButton = alert_dialog.findViewById(R.id.positive_Button);
        Button negativeButton = alert_dialog.findViewById(R.id.negative_Button);

        title.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);

        negativeButton.setText(R.string.cancel);
        positiveButton.setText(R.string.image_unlock);
        title.setText(R.string.image_unlock);
        message.setText(R.string.do_u_want_to_unlock);

        alertDialog.setView(alert_dialog);
        final AlertDialog showDialog = alertDialog.create();
        Window window =  showDialog.getWindow();
        Objects.requireNonNull(window);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        showDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showDialog.setCancelable(false);
        showDialog.setCanceledOnTouchOutside(false);
        showDialog.show();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation handler allowed this dialog only with a non-empty selection. Size
                // and modified date are copied as well, so a bean re-added after a failure keeps
                // them.
                List<String> findPositions = new ArrayList<String>();
                imgBean = new ArrayList<ImageBean>();
                for (int i = 0; i < temp_file_bean.size(); i++) {
                    for (int j = 0; j < adapter.getImgPath().size(); j++) {
                        if(temp_file_bean.get(i).getImgID().equalsIgnoreCase(adapter.getImgPath().get(j))){
                            ImageBean data = new ImageBean();
                            data.setImgID(temp_file_bean.get(i).getImgID());
                            data.setOrginal_src_path(temp_file_bean.get(i).getOrginal_src_path());
                            data.setFileSize(temp_file_bean.get(i).getFileSize());
                            data.setFileModified(temp_file_bean.get(i).getFileModified());
                            findPositions.add(String.valueOf(i));
                            imgBean.add(data);
                            break;
                        }
                    }
                }
                    for (int i = findPositions.size()-1; i >= 0; i--){
                        temp_file_bean.remove(Integer.parseInt(findPositions.get(i)));
                    }


                for (int i = 0; i < imgBean.size(); i++){
                    try {
                        // Passes the image ID as the source, plus the original path split into
                        // folder and file name. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM" and
                        // "a.jpg". The boolean result decides between cleanup and re-adding.
                        if(SecretFile.decrypt(imgBean.get(i).getImgID(),getFolderName(imgBean.get(i).getOrginal_src_path()),getFileName(imgBean.get(i).getOrginal_src_path()))) {
                            db.deleteImage(ThumbnailImageView.this, imgBean.get(i).getOrginal_src_path());
                            // Asks the media scanner to index the restored file so other apps can
                            // find it. The completion callback does nothing.
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imgBean.get(i).getOrginal_src_path()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            //scanning completed
                                        }
                                    });
                            File file = new File(getFolderName(imgBean.get(i).getImgID()));
                            File[] list = file.listFiles();
                            for (File f : list) {
                                f.delete();
                            }
                            file.delete();
                        } else {
                            // Still in the vault, so it goes back into the grid, and the user is told.
                            temp_file_bean.add(imgBean.get(i));
                            // One toast appears per image that failed. Re-added beans go to the
                            // end of the list, so the grid order can change.
                            Toast.makeText(ThumbnailImageView.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Every remaining bean is reset to unselected, including re-added ones, before the
                // grid gets a fresh adapter.
                if (temp_file_bean.size() > 0) {
                    for (int i = 0; i < temp_file_bean.size(); i++) {
                        temp_file_bean.get(i).setEnable(false);
                        temp_file_bean.get(i).setChecked(false);
                    }
                    adapter.getImgPath().clear();
                    adapter = new ImageAdapterGrid(ThumbnailImageView.this, temp_file_bean, false);
                    gv_folder.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    startActivity(new Intent(getApplicationContext(), MainFragment.class));
                    finish();
                }


                showDialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showDialog.isShowing()){
                    showDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns the adapter every handler here reads the selection from. It may be null after a back
     * press that leaves the screen.
     */
    public ImageAdapterGrid getAdapter() {
		return adapter;
	}

	/**
	 * Replaces the adapter the handlers read from. It does not call gv_folder.setAdapter, so the
	 * grid keeps displaying the previous one.
	 */
	public void setAdapter(ImageAdapterGrid adapter) {
		this.adapter = adapter;
	}

}
