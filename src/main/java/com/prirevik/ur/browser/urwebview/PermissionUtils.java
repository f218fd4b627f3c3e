package com.prirevik.ur.browser.urwebview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Utility class for obtaining runtime permissions
 */
public class PermissionUtils {

    /**
     * A public, non-final request code. The activity's onRequestPermissionsResult sees the same
     * value.
     */
    public static int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 0;

    /**
     * Checks whether the specified permission is granted and requests it if not
     * @return whether the permission is already granted
     */
    public static boolean hasPermission(Activity context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so false means "not granted yet", not "denied". The
            // answer arrives later in the activity.
            ActivityCompat.requestPermissions(context,new String[]{permission},requestCode);
            return false;
        }

        return true;
    }

}
