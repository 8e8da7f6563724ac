/*
 * Binds every service that resolves for an action and keeps those bindings, grouped by action,
 * until they are released. connect asks the PackageManager for all services matching the action.
 * It binds each one by explicit package and class name with BIND_AUTO_CREATE, and stores the
 * connections whose bind succeeded under the action key. disconnect removes that list and unbinds
 * each connection through the Context it is given. The Connection callbacks are empty, because the
 * binding exists only to keep the service running.
 */
package VelneLor.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps every service that answers an action bound, until disconnect.
 */
public class ServiceManager {
    //////////////////////////////////////
    // フィールド
    HashMap<String, ArrayList<ServiceConnection>> m_connections = new HashMap<>();

    //////////////////////////////////////
    // メソッド-接続
    public void connect(Context context, String action) {
        // A new list is made on each call. An action that no service answers still stores an empty
        // list, so a later disconnect finds it and unbinds nothing.
        ArrayList<ServiceConnection> connections = new ArrayList<>();

        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentServices(new Intent(action), 0);
        for (ResolveInfo info : infos) {
            ServiceInfo infoService = info.serviceInfo;
            Intent intent = new Intent(action);
            // Each service is named explicitly because Android 5 and later refuse a bindService
            // call with an implicit intent.
            intent.setClassName(infoService.packageName, infoService.name);

            ServiceConnection connection = new Connection();
            boolean bBind = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // Only successful binds are kept, because disconnect calls unbindService on every
            // stored connection.
            if (bBind) {
                connections.add(connection);
            }
        }
        // put replaces any list already stored under the same action, and disconnect then sees
        // only the list from the latest connect.
        m_connections.put(action, connections);
    }

    public void disconnect(Context context, String action) {
        // remove both fetches and forgets the list, so a second disconnect for the same action
        // gets null and does nothing.
        ArrayList<ServiceConnection> connections = m_connections.remove(action);
        if (connections!=null) {
            for (ServiceConnection connection : connections) {
                context.unbindService(connection);
            }
        }
    }

    //////////////////////////////////////
    // メンバークラス
    static class Connection implements ServiceConnection {
        // The bind only keeps the service alive.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
