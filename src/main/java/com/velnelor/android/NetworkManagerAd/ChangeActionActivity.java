/*
 * Hosts the edit screen for one stored action. On first creation it passes the ActionData from the
 * intent extra to the ActionInfoFragment as its initial values, and after either a change or a
 * delete it finishes with RESULT_OK.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class ChangeActionActivity extends AbsActionActivity
	implements ChangeActionFragment.Action
{

static final String m_keyExtra_Data = "data";

@Override
protected void onCreate( Bundle savedInstanceState )
{ super.onCreate( savedInstanceState );
  setContentView( R.layout.change_action_activity );
  // On recreation the fragment manager restores the fragment, so it is not initialised again from
  // the intent.
  if( savedInstanceState == null )
  { Intent intent = getIntent();
    ActionData dataAction = intent.getParcelableExtra( m_keyExtra_Data );
    FragmentManager manager = getSupportFragmentManager();
    ActionInfoFragment fragmentInfo = (ActionInfoFragment) manager
        .findFragmentById( R.id.FragmentActionInfo );
    fragmentInfo.setInit( dataAction ); } }

@Override
public void onChange( ChangeData dataChange )
{ setResult( Activity.RESULT_OK );
  finish(); }

@Override
public void onDelete()
{ setResult( Activity.RESULT_OK );
  finish(); }}
