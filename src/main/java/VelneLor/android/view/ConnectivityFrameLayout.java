/*
 * Switches between two child views, found by id after inflation, according to whether the active
 * network is connected. resume checks the state, starts listening for connectivity broadcasts and
 * passes the call on; pause stops listening. Each state change shows one child, hides the other
 * and tells both through IConnectivityView, so both children must implement that interface.
 */
package VelneLor.android.view;

import VelneLor.android.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ConnectivityFrameLayout extends FrameLayout {
    View m_vOnline;
    View m_vOffline;

    /**
     * Null until the first check, which then always applies a state; after that it holds the last
     * state applied.
     */
    Boolean m_bOnline = null;

    public ConnectivityFrameLayout( Context context , AttributeSet attrs ) {
        super( context , attrs );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so they cannot be looked up in the
        // constructor.
        m_vOnline = findViewById( R.id.ViewOnline );
        m_vOffline = findViewById( R.id.ViewOffline );
    }

    public void resume() {
        // Checking before registering applies the current state right away instead of waiting for
        // a broadcast.
        check();

        // 接続状態の変化を監視する
        Context context = getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
        context.registerReceiver( m_receiver , filter );

        IConnectivityView v;
        v = (IConnectivityView)(m_vOnline);
        v.resume();
        v = (IConnectivityView)(m_vOffline);
        v.resume();
    }

    public void pause() {
        Context context = getContext();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // each pause must follow a resume.
        context.unregisterReceiver( m_receiver );

        IConnectivityView v;
        v = (IConnectivityView)(m_vOnline);
        v.pause();
        v = (IConnectivityView)(m_vOffline);
        v.pause();
    }

    public void destroy() {
        IConnectivityView v;
        v = (IConnectivityView)(m_vOnline);
        v.destroy();
        v = (IConnectivityView)(m_vOffline);
        v.destroy();
    }

    BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context , Intent intent ) {
            check();
        }
    };

    void check() {
        ConnectivityManager cm = (ConnectivityManager)(getContext().getSystemService( Context.CONNECTIVITY_SERVICE ));
        NetworkInfo active = cm.getActiveNetworkInfo();
        boolean bOnline;
        if( active == null ) {
            bOnline = false;
        } else if( active.isConnected() ) {
            bOnline = true;
        } else {
            bOnline = false;
        }

        // 状態が変わった時だけ切り替える
        if( m_bOnline == null ) {
            updateState( bOnline );
        } else if( m_bOnline != bOnline ) {
            updateState( bOnline );
        }
    }

    void updateState( boolean bOnline ) {
        m_bOnline = bOnline;
        if( bOnline ) {
            onOnline();
        } else {
            onOffline();
        }
    }

    void onOnline() {
        m_vOnline.setVisibility( VISIBLE );
        m_vOffline.setVisibility( INVISIBLE );

        IConnectivityView v;
        v = (IConnectivityView)(m_vOnline);
        v.onOnline();
        v = (IConnectivityView)(m_vOffline);
        v.onOnline();
    }

    void onOffline() {
        m_vOnline.setVisibility( INVISIBLE );
        m_vOffline.setVisibility( VISIBLE );

        IConnectivityView v;
        v = (IConnectivityView)(m_vOnline);
        v.onOffline();
        v = (IConnectivityView)(m_vOffline);
        v.onOffline();
    }
}
