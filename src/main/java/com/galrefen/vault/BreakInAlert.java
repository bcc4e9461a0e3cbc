/*
 * Lists captured break-in photos in a grid and lets the user open a photo, reach the break-in
 * settings, or navigate back. onCreate resolves the "from" extra. createInstance loads the records
 * from QueryDB and turns each FileBean into an ImageBean holding the file name and the stored
 * image path, and BreakInAlertListView renders them. Up and back return to Settings when "from" is
 * "settings" and to MainFragment otherwise. Pausing with the screen off finishes this activity
 * together with the rest of its affinity in the task.
 */
package com.galrefen.vault;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.bean.ImageBean;
import com.galrefen.vault.db.QueryDB;

import java.util.ArrayList;
import java.util.Collections;

public class BreakInAlert extends AppCompatActivity {

    private Toolbar toolbar;
    private GridView break_listview;
    private ArrayList<FileBean> file_Bean;
    private ArrayList<ImageBean>imgBean;
    private BreakInAlertListView adapter;
    private QueryDB db;
    private ArrayList<ImageBean> temp_file_bean;
    public static boolean isActive = false;
    private ImageView break_Image_settings;
    private String from = "";
    private ImageView break_Image_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.break_in_alert);
        Intent intent=getIntent();
        // Without the extra, from defaults to "settings" rather than "". A relaunch with no extra,
        // as BreakInFullScreen does, therefore leads back to Settings.
        if (null != getIntent().getStringExtra("from"))
            from = intent.getExtras().getString("from");
        else
            from = "settings";
        createInstance();
        actionUI();
    }

    private void createInstance(){
        db=new QueryDB();
        break_listview=findViewById(R.id.break_listview);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }
        break_Image_settings=findViewById(R.id.break_Image_settings);

        // Each record becomes one grid item: its file name becomes the caption, and its original
        // image URL becomes the path Glide loads.
        file_Bean=db.getImageDetails(this,"Break","Break","1");
        temp_file_bean=new ArrayList<ImageBean>();
        for (int i=0;i<file_Bean.size();i++){
            ImageBean bean =new ImageBean();
            bean.setImgID(file_Bean.get(i).getFile_name());
            bean.setOrginal_src_path(file_Bean.get(i).getOrg_img_file_url());
            temp_file_bean.add(bean);
        }
        // The adapter is attached only when there is at least one record, so an empty result
        // leaves the grid without an adapter and it shows nothing. Example: records a, b, c are
        // shown as c, b, a.
        if (temp_file_bean.size()>0){
            // newest captures first
            Collections.reverse(temp_file_bean);
            adapter=new BreakInAlertListView(this,temp_file_bean);
            break_listview.setAdapter(adapter);

        }

    }

    private void actionUI(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from.equalsIgnoreCase("settings")){
                    startActivity(new Intent(BreakInAlert.this,Settings.class));
                    finish();
                }
                else{
                    startActivity(new Intent(BreakInAlert.this,MainFragment.class));
                    finish();
                }

            }
        });
        break_Image_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished here, so leaving the settings screen comes back to
                // this grid.
                startActivity(new Intent(BreakInAlert.this,Breakin_settings.class));
            }
        });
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
        if (from.equalsIgnoreCase("settings")){
            startActivity(new Intent(BreakInAlert.this,Settings.class));
            finish();
        }
        else{
            startActivity(new Intent(BreakInAlert.this,MainFragment.class));
            finish();
        }


    }
}
