/*
 * Drives DefaultService, which connects through a priority list of up to three networks, from a
 * bound ConnectionBinder under Robolectric. bindDefault writes the preferences, registers
 * WifiService and DefaultService with the shadow application through Device.serve, binds, and
 * subscribes one Device.Answers to both the connect and the disconnect callbacks, so each test
 * reads one ordered log. Network states are set with Device.network before or after binding. The
 * main looper clock is then moved past the Wi-Fi wait so that a failed first network gives way to
 * the next.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.android.ConnectionBinder;
import VelneLor.android.ConnectionService;
import VelneLor.android.Network;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultServiceTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * log.
     */
    Device.Answers m_answers = new Device.Answers();

    /** 1st Wi-Fi, through WifiService; the 2nd and 3rd as given, Mobile counted as up (Manual). */
    ConnectionBinder bindDefault(Network.TypeNetwork network2nd, Network.TypeNetwork network3rd) throws Exception {
        // The stored preferences are read, changed and written back, so fields not set here keep
        // their values.
        Preferences.Data data = Preferences.getData(Device.app());
        data.m_network1st = Network.TypeNetwork.Wifi;
        data.m_network2nd = network2nd;
        data.m_network3rd = network3rd;
        data.m_connectionWifi = Network.TypeConnection.Auto;
        data.m_connectionMobile = Network.TypeConnection.Manual;
        data.m_bScanWifi = false;
        Preferences.setData(Device.app(), data);
        // WifiService is registered first, so a bind for the Wi-Fi action is answered with its
        // binder.
        Device.serve(WifiService.class, ConnectionService.getIntent(Device.app(), Network.TypeNetwork.Wifi.m_action));

        Intent intent = ConnectionService.getIntent(Device.app(), "VelneLor.NetworkManager.intent.action.CONNECT_DEFAULT");
        // The connect-default action must resolve to DefaultService, which the rest of this helper
        // relies on.
        assertEquals(DefaultService.class.getName(), intent.getComponent().getClassName());
        DefaultService service = Device.serve(DefaultService.class, intent).get();
        // onBind is called again to get a binder the test can call directly, apart from the one
        // registered for bindService.
        ConnectionBinder binder = ConnectionBinder.Stub.asInterface(service.onBind(intent));
        binder.putDisConnectListener(m_answers.m_disconnection);
        binder.requestConnect(m_answers.m_connection);
        // Running the looper lets the binds and the first connect attempt go ahead before the
        // helper returns.
        Device.idle();
        return binder;
    }

    static void passTheWifiTimeLimit() {
        // This moves fake main-looper time on by 61 seconds and runs every task due by then. The
        // tests count on the Wi-Fi attempt giving up within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void fallsThroughToTheNextNetworkWhenOneFails() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        bindDefault(Network.TypeNetwork.None, Network.TypeNetwork.Mobile);
        // Nothing is reported yet because the Wi-Fi attempt is still waiting.
        assertEquals(Arrays.asList(), m_answers.m_log);

        passTheWifiTimeLimit();

        // The second slot is None, so it is skipped, and Mobile, counted as up because its
        // connection is Manual, gives the one connect.
        assertEquals(Arrays.asList("connect"), m_answers.m_log);
    }

    @Test
    public void reportsFailureWhenEveryNetworkFails() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        bindDefault(Network.TypeNetwork.None, Network.TypeNetwork.None);

        passTheWifiTimeLimit();

        assertEquals(Arrays.asList("connect failed"), m_answers.m_log);
    }

    @Test
    public void reportsOneConnectThenTheDropOfTheLastNetwork() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        ConnectionBinder binder = bindDefault(Network.TypeNetwork.None, Network.TypeNetwork.None);
        // A second request while Wi-Fi is connected is answered at once, without idling the
        // looper.
        binder.requestConnect(m_answers.m_connection);
        assertEquals(Arrays.asList("connect", "connect"), m_answers.m_log);

        Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);

        // A single disconnect follows, even though connect was reported twice.
        assertEquals(Arrays.asList("connect", "connect", "disconnect"), m_answers.m_log);
    }

    @Test
    public void aDropOfTheThirdNetworkStartsTheNextRequestAnew() throws Exception {
        Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        ConnectionBinder binder = bindDefault(Network.TypeNetwork.None, Network.TypeNetwork.Mobile);
        Preferences.Data data = Preferences.getData(Device.app());
        // With Mobile on Auto, the third network waits on its real state, set just below, instead
        // of counting as up.
        data.m_connectionMobile = Network.TypeConnection.Auto;
        Preferences.setData(Device.app(), data);
        Device.network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        // MobileService is registered before the time limit passes, which is when DefaultService
        // moves on to Mobile.
        Device.serve(MobileService.class, ConnectionService.getIntent(Device.app(), Network.TypeNetwork.Mobile.m_action));
        passTheWifiTimeLimit();
        Device.network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        // The drop of Mobile, the network in use, is reported as a disconnect.
        assertEquals(Arrays.asList("connect", "disconnect"), m_answers.m_log);

        // No time is passed after this request, so the Wi-Fi wait is still open when the log is
        // read.
        binder.requestConnect(m_answers.m_connection);
        Device.idle();

        // Wi-Fi, the 1st network, is tried again and is still down.
        assertEquals(Arrays.asList("connect", "disconnect"), m_answers.m_log);
    }
}
