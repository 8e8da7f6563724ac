/*
 * Connects to a peer device over a Bluetooth RFCOMM socket and asks it to turn on Wi-Fi or
 * Bluetooth tethering, then joins that network locally. onCreate reads the tethering preference to
 * choose which ConnectivityManager network to watch, and registers a receiver that posts onConnect
 * or onDisConnect when that network changes state. connectRadio, which overrides the base class,
 * either binds BluetoothService so the radio is switched on first, or goes straight to
 * onReadyBluetooth. onReadyBluetooth starts one worker thread that runs sendCommand. When the peer
 * replies ok, the Wi-Fi case binds WifiService to connect, and the Bluetooth case opens a PAN
 * profile connection. onDestroy releases the receiver, the bindings, the socket and the worker.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.ConnectionBinder;
import VelneLor.android.ConnectionListener;
import VelneLor.android.DisConnectionListener;
import VelneLor.android.Network;
import VelneLor.android.RadioStateListener;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class TetheringClientService extends AbsConnectionService
{
	/**
	 * Last state seen for the watched network. onCreate seeds it, so the receiver reacts only to
	 * changes from that state and not to the first broadcast.
	 */
	NetworkInfo.State m_state = NetworkInfo.State.UNKNOWN;
	/**
	 * Bound to the looper of the thread that creates the service, so the posted onConnect and
	 * onDisConnect run there and not on the receiver's or worker's thread.
	 */
	Handler m_handler = new Handler();
	/**
	 * onCreate sets this to TYPE_WIFI or TYPE_BLUETOOTH from the tethering preference; any other
	 * preference makes onCreate throw.
	 */
	int m_type	= ConnectivityManager.TYPE_DUMMY;
	
	Runnable m_runnableOnConnect = new Runnable(){ public void run(){	onConnect(); } };
	Runnable m_runnableOnDisConnect = new Runnable(){ public void run(){	onDisConnect(); } };
	/**
	 * On each connectivity broadcast, asks ConnectivityManager for the watched network again and
	 * compares the result with m_state. For example, DISCONNECTED to CONNECTED posts onConnect
	 * once, a repeated CONNECTED posts nothing, and CONNECTING only updates m_state.
	 */
	BroadcastReceiver m_receiverConnection = new BroadcastReceiver(){
		@Override
		public void onReceive( Context context, Intent intent ) {
			ConnectivityManager manager = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo info = manager.getNetworkInfo( m_type );
			if( info != null )
			{
				NetworkInfo.State	stateOld = m_state;
				m_state = info.getState();
				if( m_state != stateOld )
				{
					switch( m_state )
					{
						case CONNECTED:
							m_handler.post( m_runnableOnConnect );
							break;
						// Both states post onDisConnect, so a CONNECTED to DISCONNECTING to
						// DISCONNECTED sequence posts it twice.
						case DISCONNECTING:
						case DISCONNECTED:
							m_handler.post( m_runnableOnDisConnect );
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Used only in Auto Bluetooth mode: asks BluetoothService to enable the radio, and
	 * m_listenerBluetooth then starts the command worker.
	 */
	ServiceConnection	m_connectionBluetooth = new ServiceConnection(){
		@Override
		public void onServiceConnected( ComponentName className, IBinder iBinder ) {
			ConnectionBinder	binder = ConnectionBinder.Stub.asInterface( iBinder );
			try{
				binder.requestEnable( m_listenerBluetooth );
			}catch( RemoteException e ) { }
		}
		@Override
		public void onServiceDisconnected( ComponentName arg0 ){	}		
	};
	
	/**
	 * Bound only after the peer has answered ok for Wi-Fi tethering. It asks WifiService to
	 * connect and registers for disconnects, and results come back through onConnect,
	 * onFailedConnect and onDisConnect.
	 */
	ServiceConnection	m_connectionWifi = new ServiceConnection(){
		@Override
		public void onServiceConnected( ComponentName arg0, IBinder iBinder ) {
			ConnectionBinder	binder = ConnectionBinder.Stub.asInterface( iBinder );
			try{
				binder.requestConnect( m_listenerWifiConnection );
			}catch( RemoteException e ){ }
			try{
				binder.putDisConnectListener( m_listenerWifiDisConnection );
			}catch( RemoteException e ){ }
		}
		@Override
		public void onServiceDisconnected( ComponentName arg0 ){	}		
	};
	
	RadioStateListener	m_listenerBluetooth = new RadioStateListener.Stub(){
		@Override
		public void onEnable() throws RemoteException {
			// onReadyBluetooth's null check keeps a repeated onEnable from starting a second
			// worker.
			onReadyBluetooth();
		}
		
		@Override
		public void onFailed() throws RemoteException
		{
		}
	};
	
	ConnectionListener	m_listenerWifiConnection = new ConnectionListener.Stub(){
		@Override
		public void onConnect() throws RemoteException
		{
			TetheringClientService.this.onConnect();
		}
		@Override
		public void onFailed() throws RemoteException
		{
			TetheringClientService.this.onFailedConnect();
		}
	};
	
	DisConnectionListener	m_listenerWifiDisConnection = new DisConnectionListener.Stub(){
		@Override
		public void onDisConnect() throws RemoteException
		{
			TetheringClientService.this.onDisConnect();
		}
	};

	/**
	 * Each flag is set from bindService's return value, so onDestroy unbinds only bindings that
	 * were accepted.
	 */
	boolean m_bBindBluetooth = false;
	boolean m_bBindWifi = false;
	Thread m_threadBluetooth = null;
	/**
	 * Prepares a Looper for the worker thread and runs the blocking exchange once; the thread ends
	 * when sendCommand returns.
	 */
	Runnable m_runnableBluetooth = new Runnable(){
		public void run(){
			Looper.prepare();
			sendCommand();
		}
	};
	/**
	 * Kept as a field so that onDestroy can close it, which aborts a connect or readLine still
	 * blocking in the worker before the join.
	 */
	BluetoothSocket m_socket = null;

	
	@Override
	public void onCreate(){
		super.onCreate();
		Network.TypeNetwork	typeTethering = Preferences.getTetheringNetwork( this );
		switch( typeTethering )
		{
			case Wifi:
				m_type = ConnectivityManager.TYPE_WIFI;
				break;
			case Bluetooth:
				m_type = ConnectivityManager.TYPE_BLUETOOTH;
				break;
			default:
				throw new AssertionError();
		}

		// The receiver is registered before the initial state is read, so a change between the two
		// steps is not missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
		registerReceiver( m_receiverConnection, filter );
		ConnectivityManager manager = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = manager.getNetworkInfo( m_type );
		if( info != null )
		{	m_state = info.getState();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver( m_receiverConnection );
		if( m_bBindWifi )
		{
			unbindService( m_connectionWifi );
			m_bBindWifi = false;
		}
		// Closes the socket before the interrupt and join, because an interrupt does not break
		// blocking Bluetooth stream I/O. After the close, sendCommand throws, calls
		// onFailedConnect and returns.
		if( m_socket != null )
		{
			try {
				m_socket.close();
			} catch (IOException e) {
			}
		}
		if( m_threadBluetooth != null )
		{
			m_threadBluetooth.interrupt();
			try {
				m_threadBluetooth.join();
			} catch (InterruptedException e) {
			}
			m_threadBluetooth = null;
		}
		if( m_bBindBluetooth )
		{
			unbindService( m_connectionBluetooth );
			m_bBindBluetooth = false;
		}
	}
	
	@Override
	protected void connectRadio() 
	{
		// Client-side Bluetooth tethering needs an API level above HONEYCOMB_MR2. On older systems
		// an error notification is shown and the connection fails at once.
		if( m_type == ConnectivityManager.TYPE_BLUETOOTH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2 )
		{
			NotificationActivity.notifyErrorNonSupportedBluetoothTethering( this );
			onFailedConnect();
		}
		else
		{
			// Auto mode binds BluetoothService to enable the radio first; any other mode starts
			// the worker directly.
			Network.TypeConnection	typeBluetooth = Network.getBluetoothConnection( this );
			if( typeBluetooth == Network.TypeConnection.Auto )
			{
				Intent intent = new Intent();
				intent.setClass( this, BluetoothService.class );
				m_bBindBluetooth = bindService( intent, m_connectionBluetooth, Context.BIND_AUTO_CREATE );
			}
			else
			{
				onReadyBluetooth();
			}
		}
	}

	@Override
	protected void enableRadio(){	}

	@Override
	protected void enableAp(){	}
	
	/**
	 * Starts at most one worker. m_threadBluetooth stays set after the thread finishes, so later
	 * calls do nothing until onDestroy clears it.
	 */
	void onReadyBluetooth()
	{
		if( m_threadBluetooth == null )
		{
			m_threadBluetooth = new Thread( m_runnableBluetooth );
			m_threadBluetooth.start();
		}
	}
	
	/**
	 * Runs on the worker thread and sends one request. It connects to the stored device address,
	 * writes "wifi" or "bluetooth" followed by a newline, and reads one reply line. Only an exact
	 * "ok" goes on to join the network; every failure calls onFailedConnect and returns.
	 */
	void sendCommand()
	{
		BluetoothAdapter	adapter = BluetoothAdapter.getDefaultAdapter();
		
		String addressDevice = Preferences.getTetheringDevice( this );
		BluetoothDevice device;
		try
		{
			// getRemoteDevice rejects a malformed address with IllegalArgumentException, which
			// counts as a failed connection.
			device = adapter.getRemoteDevice( addressDevice );
		}
		catch( IllegalArgumentException e )
		{
			onFailedConnect();
			return;
		}
		
		OutputStream	streamOutput;
		InputStream	streamInput;
		try{
			// Uses the UUID that TetheringServerService publishes, so it reaches that service's
			// listening socket.
			m_socket = device.createRfcommSocketToServiceRecord( TetheringServerService.m_uuid );
			m_socket.connect();
			streamOutput = m_socket.getOutputStream();
			streamInput = m_socket.getInputStream();
		}catch( IOException e ){ 
			onFailedConnect();
			return;
		}
		
		Network.TypeNetwork	typeTethering = Preferences.getTetheringNetwork( this );
		StringBuilder	builder = new StringBuilder();
		switch( typeTethering )
		{
			case Wifi:
				builder.append( TetheringServerService.m_commandWifi );
			break;
			case Bluetooth:
				builder.append( TetheringServerService.m_commandBluetooth );
				break;
			default:
				throw new AssertionError();
		}
		// The server reads with readLine, so the newline ends the command.
		builder.append( "\n" );
		String strSend = builder.toString();
		
		byte[]	dataSend;
		try {
			dataSend = strSend.getBytes( "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError( e );
		}
		
		try
		{
			streamOutput.write( dataSend );
			streamOutput.flush();
		}
		catch( IOException e )
		{
			onFailedConnect();
			return;
		}
		
		BufferedReader	reader;
		try {
			reader = new BufferedReader( new InputStreamReader( streamInput, "UTF-8" ) );
		} catch (UnsupportedEncodingException e1) {
			throw new AssertionError(); 
		}
		
		String strReceive;
		try
		{
			strReceive = reader.readLine();
		}
		catch( IOException e )
		{
			onFailedConnect();
			return;
		}

		// a closed connection yields null and counts as a failure
		if( TetheringServerService.m_responseOk.equals( strReceive ) )
		{
	
			// Uses the same preference value that chose the command, so the network joined matches
			// the one the peer was asked to share.
			switch( typeTethering )
			{
				case Wifi:
				{
					Intent	intent = new Intent();
					intent.setClass(	this, WifiService.class );
					m_bBindWifi = bindService( intent, m_connectionWifi, Context.BIND_AUTO_CREATE );
				}
				break;
				case Bluetooth:
				if( Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT )
					Lv11.connectBluetooth( this );
				break;
				default:
					throw new AssertionError();
			}
		}
		else
		{
			onFailedConnect();
			return;
		}
	}
	
	/**
	 * Keeps the API level 11 Bluetooth profile calls in their own class, which runs only after the
	 * SDK check in sendCommand.
	 */
	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	static class Lv11
	{
		static void connectBluetooth( final TetheringClientService parent )
		{
			BluetoothAdapter	adapter = BluetoothAdapter.getDefaultAdapter();
			if( adapter == null )
			{
				parent.onFailedConnect();
				return;
			}
			
			// The proxy arrives asynchronously. The listener asks PAN to connect to the stored
			// device and releases the proxy right away; success then shows up through the
			// connectivity receiver when TYPE_BLUETOOTH becomes CONNECTED.
			BluetoothProfile.ServiceListener	listener = new BluetoothProfile.ServiceListener(){
				@Override
				public void onServiceConnected( int profile, BluetoothProfile baseProxy ) {
					BluetoothAdapter	adapter = BluetoothAdapter.getDefaultAdapter();
					BluetoothPan	proxy = (BluetoothPan)baseProxy;

					String addressDevice = Preferences.getTetheringDevice( parent );
					BluetoothDevice device = adapter.getRemoteDevice(  addressDevice );
					
					proxy.connect( device );
					adapter.closeProfileProxy( BluetoothProfile.PAN, baseProxy );
				}
				@Override
				public void onServiceDisconnected( int profile )
				{
				}
			};

			// A false return means the proxy request could not start, so the listener will never
			// be called.
			boolean b = adapter.getProfileProxy( parent, listener, BluetoothProfile.PAN );
			if( b == false )
				parent.onFailedConnect();
		}
	}
}
