package com.galrefen.vault.support;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * In-app updates through the Play app-update library. A failed check (no store, no network) is
 * ignored, so the app goes on as it is.
 */
public class InAppUpdate {

    /**
     * Request code of the update flow, answered in the activity's onActivityResult.
     */
    public static final int REQUEST_APP_UPDATE = 301;

    public static void setImmediateUpdate(AppUpdateManager appUpdateManager, Activity activity) {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdate(appUpdateManager, info, AppUpdateType.IMMEDIATE, activity);
            }
        });
    }

    public static void setFlexibleUpdate(AppUpdateManager appUpdateManager, Activity activity) {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                startUpdate(appUpdateManager, info, AppUpdateType.FLEXIBLE, activity);
            }
        });
    }

    /**
     * Brings back an immediate update that was left while in progress.
     */
    public static void setImmediateUpdateOnResume(AppUpdateManager appUpdateManager, Activity activity) {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdate(appUpdateManager, info, AppUpdateType.IMMEDIATE, activity);
            }
        });
    }

    /**
     * Installs a flexible update that finished downloading.
     */
    public static void setFlexibleUpdateOnResume(AppUpdateManager appUpdateManager, Activity activity) {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate();
            }
        });
    }

    private static void startUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo info, int type, Activity activity) {
        try {
            appUpdateManager.startUpdateFlowForResult(info, type, activity, REQUEST_APP_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }
}
