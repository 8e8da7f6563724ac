/*
 * Provides the add button for a new action. On click it reads the ActionData from the
 * ActionInfoFragment found by tag and rejects it when an action with that name already exists.
 * Otherwise it inserts the action into the database and notifies the host through Action.onAdd.
 * The host activity must implement Action and contain an ActionInfoFragment tagged
 * ActionInfoFragment.m_tag.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class AddActionFragment extends AbsActionFragment
{
interface Action
{
 void onAdd();
}

Toast m_toast;

@Override
public View onCreateView( LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState )
{
 View vFragment=inflater.inflate( R.layout.add_action_fragment,container,false );
 Button buttonAdd=(Button)vFragment.findViewById( R.id.ButtonAdd );
 buttonAdd.setOnClickListener(
 new View.OnClickListener()
 {
  @Override
  public void onClick( View v )
  { FragmentActivity activity=getActivity();
    ActionInfoFragment fragmentInfo=(ActionInfoFragment)activity
     .getSupportFragmentManager().findFragmentByTag( ActionInfoFragment.m_tag );
    ActionData dataAction=fragmentInfo.getActionData();
    // The uniqueness check opens and closes its own database connection, and a second connection
    // performs the insert and is closed right after.
    boolean bCheck=check( dataAction );
    if( bCheck )
    { ActionDatabase db=new ActionDatabase( activity );
      db.add( dataAction.m_info );
      db.close();
      Action activityAction=(Action)activity;
      activityAction.onAdd(); }}} );
 return( vFragment );
}

//-----------------------------------------------------------------------------------------------
private boolean check( ActionData dataAction )
{ boolean bAdd=false;
  Context context=getActivity();
  ActionDatabase db=new ActionDatabase( context );
  boolean bExist=db.isExistAction( dataAction.m_info.m_name );
  db.close();
  if( !bExist )
  { bAdd=true; }
  else
  { m_toast=Toast.makeText( context,VelneLor.android.R.string.message_same_name_exist,Toast.LENGTH_SHORT );
    m_toast.show(); }
  return( bAdd ); }

}
