/*
 * Checks and requests the read and write external-storage permissions as one pair. The result of a
 * request arrives in the activity's onRequestPermissionsResult under the caller's request code.
 */
package com.rallevex.studio.videoandphotodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Read and write access to external storage, where Download saves the media.
 */
public class Permissions {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns false at the first permission that is not granted, so true means both are held.
     */
    public static boolean hasStoragePermissions(Activity activity) {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void getMultiplePermissions(Activity activity, int requestCode) {
        // Both permissions are always requested together, even if one is already granted.
        ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
    }
}
