/*
 * Shows a cursor that has name and address columns as a list of two-text rows. newView inflates a
 * row and keeps its TextViews in a ViewHolder tag. bindView fills those TextViews from the current
 * cursor row. getDeviceData rebuilds a DeviceData from the row at a position.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class PickDeviceAdapter extends CursorAdapter
{
	static final String m_columnName = "name";
	static final String m_columnAddress = "address";
	LayoutInflater m_inflater;
	int index_name;
	int index_address;
	public PickDeviceAdapter(Context context, Cursor cursor)
	{
		super(context, cursor);
		m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The column indexes are looked up once, here. getColumnIndex gives -1 when a column is
		// missing, so the cursor must use m_columnName and m_columnAddress.
		index_name = cursor.getColumnIndex(m_columnName);
		index_address = cursor.getColumnIndex(m_columnAddress);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ViewHolder holder = (ViewHolder)view.getTag();
		String text = cursor.getString(index_name);
		holder.m_vName.setText(text);
		text = cursor.getString(index_address);
		holder.m_vAddress.setText(text);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = m_inflater.inflate(R.layout.pick_device_list_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.m_vName = (TextView)view.findViewById(R.id.TextViewName);
		holder.m_vAddress = (TextView)view.findViewById(R.id.TextViewAddress);
		view.setTag(holder);
		return view;
	}
	
	static class ViewHolder
	{
		TextView m_vName;
		TextView m_vAddress;
	}
	
	/**
	 * CursorAdapter.getItem moves the cursor to the position and returns it, so the reads below
	 * come from that row.
	 */
	public DeviceData getDeviceData(int position)
	{
		Cursor cursor = (Cursor)getItem(position);
		DeviceData data = new DeviceData();
		data.m_info = new DeviceData.Info();
		data.m_info.m_name = cursor.getString(index_name);
		data.m_info.m_address = cursor.getString(index_address);
		return data;
	}
}
