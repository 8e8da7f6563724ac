/*
 * Drives Wi-Fi and the Wi-Fi access point for the AbsConnectionService flow: enableRadio,
 * connectRadio and enableAp start work, and results are reported through onEnable, onConnect,
 * onFailedConnect, onFailedRadio and onDisConnect. onCreate registers four broadcast receivers,
 * takes a Wi-Fi lock and seeds its flags from the current Wi-Fi, access-point and network states.
 * Each receiver only updates a flag or posts a runnable to m_handler, so state handling runs on
 * the thread that created the service. A connect attempt moves m_stateConnection to Connecting and
 * arms a timeout; a connection broadcast, the timeout or a scan that finds no configured network
 * can each end it. onDestroy unregisters the receivers, in Auto mode turns off Wi-Fi and
 * tethering, and releases the lock.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.Network.TypeConnection;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import java.util.HashSet;
import java.util.List;

public class WifiService extends AbsConnectionService {

	/**
	 * Read in onCreate; only Auto lets the service switch Wi-Fi or tethering on or off by itself.
	 */
	TypeConnection m_typeConnection;

	/**
	 * Mirrors the Wi-Fi enabled state, seeded in onCreate and updated by m_receiverState.
	 */
	boolean m_bEnable = false;
	boolean m_bEnableAp = false;
	/**
	 * Set when a connect needs a scan while Wi-Fi is still off; m_runnableOnEnable runs the scan
	 * once Wi-Fi reports enabled and then clears it.
	 */
	boolean m_bRequestScan = false;
	/**
	 * Stays true once enableRadio has been called, so onDestroy turns Wi-Fi off even if the
	 * enabled broadcast never arrived.
	 */
	boolean m_bRequestEnable = false;
	/**
	 * Last network state seen, so m_runnableConnection reacts only to transitions.
	 */
	State m_stateNetwork = State.UNKNOWN;

	/**
	 * Progress of the current connect request; End is set in onDestroy and makes connectRadio
	 * throw.
	 */
	static enum StateConnection {
		Unknown,
		Connecting,
		Connected,
		Reconnecting,
		Disconnected,
		End,
	}
	StateConnection m_stateConnection = StateConnection.Unknown;

	Handler m_handler = new Handler();


	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filterState = new IntentFilter();
		filterState.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(m_receiverState,filterState);

		IntentFilter filterApState = new IntentFilter();
		filterApState.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
		registerReceiver(m_receiverApState, filterApState);


		IntentFilter filterConnection = new IntentFilter();
		filterConnection.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(m_receiverConnection, filterConnection);

		IntentFilter filterScan = new IntentFilter();
		filterScan.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(m_receiverScan, filterScan);

		if ( m_lockWifi == null ) {
			WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
			m_lockWifi = wm.createWifiLock("NetworkManagerAd");
			m_lockWifi.acquire();
		}

		m_typeConnection = Preferences.getWifiConnection(this);

		WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
		int nStateEnableWifi = wm.getWifiState();
		// Only the exact ENABLED state counts, so a Wi-Fi that is still enabling starts as off.
		m_bEnable = nStateEnableWifi==WifiManager.WIFI_STATE_ENABLED;

		// FROYO is API 8, the level from which Lv8 queries the access-point state.
		int nSdk = Integer.valueOf(Build.VERSION.SDK);
		if ( Build.VERSION_CODES.FROYO <= nSdk ) {
			m_bEnableAp = Lv8.isApEnable(this);
		}

		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		m_stateNetwork = networkinfo.getState();
		// Seeding Connected lets a later DISCONNECTED transition report onDisConnect.
		if ( m_stateNetwork == State.CONNECTED ) {
			m_stateConnection = StateConnection.Connected;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Set first, so a timeout, connection or scan check that still runs later finds End and
		// does nothing.
		m_stateConnection = StateConnection.End;

		unregisterReceiver(m_receiverState);
		unregisterReceiver(m_receiverApState);
		unregisterReceiver(m_receiverConnection);
		unregisterReceiver(m_receiverScan);

		if ( m_typeConnection == TypeConnection.Auto ) {
			if (m_bEnable||m_bRequestEnable) {
				WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
				wm.setWifiEnabled(false);
				boolean bIsEnabled = wm.isWifiEnabled();
				// Waits until Wi-Fi reports off, polling every 100 ms for at most 3 seconds, since
				// the device may refuse to switch it off; interrupts are ignored and the loop goes on.
				for (int i = 0; bIsEnabled && (i < 30); i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// do nothing
					}
					bIsEnabled = wm.isWifiEnabled();
				}
				m_bEnable = false;
			}
			if ( m_bEnableAp ) {
				enableTether(false);
				m_bEnableAp = false;
			}
		}

		if ( m_lockWifi != null ) {
			m_lockWifi.release();
			m_lockWifi = null;
		}
	}


	BroadcastReceiver m_receiverState = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,Intent intent) {
			// Only ENABLED and DISABLING change the flag, so it drops as soon as disabling begins,
			// and onEnable runs later on the handler.
			int nState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0);
			switch (nState) {
			case WifiManager.WIFI_STATE_ENABLED:
				m_bEnable = true;
				m_handler.post(m_runnableOnEnable);
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				m_bEnable = false;
				break;
			default:
				break;
			}
		}
	};

	BroadcastReceiver m_receiverApState = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int nState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			// Before API 11 the AP broadcast uses the plain Wi-Fi state codes; from 11 on it uses
			// the AP codes in Lv11.
			if ( Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB ) {
				switch (nState) {
				case WifiManager.WIFI_STATE_ENABLED:
					m_bEnableAp = true;
					m_handler.post(m_runnableOnEnableAp);
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					m_bEnableAp = false;
					break;
				}
			} else {
				switch (nState) {
				case Lv11.WIFI_AP_STATE_ENABLED:
					m_bEnableAp = true;
					m_handler.post(m_runnableOnEnableAp);
					break;
				case Lv11.WIFI_AP_STATE_DISABLING:
					m_bEnableAp = false;
				}
			}
		}
	};


	BroadcastReceiver m_receiverScan = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,Intent intent) {
			m_handler.post(m_runnableScan);
		}};


	BroadcastReceiver m_receiverConnection = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,Intent intent) {
			m_handler.post(m_runnableConnection);
		}};

	/**
	 * Re-reads the Wi-Fi network state instead of the broadcast extras; e.g. CONNECTING to
	 * CONNECTED while Connecting cancels the timeout and reports onConnect, and CONNECTED to
	 * DISCONNECTED while Connected reports onDisConnect.
	 */
	Runnable m_runnableConnection = new Runnable() {
		@Override
		public void run() {
			ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State stateOld = m_stateNetwork;
			m_stateNetwork = networkinfo.getState();
			if ( m_stateNetwork != stateOld ) {
				switch ( m_stateNetwork ) {
				case CONNECTED:
					if ( m_stateConnection == StateConnection.Connecting ) {
						m_handler.removeCallbacks(m_runnableOnFail);
						m_stateConnection = StateConnection.Connected;
						onConnect();
					}
					break;
				case DISCONNECTED:
					if ( m_stateConnection == StateConnection.Connected ) {
						m_stateConnection = StateConnection.Disconnected;
						onDisConnect();
					}
					break;
				default:
					break;
				}
			}}};

	Runnable m_runnableOnEnable = new Runnable() {
		public void run() {
			onEnable();
			if ( m_bRequestScan ) {
				requestScan();
				m_bRequestScan = false;
			}
		}};

	Runnable m_runnableOnEnableAp = new Runnable() {
		public void run() {
			onEnable();
		}};

	/**
	 * Posted as the connect timeout: a Connecting attempt fails, a Reconnecting one is reported as
	 * disconnected, and other states ignore it.
	 */
	Runnable m_runnableOnFail = new Runnable() {
		public void run() {
			switch ( m_stateConnection ) {
			case Connecting:
				onFailedConnect();
				break;
			case Reconnecting:
				onDisConnect();
				break;
			case Unknown:
			case Connected:
			case Disconnected:
			case End:
			default:
				break;
			}
		}};

	/**
	 * Checks in order: an active AP fails the request, Wi-Fi already on succeeds at once, and only
	 * Auto switches Wi-Fi on, with success then arriving through m_receiverState. In other modes
	 * with Wi-Fi off nothing is reported.
	 */
	@Override
	protected void enableRadio() {
		m_bRequestEnable = true;
		if ( m_bEnableAp ) {
			onFailedRadio();
		} else if ( m_bEnable ) {
			onEnable();
		} else if ( m_typeConnection == TypeConnection.Auto ) {
			{
				int nSdk = Integer.valueOf(Build.VERSION.SDK);
				if (Build.VERSION_CODES.FROYO <= nSdk) {
					boolean bEnableAp = Lv8.isApEnable(this);
					// An active access point fails the request, and station Wi-Fi is left off.
					if (bEnableAp) {
						onFailedRadio();
						return;
					}
				}
			}
			WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
			wm.setWifiEnabled(true);
		}
	}

	/**
	 * Only Unknown and Disconnected start an attempt; Connecting and Reconnecting are left to
	 * finish, and Connected reports success again.
	 */
	@Override
	protected void connectRadio() {
		if ( m_bEnableAp ) {
			onFailedConnect();
			return;
		}
		switch ( m_stateConnection ) {
		case Unknown:
		case Disconnected:
			m_stateConnection = StateConnection.Connecting;
			{
				int nSdk = Integer.valueOf(Build.VERSION.SDK);
				if (Build.VERSION_CODES.FROYO <= nSdk) {
					boolean bEnableAp = Lv8.isApEnable(this);
					if (bEnableAp) {
						onFailedConnect();
						return;
					}
				}
			}
			{
				// E.g. a 30-second limit posts m_runnableOnFail 30000 ms later;
				// m_runnableConnection removes it on success.
				int nSec = Preferences.getWifiTimeLimit(this);
				long lTime = nSec * 1000l;
				m_handler.postDelayed(m_runnableOnFail, lTime);
			}
			boolean bScan = Preferences.getWifiScan(this);
			// With Wi-Fi already on, the scan starts now and enableRadio is skipped; otherwise the
			// scan waits for the enabled broadcast.
			if ( m_bEnable ) {
				if ( bScan ) {
					requestScan();
				}
				return;
			}
			if ( bScan ) {
				m_bRequestScan = true;
			}
			enableRadio();
			break;
		case Connecting:
		case Reconnecting:
			return;
		case Connected:
			onConnect();
			return;
		case End:
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Scan results are checked only after the scan-wait preference delay.
	 */
	Runnable m_runnableScan = new Runnable() {
		@Override
		public void run() {
			int nIntervalSec = Preferences.getWifiScanWait(WifiService.this);
			long lTime = nIntervalSec * 1000;
			m_handler.postDelayed(m_runnableCheckAp,lTime);
		}};

	Runnable m_runnableCheckAp = new Runnable() {
		@Override
		public void run() {
			checkAp();
		}};

	/**
	 * Snapshots SSIDs and BSSIDs of configured networks whose status is ENABLED or CURRENT,
	 * replacing earlier sets, then starts a scan that checkAp compares against them.
	 */
	void requestScan() {
		m_setSsid = new HashSet<String>();
		m_setBssid = new HashSet<String>();

		WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
		List<WifiConfiguration> listConfiguration = wm.getConfiguredNetworks();
		if ( listConfiguration != null ) {
			for (WifiConfiguration conf : listConfiguration) {
				switch ( conf.status) {
				case WifiConfiguration.Status.ENABLED:
				case WifiConfiguration.Status.CURRENT:
					if ( conf.SSID!=null ) {
						m_setSsid.add(conf.SSID);
					}
					if ( conf.BSSID!=null ) {
						m_setBssid.add(conf.BSSID);
					}
					break;
				default:
					break;
				}
			}
		}
		wm.startScan();
	}

	HashSet<String> m_setSsid = null;
	HashSet<String> m_setBssid = null;

	void checkAp() {
		// Runs only while requestScan's sets exist; a finished check clears them, so later scan
		// broadcasts are ignored until the next requestScan.
		if ( m_setSsid==null || m_setBssid==null ) return;

		if ( Build.VERSION_CODES.M <= Build.VERSION.SDK_INT ) {
			int nResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			// On API 23 and later, scan results need coarse location; without it the user is
			// notified and the sets are kept.
			if ( nResult != PackageManager.PERMISSION_GRANTED ) {
				NotificationActivity.notifyErrorNotAllowWifiApScan(this);
				return;
			}
		}

		boolean bFind = false;

		WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
		List<ScanResult> listScan = wm.getScanResults();
		if ( listScan != null ) {
			for ( ScanResult scan : listScan ) {
				// Configured SSIDs are stored quoted, so each scanned SSID is tried quoted, then
				// bare, then by BSSID; e.g. a scan SSID of Home matches a stored Home in double
				// quotes.
				String ssid = "\"" + scan.SSID + "\"";
				if ( m_setSsid.contains(ssid) ) {
					bFind = true;
					break;
				}
				if ( m_setSsid.contains(scan.SSID) ) {
					bFind = true;
					break;
				}
				if ( m_setBssid.contains(scan.BSSID) ) {
					bFind = true;
					break;
				}
			}
		}
		// No configured network in range ends the attempt the same way the timeout does.
		if ( !bFind ) {
			switch ( m_stateConnection ) {
			case Connecting:
				onFailedConnect();
				break;
			case Reconnecting:
				onDisConnect();
				break;
			case Unknown:
			case Connected:
			case Disconnected:
			case End:
			default:
				break;
			}
		}

		m_setSsid = null;
		m_setBssid = null;
	}

	/**
	 * Success is reported through onEnable, as for station Wi-Fi; tethering starts only in Auto,
	 * and its result arrives through m_receiverApState.
	 */
	@Override
	protected void enableAp() {
		if ( m_bEnableAp ) {
			onEnable();
		} else if ( m_typeConnection == TypeConnection.Auto ) {
			enableTether(true);
		} else {
			onFailedRadio();
		}
	}

	/**
	 * On API 23 and later, write-settings permission is needed, otherwise the user is notified and
	 * nothing changes; below API 8 the call does nothing.
	 */
	void enableTether(boolean b) {
		if ( Build.VERSION_CODES.M <= Build.VERSION.SDK_INT ) {
			boolean bAllowWriteSettings = Main.isAllowWriteSettings(this);
			if ( !bAllowWriteSettings ) {
				NotificationActivity.notifyErrorNotAllowWifiTethering(this);
				return;
			}
		}
		int nSdk = Integer.valueOf(Build.VERSION.SDK);
		if ( Build.VERSION_CODES.FROYO <= nSdk ) {
			Lv8.setWifiTether(this,b);

		}
	}

	WifiLock m_lockWifi = null;


	/**
	 * Every call to this class sits behind a FROYO check in the service.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	static class Lv8 {
		static void setWifiTether(Context context,boolean bEnable) {
			WifiManager wm = (WifiManager)context.getSystemService(WIFI_SERVICE);
			if ( bEnable ) {
				wm.startSoftAp(null);
			} else {
				wm.stopSoftAp();
			}
		}
		static boolean isApEnable(Context context) {
			WifiManager wm = (WifiManager)context.getSystemService(WIFI_SERVICE);
			int state = wm.getWifiApState();
			// Compares against the enabled code that matches the API level, as m_receiverApState
			// does.
			if ( Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB ) {
				return state==WifiManager.WIFI_STATE_ENABLED;
			} else {
				return state==Lv11.WIFI_AP_STATE_ENABLED;
			}
		}
	}

	// Access point states reported from API 11 on
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static class Lv11 {
		/**
		 * AP state codes for API 11 and later, matched against the AP state broadcast and query.
		 */
		static final int WIFI_AP_STATE_DISABLING = WifiManager.WIFI_AP_STATE_DISABLING;
		static final int WIFI_AP_STATE_ENABLED = WifiManager.WIFI_AP_STATE_ENABLED;
	}

	/**
	 * True when the system returns a WifiManager; UninstallActivity uses this to enable its Wi-Fi
	 * box.
	 */
	static boolean isAvailable(Context context) {
		WifiManager wm = (WifiManager)context.getSystemService(WIFI_SERVICE);
		return wm!=null;
	}
}
