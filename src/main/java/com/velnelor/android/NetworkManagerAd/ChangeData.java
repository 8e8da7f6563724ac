/*
 * Carries an action's old and new Info as a Parcelable pair, so an edit can be passed between
 * components. Both are written and read in the same order, old then new, through Info's own parcel
 * code.
 */
package com.velnelor.android.NetworkManagerAd;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeData implements Parcelable
{
ActionData.Info m_infoOld;
ActionData.Info m_infoNew;

public ChangeData(){}

//-----------------------------------------------------------------------------------------------
@Override
public int describeContents()
{ return( 0 ); }

//-----------------------------------------------------------------------------------------------
private ChangeData( Parcel in )
{ m_infoOld=ActionData.Info.CREATOR.createFromParcel( in );
  m_infoNew=ActionData.Info.CREATOR.createFromParcel( in ); }

//-----------------------------------------------------------------------------------------------
public static final Parcelable.Creator<ChangeData> CREATOR=new Parcelable.Creator<ChangeData>()
{
 @Override
 public ChangeData createFromParcel( Parcel in )
 { return( new ChangeData(in) ); }
 @Override
 public ChangeData[] newArray( int size )
 { return( new ChangeData[size] ); }
};

//-----------------------------------------------------------------------------------------------
@Override
public void writeToParcel( Parcel out, int flags )
{ m_infoOld.writeToParcel( out, flags );
  m_infoNew.writeToParcel( out, flags ); }

}
