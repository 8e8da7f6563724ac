/*
 * Manages the NFC adapter for AbsConnectionService, tracking whether it is on through
 * adapter-state broadcasts kept in m_bEnable. enableRadio reports onEnable at once if NFC is on.
 * In Auto mode it switches the adapter on itself, and the later STATE_ON broadcast posts onEnable
 * through the handler. Switching NFC on or off requires Jelly Bean or later and
 * WRITE_SECURE_SETTINGS; otherwise the user gets a notification instead. onDestroy switches the
 * adapter off in Auto mode when it is on, while connecting and access-point mode always report
 * failure.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.Network;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class NfcService extends AbsConnectionService {

    /**
     * Minimum API level at which the service switches the adapter on or off itself.
     */
    static final int m_lvSupported = Build.VERSION_CODES.JELLY_BEAN;

    Network.TypeConnection m_typeConnection;

    /**
     * True while the adapter is on; stays false on devices without NFC.
     */
    boolean m_bEnable;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        registerReceiver(m_receiver, filter);

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // A null adapter means the device has no NFC, so m_bEnable keeps its default false.
        if (adapter != null) {
            m_bEnable = adapter.isEnabled();
        }

        m_typeConnection = Preferences.getNfcConnection(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(m_receiver);

        if (m_typeConnection == Network.TypeConnection.Auto) {
            if (m_bEnable) {
                if (m_lvSupported <= Build.VERSION.SDK_INT) {
                    boolean bPermission = checkPermission();
                    if (bPermission) {
                        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
                        if (adapter != null) {
                            adapter.disable();
                        }
                    }
                    else {
                        NotificationActivity.notifyErrorNotGrantedNfcAccess(NfcService.this);
                    }
                }
                else {
                    NotificationActivity.notifyErrorNonSupportedNfc(NfcService.this);
                }
            }
        }
    }

    Handler m_handler = new Handler();
    Runnable m_runnableOnEnable = new Runnable() {
        @Override
        public void run() {
            onEnable();
        }
    };

    BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 0);
            // Only STATE_ON and STATE_TURNING_OFF change anything; other states, or a missing
            // extra, are ignored.
            switch (state) {
                case NfcAdapter.STATE_ON : {
                    m_bEnable = true;
                    // Every switch to on reports onEnable, including one triggered by enableRadio.
                    m_handler.post(m_runnableOnEnable);
                    break;
                }
                case NfcAdapter.STATE_TURNING_OFF : {
                    m_bEnable = false;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    protected void enableRadio() {
        // Already on reports onEnable immediately. When the adapter is off outside Auto mode,
        // nothing is reported.
        if (m_bEnable) {
            onEnable();
        }
        else {
            if (m_typeConnection == Network.TypeConnection.Auto) {
                if (m_lvSupported <= Build.VERSION.SDK_INT) {
                    boolean bPermission = checkPermission();
                    if (bPermission) {
                        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
                        if (adapter != null) {
                            // The call only starts switching on; onEnable follows when the
                            // STATE_ON broadcast arrives.
                            adapter.enable();
                        }
                    }
                    else {
                        NotificationActivity.notifyErrorNotGrantedNfcAccess(NfcService.this);
                    }
                }
                else {
                    NotificationActivity.notifyErrorNonSupportedNfc(NfcService.this);
                }
            }
        }
    }

    @Override
    protected void connectRadio() {
        // NFC has no connection step, so this always reports a failed connection.
        onFailedConnect();
    }

    @Override
    protected  void enableAp() {
        onFailedRadio();
    }

    /**
     * Checks WRITE_SECURE_SETTINGS for this package, the same test MobileService.checkPermission
     * applies.
     */
    boolean checkPermission() {
        PackageManager manager = getPackageManager();
        String namePackage = getPackageName();
        int permission = manager.checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS, namePackage);
        return permission == PackageManager.PERMISSION_GRANTED;
    }
}
