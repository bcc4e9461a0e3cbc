/*
 * Shows one break-in photo full screen and lets the user delete it. onCreate reads the
 * "img_app_path" extra, createInstance loads that file into the image view with Glide, and
 * actionUI wires the toolbar and the bottom navigation. Choosing delete opens a confirmation
 * dialog built by AskOption. Confirming removes the database record and the file, then reopens
 * BreakInAlert, which queries again and so no longer lists the photo. Up, back and a completed
 * delete all start BreakInAlert with no "from" extra, so BreakInAlert's own up and back then lead
 * to Settings.
 */
package com.galrefen.vault;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.db.QueryDB;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

public class BreakInFullScreen extends AppCompatActivity {

    private Toolbar toolbar;
    private String img_app_path = "";
    private BottomNavigationView bottomNavigationView;
    private QueryDB db;
    private Animation animation;
    ImageView imgDisplay;
    private RelativeLayout parent;
    private boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.break_in_fullscreen);
        Intent intent=getIntent();
        // Without the extra, the path stays empty.
        if (null != getIntent().getStringExtra("img_app_path"))
            img_app_path = intent.getExtras().getString("img_app_path");
        db = new QueryDB();
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        createInstance();
        actionUI();
    }

    private void createInstance(){
        imgDisplay = findViewById(R.id.imgDisplay);
        parent = findViewById(R.id.full_screen_parent);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Break in alert");
        }
        File imgFile = new File(img_app_path);
        // Disk caching is off, so the file is read again on each load. Unlike the grid, no
        // centreCrop is requested here.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
        Glide.with(getApplicationContext()).load(imgFile).apply(
                requestOptions).into(imgDisplay);


    }

    private void actionUI(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BreakInAlert is started fresh because the grid finished it when it opened this
                // screen.
                startActivity(new Intent(BreakInFullScreen.this,BreakInAlert.class));
                finish();
            }
        });
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                if (item.getItemId() == R.id.action_delete) {
                    // The buttons are restyled only after show, because AlertDialog creates its
                    // buttons when the dialog is shown; before that, getButton returns null.
                    AlertDialog dialog = AskOption();
                    dialog.show();
                    Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    btnPositive.setTextColor(Color.parseColor("#4385f5"));
                    btnPositive.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    btnNegative.setTextColor(Color.parseColor("#4385f5"));
                    btnNegative.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                // Returning false keeps the delete item from being shown as selected.
                return false;
            }
        });
    }

    /**
     * Builds the confirmation dialog without showing it. The title, message and button labels are
     * given inline font colours through Html.fromHtml.
     */
    private AlertDialog AskOption(){
        return new AlertDialog.Builder(this)
                //set title and message
                .setTitle(Html.fromHtml("<font color='#000000'>"+ getString(R.string.delete) +"</font>"))
                .setMessage(Html.fromHtml("<font color='#BF000000'>"+ getString(R.string.do_u_want_to_delete)+"</font>"))
                .setPositiveButton(Html.fromHtml("<font color='#4385f5'>"+ getString(R.string.delete) +"</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The record is deleted by path before the file. The screen navigates away
                        // only if neither step throws; on an exception the stack trace is printed,
                        // and the user stays on this screen once the dialog is dismissed.
                        if (img_app_path != null){
                            try {
                                db.deleteImage(BreakInFullScreen.this, img_app_path);
                                new File(img_app_path).delete();
                                startActivity(new Intent(BreakInFullScreen.this,BreakInAlert.class));
                                finish();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(Html.fromHtml("<font color='#4385f5'>"+ getString(R.string.cancel) +"</font>"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }

                })

                .create();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the display off, the affinity is finished; otherwise only isActive is set.
        if (!powerManager.isScreenOn()) {
            finishAffinity();
        } else {
            isActive = true;
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // super.onBackPressed already finishes this activity. The explicit start replaces the
        // grid, which was finished when this screen opened.
        startActivity(new Intent(BreakInFullScreen.this,BreakInAlert.class));
        finish();
    }
}
