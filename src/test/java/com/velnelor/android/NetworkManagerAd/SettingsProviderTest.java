package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;

import VelneLor.android.Network;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    @Test
    public void bluetoothConnectionIsAnsweredFromTheStoredSetting() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Network.TypeConnection.Auto, Network.getBluetoothConnection(context));

        Preferences.Data data = Preferences.getData(context);
        data.m_connectionBluetooth = Network.TypeConnection.Manual;
        Preferences.setData(context, data);

        assertEquals(Network.TypeConnection.Manual, Network.getBluetoothConnection(context));
    }
}
