/*
 * Shows the about screen with a contact email and sends the user back to whichever screen opened
 * it. onCreate reads the optional "from" extra, createInstance sets up the toolbar and email text,
 * and actionUI wires the listeners. The up arrow and back both go to Settings when "from" is
 * "settings" in any letter case, and to MainFragment otherwise. A touch on the email sets the
 * shared Common.isEmail flag, and onResume checks that flag to relaunch this screen once.
 */
package com.galrefen.vault;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.support.Common;

public class About_us extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView contact_mail;
    private boolean isActive = false;
    private String from = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        Intent intent=getIntent();
        // getExtras is read only after the string extra is known to be present, so it is not null
        // there. Without the extra, from stays "" and navigation falls through to MainFragment.
        if (null != getIntent().getStringExtra("from"))
            from = intent.getExtras().getString("from");
        createInstance();
        actionUI();
    }

    private void createInstance(){
        contact_mail = findViewById(R.id.about_email);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.about_us);
        }
        contact_mail.setText(R.string.contact_email);
    }

    private void actionUI(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: from "Settings" matches, while "" or "main" leads to MainFragment.
                if (from.equalsIgnoreCase("settings")){
                    startActivity(new Intent(About_us.this,Settings.class));
                    finish();
                }
                else{
                    startActivity(new Intent(About_us.this,MainFragment.class));
                    finish();
                }
            }
        });

        contact_mail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the text view still handles it
                // normally. Only the press itself raises the flag.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
                    Common.isEmail = true;
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before relaunching so the restart after the email touch happens only
        // once; the relaunch keeps the origin, so up and back still lead there.
        if (Common.isEmail) {
            Common.isEmail = false;
            startActivity(new Intent(getApplicationContext(), About_us.class).putExtra("from", from));
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the screen off, finishAffinity closes this activity and the activities below it in
        // the task that share its affinity. Otherwise only the isActive field is set.
        if (!powerManager.isScreenOn()) {
            finishAffinity();
        } else {
            isActive = true;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // A touch on the email that opened nothing leaves the flag set; back still navigates.
        Common.isEmail = false;
        if (from.equalsIgnoreCase("settings")) {
            startActivity(new Intent(About_us.this, Settings.class));
            finish();
        } else {
            startActivity(new Intent(About_us.this, MainFragment.class));
            finish();
        }
    }

}
