/*
 * Drives a mobile-data connection for AbsConnectionService by watching connectivity broadcasts for
 * the mobile network. Each state change becomes a call to onConnect, onDisConnect or
 * onFailedConnect, posted through one Handler. connectRadio reports an existing connection or
 * waits on one in progress; otherwise it arms a failure timeout from preferences and calls
 * enableRadio, and a later CONNECTED or CONNECTING broadcast cancels that timeout. In Auto mode
 * the service switches the cell radio on itself when needed, using airplane mode up to Jelly Bean
 * and the mobile data toggle through KitKat Watch. onDestroy then switches it off again if it is
 * on. Static helpers report whether the device has telephony and whether this API level lets the
 * app control it.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.Network;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MobileService extends AbsConnectionService {

    /**
     * Last mobile state seen; the receiver compares each new state against it so it acts only on
     * changes.
     */
    NetworkInfo.State m_state = NetworkInfo.State.UNKNOWN;

    /**
     * Connection mode read from preferences once at creation; Auto means the service toggles the
     * radio itself.
     */
    Network.TypeConnection m_typeConnection;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(m_receiverConnection, filter);

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Seeds m_state with the real current state, so the first broadcast is compared against it
        // rather than UNKNOWN.
        m_state = info.getState();

        m_typeConnection = Preferences.getMobileConnection(this);
    }

    BroadcastReceiver m_receiverConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State stateOld = m_state;
            m_state = info.getState();
            // A broadcast that leaves the mobile state unchanged, for example CONNECTED to
            // CONNECTED after another network changed, is ignored.
            if (m_state == stateOld) {
                /* Do Nothing */
            }
            else {
                switch (m_state) {
                    case CONNECTED : {
                        m_handler.post(m_runnableOnConnect);
                        break;
                    }
                    case CONNECTING : {
                        // A connection that has started cancels the pending failure timeout armed
                        // by connectRadio.
                        m_handler.removeCallbacks(m_runnableOnFail);
                        break;
                    }
                    case DISCONNECTING :
                    case DISCONNECTED : {
                        m_handler.post(m_runnableOnDisConnect);
                        break;
                    }
                    default : {
                        break;
                    }
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    boolean isEnable() {
        boolean bEnable = false;
        // Up to Jelly Bean "enabled" means airplane mode is off (setting 0), and a missing setting
        // raises AssertionError. Through KitKat Watch it is the ConnectivityManager mobile data
        // flag; on later versions the result stays false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            ContentResolver contentResolver = getContentResolver();
            int state = 0;
            try {
                state = Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON);
            }
            catch (Settings.SettingNotFoundException e) {
                throw new AssertionError();
            }
            bEnable = (state == 0);
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            bEnable = manager.getMobileDataEnabled();
        }
        return bEnable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(m_receiverConnection);
        // Results still queued are dropped with the service.
        m_handler.removeCallbacksAndMessages(null);

        // Only Auto mode switches the radio back off, and only when it is currently on.
        if (m_typeConnection == Network.TypeConnection.Auto) {
            boolean bEnable = isEnable();
            if (bEnable) {
                disableRadioSub();
            }
        }
    }

    /**
     * Created when the service is constructed, so every posted runnable runs on that thread, and
     * m_runnableOnFail can be cancelled by reference.
     */
    Handler m_handler = new Handler();
    Runnable m_runnableOnConnect = new Runnable() {
        @Override
        public void run() {
            // A successful connection cancels the pending failure timeout before it is reported.
            m_handler.removeCallbacks(m_runnableOnFail);
            onConnect();
        }
    };
    Runnable m_runnableOnDisConnect = new Runnable() {
        @Override
        public void run() {
            onDisConnect();
        }
    };
    Runnable m_runnableOnFail = new Runnable() {
        @Override
        public void run() {
            onFailedConnect();
        }
    };

    @Override
    protected void connectRadio() {
        // CONNECTED reports at once, and CONNECTING waits for the receiver. Any other state arms
        // the timeout and then enables the radio.
        switch (m_state) {
            case CONNECTED : {
                onConnect();
                break;
            }
            case CONNECTING : {
                break;
            }
            default : {
                int nFailLimit = Preferences.getMobileTimeLimit(this);
                // The preference is in seconds: 30 becomes 30000 ms, with the multiplication done
                // in long.
                long lFailLimit =  nFailLimit * 1000L;
                // Posted before enableRadio, so the timeout is already pending when the connection
                // attempt begins.
                m_handler.postDelayed(m_runnableOnFail, lFailLimit);
                enableRadio();
                break;
            }
        }
    }

    @Override
    protected void enableRadio() {
        // Outside Auto mode the radio is not touched and onEnable is reported directly. In Auto
        // mode a failed switch-on reports onFailedRadio and skips onEnable.
        if (m_typeConnection == Network.TypeConnection.Auto) {
            boolean bEnable = isEnable();
            if (!bEnable) {
                if (!enableRadioSub()) {
                    onFailedRadio();
                    return;
                }
            }
            onEnable();
        }
        else {
            onEnable();
        }
    }

    @SuppressWarnings("deprecation")
    boolean enableRadioSub() {
        boolean bResult = true;
        // Up to Jelly Bean, leaving airplane mode always counts as success. Through KitKat Watch
        // the data toggle can fail for lack of permission. Later versions notify the user and
        // return false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setAirplaneModeEnable(false);
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            bResult = setMobileDataEnable(true);
        }
        else {
            NotificationActivity.notifyErrorNonSupportedMobile(this);
            bResult = false;
        }
        return bResult;
    }

    @SuppressWarnings("deprecation")
    void disableRadioSub() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setAirplaneModeEnable(true);
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            setMobileDataEnable(false);
        }
        else {
            NotificationActivity.notifyErrorNonSupportedMobile(this);
        }
    }

    @SuppressWarnings("deprecation")
    void setAirplaneModeEnable(final boolean bEnable) {
        // Reads the API level from the deprecated string field; anything above Jelly Bean raises
        // AssertionError.
        int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        if (Build.VERSION_CODES.JELLY_BEAN < sdkVersion) {
            throw new AssertionError();
        }
        ContentResolver resolver = getContentResolver();
        // Restricts airplane mode to the cell radio before toggling it, then broadcasts
        // ACTION_AIRPLANE_MODE_CHANGED with the new state so listeners see the change.
        Settings.System.putString(resolver, Settings.System.AIRPLANE_MODE_RADIOS, Settings.System.RADIO_CELL);
        Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, bEnable ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", bEnable);
        sendBroadcast(intent);
    }

    boolean setMobileDataEnable(boolean bEnable) {
        boolean bResult = true;
        boolean bPermission = checkPermission(this);
        // Without WRITE_SECURE_SETTINGS the user is notified and false is returned; no change is
        // attempted.
        if (!bPermission) {
            NotificationActivity.notifyErrorNotGrantedMobileAccess(this);
            bResult = false;
        }
        else {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            manager.setDataEnabled(bEnable);
        }
        return bResult;
    }

    static boolean checkPermission(final Context context) {
        PackageManager manager = context.getPackageManager();
        String namePackage = context.getPackageName();
        int permission = manager.checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS, namePackage);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected  void enableAp() {
        onFailedRadio();
    }

    static boolean isAvailable(final Context context) {
        boolean bResult = false;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device counts as having mobile telephony when the service exists and its phone type
        // is not PHONE_TYPE_NONE.
        if (manager != null) {
            int type = manager.getPhoneType();
            if (type != TelephonyManager.PHONE_TYPE_NONE) {
                bResult = true;
            }
        }
        return bResult;
    }

    static boolean isCanAccess(final Context context) {
        boolean bResult = false;
        boolean bAvailable = isAvailable(context);
        if (bAvailable) {
            // Control is possible unconditionally up to Jelly Bean, only with
            // WRITE_SECURE_SETTINGS through KitKat Watch, and never above that.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                bResult = true;
            }
            else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                bResult = checkPermission(context);
            }
        }
        return bResult;
    }
}
