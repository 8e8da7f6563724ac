/*
 * Forwards every broadcast it receives to ActionService, wrapping the original intent as the
 * EXTRA_INTENT extra so the handling runs in the service and not inside the receiver.
 */
package com.velnelor.android.NetworkManagerAd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver
{
/**
 * ActionService switches on these action strings; the name extra selects a stored action when the
 * PATTERN action arrives.
 */
static final String m_actionOn="VelneLor.NetworkManager.intent.action.ON";
static final String m_actionOff="VelneLor.NetworkManager.intent.action.OFF";
static final String m_actionPattern="VelneLor.NetworkManager.intent.action.PATTERN";
static final String m_keyExtra_Name="name";

//------------------------------------------------------------------------------------------------
@Override
public void onReceive( Context context,Intent intent )
{
 Intent intentAction=new Intent();
 intentAction.setClass( context,ActionService.class );
 intentAction.putExtra( Intent.EXTRA_INTENT, intent );
 context.startService( intentAction );
}
}
