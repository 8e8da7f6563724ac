/*
 * Stand-in for the Android Support Library's AppOpsManagerCompat, which support-v4 r7 lacks; only
 * the members the app calls, done through the platform AppOpsManager.
 */
package android.support.v4.app;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOpsManagerCompat {
    public static final int MODE_ALLOWED = AppOpsManager.MODE_ALLOWED;

    /**
     * There is no API 19 check here, unlike the support library.
     */
    public static int noteOp(Context context, String op, int uid, String packageName) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return manager.noteOp(op, uid, packageName);
    }
}
