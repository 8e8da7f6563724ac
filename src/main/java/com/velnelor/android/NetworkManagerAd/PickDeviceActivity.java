/*
 * Lists the paired Bluetooth devices and returns the address the user picks as the "address"
 * result extra. When the Bluetooth connection type is Auto, it first binds BluetoothService and
 * asks it to enable the radio. The service's onEnable callback then posts m_runnable to the UI
 * thread. Otherwise m_runnable runs at once. m_runnable fills the list, unbinds, and removes the
 * progress dialog. m_bBind records whether the service is bound, so the runnable, finish and
 * onDestroy unbind at most once between them.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.ConnectionBinder;
import VelneLor.android.Network;
import VelneLor.android.RadioStateListener;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Set;

public class PickDeviceActivity extends Activity
{
	static final String m_keyExtra_Address = "address";
	static final int m_idDialog_Progress = 1;
	
	Toast m_toast;
	ListView m_vList;
	/**
	 * m_listener is declared after this field but is read only when the service connects, after
	 * construction, so it is already set by then.
	 */
	ServiceConnection m_connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ConnectionBinder binder = ConnectionBinder.Stub.asInterface(service);
			try
			{
				binder.requestEnable(m_listener);
			}
			catch(RemoteException e)
			{
				throw new RuntimeException();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};
	/**
	 * onEnable arrives on a binder thread, which is why the list update is handed to
	 * runOnUiThread.
	 */
	RadioStateListener m_listener = new RadioStateListener.Stub()
		{
			@Override
			public void onEnable() throws RemoteException
			{
				runOnUiThread(m_runnable);
			}
			
			@Override
			public void onFailed() throws RemoteException {}
		};
	/**
	 * Builds a cursor with one row per bonded device and shows it in m_vList, so m_vList must be
	 * set before this runs. When the adapter is off, it shows a toast but still lists the devices.
	 */
	Runnable m_runnable = new Runnable()
	{
		@Override
		public void run()
		{
			BluetoothAdapter adapterBluetooth = BluetoothAdapter.getDefaultAdapter();
			boolean isEnable = adapterBluetooth.isEnabled();
			if(!isEnable)
			{
				m_toast = Toast.makeText(PickDeviceActivity.this, R.string.message_bluetooth_not_enabled, Toast.LENGTH_SHORT);
				m_toast.show();
			}
			Set<BluetoothDevice> listDevice = adapterBluetooth.getBondedDevices();
			String[] columns = new String[]
			{
				BaseColumns._ID,
				PickDeviceAdapter.m_columnName,
				PickDeviceAdapter.m_columnAddress,
			};
			MatrixCursor cursor = new MatrixCursor(columns);
			for(BluetoothDevice device : listDevice)
			{
				String name = device.getName();
				String address = device.getAddress();
				// CursorAdapter needs an _id column, so every row gets 0. Rows are looked up by
				// position in getDeviceData, so the repeated ids do not affect which device is
				// chosen.
				Object[] rows = new Object[] { 0, name, address };
				cursor.addRow(rows);
			}
			PickDeviceAdapter adapter = new PickDeviceAdapter(PickDeviceActivity.this, cursor);
			m_vList.setAdapter(adapter);
			// Unbinding once the list is built means the service is held only while the radio is
			// being enabled. Clearing m_bBind stops finish and onDestroy from unbinding a second
			// time.
			if(m_bBind)
			{
				unbindService(m_connection);
				m_bBind = false;
			}
			removeDialog(m_idDialog_Progress);
		}
	};
	boolean m_bBind = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pick_device_activity);
		
		ListView vList = (ListView)findViewById(android.R.id.list);
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					PickDeviceAdapter adapter = (PickDeviceAdapter)m_vList.getAdapter();
					DeviceData data = adapter.getDeviceData(position);
					Intent intent = new Intent();
					intent.putExtra(m_keyExtra_Address, data.m_info.m_address);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		// m_vList is set before the progress dialog and before m_runnable can run, because the
		// runnable reads it.
		m_vList = vList;
		
		showDialog(m_idDialog_Progress);
		Network.TypeConnection typeBluetooth = Network.getBluetoothConnection(this);
		if(typeBluetooth == Network.TypeConnection.Auto)
		{
			Intent intent = new Intent();
			intent.setClass(this, BluetoothService.class);
			// If binding fails, the activity finishes without a result. m_bBind is already false,
			// so the overridden finish does not unbind.
			m_bBind = bindService(intent, m_connection, Context.BIND_AUTO_CREATE);
			if(!m_bBind)
			{
				finish();
			}
		}
		else
		{
			m_runnable.run();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if(m_bBind)
		{
			unbindService(m_connection);
			m_bBind = false;
		}
		super.onDestroy();
	}
	
	/**
	 * Unbinding here as well as in onDestroy frees the service as soon as the picker closes.
	 */
	@Override
	public void finish()
	{
		if(m_bBind)
		{
			unbindService(m_connection);
			m_bBind = false;
		}
		super.finish();
	}
	
	/**
	 * showDialog creates this progress dialog once. removeDialog in m_runnable throws it away, so
	 * it is built fresh the next time it is needed.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
		case m_idDialog_Progress:
			{
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setTitle(VelneLor.android.R.string.message_progress);
				return dialog;
			}
		default:
			throw new AssertionError();
		}
	}
}
