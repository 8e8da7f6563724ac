/*
 * Supplies the change and delete buttons of the edit screen and works on the ActionInfoFragment
 * found by its tag. Change pairs the action's initial info with the edited info in a ChangeData
 * and rejects a rename onto a name already stored. It then writes the change to the database and
 * notifies the host through Action.onChange. Delete removes the action under its initial name and
 * calls Action.onDelete. The host activity must implement Action.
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

public class ChangeActionFragment extends AbsActionFragment
{
interface Action
{
 void onChange( ChangeData dataChange );
 void onDelete();
}

Toast m_toast;

@Override
public View onCreateView( LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState )
{ View vFragment=inflater.inflate( R.layout.change_action_fragment,container,false );
  Button buttonChange=(Button)vFragment.findViewById( R.id.ButtonChange );
  buttonChange.setOnClickListener(
   new View.OnClickListener()
   {
    @Override
    public void onClick( View v )
    { FragmentActivity activity=getActivity();
      ActionInfoFragment fragmentInfo=(ActionInfoFragment)activity
       .getSupportFragmentManager().findFragmentByTag( ActionInfoFragment.m_tag );
      ActionData dataAction=fragmentInfo.getActionData();
      ChangeData dataChange=new ChangeData();
      ActionData dataInit=fragmentInfo.getInitData();
      // The old info comes from the values the screen was opened with, not from the edited form.
      dataChange.m_infoOld=dataInit.m_info;
      dataChange.m_infoNew=dataAction.m_info;
      boolean bCheck=check( dataChange );
      if( bCheck )
      { ActionDatabase db=new ActionDatabase( activity );
        db.change( dataChange );
        db.close();
        Action action=(Action)activity;
        action.onChange( dataChange ); }}} );

  Button buttonDelete=(Button)vFragment.findViewById( R.id.ButtonDelete );
  buttonDelete.setOnClickListener(
   new View.OnClickListener()
   { @Override
     public void onClick( View v )
     { FragmentActivity activity=getActivity();
       ActionInfoFragment fragmentInfo=(ActionInfoFragment)activity
        .getSupportFragmentManager().findFragmentByTag( ActionInfoFragment.m_tag );
       ActionData dataInit=fragmentInfo.getInitData();
       ActionDatabase db=new ActionDatabase( activity );
       // Deletion uses the initial name, so an unsaved rename in the form does not change which
       // action is removed.
       db.delete( dataInit.m_info.m_name );
       db.close();
       Action action=(Action)activity;
       action.onDelete(); }} );

  return( vFragment ); }

//-----------------------------------------------------------------------------------------------
public boolean check( ChangeData dataChange )
{ boolean bAdd=true;
  // Keeping the same name always passes; only a rename is checked, so renaming "A" to "B" fails
  // when "B" already exists, while saving "A" unchanged never queries the database.
  if( !dataChange.m_infoNew.m_name.equals( dataChange.m_infoOld.m_name ) )
  { Context context=getActivity();
    ActionDatabase db=new ActionDatabase( context );
    boolean bExist=db.isExistAction( dataChange.m_infoNew.m_name );
    db.close();
    if( bExist )
    { m_toast=Toast.makeText( context,VelneLor.android.R.string.message_same_name_exist,Toast.LENGTH_SHORT );
      m_toast.show();
      bAdd=false; }}
  return( bAdd ); }

}
