/*
 * Tests of the settings content provider, which answers one connection value per setting name in
 * the URI path. query() expects a single row and reads its "connection" column as a string. The
 * tests check the defaults first, then the values after Preferences.setData, and then which URIs
 * setData notifies. They also check the null answer for the 1st network None and for an unknown
 * path.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.android.Network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    /**
     * Base URI of the provider; the setting name is appended as the path.
     */
    static final String m_content = "content://VelneLor.NetworkManager.SettingsProvider/";

    /**
     * Asserts exactly one row and reads the "connection" column; getColumnIndexOrThrow throws if
     * that column is missing.
     */
    static String query(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(m_content + path), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndexOrThrow("connection"));
        cursor.close();
        return value;
    }

    @Test
    public void bluetoothConnectionIsAnsweredFromTheStoredSetting() {
        Context context = Device.app();
        // With nothing stored, Bluetooth reads as Auto.
        assertEquals(Network.TypeConnection.Auto, Network.getBluetoothConnection(context));

        Preferences.Data data = Preferences.getData(context);
        data.m_connectionBluetooth = Network.TypeConnection.Manual;
        Preferences.setData(context, data);

        assertEquals(Network.TypeConnection.Manual, Network.getBluetoothConnection(context));
    }

    @Test
    public void eachPathAnswersTheDefaultThenTheStoredConnection() {
        Context context = Device.app();
        // Defaults: Mobile is Manual, and the other paths, including Default, are Auto.
        assertEquals("Auto", query(context, "ConnectionDefault"));
        assertEquals("Manual", query(context, "ConnectionMobile"));
        assertEquals("Auto", query(context, "ConnectionWifi"));
        assertEquals("Auto", query(context, "ConnectionBluetooth"));
        assertEquals("Auto", query(context, "ConnectionNfc"));

        Preferences.Data data = Preferences.getData(context);
        data.m_network1st = Network.TypeNetwork.Mobile;
        data.m_connectionMobile = Network.TypeConnection.Auto;
        data.m_connectionWifi = Network.TypeConnection.Manual;
        data.m_connectionNfc = Network.TypeConnection.Manual;
        Preferences.setData(context, data);

        // The default connection is the one of the 1st network.
        assertEquals("Auto", query(context, "ConnectionDefault"));
        assertEquals("Auto", query(context, "ConnectionMobile"));
        assertEquals("Manual", query(context, "ConnectionWifi"));
        assertEquals("Manual", query(context, "ConnectionNfc"));

        // A 1st network of None has no connection of its own.
        data.m_network1st = Network.TypeNetwork.None;
        Preferences.setData(context, data);
        // The row is still there, but with a 1st network of None its value is null.
        assertNull(query(context, "ConnectionDefault"));
    }

    @Test
    public void setDataNotifiesTheUrisOfWhatChanged() {
        Context context = Device.app();
        ContentResolver resolver = context.getContentResolver();
        Preferences.Data data = Preferences.getData(context);
        data.m_connectionWifi = Network.TypeConnection.Manual;
        data.m_network2nd = Network.TypeNetwork.Wifi;
        Preferences.setData(context, data);

        // Only changed settings notify: the Wi-Fi path first, then Default, because the network
        // order changed.
        assertEquals(2, shadowOf(resolver).getNotifiedUris().size());
        assertEquals(Uri.parse(m_content + "ConnectionWifi"), shadowOf(resolver).getNotifiedUris().get(0).uri);
        assertEquals(Uri.parse(m_content + "ConnectionDefault"), shadowOf(resolver).getNotifiedUris().get(1).uri);
    }

    @Test
    public void anUnknownPathAnswersNoCursor() {
        // No path is served for tethering, so the resolver returns null instead of a cursor.
        Cursor cursor = Device.app().getContentResolver().query(Uri.parse(m_content + "ConnectionTethering"), null, null, null, null);
        assertTrue(cursor == null);
    }
}
