/*
 * Helpers for the runtime storage-permission flow. checkPermission finds the permissions not yet
 * granted and requests them under one request code. handleRequestPermissionsResult later reads the
 * results for that code. When the caller reports a denial, it shows one dialog naming the storage
 * permission. The other helpers test a single permission and show a dialog when an error message
 * looks permission-related.
 */
package com.cytelix.sevenminuteworkout.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytelix.sevenminuteworkout.R;

import java.util.ArrayList;

public class PermissionUtils {
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 255;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    public static final String[] permissionsForPhone = {PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true only when nothing is missing, including for an empty array. Otherwise it
     * requests just the missing entries and returns false, and the outcome arrives later in
     * onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity, String[] permissions) {
        ArrayList<String> permissionsNeeded = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (!checkIfPermissionIsGranted(activity, permissions[i])) {
                permissionsNeeded.add(permissions[i]);
            }
        }

        boolean arePermissionsGranted = true;

        if (permissionsNeeded.size() > 0) {
            arePermissionsGranted = false;
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), STORAGE_PERMISSION_REQUEST_CODE);
        }

        return arePermissionsGranted;
    }

    /**
     * grantResults is read at the same index as permissions, so it must be at least as long.
     */
    public static boolean handleRequestPermissionsResult(Context context, boolean hasUserDenied, int requestCode, String[] permissions, int[] grantResults) {
        String failedPermissionText = "";
        boolean isPermissionsGranted = true;

        // Results for any other request code are ignored, and the method then returns true.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    LogService.Log("handleRequestPermissionsResult", "permission granted: " + permission);
                }

                // Each denial makes the result false. Each storage denial also appends the storage
                // label and a comma, so denying both permissions adds the label twice.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    LogService.Log("handleRequestPermissionsResult", "permission not granted: " + permission);
                    if (PERMISSION_READ_EXTERNAL_STORAGE.equals(permission) || PERMISSION_WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        failedPermissionText += " " + context.getResources().getString(R.string.permission_storage) + ",";
                    }
                    isPermissionsGranted = false;
                }
            }

            // The dialog appears only when the caller reports a denial and at least one storage
            // permission failed.
            if (hasUserDenied && !failedPermissionText.equals("")) {
                String permissionStart = context.getResources().getString(R.string.permission_not_accepted_start_text) + " ";
                permissionStart += failedPermissionText;
                // Drop the trailing comma
                permissionStart = permissionStart.substring(0, permissionStart.length() - 1);
                UtilsMethods.showInformationDialog(context, context.getResources().getString(R.string.error_dialog_title), permissionStart);
            }
        }

        return isPermissionsGranted;
    }

    public static boolean checkIfPermissionIsGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null message counts as a permission problem, as does any message containing the
     * permission-denied string resource.
     */
    public static void showPopUpIfErrorOccuredBecauseOfPermission(Context context, String errorMessage) {
        if (errorMessage == null || errorMessage.contains(context.getResources().getString(R.string.permission_denied_string))) {
            UtilsMethods.showInformationDialog(context, context.getResources().getString(R.string.error_dialog_title), context.getResources().getString(R.string.error_permission_missing_problem));
        }
    }
}
