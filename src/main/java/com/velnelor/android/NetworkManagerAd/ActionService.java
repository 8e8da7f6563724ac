/*
 * Handles the broadcasts passed on by ActionReceiver, one intent at a time on the IntentService
 * worker thread. The wrapped intent's action decides the work. A boot-completed action restarts
 * KeepService only when the saved enable flag is set. ON and OFF store the flag and start or stop
 * KeepService. PATTERN looks up a stored action by name and applies its preferences. The static
 * helpers are also called directly from the UI, as ActionListFragment does with doAction.
 */
package com.velnelor.android.NetworkManagerAd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class ActionService extends IntentService
{

//------------------------------------------------------------------------------------------------
public ActionService()
{ super( "NetworkManagerAd" ); }
//------------------------------------------------------------------------------------------------
@Override
protected void onHandleIntent( Intent intent )
{ Intent intentBroadcast=(Intent)intent.getParcelableExtra( Intent.EXTRA_INTENT );
  String action=intentBroadcast.getAction();
  // A String switch throws NullPointerException when the wrapped intent has no action, and any
  // action not listed reaches the default branch and raises AssertionError.
  switch( action )
  { case "VelneLor.BootCompletedManager.intent.action.BOOT_COMPLETED":
      boolean bEnable=Preferences.getEnable( this );
      if( bEnable )
      { startKeepService( this ); }
      break;
    case ActionReceiver.m_actionOn:
      setKeepServiceEnable( this,true );
      break;
    case ActionReceiver.m_actionOff:
      setKeepServiceEnable( this,false );
      break;
    case ActionReceiver.m_actionPattern:
      String nameAction=intentBroadcast.getStringExtra( ActionReceiver.m_keyExtra_Name );
      // A missing name extra or a name with no stored action is ignored; the database is closed
      // before the preferences are applied.
      if( nameAction != null )
      { ActionDatabase db=new ActionDatabase( this );
        ActionData dataAction=db.get( nameAction );
        db.close();
        if( dataAction != null )
        { doAction( this,dataAction ); }}
      break;
    default:throw new AssertionError(); }}
//------------------------------------------------------------------------------------------------
static void startKeepService( Context context )
{ Intent intentActivity=new Intent();
  intentActivity.setClass( context,KeepService.class );
  context.startService( intentActivity ); }
//------------------------------------------------------------------------------------------------
static void stopKeepService( Context context )
{ Intent intentActivity=new Intent();
  intentActivity.setClass( context,KeepService.class );
  context.stopService( intentActivity ); }
//------------------------------------------------------------------------------------------------
static void setKeepServiceEnable( Context context,boolean bEnable )
{ Preferences.setEnable( context,bEnable );
  if( bEnable )
  { startKeepService( context ); }
  else
  { stopKeepService( context ); }}
//------------------------------------------------------------------------------------------------
static void doAction( Context context,ActionData dataAction )
{ Preferences.Data dataPreferences=dataAction.getDataPreferences();
  Preferences.setData( context, dataPreferences ); }
//------------------------------------------------------------------------------------------------
}
