package com.velnelor.android.NetworkManagerAd;

/**
 * A bonded Bluetooth device as PickDeviceAdapter reads it from its row.
 */
public class DeviceData {
    public static class Info {
        public String m_name;
        public String m_address;
    }

    /**
     * Null until set.
     */
    public Info m_info;
}
