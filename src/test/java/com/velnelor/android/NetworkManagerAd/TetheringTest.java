/*
 * Tests Bluetooth tethering between a client service and a server service running in the same
 * process. setUp saves settings that name the fixed address as the tethering device and Wi-Fi as
 * the tethered network. It then creates the server and connects a remote device to its listening
 * socket, which gives the server-side socket. Commands and responses are newline-terminated UTF-8
 * lines. The test reads them from one socket's output sink and feeds them into the other socket's
 * input, and it plays each side's radio broadcasts in between.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.android.ConnectionBinder;
import VelneLor.android.Network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two phones in one: the test carries the RFCOMM bytes between the client's socket and the
 * server's, and plays each phone's radios.
 */
@RunWith(RobolectricTestRunner.class)
public class TetheringTest {
    static final String m_address = "00:11:22:33:44:55";

    BluetoothAdapter m_adapter;
    TetheringServerService m_server;
    BluetoothSocket m_serverSide;

    @Before
    public void setUp() {
        m_adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth must be on before the server service is created.
        shadowOf(m_adapter).setState(BluetoothAdapter.STATE_ON);
        Preferences.Data data = Preferences.getData(Device.app());
        data.m_connectionBluetooth = Network.TypeConnection.Manual;
        data.m_connectionMobile = Network.TypeConnection.Auto;
        data.m_connectionWifi = Network.TypeConnection.Auto;
        // Tethering over Wi-Fi with the fixed address as its partner device.
        data.m_networkTethering = Network.TypeNetwork.Wifi;
        data.m_deviceTethering = m_address;
        Preferences.setData(Device.app(), data);

        m_server = Robolectric.buildService(TetheringServerService.class).create().get();
        // Simulates the remote device connecting to the server's listening socket and returns the
        // server's end of that connection.
        m_serverSide = shadowOf(m_server.m_socketServer).deviceConnected(m_adapter.getRemoteDevice(m_address));
    }

    /**
     * Reads what the service wrote to this socket, line by line.
     */
    static BufferedReader reader(BluetoothSocket socket) {
        return new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink(), StandardCharsets.UTF_8));
    }

    /**
     * Writes into the socket's input stream as if the peer had sent it; the newline lets readLine
     * on the service side return.
     */
    static void send(BluetoothSocket socket, String line) throws IOException {
        OutputStream stream = shadowOf(socket).getInputStreamFeeder();
        stream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        stream.flush();
    }

    /** Runs the main looper until the condition holds: the phones work on threads of their own. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            Device.idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }

    @Test
    public void serverAnswersFailedToAnUnknownCommand() throws Exception {
        send(m_serverSide, "hello");

        // An unknown command gets the failure response line.
        assertEquals(TetheringServerService.m_responseFailed, reader(m_serverSide).readLine());
    }

    @Test
    public void clientAsksForWifiTetheringAndJoinsTheServersAccessPoint() throws Exception {
        // The server phone: mobile data is up; its WifiService brings up the access point.
        Device.network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        Device.serve(MobileService.class);
        // The server side's WifiService is kept so the test can see when the tethering server has
        // registered with it.
        WifiService wifiServer = Device.serve(WifiService.class).get();

        // The client phone asks over Bluetooth.
        Intent intent = new Intent(Device.app(), TetheringClientService.class);
        TetheringClientService client = Device.serve(TetheringClientService.class, intent).get();
        Device.Answers answers = new Device.Answers();
        ConnectionBinder.Stub.asInterface(client.onBind(intent)).requestConnect(answers.m_connection);
        // The client opens its socket on its own thread, so the test waits for it to appear.
        waitFor(() -> client.m_socket != null);
        String command = reader(client.m_socket).readLine();
        assertEquals(TetheringServerService.m_commandWifi, command);

        send(m_serverSide, command);
        // Waits for exactly one registered callback before sending the access-point broadcast, so
        // the broadcast finds someone listening.
        waitFor(() -> wifiServer.m_listState.getRegisteredCallbackCount() == 1);
        // Same access-point broadcast as in the radio tests; after it the server writes the OK
        // response.
        Device.broadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, 13));
        String response = reader(m_serverSide).readLine();
        assertEquals(TetheringServerService.m_responseOk, response);

        // The client phone's WifiService finds the access point joined.
        Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        // A new WifiService is created for the client side, now with Wi-Fi reported as connected.
        Device.serve(WifiService.class);
        // Relaying the server's OK to the client lets the client's connect request finish.
        send(client.m_socket, response);
        waitFor(() -> !answers.m_log.isEmpty());

        assertEquals(Arrays.asList("connect"), answers.m_log);
    }
}
