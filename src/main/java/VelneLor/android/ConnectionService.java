package VelneLor.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

/**
 * Builds intents that bind to the connection services of the network manager.
 */
public class ConnectionService {
    //////////////////////////////////////
    // 接続サービスのIntent
    public static Intent getIntent(Context context, String action) {
        Intent intent = new Intent(action);

        // Android 5 refuses an implicit bindService, so the intent names the service that
        // declares the action.
        PackageManager manager = context.getPackageManager();
        ResolveInfo info = manager.resolveService(intent, 0);
        // When no service declares the action, the intent goes back implicit, with no class name.
        if (info!=null) {
            ServiceInfo infoService = info.serviceInfo;
            intent.setClassName(infoService.packageName, infoService.name);
        }
        return intent;
    }
}
