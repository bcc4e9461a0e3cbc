/*
 * Starts the app's launcher activity on a simulated device whose external storage exists but whose
 * all-files access is unset, then lets the main looper run for three seconds of simulated time. It
 * gathers the activity's decor view and the decor view of every dialog still showing, in that
 * order. It prints each window's visible non-empty texts, then paints the windows onto one 360 by
 * 640 white bitmap and saves it as a PNG.
 */
package com.galrefen.vault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the app as the launcher does, prints what is on the
 * screen and saves a picture of it to target/start-screen.png. Run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As on a device, there is an external storage volume (Environment.isExternalStorageManager reads it).
        ShadowEnvironment.addExternalDir("sdcard");
        // A new install has not been given all-files access.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // The launch intent comes from the manifest's launcher entry, so this follows whatever
        // activity the app declares rather than a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advancing the paused main looper by three seconds also runs messages posted with delays
        // up to that long, so screens or dialogs opened on a timer are on screen when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        // A dialog that was shown and later dismissed stays in this list, which is why isShowing
        // is checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        System.out.println("Activity: " + activity.getClass().getName());
        // Requires the launcher to be an AppCompatActivity with a support action bar; otherwise
        // the cast or getTitle throws and the run fails.
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (View window : windows) {
            System.out.println("Window " + window.getClass().getSimpleName() + ":");
            printTexts(window);
        }

        int width = 360;
        int height = 640;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            // Index 0 is always the activity; every later window is a dialog, drawn over it in the
            // order it was added.
            boolean dialog = i > 0;
            // A dialog gets an exact 340 px width and at most 640 px of height, while the activity
            // fills the whole 360 by 640.
            window.measure(View.MeasureSpec.makeMeasureSpec(dialog ? width - 40 : width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, dialog ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // Save and restore keep one dialog's shift from carrying over to the next window.
            canvas.save();
            if (dialog) {
                // The translucent black dims everything drawn so far, as a dialog's backdrop does.
                canvas.drawColor(0x66000000);
                // The dialog is centred: a 200 px high dialog is shifted by 20 px across and (640
                // - 200) / 2 = 220 px down.
                canvas.translate(20, (height - window.getMeasuredHeight()) / 2f);
            }
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
