/*
 * Shows a single action, deleting every break-in capture. A confirm dialog calls
 * QueryDB.delete_all_breakin, then starts BreakInAlert and closes this screen. The toolbar's up
 * arrow only finishes this screen.
 */
package com.galrefen.vault;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.db.QueryDB;

/**
 * Settings of the break-in alerts: deleting every capture. Back returns to BreakInAlert.
 */
public class Breakin_settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.breakin_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.breakin_settings);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        findViewById(R.id.breakin_delete_all).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.delete_all_breakin)
                .setMessage(R.string.do_u_want_to_delete_all)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Runs only from the positive button. Cancel passes a null listener, so it
                    // just closes the dialog and deletes nothing.
                    new QueryDB().delete_all_breakin(this, "Break", "Break", "1");
                    // BreakInAlert built its list when it was created: a new one shows it empty.
                    startActivity(new Intent(this, BreakInAlert.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    // Takes this screen off the back stack when no BreakInAlert sat below it for
                    // FLAG_ACTIVITY_CLEAR_TOP to clear.
                    finish();
                })
                .setNegativeButton(R.string.cancel, null)
                .show());
    }
}
