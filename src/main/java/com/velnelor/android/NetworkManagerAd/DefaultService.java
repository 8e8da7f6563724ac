/*
 * Connects through up to three preferred networks in order, binding to each network's connection
 * service and falling back to the next one when a bind reports failure or a later drop.
 * m_stateRequest records which network is being tried or is in use. m_stateConnection records
 * whether success has already been reported outward, so onConnect fires once per session and a
 * final failure becomes onDisConnect instead of onFailedConnect. Each network has its own
 * ServiceConnection, connect listener, disconnect listener and bind flag, and fallbacks are posted
 * to m_handler rather than run inside the callback that triggered them.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.ConnectionBinder;
import VelneLor.android.ConnectionListener;
import VelneLor.android.ConnectionService;
import VelneLor.android.DisConnectionListener;
import VelneLor.android.Network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

public class DefaultService extends AbsConnectionService {

	/**
	 * Progress through the fallback chain: End marks a destroyed service, and DisConnect means the
	 * next request starts again from the first network.
	 */
	enum StateRequest {
		DisConnect,
		Connecting1st,
		Connected1st,
		Connecting2nd,
		Connected2nd,
		Connecting3rd,
		Connected3rd,
		End,
	}

	/**
	 * Request until success has been reported outward, then Connected until the whole chain is
	 * given up and it resets to Request.
	 */
	enum StateConnection {
		Request,
		Connected,
	}
	
	Network.TypeNetwork m_network1st;
	Network.TypeNetwork m_network2nd;
	Network.TypeNetwork m_network3rd;
	StateConnection m_stateConnection = StateConnection.Request;
	StateRequest m_stateRequest = StateRequest.DisConnect;
	ConnectionBinder m_binder;
	/**
	 * Created on the thread that constructs the service, so posted fallbacks run on that thread's
	 * looper.
	 */
	Handler m_handler = new Handler();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Read once at creation, so the networks tried stay fixed for the life of this service
		// instance.
		m_network1st = Preferences.get1stNetwork(this);
		m_network2nd = Preferences.get2ndNetwork(this);
		m_network3rd = Preferences.get3rdNetwork(this);
	}

	@Override
	public void onDestroy() {
		// Set before unbinding so any fallback runnable still queued on m_handler does nothing.
		m_stateRequest = StateRequest.End;

		if (m_bBind1st) {
			unbindService(m_connection1st);
			m_bBind1st = false;
		}
		if (m_bBind2nd) {
			unbindService(m_connection2nd);
			m_bBind2nd = false;
		}
		if (m_bBind3rd) {
			unbindService(m_connection3rd);
			m_bBind3rd = false;
		}
		super.onDestroy();
	}
	
	@Override
	protected void enableRadio() {
		// ショットガン型ではRadioは使えない．;
		onFailedRadio();
	}
	
	@Override
	protected void connectRadio() {
		// A request while a bind is in flight is dropped because its listener will deliver the
		// result, and a request after a network is up is answered at once.
		switch (m_stateRequest) {
		case DisConnect:
			connect1st();
			break;
		case Connecting1st:
		case Connecting2nd:
		case Connecting3rd:
			break;
		case Connected1st:
		case Connected2nd:
		case Connected3rd:
			onConnect();
			break;
		case End:
			onFailedConnect();
			break;
		default:
			throw new AssertionError();
		}
	}
	
	void connect1st() {
		// Any connection type other than Auto counts as already available: nothing is bound, and
		// success is reported directly only if it was not reported before.
		Network.TypeConnection connect = Preferences.getConnection(this, m_network1st);
		if (connect == Network.TypeConnection.Auto) {
			m_stateRequest = StateRequest.Connecting1st;
			Intent intent = ConnectionService.getIntent(this, m_network1st.m_action);
			m_bBind1st = bindService(intent, m_connection1st, Context.BIND_AUTO_CREATE);
			// A false result from bindService stops the chain with an exception instead of falling
			// back to the next network.
			if (!m_bBind1st) {
				throw new RuntimeException();
			}
		} else {
			switch (m_stateConnection) {
			case Request:
				onConnect();
				break;
			case Connected:
				break;
			default:
				throw new AssertionError();
			}
			m_stateConnection = StateConnection.Connected;
			m_stateRequest = StateRequest.Connected1st;
		}
	}
	
	void connect2nd() {
		// A None second network skips straight to the third.
		if (m_network2nd == Network.TypeNetwork.None) {
			connect3rd();
		} else {
			Network.TypeConnection connect = Preferences.getConnection(this, m_network2nd);
			switch (connect) {
			case Auto:
				m_stateRequest = StateRequest.Connecting2nd;
				Intent intent = ConnectionService.getIntent(this, m_network2nd.m_action);
				m_bBind2nd = bindService(intent, m_connection2nd, Context.BIND_AUTO_CREATE);
				if (!m_bBind2nd) {
					throw new RuntimeException();
				}
				break;
			case Manual:
				switch (m_stateConnection) {
				case Request:
					onConnect();
					break;
				case Connected:
					break;
				default:
					throw new AssertionError();
				}
				m_stateConnection = StateConnection.Connected;
				m_stateRequest = StateRequest.Connected2nd;
				break;
			default:
				throw new AssertionError();
			}
		}
	}

	void connect3rd() {
		// With no third network the chain is exhausted: if nothing was reported yet this is a
		// failed connect, otherwise a drop of the earlier connection. Both states reset so the
		// next connectRadio begins with connect1st.
		if (m_network3rd == Network.TypeNetwork.None) {
			switch (m_stateConnection) {
			case Request:
				onFailedConnect();
				break;
			case Connected:
				onDisConnect();
				break;
			default:
				throw new AssertionError();
			}
			m_stateConnection = StateConnection.Request;
			m_stateRequest = StateRequest.DisConnect;
		} else {
			Network.TypeConnection connect = Preferences.getConnection(this, m_network3rd);
			switch (connect) {
			case Auto:
				m_stateRequest = StateRequest.Connecting3rd;
				Intent intent = ConnectionService.getIntent(this, m_network3rd.m_action);
				m_bBind3rd = bindService(intent, m_connection3rd, Context.BIND_AUTO_CREATE);
				if (!m_bBind3rd) {
					throw new RuntimeException();
				}
				break;
			case Manual:
				switch (m_stateConnection) {
				case Request:
					onConnect();
					break;
				case Connected:
					break;
				default:
					throw new AssertionError();
				}
				m_stateConnection = StateConnection.Connected;
				m_stateRequest = StateRequest.Connected3rd;
				break;
			default:
				throw new AssertionError();
			}
		}
	}

	@Override
	protected void enableAp() {
		// ショットガン型ではAPは使えない．;
		onFailedRadio();
	}

	/**
	 * Deferred step that tries the second network after the first fails or drops.
	 */
	Runnable m_runnableConnect2nd = new Runnable() {
		@Override
		public void run() {
			// Once the service is destroyed, a fallback still queued binds nothing.
			if (m_stateRequest != StateRequest.End) {
				connect2nd();
			}
		}
	};
	
	Runnable m_runnableConnect3rd = new Runnable() {
		@Override
		public void run() {
			// Once the service is destroyed, a fallback still queued binds nothing.
			if (m_stateRequest != StateRequest.End) {
				connect3rd();
			}
		}
	};
	
	ConnectionListener m_listenerConnect1st = new ConnectionListener.Stub() {
		@Override
		public void onConnect() throws RemoteException {
			switch (m_stateConnection) {
			case Request:
				DefaultService.this.onConnect();
				break;
			case Connected:
				break;
			default:
				throw new AssertionError();
			}
			m_stateConnection = StateConnection.Connected;
			m_stateRequest = StateRequest.Connected1st;
			// m_binder is the binder from the latest onServiceConnected, which belongs to this
			// network because networks are tried one at a time; the disconnect listener is
			// registered only after success.
			m_binder.putDisConnectListener(m_listenerDisConnect1st);
		}

		@Override
		public void onFailed() throws RemoteException {
			// Unbinds the failed network before the fallback binds the next one.
			if (m_bBind1st) {
				unbindService(m_connection1st);
				m_bBind1st = false;
			}
			// Posted rather than called, so the next bind happens on m_handler's thread after this
			// callback returns.
			m_handler.post(m_runnableConnect2nd);
		}
	};
		
	ConnectionListener m_listenerConnect2nd = new ConnectionListener.Stub() {
		@Override
		public void onConnect() throws RemoteException {
			switch (m_stateConnection) {
			case Request:
				DefaultService.this.onConnect();
				break;
			case Connected:
				break;
			default:
				throw new AssertionError();
			}
			m_stateConnection = StateConnection.Connected;
			m_stateRequest = StateRequest.Connected2nd;
			m_binder.putDisConnectListener(m_listenerDisConnect2nd);
		}

		@Override
		public void onFailed() throws RemoteException {
			if (m_bBind2nd) {
				unbindService(m_connection2nd);
				m_bBind2nd = false;
			}
			m_handler.post(m_runnableConnect3rd);
		}
	};
		
	ConnectionListener m_listenerConnect3rd = new ConnectionListener.Stub() {
		@Override
		public void onConnect() throws RemoteException {
			switch (m_stateConnection) {
			case Request:
				DefaultService.this.onConnect();
				break;
			case Connected:
				break;
			default:
				throw new AssertionError();
			}
			m_stateConnection = StateConnection.Connected;
			m_stateRequest = StateRequest.Connected3rd;
			m_binder.putDisConnectListener(m_listenerDisConnect3rd);
		}

		@Override
		public void onFailed() throws RemoteException {
			if (m_bBind3rd) {
				unbindService(m_connection3rd);
				m_bBind3rd = false;
			}
			// Failure of the last network ends the chain the same way connect3rd does when no
			// third network is set.
			switch (m_stateConnection) {
			case Request:
				onFailedConnect();
				break;
			case Connected:
				onDisConnect();
				break;
			default:
				throw new AssertionError();
			}
			m_stateConnection = StateConnection.Request;
			m_stateRequest = StateRequest.DisConnect;
		}
	};
		
	DisConnectionListener m_listenerDisConnect1st = new DisConnectionListener.Stub() {
		@Override
		public void onDisConnect() throws RemoteException {
			if (m_bBind1st) {
				unbindService(m_connection1st);
				m_bBind1st = false;
			}
			
			// Only a drop while the first network is the active one moves on to the second; in any
			// other state the drop is ignored.
			switch (m_stateRequest) {
			case Connected1st:
				m_handler.post(m_runnableConnect2nd);
				break;
			case Connected2nd:
			case Connected3rd:
				// DO NOTHING
				break;
			default:
				break;
			}
		}
	};
		
	DisConnectionListener m_listenerDisConnect2nd = new DisConnectionListener.Stub() {
		@Override
		public void onDisConnect() throws RemoteException {
			if (m_bBind2nd) {
				unbindService(m_connection2nd);
				m_bBind2nd = false;
			}
			// Falls back to the third network whatever the current state is.
			m_handler.post(m_runnableConnect3rd);
		}
	};
		
	DisConnectionListener m_listenerDisConnect3rd = new DisConnectionListener.Stub() {
		@Override
		public void onDisConnect() throws RemoteException {
			if (m_bBind3rd) {
				unbindService(m_connection3rd);
				m_bBind3rd = false;
			}
			// The third network has no fallback, so the drop is reported outward directly, and the
			// next request starts again from the first network.
			DefaultService.this.onDisConnect();
			m_stateConnection = StateConnection.Request;
			m_stateRequest = StateRequest.DisConnect;
		}
	};
		
	ServiceConnection m_connection1st = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Each successful bind replaces m_binder, and the request passes this network's
			// listener so the outcome comes back through it.
			m_binder = ConnectionBinder.Stub.asInterface(service);
			try {
				m_binder.requestConnect(m_listenerConnect1st);
			} catch (RemoteException e) {
				// A remote failure while requesting aborts instead of moving to the next network.
				throw new RuntimeException();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Nothing 
		}
	};
		
	ServiceConnection m_connection2nd = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			m_binder = ConnectionBinder.Stub.asInterface(service);
			try {
				m_binder.requestConnect(m_listenerConnect2nd);
			} catch (RemoteException e) {
				throw new RuntimeException();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Nothing 
		}
	};
		
	ServiceConnection m_connection3rd = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			m_binder = ConnectionBinder.Stub.asInterface(service);
			try {
				m_binder.requestConnect(m_listenerConnect3rd);
			} catch (RemoteException e) {
				throw new RuntimeException();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Nothing 
		}
	};

	/**
	 * True only between a successful bindService and the matching unbindService, so each service
	 * is unbound at most once.
	 */
	boolean m_bBind1st = false;
	boolean m_bBind2nd = false;
	boolean m_bBind3rd = false;
}
