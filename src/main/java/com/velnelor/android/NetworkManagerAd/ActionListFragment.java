/*
 * Shows the stored actions in a list backed by a database cursor and passes user gestures to the
 * host activity, which must implement the nested Action interface. onCreateView opens the
 * database, builds the adapter over its cursor, and wires the add button and the tap and
 * long-press listeners. A tap hands the item's ActionData to the host. A long press applies the
 * action at once through ActionService. The database and cursor stay open while the view exists
 * and are released in onDestroyView, and requery refreshes the list in place after changes made
 * elsewhere.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class ActionListFragment extends Fragment
{
/**
 * Callbacks the host activity must implement; the casts of getActivity() in the listeners throw
 * ClassCastException when it does not.
 */
interface Action
{
 void onItemClick( ActionData dataAction );
 void onAddClick();
}

ListView m_listView;
ActionAdapter m_adapter;
ActionDatabase m_db;
Cursor m_cursor;

static final String m_tag="List";

//------------------------------------------------------------------------------------------------
@Override
public View onCreateView( LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState )
{
 View vFragment=inflater.inflate( R.layout.action_list_fragment,container,false );
 
 Button buttonAdd=(Button)vFragment.findViewById( R.id.ButtonAdd );
 buttonAdd.setOnClickListener(
  new View.OnClickListener()
  {
   @Override
   public void onClick( View view )
   { Action activity=(Action)getActivity();
     activity.onAddClick(); }} );

 m_listView=(ListView)vFragment.findViewById( R.id.ListViewAction );

 Context context=getActivity();
 // The database and cursor opened here are kept in fields so closeDB can release them when the
 // view is destroyed.
 m_db=new ActionDatabase( context );
 m_cursor=m_db.getCursor();
 m_adapter=new ActionAdapter( context, m_cursor );
 m_listView.setAdapter( m_adapter );

 m_listView.setOnItemClickListener( m_listenerListItemClick );
 m_listView.setOnItemLongClickListener( m_listenerListItemLongClick );

 return( vFragment );
}

AdapterView.OnItemClickListener m_listenerListItemClick=
new AdapterView.OnItemClickListener()
{
 @Override
 public void onItemClick( AdapterView<?>parent, View view, int position, long id )
 { ActionData dataAction=m_adapter.getActionData( position );
   Action activity=(Action)getActivity();
   activity.onItemClick( dataAction ); }
};

AdapterView.OnItemLongClickListener m_listenerListItemLongClick=
new AdapterView.OnItemLongClickListener()
{
 @Override
 public boolean onItemLongClick( AdapterView<?> parent,View view,int pos,long id )
 { Context context=getActivity();
   ActionData dataAction=m_adapter.getActionData( pos );
   ActionService.doAction( context,dataAction );
   // Returning true consumes the long press, so the plain item click listener does not also fire
   // for the same gesture.
   return( true ); }
};

//------------------------------------------------------------------------------------------------
void requery()
{ Cursor cursor=m_adapter.getCursor();
  // Re-runs the query on the cursor the adapter already holds, so the same adapter and list show
  // rows added or changed since the view was built.
  cursor.requery(); }

//------------------------------------------------------------------------------------------------
void closeDB()
{
 // Each field is reset to null after closing, so a second call to closeDB does not close anything
 // twice.
 if( m_cursor != null )
 { m_cursor.close();
   m_cursor=null; }
 if( m_db != null )
 { m_db.close();
   m_db=null; }
}

@Override
public void onDestroyView()
{ closeDB();
  super.onDestroyView(); }
}
