/*
 * Robolectric tests for the screens reached from the drawer's Settings and Fake Screen entries:
 * About us, the break-in alerts list, its full-screen view and its settings, and the fake screen
 * settings. drawer() opens MainFragment from the launcher and taps a row. follow() takes the
 * intent an activity just started, checks which class it targets and builds that screen, so each
 * test walks screen to screen the way a user would. Break-in entries are seeded by capture(),
 * which writes a PNG and a matching QueryDB row.
 */
package com.galrefen.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used for strings, the package manager and preference reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The chain under test is Settings, then About us. The email touch and return relaunch About
     * us. Up then finishes it and opens Settings, and back from Settings opens MainFragment.
     */
    @Test
    public void settingsOpensAboutUsAndUpReturns() {
        TestDevice.start();
        Settings settings = follow(drawer(0), Settings.class);
        settings.findViewById(R.id.settings_about_us).performClick();
        ActivityController<About_us> opened = Robolectric.buildActivity(About_us.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        About_us about = opened.get();
        TextView email = about.findViewById(R.id.about_email);
        assertEquals(app.getString(R.string.contact_email), email.getText().toString());

        // The email app opens over the screen, and the user comes back from it.
        email.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        opened.pause().stop().restart().resume();
        idle();
        // After the return, About_us must have started a new About_us, which follow asserts.
        about = follow(about, About_us.class);
        up(about);
        assertTrue(about.isFinishing());
        settings = follow(about, Settings.class);
        settings.onBackPressed();
        follow(settings, MainFragment.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void breakInAlertsListOpenDeleteAndDeleteAll() throws IOException {
        TestDevice.start();
        capture("Mon 09:00", Color.RED);
        File newest = capture("Tue 10:00", Color.BLUE);
        Settings settings = follow(drawer(0), Settings.class);
        settings.findViewById(R.id.settings_break_in).performClick();
        BreakInAlert list = follow(settings, BreakInAlert.class);
        // The later capture ("Tue 10:00") is listed first.
        assertEquals(Arrays.asList("Tue 10:00", "Mon 09:00"), captions(list));

        grid(list).getChildAt(0).findViewById(R.id.break_img).performClick();
        BreakInFullScreen full = follow(list, BreakInFullScreen.class);
        // The first row is the blue picture, so a blue centre pixel proves the full screen opened
        // that row's picture.
        assertEquals(Color.BLUE, shownPixel(full.findViewById(R.id.imgDisplay)));
        full.findViewById(R.id.action_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        // The deleted entry's row is gone, and only the older one is left.
        assertEquals(1, new QueryDB().getImageDetails(app, "Break", "Break", "1").size());
        list = follow(full, BreakInAlert.class);
        assertEquals(Arrays.asList("Mon 09:00"), captions(list));

        list.findViewById(R.id.break_Image_settings).performClick();
        Breakin_settings breakinSettings = follow(list, Breakin_settings.class);
        breakinSettings.findViewById(R.id.breakin_delete_all).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ArrayList<String>(), captions(follow(breakinSettings, BreakInAlert.class)));
        assertEquals(0, new QueryDB().getImageDetails(app, "Break", "Break", "1").size());
    }

    /**
     * Switching the fake screen on stores is_fake_screen_on and opens a type picker. Choosing
     * fake_radio_b2 closes the picker and shows the Force close layout. A new instance opened with
     * the same intent must show the switch on and the same layout, so both are persisted.
     */
    @Test
    public void fakeScreenTurnsOnAndKeepsForceClose() {
        TestDevice.start();
        Intent open = shadowOf(drawer(1)).getNextStartedActivity();
        FakeScreenSettings fake = Robolectric.buildActivity(FakeScreenSettings.class, open).setup().get();
        fake.findViewById(R.id.fake_lock_sw).performClick();
        idle();
        // Read with default false, so the assertion passes only if true was actually stored.
        assertTrue(Util.getPreference(app, "is_fake_screen_on", false));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.fake_radio_b2).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertForceClose(fake);

        fake = Robolectric.buildActivity(FakeScreenSettings.class, open).setup().get();
        assertTrue(((Switch) fake.findViewById(R.id.fake_lock_sw)).isChecked());
        assertForceClose(fake);
    }

    /**
     * The change button with the switch off gives a toast and no dialog. Cancelling the picker
     * must leave the switch and the preference off.
     */
    @Test
    public void fakeScreenStaysOffWithoutAType() {
        TestDevice.start();
        FakeScreenSettings fake = Robolectric.buildActivity(FakeScreenSettings.class).setup().get();
        fake.findViewById(R.id.fake_lock_screen_change).performClick();
        idle();
        assertEquals("Please enable fake screen", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Switch onOff = fake.findViewById(R.id.fake_lock_sw);
        onOff.performClick();
        idle();
        ShadowDialog.getLatestDialog().cancel(); // closed with nothing picked
        idle();
        assertFalse(onOff.isChecked());
        // Read with default true, so the assertion passes only if false was actually stored.
        assertFalse(Util.getPreference(app, "is_fake_screen_on", true));
    }

    private void assertForceClose(FakeScreenSettings fake) {
        assertEquals("Force close", ((TextView) fake.findViewById(R.id.fake_lock_screen_txt)).getText().toString());
        assertTrue(fake.findViewById(R.id.fake_close_layout).isShown());
        TextView description = fake.findViewById(R.id.fake_screen_desc);
        assertTrue(description.isShown());
        assertEquals(app.getString(R.string.fake_screen_for), description.getText().toString());
    }

    private File capture(String caption, int color) throws IOException {
        // The caption becomes the file name: "Mon 09:00" is written as "Mon_09-00.png", a 40 by 30
        // picture.
        File picture = TestDevice.picture("Break", caption.replace(' ', '_').replace(':', '-') + ".png", 40, 30, color);
        FileBean row = new FileBean();
        row.setFile_name(caption);
        row.setFile_type("Break");
        row.setFile_folder_name("Break");
        row.setFile_active("1");
        row.setOrg_img_file_url(picture.getPath());
        // The row mirrors a break-in capture: the caption as name, "Break" as type and folder,
        // active "1", and the picture path. insertFile must report success.
        assertTrue(new QueryDB().insertFile(app, row));
        return picture;
    }

    /** MainFragment from the launcher, after a tap on the drawer entry at position. */
    private MainFragment drawer(int position) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainFragment main = Robolectric.buildActivity(MainFragment.class, launch).setup().get();
        idle();
        ListView list = main.findViewById(R.id.left_drawer);
        // The row view is built fresh from the adapter, and position is passed as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return main;
    }

    /** Starts the screen that from started, which must be of class screen. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns. If from started nothing it returns
        // null, and the next line fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    /**
     * The toolbar's navigation (up) button is its ImageButton child. The first one found is
     * clicked, and the test fails if there is none.
     */
    private static void up(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no up button");
    }

    private static void answer(int button) {
        // The first idle lets a dialog that has only been posted appear before it is read. The
        // second lets the button's effects run.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static GridView grid(BreakInAlert list) {
        return list.findViewById(R.id.break_listview);
    }

    /**
     * Only the grid's current children are read, in their on-screen order, so only laid-out rows
     * count.
     */
    private static List<String> captions(BreakInAlert list) {
        List<String> captions = new ArrayList<>();
        GridView grid = grid(list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            captions.add(((TextView) grid.getChildAt(i).findViewById(R.id.break_title)).getText().toString());
        }
        return captions;
    }

    /** The centre pixel of what the image view shows, once Glide has loaded it. */
    private static int shownPixel(ImageView view) {
        // Polls for up to 10 seconds. Each pass runs the main looper and sleeps 50 ms, so a
        // picture loaded in the background can be posted and set.
        long end = System.currentTimeMillis() + 10_000;
        Drawable shown = view.getDrawable();
        while (!(shown instanceof BitmapDrawable)) {
            if (System.currentTimeMillis() > end) {
                fail("no picture shown");
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shown = view.getDrawable();
        }
        BitmapDrawable bitmap = (BitmapDrawable) shown;
        // The middle of the bitmap, for example (20, 15) for a 40 by 30 picture.
        return bitmap.getBitmap().getPixel(bitmap.getBitmap().getWidth() / 2, bitmap.getBitmap().getHeight() / 2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
