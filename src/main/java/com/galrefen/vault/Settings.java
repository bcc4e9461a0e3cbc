/*
 * Links to the break-in alerts and about-us screens. Each link starts its screen and finishes this
 * one, so Settings leaves the back stack. About_us learns it came from here through the "from"
 * extra set to "settings".
 */
package com.galrefen.vault;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The app's settings: break-in alerts and about us. Back and up go to MainFragment.
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Without the "from" extra, BreakInAlert returns here.
        findViewById(R.id.settings_break_in).setOnClickListener(v -> {
            startActivity(new Intent(this, BreakInAlert.class));
            finish();
        });
        findViewById(R.id.settings_about_us).setOnClickListener(v -> {
            startActivity(new Intent(this, About_us.class).putExtra("from", "settings"));
            finish();
        });
    }

    /**
     * The toolbar's navigation listener calls this method, so up and back behave the same.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainFragment.class));
        finish();
    }
}
