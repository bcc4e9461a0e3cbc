/*
 * Robolectric tests for MainFragment, the screen the launcher intent opens. Each test first calls
 * TestDevice.start(), then opens the screen through launch(). It drives views or fake update
 * managers, and reads the results back from Robolectric shadows: started intents, dialogs and
 * toasts. Every interaction is followed by idle(), so work posted to the main looper runs before
 * anything is asserted. The tests cover the drawer entries, the all-files-access prompt with
 * recreation on return, the info and exit dialogs, the in-app update flows, and the FullScreenAds
 * loading screen.
 */
package com.galrefen.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.fragment.HomeFragment;
import com.galrefen.vault.support.InAppUpdate;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application, used for string resources, the package manager and the
     * AppOpsManager shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensMainScreenWithHomeAndDrawer() {
        TestDevice.start();
        MainFragment main = launch().get();

        assertFalse(main.isFinishing()); // the real update check fails quietly: no store here
        assertEquals(app.getString(R.string.img_vid_lock), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof HomeFragment);
        // Rows are built fresh through the adapter with a null convertView rather than read from
        // laid-out children, so every entry is read even if the list has not laid them out yet.
        ListView drawer = main.findViewById(R.id.left_drawer);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            entries.add(((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        }
        // The order matters: pick() in the drawer test uses positions 0 to 5 in exactly this
        // order.
        assertEquals(Arrays.asList("Settings", "Fake Screen", "Break in Alert", "Rate", "Share", "More Apps"), entries);
        assertNull(ShadowDialog.getLatestDialog()); // all-files access granted: no dialog
    }

    /**
     * Access is left at MODE_DEFAULT, so the prompt appears at launch. Each return to the screen
     * is checked for exactly one showing prompt, and each return from the system page is checked
     * for a new activity instance.
     */
    @Test
    public void freshInstallAsksForAllFilesAccessAndRecreatesOnReturn() {
        TestDevice.start();
        // Set before launch, so the activity sees the mode already in place when it is created.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        ActivityController<MainFragment> controller = launch();
        MainFragment first = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        controller.pause().stop().restart().resume(); // the user leaves and comes back
        idle();
        // Resuming must not stack a second prompt over the one already showing.
        assertEquals(1, dialogsShowing());

        // The "on" button must open the system all-files-access page for this package and close
        // the prompt.
        dialog.findViewById(R.id.permis_alert_on).performClick();
        idle();
        // Read from first, because the click happened while that instance was showing.
        Intent page = shadowOf(first).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.getAction());
        assertEquals("package:com.galrefen.vault", page.getDataString());
        assertFalse(dialog.isShowing());

        controller.pause().stop().restart().resume(); // back without granting: asked again
        idle();
        // controller.get() now returns a different object, which means coming back from the system
        // page recreated the activity.
        MainFragment second = controller.get();
        assertNotSame(first, second);
        assertEquals(1, dialogsShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.permis_alert_on).performClick();
        idle();
        allFilesAccess(AppOpsManager.MODE_ALLOWED); // granted on the system page
        controller.pause().stop().restart().resume();
        idle();
        // After access is granted, the return still recreates the activity, but no prompt is
        // shown.
        assertNotSame(second, controller.get());
        assertEquals(0, dialogsShowing());
    }

    /**
     * getShownDialogs also keeps dialogs that were shown earlier and later closed, so only those
     * still showing are counted.
     */
    private static int dialogsShowing() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        return showing;
    }

    /**
     * Opening Settings finishes MainFragment, as asserted below. For that reason each entry that
     * opens a screen is picked on a fresh launch. Rate, Share and More Apps are picked on one
     * instance, which must still be open afterwards.
     */
    @Test
    public void drawerEntriesOpenTheirScreensAndLinks() {
        TestDevice.start();
        MainFragment main = launch().get();
        assertEquals(Settings.class.getName(), pick(main, 0).getComponent().getClassName());
        assertTrue(main.isFinishing());
        main = launch().get();
        assertEquals(FakeScreenSettings.class.getName(), pick(main, 1).getComponent().getClassName());
        main = launch().get();
        Intent breakIn = pick(main, 2);
        assertEquals(BreakInAlert.class.getName(), breakIn.getComponent().getClassName());
        // Break in Alert is told where it was opened from through the "from" extra.
        assertEquals("dashboard", breakIn.getStringExtra("from"));

        main = launch().get();
        Intent rate = pick(main, 3);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.galrefen.vault", rate.getDataString());
        Intent chooser = pick(main, 4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the shared text
        // carries the store web link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.galrefen.vault"));
        Intent more = pick(main, 5);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        assertFalse(main.isFinishing());

        // With checkActivities on, Robolectric rejects any start that no activity resolves, and
        // the market: link resolves to none. The rate entry must then start nothing (pick returns
        // null) and show the toast, leading space included.
        shadowOf(app).checkActivities(true); // no store app on this device
        assertNull(pick(main, 3));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    /**
     * left_menu_pre_go opens an info dialog that close_icon dismisses. Back opens an exit dialog
     * built from the reward strings. Its positive button only closes the dialog, while its
     * negative button finishes the screen.
     */
    @Test
    public void infoAndExitDialogs() {
        TestDevice.start();
        MainFragment main = launch().get();
        main.findViewById(R.id.left_menu_pre_go).performClick();
        idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.close_icon).performClick();
        assertFalse(info.isShowing());

        Dialog exit = back(main);
        assertEquals(app.getString(R.string.rewards_title), text(exit, R.id.alert_title));
        assertEquals(app.getString(R.string.rewards_msg), text(exit, R.id.alert_msg));
        assertEquals(app.getString(R.string.ok_reward), text(exit, R.id.positive_Button));
        assertEquals(app.getString(R.string.no_reward), text(exit, R.id.negative_Button));
        exit.findViewById(R.id.positive_Button).performClick();
        assertFalse(exit.isShowing());
        // The positive answer keeps the user in the app.
        assertFalse(main.isFinishing());

        // A second back press opens a fresh exit dialog, so back() is called again rather than
        // reusing exit.
        back(main).findViewById(R.id.negative_Button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void inAppUpdateStartsFlowsAndCompletesADownloadedOneOnResume() {
        TestDevice.start();
        MainFragment main = launch().get();
        // setUpdateAvailable(2) is called with no type list, and the test relies on an immediate
        // update being allowed, since it asserts the immediate flow becomes visible.
        FakeAppUpdateManager immediate = new FakeAppUpdateManager(main);
        immediate.setUpdateAvailable(2);
        InAppUpdate.setImmediateUpdate(immediate, main);
        idle();
        assertTrue(immediate.isImmediateFlowVisible());

        FakeAppUpdateManager flexible = new FakeAppUpdateManager(main);
        flexible.setUpdateAvailable(2);
        InAppUpdate.setFlexibleUpdate(flexible, main);
        idle();
        assertTrue(flexible.isConfirmationDialogVisible());
        // These steps move the fake's install status to downloaded. setFlexibleUpdateOnResume is
        // then expected to complete the update, which the fake reports as INSTALLING.
        flexible.userAcceptsUpdate();
        flexible.downloadStarts();
        flexible.downloadCompletes();
        InAppUpdate.setFlexibleUpdateOnResume(flexible, main);
        idle();
        assertEquals(InstallStatus.INSTALLING, flexible.getAppUpdateInfo().getResult().installStatus());
    }

    /**
     * Three cases must start no flow: an immediate request when only FLEXIBLE is allowed, the
     * on-resume immediate path with nothing in progress, and a fake manager with no update set up.
     */
    @Test
    public void inAppUpdateStartsNothingItShouldNot() {
        TestDevice.start();
        MainFragment main = launch().get();
        FakeAppUpdateManager onlyFlexible = new FakeAppUpdateManager(main);
        onlyFlexible.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        InAppUpdate.setImmediateUpdate(onlyFlexible, main); // immediate not allowed
        idle();
        assertFalse(onlyFlexible.isImmediateFlowVisible());

        FakeAppUpdateManager available = new FakeAppUpdateManager(main);
        available.setUpdateAvailable(2);
        InAppUpdate.setImmediateUpdateOnResume(available, main); // available, but none in progress
        idle();
        assertFalse(available.isImmediateFlowVisible());

        // setUpdateAvailable is never called on this fake, so it reports no update at all.
        FakeAppUpdateManager none = new FakeAppUpdateManager(main);
        InAppUpdate.setFlexibleUpdate(none, main);
        InAppUpdate.setImmediateUpdate(none, main);
        idle();
        assertFalse(none.isConfirmationDialogVisible() || none.isImmediateFlowVisible());
    }

    @Test
    public void fullScreenAdsShowsLoading() {
        TestDevice.start();
        Intent intent = new Intent(app, FullScreenAds.class);
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0)); // declared in the manifest
        FullScreenAds ads = Robolectric.buildActivity(FullScreenAds.class, intent).setup().get();
        idle();
        // android.R.id.content is the root of the activity's own layout. The loading text must be
        // found there and actually visible.
        assertTrue(shows(ads.findViewById(android.R.id.content), app.getString(R.string.loading)));
    }

    /**
     * Resolves the package's launch intent as the launcher would, checks that it targets
     * MainFragment, and runs the activity through create, start and resume with setup(). The
     * controller is returned so tests can pause and resume later.
     */
    private ActivityController<MainFragment> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainFragment.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainFragment> controller = Robolectric.buildActivity(MainFragment.class, launch).setup();
        idle();
        return controller;
    }

    /**
     * Sets the manage-external-storage app-op for this app's uid and package on the shadow
     * AppOpsManager. MODE_ALLOWED counts as granted. With MODE_DEFAULT the prompt appears, as the
     * access test shows.
     */
    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * Clicks a drawer row built fresh from the adapter, passing position as both position and id.
     * It returns the intent the click started, or null if none. getNextStartedActivity removes the
     * intent it returns, so two picks never see the same start.
     */
    private static Intent pick(MainFragment main, int position) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Asserts that the back press left a dialog showing and hands that dialog back.
     */
    private static Dialog back(Activity activity) {
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. The view must
     * also be shown, meaning it and every ancestor are visible and attached. contentEquals
     * compares any CharSequence, styled text included.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the tasks already due on the paused main looper. Without this, posted clicks, dialogs
     * and starts would not have happened yet when the assertions run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
