/*
 * Tests of the Wi-Fi, mobile, Bluetooth and NFC connection services, each driven through its
 * ConnectionBinder the way a client would call it. The Device helper creates the services, sends
 * the device's broadcasts and sets the connectivity state. Each request gets a callback from
 * Device.Answers, which logs every answer as a short word such as "enable" or "connect failed". A
 * test makes requests, plays the device's reaction, and then compares the whole log, so both the
 * answers and their order are checked.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.android.ConnectionBinder;
import VelneLor.android.Network;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class RadioServicesTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty answer log.
     */
    Device.Answers m_answers = new Device.Answers();
    WifiManager m_wifi;

    @Before
    public void setUp() {
        m_wifi = (WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Creates the service with an explicit intent and turns the IBinder from onBind into the
     * ConnectionBinder interface.
     */
    static ConnectionBinder bind(Class<? extends AbsConnectionService> cls) {
        Intent intent = new Intent(Device.app(), cls);
        return ConnectionBinder.Stub.asInterface(Device.serve(cls, intent).get().onBind(intent));
    }

    /**
     * Reads the stored settings, changes the two connection types and writes them back in one go.
     */
    static void setConnections(Network.TypeConnection mobile, Network.TypeConnection bluetooth) {
        Preferences.Data data = Preferences.getData(Device.app());
        data.m_connectionMobile = mobile;
        data.m_connectionBluetooth = bluetooth;
        Preferences.setData(Device.app(), data);
    }

    static NotificationManager notifications() {
        return (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void wifiEnableTurnsWifiOnAndAnswersOnTheDeviceBroadcast() throws Exception {
        m_wifi.setWifiEnabled(false);
        ConnectionBinder binder = bind(WifiService.class);

        // The radio is switched on during the request itself, but no answer is logged yet.
        binder.requestEnable(m_answers.m_radio);
        assertTrue(m_wifi.isWifiEnabled());
        // Only the device's broadcast that Wi-Fi is enabled triggers the "enable" answer.
        Device.broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));

        assertEquals(Arrays.asList("enable"), m_answers.m_log);
    }

    @Test
    public void wifiAutoGivesUpSwitchingWifiOffWhenTheDeviceRefuses() {
        m_wifi.setWifiEnabled(true);
        ServiceController<WifiService> controller = Device.serve(WifiService.class);
        // Set after the service is created, so only the calls made while it is being destroyed are
        // refused.
        shadowOf(m_wifi).setWifiModifiable(false);

        // The service waits a while for Wi-Fi to go off, then ends all the same.
        controller.destroy();

        assertTrue(m_wifi.isWifiEnabled());
    }

    /** A saved network named Home; the scan finds the given network. */
    ConnectionBinder connectWifiAndScan(String ssidInRange) throws Exception {
        // Granted before binding so the service's scan path can run.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiConfiguration configuration = new WifiConfiguration();
        // Saved SSIDs are stored in quotes, while scan results carry the bare name, as with "Home"
        // and ssidInRange.
        configuration.SSID = "\"Home\"";
        configuration.status = WifiConfiguration.Status.ENABLED;
        m_wifi.addNetwork(configuration);
        ScanResult result = new ScanResult();
        result.SSID = ssidInRange;
        result.BSSID = "00:00:00:00:00:01";
        shadowOf(m_wifi).setScanResults(Collections.singletonList(result));
        // Wi-Fi is reported as disconnected, so the connect request has to go through a scan.
        Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        ConnectionBinder binder = bind(WifiService.class);

        binder.requestConnect(m_answers.m_connection);
        Device.broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The results are read after the scan wait, 3 seconds by default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return binder;
    }

    @Test
    public void wifiConnectFailsWhenNoSavedNetworkIsInRange() throws Exception {
        // "Cafe" is in range but not saved, so the only answer is a failed connect.
        connectWifiAndScan("Cafe");

        assertEquals(Arrays.asList("connect failed"), m_answers.m_log);
    }

    @Test
    public void wifiConnectWaitsForTheConnectionWhenASavedNetworkIsInRange() throws Exception {
        connectWifiAndScan("Home");
        // A saved network in range gives no answer yet; the service waits for the connection
        // itself.
        assertEquals(Arrays.asList(), m_answers.m_log);

        // Reporting Wi-Fi as connected gives the one "connect" answer.
        Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);

        assertEquals(Arrays.asList("connect"), m_answers.m_log);
    }

    @Test
    public void wifiApEnableStartsTheAccessPointAndAnswersOnTheDeviceBroadcast() throws Exception {
        ConnectionBinder binder = bind(WifiService.class);

        binder.requestApEnable(m_answers.m_radio);
        // The broadcast carries the access-point state that the service answers "enable" on.
        Device.broadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, 13));

        assertEquals(Arrays.asList("enable"), m_answers.m_log);
    }

    @Test
    public void mobileConnectAnswersAtOnceWhenMobileDataIsConnected() throws Exception {
        // Mobile is Manual and already connected, so both connect and enable are answered at once,
        // while the access-point request fails.
        setConnections(Network.TypeConnection.Manual, Network.TypeConnection.Auto);
        Device.network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        ConnectionBinder binder = bind(MobileService.class);

        binder.requestConnect(m_answers.m_connection);
        binder.requestEnable(m_answers.m_radio);
        binder.requestApEnable(m_answers.m_radio);

        assertEquals(Arrays.asList("connect", "enable", "enable failed"), m_answers.m_log);
    }

    @Test
    public void mobileAutoEnableFailsAndTellsThatThisAndroidCannotSwitchIt() throws Exception {
        // With mobile data on Auto, enabling fails, and the service posts the notification with
        // the unsupported-mobile id.
        setConnections(Network.TypeConnection.Auto, Network.TypeConnection.Auto);
        ConnectionBinder binder = bind(MobileService.class);

        binder.requestEnable(m_answers.m_radio);

        assertEquals(Arrays.asList("enable failed"), m_answers.m_log);
        assertNotNull(shadowOf(notifications()).getNotification(NotificationActivity.m_idNotification_NonSupportedMobile));
    }

    @Test
    public void bluetoothEnableTurnsBluetoothOnAndAnswersOnTheDeviceBroadcast() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        ConnectionBinder binder = bind(BluetoothService.class);

        binder.requestEnable(m_answers.m_radio);
        // Bluetooth is switched on during the request, and "enable" is logged only after the
        // STATE_ON broadcast.
        assertTrue(adapter.isEnabled());
        Device.broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The connect after enabling fails in this setup, and its answer follows "enable" in the
        // log.
        binder.requestConnect(m_answers.m_connection);

        assertEquals(Arrays.asList("enable", "connect failed"), m_answers.m_log);
    }

    @Test
    public void nfcEnableSwitchesTheAdapterOnAndAnswersOnTheDeviceBroadcast() throws Exception {
        // Both the hardware flag and the system feature are set so that getDefaultAdapter returns
        // an adapter here.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(Device.app());
        shadowOf(adapter).setEnabled(false);
        ConnectionBinder binder = bind(NfcService.class);

        // Connect and access-point requests fail at once, before any broadcast, which puts the two
        // failures first in the log.
        binder.requestConnect(m_answers.m_connection);
        binder.requestApEnable(m_answers.m_radio);
        binder.requestEnable(m_answers.m_radio);
        Device.broadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON));

        // NFC has no connection to make.
        assertEquals(Arrays.asList("connect failed", "enable failed", "enable"), m_answers.m_log);
    }
}
