/*
 * Accepts RFCOMM connections on a fixed UUID while the Bluetooth adapter is on, and serves each
 * client a one-line request and reply exchange. Adapter state broadcasts start and stop a listener
 * thread. Each accepted socket gets its own SubRunnable thread, and the socket is tracked in
 * m_listSocket so stopListener can close it. A session reads a command, brings up mobile data if
 * the preference asks for it, and asks WifiService or BluetoothService to enable an access point.
 * The binder callbacks put "ok" or "failed" into a queue that the session thread blocks on before
 * writing the reply.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.ConnectionBinder;
import VelneLor.android.ConnectionListener;
import VelneLor.android.Network;
import VelneLor.android.RadioStateListener;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

public class TetheringServerService extends Service{
	/**
	 * Protocol constants shared with TetheringClientService: the service-record UUID, the two
	 * command lines and the two reply lines, each written without its ending newline.
	 */
	static final UUID	m_uuid = UUID.fromString( "d259863b-c93f-4b29-a795-4826de51d990" );
	static final String m_commandBluetooth = "bluetooth";
	static final String m_commandWifi = "wifi";
	static final String m_responseOk = "ok";
	static final String m_responseFailed = "failed";
	static final String m_actionToService = "VelneLor.NetworkManager.intent.action.TO_SERVICE";

	BluetoothServerSocket m_socketServer;
	Thread	m_threadListen;
	
	Toast m_toast;
	
	/**
	 * accept blocks until a client connects. An IOException, including the one caused when
	 * stopListener closes the server socket, goes back to the loop test, which exits once
	 * m_bLoopListen is false.
	 */
	Runnable m_runnableListen = new Runnable(){
		public void run(){
			while( m_bLoopListen )
			{
				BluetoothSocket	socket;
				try {
					socket = m_socketServer.accept();
				}catch( IOException e ){
					continue;
				}
				SubRunnable	sub = new SubRunnable( socket );
				Thread	thread = new Thread( sub );
				thread.start();
			}
		}
	};
	
	/**
	 * The callbacks do nothing; the binding to ForegroundService is held from onCreate until
	 * onDestroy.
	 */
	ServiceConnection m_connectionForeground = new ServiceConnection(){
		@Override
		public void onServiceConnected( ComponentName componentName, IBinder binder ) {	}
		@Override
		public void onServiceDisconnected( ComponentName componentName ) { }
	};

	/**
	 * Returns null, so clients cannot bind to this service.
	 */
	@Override
	public IBinder onBind( Intent arg0 ){ return null; }
	
	@Override
	public void onCreate(){
		super.onCreate();
		Intent intentForeground = new Intent();
		intentForeground.setClass( TetheringServerService.this, ForegroundService.class );
		m_bBindForeground = bindService( intentForeground, m_connectionForeground, Context.BIND_AUTO_CREATE );

		Network.TypeConnection typeBluetooth = Network.getBluetoothConnection( this );
		if( typeBluetooth == Network.TypeConnection.Auto )
		{
			Intent intent = new Intent();
			intent.setClass( this, BluetoothService.class );
			m_bBindBluetooth = bindService( intent, m_connectionBluetooth, Context.BIND_AUTO_CREATE );
		}

		// If the adapter is already on, listening starts now; otherwise it starts when the
		// STATE_ON broadcast arrives.
		BluetoothAdapter	adapter = BluetoothAdapter.getDefaultAdapter();
		int stateBluetooth = adapter.getState();
		if( stateBluetooth == BluetoothAdapter.STATE_ON )
		{
			startListener();
		}
		IntentFilter	filter = new IntentFilter();
		filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
		registerReceiver( m_receiver, filter );
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if( m_bBindForeground )
		{
			unbindService( m_connectionForeground );
			m_bBindForeground = false;
		}
		
		if( m_bBindBluetooth )
		{
			unbindService( m_connectionBluetooth );
			m_bBindBluetooth = false;
		}
		unregisterReceiver( m_receiver );
		stopListener();
	}
	
	/**
	 * Adapter state changes start and stop the listener. An intent without EXTRA_STATE yields -1
	 * and reaches the default branch, which throws.
	 */
	BroadcastReceiver m_receiver = new BroadcastReceiver(){
		@Override
		public void onReceive( Context context, Intent intent ){
			int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, -1 );

			switch( state )
			{
				case BluetoothAdapter.STATE_ON:
					startListener();
					break;
				case BluetoothAdapter.STATE_OFF:
					stopListener();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
				case BluetoothAdapter.STATE_TURNING_OFF:
				break;
				default:
					throw new AssertionError();
			}
		}
	};
	
	/**
	 * Publishes the RFCOMM service record and starts the accept thread only when a server socket
	 * is held. A listen failure shows a short toast instead.
	 */
	void startListener()
	{
		BluetoothAdapter	adapter = BluetoothAdapter.getDefaultAdapter();
		try
		{
			m_socketServer = adapter.listenUsingRfcommWithServiceRecord( "NetworkManagerAd", m_uuid );
		}catch( IOException e )
		{
			m_toast = Toast.makeText( this, "Error : Socket Listen Error.", Toast.LENGTH_SHORT );
			m_toast.show();
		}
		
		if( m_socketServer != null )
		{
			m_bLoopListen = true;
			m_threadListen = new Thread( m_runnableListen );
			m_threadListen.start();
		}
	}
	
	/**
	 * Order matters. The flag is cleared first, then the server socket is closed so a blocked
	 * accept throws and the loop exits, then the thread is joined. Last, every session socket is
	 * closed so its readLine fails and its thread cleans up; session threads are not joined.
	 */
	void stopListener()
	{
		m_bLoopListen = false;
		
		if( m_socketServer != null )
		{
			try
			{
				m_socketServer.close();
			}catch( IOException e )
			{}
			m_socketServer = null;
		}
		
		if( m_threadListen != null )
		{
			try{
				m_threadListen.join();
			}catch( InterruptedException e ){
			}
			m_threadListen = null;
		}
		
		synchronized( m_listSocket )
		{
			for( BluetoothSocket socket : m_listSocket )
			{
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	boolean m_bBindForeground = false;
	boolean m_bBindBluetooth = false;
	/**
	 * Sessions add their socket here on start and remove it on exit; every access holds the list's
	 * own monitor.
	 */
	ArrayList<BluetoothSocket>	m_listSocket = new ArrayList<BluetoothSocket>();
	/**
	 * Volatile because it is written by the thread that calls startListener and stopListener and
	 * read by the accept thread.
	 */
	volatile boolean m_bLoopListen = false;
	ServiceConnection	m_connectionBluetooth = new ServiceConnection(){
		@Override
		public void onServiceConnected( ComponentName className, IBinder iBinder ) {
			ConnectionBinder	binder = ConnectionBinder.Stub.asInterface( iBinder );
			try{
				// A null listener asks only for the radio to be enabled, with no callback.
				binder.requestEnable( null );
			}catch( RemoteException e )
			{
				throw new RuntimeException();
			}
		}
		@Override
		public void onServiceDisconnected( ComponentName arg0 ){	}		
	};
	
	/**
	 * One client session, which handles one request at a time. It reads a line, checkLine either
	 * queues a reply or starts binder work, and then the thread blocks until a reply is queued and
	 * writes it back.
	 */
	class SubRunnable implements Runnable
	{
		/**
		 * Replies come from checkLine directly or later from binder callbacks. With a capacity of
		 * 10, put blocks once ten replies are waiting.
		 */
		ArrayBlockingQueue<String>	mm_listResponse = new ArrayBlockingQueue<String>( 10 );
		boolean mm_bBindMobile = false;
		boolean mm_bBindBluetooth = false;
		boolean mm_bBindWifi = false;
		public SubRunnable( BluetoothSocket socket )
		{
			mm_socket = socket;
		}

		BluetoothSocket mm_socket;
		
		@Override
		public void run()
		{
			synchronized( m_listSocket )
			{
				m_listSocket.add( mm_socket );
			}
			InputStream streamInput = null;
			OutputStream	streamOutput = null;
			// Every break from LOOP or INSIDE falls through to the shared cleanup below.
			LOOP:{
				try
				{
					streamInput = mm_socket.getInputStream();
					streamOutput = mm_socket.getOutputStream();
				}
				catch( IOException e )
				{
					break LOOP;
				}
				
				BufferedReader bufferReader;
				try {
					bufferReader = new BufferedReader( new InputStreamReader( streamInput, "UTF-8" ) );
				} catch (UnsupportedEncodingException e1) {
					throw new AssertionError(); 
				}
				INSIDE:{
					for(;;)
					{
						String strReceive;
						try {
							strReceive = bufferReader.readLine();
						} catch (IOException e){
							break INSIDE;
						}
						// the client closed the connection
						if( strReceive == null )
						{
							break INSIDE;
						}
						checkLine( strReceive );
						
						String	strSend;
						try
						{
							// For a valid command, this waits until a callback from the mobile,
							// Wi-Fi or Bluetooth listener queues the reply.
							strSend = mm_listResponse.take();
						}
						catch( InterruptedException e )
						{
							break INSIDE;
						}
						
						{
							StringBuilder	builder = new StringBuilder();
							builder.append( strSend );
							builder.append( "\n" );
							strSend = builder.toString();
						}
						
						byte[]	dataSend;
						try {
							dataSend = strSend.getBytes( "UTF-8" );
						} catch (UnsupportedEncodingException e) {
							throw new AssertionError( e );
						}

						
						try {
							streamOutput.write( dataSend );
							streamOutput.flush();
						} catch (IOException e) {
							break INSIDE;
						}
					}
				}
			}
			
			// Removes the socket before closing it, then unbinds every service this session bound
			// for mobile data or an access point.
			synchronized( m_listSocket )
			{
				m_listSocket.remove( mm_socket );
			}

			if( streamInput != null )
			{
				try
				{
					streamInput.close();
				}
				catch( IOException e )
				{
				}
			}
			
			if( streamOutput != null )
			{
				try
				{
					streamOutput.close();
				}
				catch( IOException e )
				{
				}
			}
			
			if( mm_socket != null )
			{
				try
				{
					mm_socket.close();
				}
				catch( IOException e )
				{
				}
				mm_socket = null;
			}
			if( mm_bBindWifi )
			{
				unbindService( mm_connectionWifi );
				mm_bBindWifi = false;
			}
			if( mm_bBindBluetooth )
			{
				unbindService( mm_connectionBluetooth );
				mm_bBindBluetooth = false;
			}
			if( mm_bBindMobile )
			{
				unbindService( mm_connectionMobile );
				mm_bBindMobile = false;
			}
		}
		
		/**
		 * "bluetooth" on systems below ICE_CREAM_SANDWICH, or any unknown line, queues "failed" at
		 * once. For example, "wifi" with mobile data in Auto mode binds MobileService, and its
		 * onConnect calls onConnectMobile, which binds WifiService; onEnable then queues "ok".
		 */
		void checkLine( String line )
		{
			if( line.equals( TetheringServerService.m_commandBluetooth ) )
			{
				if( Build.VERSION_CODES.ICE_CREAM_SANDWICH > Build.VERSION.SDK_INT )
				{
					NotificationActivity.notifyErrorNonSupportedBluetoothTethering( TetheringServerService.this );
					try {
						mm_listResponse.put( TetheringServerService.m_responseFailed );
					} catch (InterruptedException e) {
					}
					return;
					
				}
				else
				mm_typeTethering = Network.TypeNetwork.Bluetooth;
			}
			else if( line.equals( TetheringServerService.m_commandWifi ) )
			{
				mm_typeTethering = Network.TypeNetwork.Wifi;
			}
			else
			{
				try {
					mm_listResponse.put( TetheringServerService.m_responseFailed );
				} catch (InterruptedException e) {
				}
				return;
			}
			
			
			Network.TypeConnection typeMobile = Preferences.getMobileConnection( TetheringServerService.this );
			if( typeMobile == Network.TypeConnection.Auto )
			{
				Intent intent = new Intent();
				intent.setClass( TetheringServerService.this, MobileService.class );
				mm_bBindMobile = bindService( intent, mm_connectionMobile, Context.BIND_AUTO_CREATE );
			}
			else
			{
				onConnectMobile();
			}
		}
		
		/**
		 * Called either directly from checkLine or from mm_listenerMobile.onConnect. checkLine has
		 * already set mm_typeTethering on both paths.
		 */
		void onConnectMobile()
		{
			switch( mm_typeTethering )
			{
			case Wifi:
				{
					Intent intent = new Intent();
					intent.setClass( TetheringServerService.this, WifiService.class );
					mm_bBindWifi = bindService( intent, mm_connectionWifi, Context.BIND_AUTO_CREATE );
				}
				break;
			case Bluetooth:
				{
					Intent intent = new Intent();
					intent.setClass( TetheringServerService.this, BluetoothService.class );
					mm_bBindBluetooth = bindService( intent, mm_connectionBluetooth, Context.BIND_AUTO_CREATE );
				}
				break;
			default:
				throw new AssertionError();
			}
		}
		
		/**
		 * Asks BluetoothService to enable its access point; mm_listenerBluetooth turns the result
		 * into the session's reply.
		 */
		ServiceConnection	mm_connectionBluetooth = new ServiceConnection(){
			@Override
			public void onServiceConnected( ComponentName className, IBinder iBinder ) {
				ConnectionBinder	binder = ConnectionBinder.Stub.asInterface( iBinder );
				try{
					binder.requestApEnable( mm_listenerBluetooth );
				}catch( RemoteException e ) {
					throw new RuntimeException();
				}
			}
			@Override
			public void onServiceDisconnected( ComponentName arg0 ){	}		
		};
		
		/**
		 * Asks WifiService to enable its access point; mm_listenerWifi turns the result into the
		 * session's reply.
		 */
		ServiceConnection	mm_connectionWifi = new ServiceConnection(){
			@Override
			public void onServiceConnected( ComponentName arg0, IBinder iBinder ) {
				ConnectionBinder	binder = ConnectionBinder.Stub.asInterface( iBinder );
				try{
					binder.requestApEnable( mm_listenerWifi );
				}catch( RemoteException e ){ 
					throw new RuntimeException();
				}
			}
			@Override
			public void onServiceDisconnected( ComponentName arg0 ){	}		
		};
		
		/**
		 * Asks MobileService to connect. Success continues in onConnectMobile, and failure queues
		 * "failed".
		 */
		ServiceConnection	mm_connectionMobile = new ServiceConnection(){
			@Override
			public void onServiceConnected( ComponentName arg0, IBinder iBinder ) {
				ConnectionBinder	binder = ConnectionBinder.Stub.asInterface( iBinder );
				try{
					binder.requestConnect( mm_listenerMobile );
				}catch( RemoteException e ){ 
					throw new RuntimeException();
				}
			}
			@Override
			public void onServiceDisconnected( ComponentName arg0 ){	}		
		};
		
		RadioStateListener	mm_listenerBluetooth = new RadioStateListener.Stub(){
			@Override
			public void onEnable() throws RemoteException
			{
				try {
					mm_listResponse.put( TetheringServerService.m_responseOk );
				} catch (InterruptedException e) {
				}
			}
			@Override
			public void onFailed() throws RemoteException
			{
				try {
					mm_listResponse.put( TetheringServerService.m_responseFailed );
				} catch (InterruptedException e) {
				}
			}
		};

		RadioStateListener	mm_listenerWifi = new RadioStateListener.Stub(){
			@Override
			public void onEnable() throws RemoteException
			{
				try {
					mm_listResponse.put( TetheringServerService.m_responseOk );
				} catch (InterruptedException e) {
				}
			}
			@Override
			public void onFailed() throws RemoteException
			{
				try {
					mm_listResponse.put( TetheringServerService.m_responseFailed );
				} catch (InterruptedException e) {
				}
			}
		};
		
		ConnectionListener	mm_listenerMobile = new ConnectionListener.Stub(){
			@Override
			public void onConnect() throws RemoteException
			{
				onConnectMobile();
			}
			@Override
			public void onFailed() throws RemoteException
			{
				try {
					mm_listResponse.put( TetheringServerService.m_responseFailed );
				} catch (InterruptedException e) {
				}
			}
		};

		/**
		 * Set by checkLine only for a recognised command, before onConnectMobile reads it.
		 */
		Network.TypeNetwork mm_typeTethering = null;
	}
}
