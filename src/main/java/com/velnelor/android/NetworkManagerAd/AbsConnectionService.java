/*
 * Bound service base that lets clients in other processes ask for a radio to be connected, enabled
 * or put in access-point mode, and then hear how that went. A client calls a request method on the
 * binder returned by onBind. The stub stores the client's listener in one of three
 * RemoteCallbackLists and calls the matching abstract method, which a subclass implements. When
 * the subclass has a result, it calls one of the protected on* methods, which broadcasts to every
 * listener in the matching list. While this service is alive it also holds a binding to
 * ForegroundService, made in onCreate and released in onDestroy.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.ConnectionBinder;
import VelneLor.android.ConnectionListener;
import VelneLor.android.DisConnectionListener;
import VelneLor.android.RadioStateListener;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract class AbsConnectionService extends Service {
    /**
     * Filled by requestConnect and read by both onConnect and onFailedConnect. Listeners stay
     * registered after being notified, so they also hear every later result.
     */
    RemoteCallbackList<ConnectionListener> m_listConnection = new RemoteCallbackList<>();
    /**
     * Shared by requestEnable and requestApEnable, so onEnable and onFailedRadio reach listeners
     * of both kinds of request alike.
     */
    RemoteCallbackList<RadioStateListener> m_listState = new RemoteCallbackList<>();
    /**
     * Filled only through putDisConnectListener and read only by onDisConnect.
     */
    RemoteCallbackList<DisConnectionListener> m_listDisConnection = new RemoteCallbackList<>();
    ConnectionBinder.Stub m_binder = new ConnectionBinder.Stub() {
        @Override
        public void requestConnect(ConnectionListener listener) throws RemoteException {
            // The list is keyed by the listener's binder, so removing before adding leaves one
            // entry when the same client asks again. A null listener is skipped, but the radio
            // request still runs.
            if (listener != null) {
                m_listConnection.unregister(listener);
                m_listConnection.register(listener);
            }

            connectRadio();
        }

        @Override
        public void requestEnable(RadioStateListener listener) throws RemoteException {
            if (listener != null) {
                m_listState.unregister(listener);
                m_listState.register(listener);
            }

            enableRadio();
        }

        @Override
        public void requestApEnable(RadioStateListener listener) throws RemoteException {
            if (listener != null) {
                m_listState.unregister(listener);
                m_listState.register(listener);
            }

            enableAp();
        }

        // Only registers the listener; unlike the other requests it starts no radio action.
        @Override
        public void putDisConnectListener(DisConnectionListener listener) throws RemoteException {
            if (listener != null) {
                m_listDisConnection.unregister(listener);
                m_listDisConnection.register(listener);
            }

        }
    };
    /**
     * The callbacks do nothing; the object is kept so the same instance can be passed to
     * unbindService.
     */
    ServiceConnection m_connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * True only when bindService reported success, so onDestroy unbinds only a binding that
     * exists.
     */
    boolean m_bBind = false;

    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent();
        intent.setClass(this, ForegroundService.class);
        // BIND_AUTO_CREATE creates ForegroundService if it is not running and keeps it for as long
        // as this binding lasts.
        m_bBind = bindService(intent, m_connection, BIND_AUTO_CREATE);
    }

    public void onDestroy() {
        super.onDestroy();
        if (m_bBind) {
            unbindService(m_connection);
            m_bBind = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    protected abstract void enableRadio();
    protected abstract void enableAp();
    protected abstract void connectRadio();

    /**
     * Each on* method walks the snapshot taken by beginBroadcast and must pair it with
     * finishBroadcast. Broadcasts on the same list must not overlap. A listener whose call throws
     * RemoteException, such as one whose process has died, is collected and unregistered only
     * after finishBroadcast.
     */
    protected void onEnable() {
        ArrayList<RadioStateListener> v_listRemove = new ArrayList<>();
        int n = m_listState.beginBroadcast();
        for (int i = 0; i < n; i++) {
            RadioStateListener v_listener = m_listState.getBroadcastItem(i);
            try {
                v_listener.onEnable();
            } catch (RemoteException e) {
                v_listRemove.add(v_listener);
            }
        }
        m_listState.finishBroadcast();

        for (RadioStateListener v_listener : v_listRemove) {
            m_listState.unregister(v_listener);
        }
    }

    /**
     * Calls onConnect on every connection listener; the same list also receives onFailedConnect.
     */
    protected void onConnect() {
        ArrayList<ConnectionListener> v_listRemove = new ArrayList<>();
        int n = m_listConnection.beginBroadcast();
        for (int i = 0; i < n; i++) {
            ConnectionListener v_listener = m_listConnection.getBroadcastItem(i);
            try {
                v_listener.onConnect();
            } catch (RemoteException e) {
                v_listRemove.add(v_listener);
            }
        }
        m_listConnection.finishBroadcast();

        for (ConnectionListener v_listener : v_listRemove) {
            m_listConnection.unregister(v_listener);
        }
    }

    /**
     * Notifies the listeners registered by putDisConnectListener and drops any that fail.
     */
    protected void onDisConnect() {
        ArrayList<DisConnectionListener> v_listRemove = new ArrayList<>();
        int n = m_listDisConnection.beginBroadcast();
        for (int i = 0; i < n; i++) {
            DisConnectionListener v_listener = m_listDisConnection.getBroadcastItem(i);
            try {
                v_listener.onDisConnect();
            } catch (RemoteException e) {
                v_listRemove.add(v_listener);
            }
        }
        m_listDisConnection.finishBroadcast();

        for (DisConnectionListener v_listener : v_listRemove) {
            m_listDisConnection.unregister(v_listener);
        }
    }

    /**
     * Calls onFailed on the same listeners that onConnect reaches.
     */
    protected void onFailedConnect() {
        ArrayList<ConnectionListener> v_listRemove = new ArrayList<>();
        int n = m_listConnection.beginBroadcast();
        for (int i = 0; i < n; i++) {
            ConnectionListener v_listener = m_listConnection.getBroadcastItem(i);
            try {
                v_listener.onFailed();
            } catch (RemoteException e) {
                v_listRemove.add(v_listener);
            }
        }
        m_listConnection.finishBroadcast();

        for (ConnectionListener v_listener : v_listRemove) {
            m_listConnection.unregister(v_listener);
        }
    }

    /**
     * Calls onFailed on listeners from both enable requests, because they share m_listState.
     */
    protected void onFailedRadio() {
        ArrayList<RadioStateListener> v_listRemove = new ArrayList<>();
        int n = m_listState.beginBroadcast();
        for (int i = 0; i < n; i++) {
            RadioStateListener v_listener = m_listState.getBroadcastItem(i);
            try {
                v_listener.onFailed();
            } catch (RemoteException e) {
                v_listRemove.add(v_listener);
            }
        }
        m_listState.finishBroadcast();

        for (RadioStateListener v_listener : v_listRemove) {
            m_listState.unregister(v_listener);
        }
    }
}
