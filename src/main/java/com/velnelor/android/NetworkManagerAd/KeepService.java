/*
 * Keeps other services alive while it exists. On creation it binds TetheringServerService with
 * BIND_AUTO_CREATE and connects the service manager under its own action, and on destruction it
 * undoes both in reverse order.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.ServiceManager;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class KeepService extends Service {

	static final String m_actionFromService = "VelneLor.NetworkManager.intent.action.FROM_SERVICE";

	@Override
	public void onCreate() {
		super.onCreate();

		Intent intent = new Intent();
		intent.setClass(this, TetheringServerService.class);
		m_bBind = bindService(intent, m_connection, Context.BIND_AUTO_CREATE);

		m_managerService.connect(this, m_actionFromService);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		m_managerService.disconnect(this, m_actionFromService);

		if (m_bBind) {
			unbindService(m_connection);
			m_bBind = false;
		}
	}
	
    @Override
    public IBinder onBind(Intent intent) {
    	return null;
    }
    
	/**
	 * The bind is held only to keep the bound service running, so neither callback does anything.
	 */
	ServiceConnection m_connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Nothing 
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Nothing 
		}
	};
	/**
	 * Guards onDestroy so the service is unbound only if the bind succeeded.
	 */
	boolean m_bBind = false;
	ServiceManager m_managerService = new ServiceManager();

}
