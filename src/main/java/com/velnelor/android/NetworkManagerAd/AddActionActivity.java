/*
 * Hosts the add-action screen and, once the fragment reports a stored action through onAdd,
 * finishes with RESULT_OK to its caller.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.app.Activity;
import android.os.Bundle;

public class AddActionActivity extends AbsActionActivity
 implements AddActionFragment.Action
{

//------------------------------------------------------------------------------------------------
@Override
protected void onCreate( Bundle savedInstanceState )
{ super.onCreate( savedInstanceState );
  setContentView( R.layout.add_action_activity ); }

//------------------------------------------------------------------------------------------------
@Override
public void onAdd()
{ setResult( Activity.RESULT_OK );
  finish(); }

}
