package com.galrefen.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the user does on the vault's screens, as the tests do it. */
final class VaultScreens {

    private VaultScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, resumes and shows the activity the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Waits (at most 10 s) for background work of the activity to start the next screen. */
    static Intent awaitNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the common_alert_dialog on screen. */
    static String alert() {
        return text(dialog().getWindow().getDecorView(), R.id.alert_msg);
    }

    /** Taps the positive button of the common_alert_dialog on screen. */
    static void confirm() {
        dialog().findViewById(R.id.positive_Button).performClick();
        idle();
    }

    /** The rows "title value" of the details dialog on screen. */
    static List<String> details() {
        ListView list = dialog().findViewById(R.id.alert_info_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.item1) + text(row, R.id.item2));
        }
        return rows;
    }

    /** The angle, in degrees from 0 to 359, that the view's rotation holds it at. */
    static int angle(View view) {
        Transformation turned = new Transformation();
        view.getAnimation().getTransformation(Long.MAX_VALUE / 2, turned);
        float[] m = new float[9];
        turned.getMatrix().getValues(m);
        return (int) (Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))) + 360) % 360;
    }

    /**
     * Starts the app's home (MainFragment) on the intent, checks that it lists the folder with its
     * file count, taps it and returns the intent the tap sent.
     */
    static Intent openFromHome(Intent home, String folder, String count) throws ClassNotFoundException {
        Activity main = start(home);
        ListView list = main.findViewById(R.id.home_folder_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (folder.equals(text(row, R.id.tv_folder))) {
                assertEquals(count, text(row, R.id.tv_folder2));
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                Intent open = next(main);
                assertEquals(folder, open.getStringExtra("FolderName"));
                return open;
            }
        }
        throw new AssertionError("home does not list " + folder);
    }
}
