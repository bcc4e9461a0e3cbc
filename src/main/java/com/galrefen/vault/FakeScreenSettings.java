/*
 * Lets the user turn a fake screen on and choose one of three kinds, keeping the on/off flag in
 * the "is_fake_screen_on" preference and the chosen label in "fs_type" through Util.
 * createInstance restores the switch, the preview area and the label text from those two
 * preferences, and actionUI then attaches the listeners. Turning the switch on stores true and
 * opens the picker dialog. Picking a kind writes "fs_type" and updates the preview. Closing the
 * dialog while "fs_type" is still empty unchecks the switch, which stores false again. Back and
 * the toolbar arrow both start MainFragment and finish this activity.
 */
package com.galrefen.vault;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.support.Util;

import java.util.Objects;

@SuppressWarnings("ALL")
public class FakeScreenSettings extends AppCompatActivity {

    private Toolbar toolbar;
    LinearLayout fake_lock_sw_ly, change_fake_screen;
    TextView fake_screen_txt, fake_screen_desc;
    private Switch fake_screen_sw;
    /**
     * ViewStub that createInstance inflates once with the fake_screen_alert layout, and which
     * holds the three preview layouts in the field below.
     */
    ViewStub fs_include;
    /**
     * Preview layouts inside the inflated stub; every branch that sets them shows at most one of
     * the three.
     */
    RelativeLayout fake_close_layout, fake_bug_layout, fake_wait_layout;
    /**
     * Set to true by onPause when the screen is still on.
     */
    private boolean isActive = false;

    /**
     * Labels in the same order as the pos values in show_fake_screens_list: 0 Virus Warning, 1
     * Force close, 2 Waiting screen.
     */
    final String[] fake_screen_list = {
            "Virus Warning",
            "Force close",
            "Waiting screen"
    };

    //-------------------------------------------------------------------------
    //---------------------Lifecycles Methods-----------------------------------
    //-------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before createInstance, because every findViewById there depends
        // on it.
        setContentView(R.layout.fake_settings);

