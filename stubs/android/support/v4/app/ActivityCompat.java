/*
 * Stand-in for the Android Support Library's ActivityCompat, whose runtime-permission members
 * support-v4 r7 lacks; only the members the app calls, done through the platform API.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Always calls the API 23 platform method, unlike the library, which falls back on older
        // releases.
        activity.requestPermissions(permissions, requestCode);
    }
}
