/*
 * Stand-in for the Android Support Library's ContextCompat, which support-v4 r7 lacks; only the
 * member the app calls, done through the platform Context.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