        // createInstance must run before actionUI: restoring the switch in createInstance happens
        // before the toggle listener exists, so opening the screen never rewrites
        // "is_fake_screen_on" or opens the picker.
        createInstance();
        actionUI();
    }

    //-------------------------------------------------------------------------
    //---------------------Create Instance-------------------------------------
    //-------------------------------------------------------------------------
    private void createInstance() {

        // toolbar
        toolbar = findViewById(R.id.toolbar_fake);
        // Must come before getSupportActionBar, so that the action bar configured below is the one
        // backed by this toolbar.
        setSupportActionBar(toolbar);

        // support action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.fake_screen_settings);
        }

        // cast
        fake_lock_sw_ly = findViewById(R.id.fake_lock_ly);
        change_fake_screen = findViewById(R.id.fake_lock_screen_change);
        fake_screen_txt = findViewById(R.id.fake_lock_screen_txt);
        fake_screen_sw = findViewById(R.id.fake_lock_sw);
        fs_include = findViewById(R.id.fake_screen_include);
        fake_screen_desc = findViewById(R.id.fake_screen_desc);

        // The layout resource has to be set before inflate. A ViewStub inflates only once, so this
        // relies on createInstance running once per onCreate.
        fs_include.setLayoutResource(R.layout.fake_screen_alert);
        fs_include.inflate();
        // After inflation, ViewStub forwards setVisibility to the inflated view, so this hides the
        // whole preview until a stored type shows it.
        fs_include.setVisibility(View.GONE);
        // These lookups only succeed after inflate, because the views belong to the
        // fake_screen_alert layout.
        fake_close_layout = findViewById(R.id.fake_close_layout);

        fake_bug_layout = findViewById(R.id.fake_bug_layout);
         fake_wait_layout = findViewById(R.id.fake_wait_layout);
        ImageView fs_wait_image = findViewById(R.id.fake_wait);

        String borderColor = "#03dc13";
        String bg = "#ff0000";

        // Builds an oval background with a 5 pixel stroke for the waiting-screen image, using the
        // two colour strings above.
        @SuppressLint("ResourceType") GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(bg)); // Changes the background color
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke(5, Color.parseColor(borderColor));

        fs_wait_image.setBackground(gd);
        // The switch is only ever set to true here. When the flag is false, it keeps its state
        // from the layout.
        if (Util.getPreference(getApplicationContext(), "is_fake_screen_on",false)) {
            fake_screen_sw.setChecked(true);
        }

        // An unset "fs_type" reads as "", which falls to the default branch. The case labels must
        // match the strings that the radio listener stores, character for character.
        switch (Util.getPreference(getApplicationContext(), "fs_type","")){

            case "Virus Warning":

                fs_include.setVisibility(View.VISIBLE);
                fake_close_layout.setVisibility(View.GONE);
                fake_bug_layout.setVisibility(View.VISIBLE);
                fake_wait_layout.setVisibility(View.GONE);

                fake_screen_txt.setText("Virus Warning");
                fake_screen_desc.setText(getString(R.string.fake_screen_vir));
                fake_screen_desc.setVisibility(View.VISIBLE);

                break;
            case "Force close":

                fs_include.setVisibility(View.VISIBLE);
                fake_close_layout.setVisibility(View.VISIBLE);
                fake_bug_layout.setVisibility(View.GONE);
                fake_wait_layout.setVisibility(View.GONE);

                fake_screen_txt.setText("Force close");
                fake_screen_desc.setText(getString(R.string.fake_screen_for));
                fake_screen_desc.setVisibility(View.VISIBLE);

                break;


            case "Waiting screen":
                fs_include.setVisibility(View.VISIBLE);
                fake_close_layout.setVisibility(View.GONE);
                fake_bug_layout.setVisibility(View.GONE);
                fake_wait_layout.setVisibility(View.VISIBLE);

                fake_screen_txt.setText("Waiting screen");
                fake_screen_desc.setText(getString(R.string.fake_screen_time));
                fake_screen_desc.setVisibility(View.VISIBLE);
                break;

            default:

                // fs_include is left GONE from the earlier hide, so the preview stays hidden until
                // a type is chosen.
                fake_close_layout.setVisibility(View.GONE);
                fake_bug_layout.setVisibility(View.GONE);
                fake_wait_layout.setVisibility(View.GONE);

                fake_screen_txt.setText("Select Fake Screen");
                fake_screen_desc.setVisibility(View.GONE);

                break;
        }
    }

    //--------------------------------------------------------------------------
    //---------------------onClick Listener---------------------------------
    //--------------------------------------------------------------------------
    private void actionUI() {

        // back click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), MainFragment.class);
                startActivity(i);
                FakeScreenSettings.this.finish();
            }
        });
        // back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(getApplicationContext(), MainFragment.class));
                    FakeScreenSettings.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // linear layout switch click
        fake_lock_sw_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the switch opposite to the stored flag, and the switch's listener below does
                // the actual write. Example: flag false, row tap, switch checked, flag true,
                // picker opens.
                if (Util.getPreference(getApplicationContext(), "is_fake_screen_on",false)) {
                    fake_screen_sw.setChecked(false);
                } else {
                    fake_screen_sw.setChecked(true);
                }
            }
        });

        // change fake screen
        change_fake_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only while the stored flag is true. Otherwise the user just
                // sees a toast.
                if (Util.getPreference(getApplicationContext(), "is_fake_screen_on",false)) {
                    show_fake_screens_list();
                } else {
                    Toast.makeText(getApplicationContext(), "Please enable fake screen", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        // fake screen switch toggles the stored state
        fake_screen_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Decides from the stored flag rather than from b, so each call inverts the
                // preference. This also runs when onDismiss unchecks the switch. Example: enable,
                // close the dialog without choosing, the switch is unchecked, the flag goes from
                // true back to false, and no picker opens.
                if (Util.getPreference(getApplicationContext(), "is_fake_screen_on",false)) {
                    Util.setPreference(getApplicationContext(), "is_fake_screen_on", false);
                } else {
                    Util.setPreference(getApplicationContext(), "is_fake_screen_on", true);
                    show_fake_screens_list();
                }
            }
        });
    }

    //--------------------------------------------------------------------------
    //---------------------show_fake_screen List---------------------------------
    //--------------------------------------------------------------------------
    private void show_fake_screens_list() {

        // Maps the stored label to a radio child index, with -1 meaning nothing is preselected.
        // Example: "Force close" gives 1, which selects the second child.
        int pos=-1;
        switch (Util.getPreference(getApplicationContext(), "fs_type","")){

            case "Virus Warning":
                pos=0;
                break;
            case "Force close":
                pos=1;
                break;

            case "Waiting screen":
                pos=2;
                break;

            default:
                pos=-1;
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(FakeScreenSettings.this);
        @SuppressLint("InflateParams") View rowView = getLayoutInflater().inflate(R.layout.fakescreen_types, null);

        TextView alertTitle = rowView.findViewById(R.id.alert_title);
        Button positiveBtn = rowView.findViewById(R.id.positive_Button);
        Button negativeBtn = rowView.findViewById(R.id.negative_Button);

        // Both buttons are hidden, so the dialog can only close by choosing a radio option or by
        // dismissing it from outside.
        alertTitle.setVisibility(View.VISIBLE);
        negativeBtn.setVisibility(View.GONE);
        positiveBtn.setVisibility(View.GONE);
        positiveBtn.setText(R.string.ok);

        builder.setView(rowView);
        final AlertDialog alert = builder.create();

        // Gives the custom layout a transparent window background. requireNonNull throws if the
        // dialog has no window.
        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RadioGroup radioGroup = rowView.findViewById(R.id.fake_radioGroup);

        // The preselection happens before the radio listener is attached, so restoring the current
        // choice writes nothing and does not close the dialog. This assumes that the child at
        // index pos is a RadioButton with an id.
        if (pos != -1) {
            RadioButton rbtn = radioGroup.findViewById(radioGroup.getChildAt(pos).getId());
            rbtn.setChecked(true);
        }

        // Runs on every dismissal, including the one after a selection. By then "fs_type" has
        // already been written, so only a dialog closed before anything was ever chosen turns the
        // switch off.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Util.getPreference(getApplicationContext(), "fs_type","").equalsIgnoreCase("")) {
                    fake_screen_sw.setChecked(false);
                }
            }
        });

        // Each branch updates the preview, label and description the same way createInstance does
        // for that type, then stores the label.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                // Each case stores the exact string that the switches in createInstance and
                // show_fake_screens_list match on. An unknown id leaves "fs_type" unchanged but
                // still closes the dialog.
                switch (checkedId) {
                    case R.id.fake_radio_b1://pos= 0
                        fs_include.setVisibility(View.VISIBLE);
                        fake_close_layout.setVisibility(View.GONE);
                        fake_bug_layout.setVisibility(View.VISIBLE);
                        fake_wait_layout.setVisibility(View.GONE);
                        fake_screen_txt.setText("Virus Warning");
                          Util.setPreference(getApplicationContext(), "fs_type","Virus Warning");
                        fake_screen_desc.setText(getString(R.string.fake_screen_vir));
                        fake_screen_desc.setVisibility(View.VISIBLE);
                        break;

                    case R.id.fake_radio_b2://pos= 1
                        fs_include.setVisibility(View.VISIBLE);
                        fake_close_layout.setVisibility(View.VISIBLE);
                        fake_bug_layout.setVisibility(View.GONE);
                        fake_wait_layout.setVisibility(View.GONE);
                        fake_screen_txt.setText("Force close");
                        Util.setPreference(getApplicationContext(), "fs_type","Force close");
                        fake_screen_desc.setText(getString(R.string.fake_screen_for));
                        fake_screen_desc.setVisibility(View.VISIBLE);

                        break;

                    case R.id.fake_radio_b3://pos= 2
                        fs_include.setVisibility(View.VISIBLE);
                        fake_close_layout.setVisibility(View.GONE);
                        fake_bug_layout.setVisibility(View.GONE);
                        fake_wait_layout.setVisibility(View.VISIBLE);
                        fake_screen_txt.setText("Waiting screen");
                        Util.setPreference(getApplicationContext(), "fs_type","Waiting screen");
                        fake_screen_desc.setText(getString(R.string.fake_screen_time));
                        fake_screen_desc.setVisibility(View.VISIBLE);
                        break;
                }
                // The dismissal comes after the preference write, so onDismiss sees the new
                // "fs_type" and leaves the switch on.
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Only calls super and adds no behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the display is off when the activity pauses, finishAffinity closes this activity and
        // the ones below it in the task that share its affinity. Otherwise isActive is set.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            this.finishAffinity();
        } else {
            isActive = true;
        }
    }

    //-------------------------------------------------------------------------
    //---------------------Back Pressed Implementation-------------------------
    //-------------------------------------------------------------------------
    @Override
    public void onBackPressed() {

        // Does not call super. It starts MainFragment and finishes this activity, so back never
        // returns here. Exceptions are only printed.
        try {
            Intent i = new Intent(getApplicationContext(), MainFragment.class);
            startActivity(i);
            FakeScreenSettings.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lowercase name means this is not the lifecycle onPause override. It does something only
     * when called directly, and its body is empty.
     */
    public void onpause() {
    }

}
