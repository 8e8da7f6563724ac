/*
 * Turns on Bluetooth and, on request, Bluetooth PAN tethering as one connection type of
 * AbsConnectionService. A registered broadcast receiver tracks whether the adapter is on. When it
 * reaches STATE_ON, a posted runnable either completes a pending tethering request or reports
 * onEnable. The Auto connection type read from preferences is what lets the service power the
 * adapter itself, and in that mode onDestroy also turns tethering off and powers the adapter down.
 * Tethering on API 11 and later goes through a PAN profile proxy in the nested Lv11 class.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.Network;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class BluetoothService extends AbsConnectionService
{
static final int m_idPan=BluetoothProfile.PAN;

/**
 * Mirrors whether the adapter is ON; it is set at creation and then updated by the receiver.
 */
boolean m_bEnable;
Network.TypeConnection m_typeConnection;
/**
 * m_bEnableAp records that tethering was switched on, m_bRequestAp marks a tethering request
 * waiting for the adapter to turn on, and m_bRequestEnable marks a radio request that has not yet
 * seen STATE_ON.
 */
boolean m_bEnableAp=false;
boolean m_bRequestAp=false;
boolean m_bRequestEnable=false;

//------------------------------------------------------------------------------------------------
@Override
public void onCreate()
{ super.onCreate();
  IntentFilter filter=new IntentFilter();
  filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
  registerReceiver( m_receiverBluetooth,filter );
  BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
  m_bEnable=( adapter.getState() == BluetoothAdapter.STATE_ON );
  m_typeConnection=Preferences.getBluetoothConnection( this ); }

//------------------------------------------------------------------------------------------------
@Override
public void onDestroy()
{
 super.onDestroy();
 unregisterReceiver( m_receiverBluetooth );
 // Cleanup runs only in Auto mode, where this service itself may have switched the radio and
 // tethering on.
 if( m_typeConnection == Network.TypeConnection.Auto )
 { if( m_bEnableAp )
   { enableTether( false );
     m_bEnableAp=false; }
   // If enabling was requested but STATE_ON has not arrived, this waits for the adapter to finish
   // turning on before disabling it, polling up to 30 times at 100 ms, about 3 seconds.
   if( m_bRequestEnable )
   { BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
     int state=adapter.getState();
     for( int i=0;(i < 30)&&(state != BluetoothAdapter.STATE_ON);++i,state=adapter.getState() )
     { try{ Thread.sleep( 100 ); }catch( InterruptedException e ){} }}
   // Disables the adapter and polls up to 3 seconds for STATE_OFF; an interrupted sleep is ignored
   // and the loop goes on.
   if( m_bEnable||m_bRequestEnable )
   { BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
     adapter.disable();
     int state=adapter.getState();
     for( int i=0;(i < 30)&&(state != BluetoothAdapter.STATE_OFF);++i,state=adapter.getState() )
     { try{ Thread.sleep( 100 ); }catch( InterruptedException e ){} }
     m_bEnable=false; }}}

/**
 * The Handler is bound to the thread that constructs the service, so posted runnables run there
 * after the broadcast call returns.
 */
Handler m_handler=new Handler();
Runnable m_runnableOnEnable=
new Runnable()
{
 @Override
 public void run()
 { if( m_bRequestAp )
   { enableTether( true );
     m_bRequestAp=false; }
   else
   { onEnable(); }}
};

//------------------------------------------------------------------------------------------------
BroadcastReceiver m_receiverBluetooth=new BroadcastReceiver()
{
 @Override
 public void onReceive( Context context,Intent intent )
 { int state=intent.getIntExtra( BluetoothAdapter.EXTRA_STATE,0 );
   switch( state )
   { case BluetoothAdapter.STATE_ON:
       m_bEnable=true;
       m_bRequestEnable=false;
       // Posting defers the follow-up work until this onReceive has returned.
       m_handler.post( m_runnableOnEnable );
       break;
     case BluetoothAdapter.STATE_TURNING_OFF:
       m_bEnable=false;
       break;
   }}
};

//------------------------------------------------------------------------------------------------
@Override
protected void connectRadio( )
{ onFailedConnect(); }

//------------------------------------------------------------------------------------------------
@Override
protected void enableRadio()
{ m_bRequestEnable=true;
  if( m_bEnable )
  { onEnable(); }
  else if( m_typeConnection == Network.TypeConnection.Auto )
  { BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
    adapter.enable(); }}

//------------------------------------------------------------------------------------------------
@Override
protected void enableAp()
{ if( m_bEnable && m_bEnableAp )
  { onEnable(); }
  else if( m_bEnable )
  { enableTether( true ); }
  else if( m_typeConnection == Network.TypeConnection.Auto )
  { m_bRequestAp=true;
    BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
    adapter.enable(); }}
//------------------------------------------------------------------------------------------------
void enableTether( boolean bEnable )
{ if( Build.VERSION_CODES.M <= Build.VERSION.SDK_INT )
  { boolean bAllowed=Main.isAllowWriteSettings( this );
    if( !bAllowed )
    { NotificationActivity.notifyErrorNotAllowBluetoothTethering( this );
      return; }}
  if( Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT )
  { Lv11.enableAp( this, bEnable ); }}

//------------------------------------------------------------------------------------------------
static boolean isAvailable()
{ BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
  return( adapter != null ); }

//------------------------------------------------------------------------------------------------
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
static class Lv11
{
 //----------------------------------------------------------------------------------------------
 static void enableAp( final BluetoothService parent,final boolean bEnable )
 { BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
   if( adapter == null )
   { if( bEnable )
     { parent.onFailedRadio(); }}
   else
   { BluetoothProfile.ServiceListener listener=new BluetoothProfile.ServiceListener()
     { @Override
       public void onServiceConnected( int profile,BluetoothProfile proxyUnknown )
       { BluetoothPan proxy=(BluetoothPan)proxyUnknown; 
         proxy.setBluetoothTethering( bEnable );
         // The proxy is closed after its single use, and m_bEnableAp is set only after onEnable
         // has run, inside this asynchronous callback.
         BluetoothAdapter.getDefaultAdapter().closeProfileProxy( m_idPan,proxyUnknown );
         if( bEnable )
         { parent.onEnable(); }
         parent.m_bEnableAp=bEnable; }
       @Override
       public void onServiceDisconnected( int type ) {}
     };
     boolean bProxy=adapter.getProfileProxy( parent,listener,m_idPan );
     // Failure is reported only when enabling; a failed attempt to disable tethering is ignored.
     if( !bProxy )
     { if( bEnable )
       { parent.onFailedRadio(); }}}}
}
}
