package VelneLor.android;

import VelneLor.android.ConnectionListener;
import VelneLor.android.DisConnectionListener;
import VelneLor.android.RadioStateListener;

/**
 * Requests that a connection service takes; each answer comes back through the given listener.
 */
interface ConnectionBinder {
    void requestConnect(ConnectionListener listener);
    void requestEnable(RadioStateListener listener);
    void requestApEnable(RadioStateListener listener);
    void putDisConnectListener(DisConnectionListener listener);
}
