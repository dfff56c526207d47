package com.dramerio.quizoptions.utils.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dramerio.quizoptions.R;

/**
 * Asks for the storage permission that saving wallpapers needs.
 */
public class PermissionManager {
    /**
     * The activity passes every result to the shown screen, so that screen must check for this
     * code.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 1;

    private static final PermissionManager ourInstance = new PermissionManager();

    public static PermissionManager getInstance() {
        return ourInstance;
    }

    private PermissionManager() {
    }

    /**
     * Returns true when the permission is missing and a request was made; the answer then reaches
     * the activity's onRequestPermissionsResult with STORAGE_PERMISSION_REQUEST_CODE. Returns false
     * when the permission is already granted.
     */
    public boolean requestStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The answer comes later and goes to the activity, which hands it to the screen in its
        // container.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                STORAGE_PERMISSION_REQUEST_CODE);
        return true;
    }

    /**
     * Tells the user why the permission is needed, after it was denied.
     */
    public void showMessage(Activity activity) {
        // No toast once the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
        }
    }
}
