/*
 * Presents an editable form for one network-switching action: the order of up to three networks,
 * Auto or Manual connection for mobile, Wi-Fi, Bluetooth and NFC, two time limits, a Wi-Fi scan
 * with its wait, and a tethering client type and device. onCreateView inflates the layout and
 * collects its widgets through m_callback. It then disables choices the device or API level cannot
 * support, wires the listeners, fills the form from Preferences and overlays the values of m_data
 * through init. getActionData reads the widgets back into a new ActionData, whose settings travel
 * as a JSON object and as its string form. Time fields can be typed by hand or filled from picker
 * activities whose results arrive in onActivityResult.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.Network;
import VelneLor.android.TimeLength;
import VelneLor.android.ViewManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionInfoFragment
	extends Fragment
{
	/**
	 * Set to true at the end of onCreateView. setInit checks it to know whether the widgets exist
	 * yet; before that, data passed to setInit is only stored, and init applies it later.
	 */
	boolean m_bCreated;

	/**
	 * The action shown in the form, given through setInit or restored from saved state. The Set
	 * button runs it and getInitData returns it; edits made in the form do not change it.
	 */
	ActionData m_data;

	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them, and any other
	 * code reaching it throws AssertionError.
	 */
	static final int m_idRequest_PickTetheringDevice = 1;
	static final int m_idRequest_PickWifiScanWait    = 2;
	static final int m_idRequest_PickWifiTimeLimit   = 3;
	static final int m_idRequest_PickMobileTimeLimit = 4;

	/**
	 * Receives each found view with its id and stores it in the matching field; ids not listed are
	 * ignored. The widget fields are assigned only here.
	 */
	ViewManager.CallbackFind m_callback
		=
		new ViewManager.CallbackFind()
		{
			public void onFind(View v, int id)
			{
				switch (id)
				{

				case R.id.ButtonSet:
					m_vSet = (Button)v;
					break;

				case R.id.LayoutName:
					m_vLayoutName = v;
					break;

				case R.id.EditTextName:
					m_vName = (EditText)v;
					break;

				// network

				case R.id.radioGroup1stNetwork:
					m_v1stNetwork = (RadioGroup)v;
					break;
				case R.id.radio1stNetworkMobile:
					m_v1stNetworkMobile = (RadioButton)v;
					break;
				case R.id.radio1stNetworkWifi:
					m_v1stNetworkWifi = (RadioButton)v;
					break;
				case R.id.radio1stNetworkTethering:
					m_v1stNetworkTethering = (RadioButton)v;
					break;

				case R.id.radioGroup2ndNetwork:
					m_v2ndNetwork = (RadioGroup)v;
					break;
				case R.id.radio2ndNetworkMobile:
					m_v2ndNetworkMobile = (RadioButton)v;
					break;
				case R.id.radio2ndNetworkWifi:
					m_v2ndNetworkWifi = (RadioButton)v;
					break;
				case R.id.radio2ndNetworkTethering:
					m_v2ndNetworkTethering = (RadioButton)v;
					break;
				case R.id.radio2ndNetworkNone:
					m_v2ndNetworkNone = (RadioButton)v;
					break;

				case R.id.radioGroup3rdNetwork:
					m_v3rdNetwork = (RadioGroup)v;
					break;
				case R.id.radio3rdNetworkMobile:
					m_v3rdNetworkMobile = (RadioButton)v;
					break;
				case R.id.radio3rdNetworkWifi:
					m_v3rdNetworkWifi = (RadioButton)v;
					break;
				case R.id.radio3rdNetworkTethering:
					m_v3rdNetworkTethering = (RadioButton)v;
					break;
				case R.id.radio3rdNetworkNone:
					m_v3rdNetworkNone = (RadioButton)v;
					break;

				// mobile

				case R.id.LayoutMobile:
					m_vMobile = v;
					break;
				case R.id.radioGroupMobile:
					m_vMobileMode = (RadioGroup)v;
					break;

				case R.id.radioMobileManual:
					m_vMobileManual = (RadioButton)v;
					break;
				case R.id.radioMobileAuto:
					m_vMobileAuto = (RadioButton)v;
					break;
				case R.id.LayoutMobileParameter:
					m_vMobileParameter = v;
					break;
				case R.id.EditTextMobileTimeLimit:
					m_vMobileTimeLimit = (EditText)v;
					break;
				case R.id.ButtonMobileTimeLimit:
					m_vButtonMobileTimeLimit = (Button)v;
					break;

				// wifi

				case R.id.radioGroupWifi:
					m_vWifiMode = (RadioGroup)v;
					break;

				case R.id.radioWifiManual:
					m_vWifiManual = (RadioButton)v;
					break;
				case R.id.radioWifiAuto:
					m_vWifiAuto = (RadioButton)v;
					break;
				case R.id.LayoutWifiParameter:
					m_vWifiParameter = v;
					break;
				case R.id.CheckBoxWifiScan:
					m_vWifiScan = (CheckBox)v;
					break;
				case R.id.LayoutWifiScanWait:
					m_vLayoutWifiScanWait = (LinearLayout)v;
					break;
				case R.id.EditTextWifiScanWait:
					m_vEditWifiScanWait = (EditText)v;
					break;
				case R.id.ButtonWifiScanWait:
					m_vButtonWifiScanWait = (Button)v;
					break;
				case R.id.EditTextWifiTimeLimit:
					m_vWifiTimeLimit = (EditText)v;
					break;
				case R.id.ButtonWifiTimeLimit:
					m_vButtonWifiTimeLimit = (Button)v;
					break;

				// tethering

				case R.id.radioGroupTethering:
					m_vTetheringClient = (RadioGroup)v;
					break;
				case R.id.radioTetheringWifi:
					m_vTetheringClientWifi = (RadioButton)v;
					break;
				case R.id.radioTetheringBluetooth:
					m_vRadioTetheringClientBluetooth = (RadioButton)v;
					break;

				case R.id.EditTextServerDevice:
					m_vEditTetheringDevice = (EditText)v;
					break;
				case R.id.ButtonServerDevice:
					m_vButtonTetheringDevice = (Button)v;
					break;

				// bluetooth

				case R.id.LayoutBluetooth:
					m_vBluetooth = v;
					break;
				case R.id.radioGroupBluetooth:
					m_vBluetoothMode = (RadioGroup)v;
					break;
				case R.id.radioBluetoothManual:
					m_vBluetoothManual = (RadioButton)v;
					break;
				case R.id.radioBluetoothAuto:
					m_vBluetoothAuto = (RadioButton)v;
					break;

				// nfc

				case R.id.LayoutNfc:
					m_vNfc = v;
					break;
				case R.id.radioGroupNfc:
					m_vNfcMode = (RadioGroup)v;
					break;
				case R.id.radioNfcManual:
					m_vNfcManual = (RadioButton)v;
					break;
				case R.id.radioNfcAuto:
					m_vNfcAuto = (RadioButton)v;
					break;

				}
			}
		};

	View m_vLayoutName;
	EditText m_vName;

	Button m_vSet;

	RadioGroup m_v1stNetwork;
	RadioButton m_v1stNetworkMobile;
	RadioButton m_v1stNetworkWifi;
	RadioButton m_v1stNetworkTethering;

	RadioGroup m_v2ndNetwork;
	RadioButton m_v2ndNetworkMobile;
	RadioButton m_v2ndNetworkWifi;
	RadioButton m_v2ndNetworkTethering;
	RadioButton m_v2ndNetworkNone;

	RadioGroup m_v3rdNetwork;
	RadioButton m_v3rdNetworkMobile;
	RadioButton m_v3rdNetworkWifi;
	RadioButton m_v3rdNetworkTethering;
	RadioButton m_v3rdNetworkNone;

	View m_vMobile;
	RadioGroup m_vMobileMode;
	RadioButton m_vMobileManual;
	RadioButton m_vMobileAuto;
	View m_vMobileParameter;
	EditText m_vMobileTimeLimit;
	Button m_vButtonMobileTimeLimit;

	RadioGroup m_vWifiMode;
	RadioButton m_vWifiManual;
	RadioButton m_vWifiAuto;
	View m_vWifiParameter;
	CheckBox m_vWifiScan;
	LinearLayout m_vLayoutWifiScanWait;
	EditText m_vEditWifiScanWait;
	Button m_vButtonWifiScanWait;
	EditText m_vWifiTimeLimit;
	Button m_vButtonWifiTimeLimit;

	RadioGroup m_vTetheringClient;

	RadioButton m_vTetheringClientWifi;
	RadioButton m_vRadioTetheringClientBluetooth;

	EditText m_vEditTetheringDevice;
	Button m_vButtonTetheringDevice;

	View m_vBluetooth;
	RadioGroup m_vBluetoothMode;
	RadioButton m_vBluetoothManual;
	RadioButton m_vBluetoothAuto;

	View m_vNfc;
	RadioGroup m_vNfcMode;
	RadioButton m_vNfcManual;
	RadioButton m_vNfcAuto;

	static final String m_keyData = "data";

	/**
	 * Stores m_data only when one is set; onCreateView reads it back under the same key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (m_data != null)
			outState.putParcelable(m_keyData, m_data);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The order of steps matters: widgets are found, capabilities narrow the choices, listeners
	 * are attached, Preferences fill the form, and only then does init overlay the action's own
	 * values. As a result, an action value wins over a preference value wherever the action value
	 * is non-null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View vFragment = inflater.inflate(R.layout.action_info_fragment, container, false);
		// Must run before any widget access below, because the widget fields stay null until the
		// callback has filled them.
		ViewManager.findViewHaveIdTraversal(vFragment, m_callback);

		Context context = getActivity();
		boolean b;
		// Without mobile service, the Mobile choice is disabled in all three priority groups,
		// together with the whole mobile section.
		b = MobileService.isAvailable(context);
		m_v1stNetworkMobile.setEnabled(b);
		m_v2ndNetworkMobile.setEnabled(b);
		m_v3rdNetworkMobile.setEnabled(b);
		if (b == false)
		{
			ViewManager.setEnabledTraversal(m_vMobile, false);
		}

		// From Lollipop on, the mobile Auto radio and its parameters are disabled whatever the
		// availability check said. A radio that is already checked stays checked, because
		// disabling a radio does not uncheck it.
		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
		{
			m_vMobileAuto.setEnabled(false);
			ViewManager.setEnabledTraversal(m_vMobileParameter, false);
		}

		// Bluetooth availability also gates tethering: the Tethering choice in every priority
		// group and the Bluetooth tethering client follow the same flag.
		b = BluetoothService.isAvailable();
		if (b == false)
		{
			ViewManager.setEnabledTraversal(m_vBluetooth, false);
		}
		m_v1stNetworkTethering.setEnabled(b);
		m_v2ndNetworkTethering.setEnabled(b);
		m_v3rdNetworkTethering.setEnabled(b);

		m_vRadioTetheringClientBluetooth.setEnabled(b);
		// Below Ice Cream Sandwich the Bluetooth client is turned off even when Bluetooth is
		// available. This step only ever disables; it never re-enables.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			m_vRadioTetheringClientBluetooth.setEnabled(false);
		}

		boolean bNfc = isAvailableNfc();
		if (bNfc == false)
		{
			ViewManager.setEnabledTraversal(m_vNfc, false);
		}
		// NFC Auto stays disabled up to API 15, even when NFC exists.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			m_vNfcAuto.setEnabled(false);
		}

		// Manual always disables the mobile parameters. Auto enables them only when
		// MobileService.isCanAccess allows it, and otherwise leaves their current state. Any id
		// other than the two radios throws AssertionError.
		m_vMobileMode.setOnCheckedChangeListener
		(
			new RadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(RadioGroup arg0, int id)
				{
					switch (id)
					{

					case R.id.radioMobileManual:
						ViewManager.setEnabledTraversal(m_vMobileParameter, false);
						break;

					case R.id.radioMobileAuto:
						Context context = getActivity();
						boolean b = MobileService.isCanAccess(context);
						if (b)
						{
							ViewManager.setEnabledTraversal(m_vMobileParameter, true);
						}
						break;

					default:
						throw new AssertionError();
					}
				}
			}
		);

		m_vWifiMode.setOnCheckedChangeListener
		(
			new RadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(RadioGroup arg0, int id)
				{
					switch (id)
					{

					case R.id.radioWifiManual:
						ViewManager.setEnabledTraversal(m_vWifiParameter, false);
						break;

					// The whole parameter group is enabled first, and then the scan-wait row is
					// switched off again when scanning is unchecked. In Auto mode, therefore, the
					// wait can only be edited while a scan is selected.
					case R.id.radioWifiAuto:
						ViewManager.setEnabledTraversal(m_vWifiParameter, true);
						boolean bScan = m_vWifiScan.isChecked();
						if (bScan == false)
						{
							ViewManager.setEnabledTraversal(m_vLayoutWifiScanWait, false);
						}
						break;

					default:
						throw new AssertionError();
					}
				}
			}
		);
		m_vWifiScan.setOnCheckedChangeListener
		(
			new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// In Manual mode the checkbox leaves the scan-wait row alone, so the row stays
					// as the Wi-Fi mode listener left it.
					boolean bWifiAuto = m_vWifiAuto.isChecked();
					if (bWifiAuto)
					{
						ViewManager.setEnabledTraversal(m_vLayoutWifiScanWait, isChecked);
					}
				}
			}
		);

		m_vButtonTetheringDevice.setOnClickListener
		(
			new View.OnClickListener()
			{
				// Opens PickDeviceActivity; the chosen address comes back through
				// onActivityResult_PickTetheringDevice.
				public void onClick(View v)
				{
					Intent i = new Intent();
					Context context = getActivity();
					i.setClass(context, PickDeviceActivity.class);
					startActivityForResult(i, m_idRequest_PickTetheringDevice);
				}
			}
		);

		m_vButtonWifiScanWait.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i = new Intent();
					// Asks whatever activity handles this action and type to pick a length. The
					// current field value, parsed with its default, goes in the "current" extra,
					// and the result comes back under the same key.
					i.setAction("VelneLor.intent.action.PICK_TIME_LENGTH");
					i.setType("TimeLength/second");
					int wait = getWifiScanWait();
					TimeLength length = TimeLength.fromSeconds(wait);
					i.putExtra("current", length);
					try
					{
						startActivityForResult(i, m_idRequest_PickWifiScanWait);
					}
					catch (ActivityNotFoundException x)
					{
						// When no activity answers the pick intent,
						// NotificationActivity.startActivityTimerNotifier is called instead and
						// the field is left unchanged.
						Context context = getActivity();
						NotificationActivity.startActivityTimerNotifier(context);
					}
				}
			}
		);

		// The same pick flow as the scan wait, for the Wi-Fi time limit, with its own request
		// code.
		m_vButtonWifiTimeLimit.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i = new Intent();
					i.setAction("VelneLor.intent.action.PICK_TIME_LENGTH");
					i.setType("TimeLength/second");
					int wait = getWifiTimeLimit();
					TimeLength length = TimeLength.fromSeconds(wait);
					i.putExtra("current", length);
					try
					{
						startActivityForResult(i, m_idRequest_PickWifiTimeLimit);
					}
					catch (ActivityNotFoundException x)
					{
						Context context = getActivity();
						NotificationActivity.startActivityTimerNotifier(context);
					}
				}
			}
		);

		// The same pick flow, for the mobile time limit.
		m_vButtonMobileTimeLimit.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i = new Intent();
					i.setAction("VelneLor.intent.action.PICK_TIME_LENGTH");
					i.setType("TimeLength/second");
					int wait = getMobileTimeLimit();
					TimeLength length = TimeLength.fromSeconds(wait);
					i.putExtra("current", length);
					try
					{
						startActivityForResult(i, m_idRequest_PickMobileTimeLimit);
					}
					catch (ActivityNotFoundException x)
					{
						Context context = getActivity();
						NotificationActivity.startActivityTimerNotifier(context);
					}
				}
			}
		);

		m_vSet.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Context context = getActivity();
					// Runs the action held in m_data, not the form's current values. init sets
					// this button visible only when m_data is set.
					ActionService.doAction(context, m_data);
				}
			}
		);

		// Global preferences form the base. setData writes only non-null fields, so any value
		// missing here leaves the layout's default.
		Preferences.Data data = Preferences.getData(getActivity());
		setData(data);

		if (savedInstanceState != null)
		{
			// The saved action replaces whatever setInit stored before the view was created.
			m_data = (ActionData)savedInstanceState.getParcelable(m_keyData);
		}

		init();
		// Set after init, so that from now on a setInit call applies its data at once.
		m_bCreated = true;

		return vFragment;
	}

	static final String m_tag = "Info";
	Toast m_toast;

	/**
	 * Acts only when an action is set. It shows the Set button, fills in the name, and passes the
	 * action's preference values to setData, whose non-null fields overwrite what was loaded from
	 * Preferences.
	 */
	void init()
	{
		if (m_data != null)
		{
			m_vSet.setVisibility(View.VISIBLE);
			m_vName.setText(m_data.m_info.m_name);
			Preferences.Data data = m_data.getDataPreferences();
			setData(data);
		}
	}

	/**
	 * Copies each non-null field of data into its widget and skips nulls, so a partial Data
	 * changes only the fields it holds. Each enum switch accepts only the values its radio group
	 * can show. For example, a first network of None or Bluetooth, or a tethering client of
	 * Mobile, throws AssertionError.
	 */
	private void setData(Preferences.Data data)
	{
		Network.TypeNetwork network;
		network = data.m_network1st;
		if (network != null)
		switch (network)
		{
		case Mobile:
			m_v1stNetworkMobile.setChecked(true);
			break;
		case Wifi:
			m_v1stNetworkWifi.setChecked(true);
			break;
		case Tethering:
			m_v1stNetworkTethering.setChecked(true);
			break;
		default:
			throw new AssertionError();
		}
		network = data.m_network2nd;
		if (network != null)
		switch (network)
		{
		case Mobile:
			m_v2ndNetworkMobile.setChecked(true);
			break;
		case Wifi:
			m_v2ndNetworkWifi.setChecked(true);
			break;
		case Tethering:
			m_v2ndNetworkTethering.setChecked(true);
			break;
		case None:
			m_v2ndNetworkNone.setChecked(true);
			break;
		default:
			throw new AssertionError();
		}
		network = data.m_network3rd;
		if (network != null)
		switch (network)
		{
		case Mobile:
			m_v3rdNetworkMobile.setChecked(true);
			break;
		case Wifi:
			m_v3rdNetworkWifi.setChecked(true);
			break;
		case Tethering:
			m_v3rdNetworkTethering.setChecked(true);
			break;
		case None:
			m_v3rdNetworkNone.setChecked(true);
			break;
		default:
			throw new AssertionError();
		}
		Network.TypeConnection connection;
		connection = data.m_connectionMobile;
		if (connection != null)
		switch (connection)
		{
		case Auto:
			m_vMobileAuto.setChecked(true);
			break;
		case Manual:
			m_vMobileManual.setChecked(true);
			break;
		default:
			throw new AssertionError();
		}
		Integer limit;
		String time;
		limit = data.m_timeLimitMobile;
		if (limit != null)
		{
			// Numbers are written as plain decimal text, the same form that getMobileTimeLimit and
			// getWifiTimeLimit parse back.
			time = String.valueOf(limit);
			m_vMobileTimeLimit.setText(time);
		}

		connection = data.m_connectionWifi;
		if (connection != null)
		switch (connection)
		{
		case Auto:
			m_vWifiAuto.setChecked(true);
			break;
		case Manual:
			m_vWifiManual.setChecked(true);
			break;
		default:
			throw new AssertionError();
		}
		Boolean bScan;
		bScan = data.m_bScanWifi;
		if (bScan != null)
		{
			m_vWifiScan.setChecked(bScan);
		}
		Integer scanWait;
		scanWait = data.m_timeScanWaitWifi;
		if (scanWait != null)
		{
			time = String.valueOf(scanWait);
			m_vEditWifiScanWait.setText(time);
		}
		limit = data.m_timeLimitWifi;
		if (limit != null)
		{
			time = String.valueOf(limit);
			m_vWifiTimeLimit.setText(time);
		}

		network = data.m_networkTethering;
		if (network != null)
		switch (network)
		{
		case Wifi:
			m_vTetheringClientWifi.setChecked(true);
			break;
		case Bluetooth:
			m_vRadioTetheringClientBluetooth.setChecked(true);
			break;
		default:
			throw new AssertionError();
		}
		String device;
		device = data.m_deviceTethering;
		if (device != null)
		{
			m_vEditTetheringDevice.setText(device);
		}

		connection = data.m_connectionBluetooth;
		if (connection != null)
		switch (connection)
		{
		case Auto:
			m_vBluetoothAuto.setChecked(true);
			break;
		case Manual:
			m_vBluetoothManual.setChecked(true);
			break;
		default:
			throw new AssertionError();
		}

		connection = data.m_connectionNfc;
		if (connection != null)
		switch (connection)
		{
		case Auto:
			m_vNfcAuto.setChecked(true);
			break;
		case Manual:
			m_vNfcManual.setChecked(true);
			break;
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Stores the action to edit. If the view already exists, the action is shown now; otherwise
	 * onCreateView shows it through init.
	 */
	public void setInit(ActionData data)
	{
		m_data = data;
		if (m_bCreated)
			init();
	}

	/**
	 * Hides only the name row. getActionData still reads the name field, which keeps whatever text
	 * it already had.
	 */
	void setSettingMode()
	{
		m_vLayoutName.setVisibility(View.GONE);
	}

	/**
	 * Returns the action as it was given, without the form's edits; getActionData builds the
	 * edited one.
	 */
	public ActionData getInitData()
	{
		return m_data;
	}
	/**
	 * Builds a fresh ActionData from the widgets. A radio group with nothing checked adds no key,
	 * while the two time limits, the scan flag, the scan wait and the tethering device are always
	 * written, with defaults for numbers that cannot be parsed. For example, first network Wifi,
	 * second None, all other groups unchecked, scan unchecked and every text field empty yields
	 * 1stNetwork Wifi, 2ndNetwork None, TimeLimitMobile 60, TimeLimitWifi 60, ScanWifi false,
	 * ScanWaitWifi 3 and TetheringDevice as an empty string.
	 */
	public ActionData getActionData()
	{
		ActionData data = new ActionData();
		data.m_info = new ActionData.Info();
		{
			Editable editable = m_vName.getText();
			data.m_info.m_name = editable.toString();
		}
		JSONObject jo = new JSONObject();
		final int id;
		Network.TypeNetwork network;
		Network.TypeConnection connection;

		id = m_v1stNetwork.getCheckedRadioButtonId();
		switch (id)
		{

		// View.NO_ID means no radio is checked, and then the key is left out of the JSON. Each
		// radio group below follows the same rule.
		case View.NO_ID: network = null;
			break;
		case R.id.radio1stNetworkMobile: network = Network.TypeNetwork.Mobile;
			break;
		case R.id.radio1stNetworkWifi: network = Network.TypeNetwork.Wifi;
			break;
		case R.id.radio1stNetworkTethering: network = Network.TypeNetwork.Tethering;
			break;

		// A checked id not listed here throws AssertionError; the same holds for every radio group
		// below.
		default:
			throw new AssertionError();
		}
		if (network != null)
		{
			String name = network.name();
			try
			{
				// A JSONException from put is rethrown as an unchecked RuntimeException, as in
				// every put below.
				jo.put("1stNetwork", name);
			}
			catch (JSONException x)
			{
				throw new RuntimeException();
			}
		}

		switch (m_v2ndNetwork.getCheckedRadioButtonId())
		{

		case View.NO_ID: network = null;
			break;
		case R.id.radio2ndNetworkMobile: network = Network.TypeNetwork.Mobile;
			break;
		case R.id.radio2ndNetworkWifi: network = Network.TypeNetwork.Wifi;
			break;
		case R.id.radio2ndNetworkTethering: network = Network.TypeNetwork.Tethering;
			break;
		case R.id.radio2ndNetworkNone: network = Network.TypeNetwork.None;
			break;

		default:
			throw new AssertionError();
		}
		if (network != null)
		{
			String name = network.name();
			try
			{
				jo.put("2ndNetwork", name);
			}
			catch (JSONException x)
			{
				throw new RuntimeException();
			}
		}

		switch (m_v3rdNetwork.getCheckedRadioButtonId())
		{

		case View.NO_ID: network = null;
			break;
		case R.id.radio3rdNetworkMobile: network = Network.TypeNetwork.Mobile;
			break;
		case R.id.radio3rdNetworkWifi: network = Network.TypeNetwork.Wifi;
			break;
		case R.id.radio3rdNetworkTethering: network = Network.TypeNetwork.Tethering;
			break;
		case R.id.radio3rdNetworkNone: network = Network.TypeNetwork.None;
			break;

		default:
			throw new AssertionError();
		}
		if (network != null)
		{
			String name = network.name();
			try
			{
				jo.put("3rdNetwork", name);
			}
			catch (JSONException x)
			{
				throw new RuntimeException();
			}
		}

		// tethering

		switch (m_vTetheringClient.getCheckedRadioButtonId())
		{

		// The tethering client is stored as a TypeNetwork name, either Wifi or Bluetooth, under
		// the key TetheringNetwork.
		case View.NO_ID:
			network = null;
			break;
		case R.id.radioTetheringWifi:
			network = Network.TypeNetwork.Wifi;
			break;
		case R.id.radioTetheringBluetooth:
			network = Network.TypeNetwork.Bluetooth;
			break;

		default:
			throw new AssertionError();
		}
		if (network != null)
		{
			String name = network.name();
			try
			{
				jo.put("TetheringNetwork", name);
			}
			catch (JSONException x)
			{
				throw new RuntimeException();
			}
		}

		// mobile

		switch (m_vMobileMode.getCheckedRadioButtonId())
		{

		case View.NO_ID: connection = null;
			break;
		case R.id.radioMobileManual: connection = Network.TypeConnection.Manual;
			break;
		case R.id.radioMobileAuto: connection = Network.TypeConnection.Auto;
			break;

		default:
			throw new AssertionError();
		}
		if (connection != null)
		{
			String name = connection.name();
			try
			{
				jo.put("ConnectionMobile", name);
			}
			catch (JSONException x)
			{
				throw new RuntimeException();
			}
		}

		// wifi

		switch (m_vWifiMode.getCheckedRadioButtonId())
		{

		case View.NO_ID: connection = null;
			break;
		case R.id.radioWifiManual: connection = Network.TypeConnection.Manual;
			break;
		case R.id.radioWifiAuto: connection = Network.TypeConnection.Auto;
			break;

		default:
			throw new AssertionError();
		}
		if (connection != null)
		{
			String name = connection.name();
			try
			{
				jo.put("ConnectionWifi", name);
			}
			catch (JSONException x)
			{
				throw new RuntimeException();
			}
		}

		// bluetooth

		switch (m_vBluetoothMode.getCheckedRadioButtonId())
		{

		case View.NO_ID:
			connection = null;
			break;
		case R.id.radioBluetoothManual:
			connection = Network.TypeConnection.Manual;
			break;
		case R.id.radioBluetoothAuto:
			connection = Network.TypeConnection.Auto;
			break;

		default:
			throw new AssertionError();
		}
		if (connection != null)
		{
			String name = connection.name();
			try
			{
				jo.put("ConnectionBluetooth", name);
			}
			catch (JSONException x)
			{
				throw new RuntimeException();
			}
		}

		// nfc
		switch (m_vNfcMode.getCheckedRadioButtonId())
		{

		case View.NO_ID:
			connection = null;
			break;
		case R.id.radioNfcManual:
			connection = Network.TypeConnection.Manual;
			break;
		case R.id.radioNfcAuto:
			connection = Network.TypeConnection.Auto;
			break;

		default:
			throw new AssertionError();
		}
		if (connection != null)
		{
			String name = connection.name();
			try
			{
				jo.put("ConnectionNfc", name);
			}
			catch (JSONException x)
			{
				throw new RuntimeException();
			}
		}

		// mobile

		int limit = getMobileTimeLimit();
		// Written even when the mobile controls are disabled; an empty or invalid field gives 60.
		try
		{
			jo.put("TimeLimitMobile", limit);
		}
		catch (JSONException x)
		{
			throw new RuntimeException();
		}

		// wifi

		limit = getWifiTimeLimit();
		try
		{
			jo.put("TimeLimitWifi", limit);
		}
		catch (JSONException x)
		{
			throw new RuntimeException();
		}

		boolean bScan = m_vWifiScan.isChecked();
		try
		{
			jo.put("ScanWifi", bScan);
		}
		catch (JSONException x)
		{
			throw new RuntimeException();
		}
		int wait = getWifiScanWait();
		try
		{
			jo.put("ScanWaitWifi", wait);
		}
		catch (JSONException x)
		{
			throw new RuntimeException();
		}

		// The device text is stored as typed, including an empty string when no device was picked.
		Editable editable = m_vEditTetheringDevice.getText();
		String device = editable.toString();
		try
		{
			jo.put("TetheringDevice", device);
		}
		catch (JSONException x)
		{
			throw new RuntimeException();
		}

		{
			// The same settings are kept twice: as the JSON object and as its string form in
			// m_info.m_pattern.
			data.m_jsonObj = jo;
			data.m_info.m_pattern = jo.toString();
		}

		return data;
	}

	/**
	 * Parses the mobile time limit field. Empty, non-numeric or out-of-int-range text falls back
	 * to 60, so "120" gives 120 and "" gives 60. A leading sign is accepted, so "-5" gives -5.
	 */
	int getMobileTimeLimit()
	{
		Editable editable = m_vMobileTimeLimit.getText();
		String limitString = editable.toString();
		int limit = 60;
		try
		{
			limit = Integer.valueOf(limitString);
		}
		catch (NumberFormatException x)
		{}
		return limit;
	}
	/**
	 * Parses the Wi-Fi limit the same way as getMobileTimeLimit, with a default of 60.
	 */
	int getWifiTimeLimit()
	{
		Editable time = m_vWifiTimeLimit.getText();
		String timeString = time.toString();
		int timeout = 60;
		try
		{
			timeout = Integer.valueOf(timeString);
		}
		catch (NumberFormatException x)
		{}
		return timeout;
	}
	/**
	 * Parses the scan wait the same way, but with a default of 3, so "" gives 3 and "10" gives 10.
	 */
	int getWifiScanWait()
	{
		Editable fieldWait = m_vEditWifiScanWait.getText();
		String waitString = fieldWait.toString();
		int wait = 3;
		try
		{
			wait = Integer.valueOf(waitString);
		}
		catch (NumberFormatException x)
		{}
		return wait;
	}

	/**
	 * True only when this package has been granted WRITE_SECURE_SETTINGS, checked through
	 * PackageManager.checkPermission with the app's own package name.
	 */
	boolean isCanAccessSecureSetting()
	{
		Context context = getActivity();
		PackageManager pm = context.getPackageManager();
		String namePackage = context.getPackageName();
		int access = pm.checkPermission(
			android.Manifest.permission.WRITE_SECURE_SETTINGS, namePackage);
		boolean bAccess = (access == PackageManager.PERMISSION_GRANTED);
		return bAccess;
	}
	/**
	 * Returns false below API 10 without calling Main.Lv10_.isExistNfc; on API 10 or later it
	 * returns what that call reports.
	 */
	boolean isAvailableNfc()
	{
		boolean exist = false;
		// Build.VERSION.SDK holds the API level as a string, so it is parsed to an integer before
		// the comparison.
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			Context context = getActivity();
			boolean bExist = Main.Lv10_.isExistNfc(context);
			if (bExist)
			{
				exist = true;
			}
		}
		return exist;
	}
	/**
	 * True only when NFC is available and the secure settings permission is granted.
	 */
	boolean isCanAccessNfc()
	{
		boolean bHave = isAvailableNfc();
		if (bHave)
		{
			boolean bCanAccess = isCanAccessSecureSetting();
			return bCanAccess;
		}
		return false;
	}

	/**
	 * Each known request code goes to its own handler; unknown codes throw AssertionError.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case m_idRequest_PickTetheringDevice:
			onActivityResult_PickTetheringDevice(resultCode, data);
			break;
		case m_idRequest_PickWifiScanWait:
			onActivityResult_PickWifiScanWait(resultCode, data);
			break;
		case m_idRequest_PickWifiTimeLimit:
			onActivityResult_PickWifiTimeLimit(resultCode, data);
			break;
		case m_idRequest_PickMobileTimeLimit:
			onActivityResult_PickMobileTimeLimit(resultCode, data);
			break;
		default:
			throw new AssertionError();
		}
	}
	/**
	 * On RESULT_OK the address extra replaces the device field; a cancelled pick leaves the field
	 * unchanged.
	 */
	void onActivityResult_PickTetheringDevice(int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			String address = data.getStringExtra(PickDeviceActivity.m_keyExtra_Address);
			{
				m_vEditTetheringDevice.setText(address);
			}
		}
	}
	/**
	 * On RESULT_OK with a TimeLength in "current", the field receives that length in whole
	 * seconds. A missing extra or a cancel leaves the field unchanged.
	 */
	void onActivityResult_PickMobileTimeLimit(int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			TimeLength length;
			length = (TimeLength)data.getParcelableExtra("current");
			if (length != null)
			{
				long time;
				// The seconds are held as a long. A value beyond int range is still written, and
				// getMobileTimeLimit would then fall back to 60 when reading it.
				time = length.toSeconds();
				String timeString = String.valueOf(time);
				m_vMobileTimeLimit.setText(timeString);
			}
		}
	}
	/**
	 * Handles the result the same way as the mobile handler, for the Wi-Fi time limit field.
	 */
	void onActivityResult_PickWifiTimeLimit(int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			TimeLength length;
			length = (TimeLength)data.getParcelableExtra("current");
			if (length != null)
			{
				long time;
				time = length.toSeconds();
				String timeString = String.valueOf(time);
				m_vWifiTimeLimit.setText(timeString);
			}
		}
	}
	/**
	 * Handles the result the same way, for the scan wait field; getWifiScanWait reads the field
	 * back with a default of 3.
	 */
	void onActivityResult_PickWifiScanWait(int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			TimeLength length;
			length = (TimeLength)data.getParcelableExtra("current");
			if (length != null)
			{
				long time;
				time = length.toSeconds();
				String timeString = String.valueOf(time);
				m_vEditWifiScanWait.setText(timeString);
			}
		}
	}
}
