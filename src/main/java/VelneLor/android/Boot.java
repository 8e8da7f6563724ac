/*
 * Sends an implicit broadcast with the register or unregister action. It carries this app's
 * package name under the "package" extra, so whichever receiver handles those actions knows which
 * package to add or drop.
 */
package VelneLor.android;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the BootCompletedManager app to send, or stop sending, its BOOT_COMPLETED to this package.
 */
public class Boot {
    public static final String m_actionRegister     = "VelneLor.BootCompletedManager.intent.action.REGISTER";
    public static final String m_actionUnregister   = "VelneLor.BootCompletedManager.intent.action.UNREGISTER";

    public static final String m_keyExtra_Package   = "package";

    public static void registerBootPackage(Context context) {
        sendBroadcast(context, m_actionRegister);
    }

    public static void unregisterBootPackage(Context context) {
        sendBroadcast(context, m_actionUnregister);
    }

    static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        // The receiver tells callers apart only by this extra, so it must hold this package's own
        // name.
        intent.putExtra(m_keyExtra_Package, context.getPackageName());
        context.sendBroadcast(intent);
    }
}
