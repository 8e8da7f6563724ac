/*
 * Helpers shared by the Robolectric tests, whose static methods all act on the single application
 * from RuntimeEnvironment. serve builds a service and registers its binder so that a later
 * bindService is answered. network sets one network's state and broadcasts the change. broadcast
 * and idle run the main looper so that receivers and posted work finish before a test checks.
 * Answers gathers the connection, radio and disconnection callbacks into one ordered log.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.robolectric.Shadows.shadowOf;

import VelneLor.android.ConnectionListener;
import VelneLor.android.DisConnectionListener;
import VelneLor.android.RadioStateListener;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the device's part for the tests: builds the service that a bind asks for and hands its
 * binder over, runs the main looper, and sends the broadcasts a device sends.
 */
class Device {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Service> ServiceController<T> serve(Class<T> cls, Intent intent) {
        // create() runs onCreate only; the service is not started.
        ServiceController<T> controller = Robolectric.buildService(cls, intent).create();
        // The binder from onBind is handed to the shadow application, so a bindService with an
        // equal intent is answered with it and with this component.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), cls), controller.get().onBind(intent));
        return controller;
    }

    static <T extends Service> ServiceController<T> serve(Class<T> cls) {
        // An explicit intent naming the class, for services that need no action.
        return serve(cls, new Intent(app(), cls));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Idling after sending runs the receivers, which are delivered through the main looper.
        idle();
    }

    /** Sets the state of a network of the given type, and tells it as a device does. */
    static void network(int type, NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any state other than CONNECTED gets a DISCONNECTED detailed state.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The entry for this type alone is replaced, marked available and with subtype 0.
        shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** What a bound connection service answers, in order. */
    static class Answers {
        /**
         * One list serves all three listeners, so the order across connect, enable and disconnect
         * callbacks is kept.
         */
        final List<String> m_log = new ArrayList<>();

        /**
         * Each Stub is a binder implementation that the tests pass straight to a
         * ConnectionBinder's methods.
         */
        final ConnectionListener.Stub m_connection = new ConnectionListener.Stub() {
            @Override
            public void onConnect() {
                m_log.add("connect");
            }

            @Override
            public void onFailed() {
                m_log.add("connect failed");
            }
        };

        final RadioStateListener.Stub m_radio = new RadioStateListener.Stub() {
            @Override
            public void onEnable() {
                m_log.add("enable");
            }

            @Override
            public void onFailed() {
                m_log.add("enable failed");
            }
        };

        final DisConnectionListener.Stub m_disconnection = new DisConnectionListener.Stub() {
            @Override
            public void onDisConnect() {
                m_log.add("disconnect");
            }
        };
    }
}
