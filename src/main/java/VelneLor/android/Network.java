/*
 * Reads the Bluetooth connection setting from a content provider, and declares the network and
 * connection types used across the app. getBluetoothConnection queries the provider URI, made from
 * the content base plus the ConnectionBluetooth path. It reads the connection column of the first
 * row and maps that text to TypeConnection by exact enum name. TypeNetwork pairs each network with
 * the intent action of its connection service, and None has no action.
 */
package VelneLor.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**********************************************************************
 *
 * 接続設定
 * 名前空間:   VelneLor.NetworkManager.SettingsProvider
 * データ名:   ConnectionBluetooth
 * カラム名:   connection
 * カラムの値: Manual, Auto
 *
 **********************************************************************/
public class Network {
    public final static String m_keyColumn_Connection = "connection";
    public final static String m_pathConnectionBluetooth = "/ConnectionBluetooth";
    final static String m_pathContent = "content://VelneLor.NetworkManager.SettingsProvider";

    public enum TypeConnection {
        Manual,
        Auto
    }

    /**
     * Each network carries the intent action of its connection service; None has none.
     */
    public enum TypeNetwork {
        Mobile("VelneLor.NetworkManager.intent.action.CONNECT_MOBILE"),
        Wifi("VelneLor.NetworkManager.intent.action.CONNECT_WIFI"),
        Bluetooth("VelneLor.NetworkManager.intent.action.CONNECT_BLUETOOTH"),
        Nfc("VelneLor.NetworkManager.intent.action.CONNECT_NFC"),
        Tethering("VelneLor.NetworkManager.intent.action.CONNECT_TETHERING"),
        None(null);

        public final String m_action;

        TypeNetwork(String action) {
            m_action = action;
        }
    }

    //////////////////////////////////////
    // Bluetooth接続設定を設定アプリから取得
    public static TypeConnection getBluetoothConnection(Context context) {
        // null when the provider is absent
        TypeConnection connection = null;

        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(m_pathContent + m_pathConnectionBluetooth);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor!=null) {
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider's row has no
            // connection column.
            int index = cursor.getColumnIndexOrThrow(m_keyColumn_Connection);
            String strConnection = cursor.getString(index);
            // Enum.valueOf needs the exact text Manual or Auto. Any other text throws
            // IllegalArgumentException, and a null string throws NullPointerException.
            connection = TypeConnection.valueOf(strConnection);
            cursor.close();
        }

        return connection;
    }
}
