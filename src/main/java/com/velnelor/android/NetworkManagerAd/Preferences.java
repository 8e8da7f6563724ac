/*
 * Stores the app's network connection settings in the default SharedPreferences and announces some
 * changes as content URI notifications. Each setting has three kinds of accessor. A getter taking
 * a Context opens the preferences itself. A Sub getter reads one value from a given
 * SharedPreferences and falls back to a default. A Sub setter only stages a value in an editor the
 * caller supplies, so nothing is stored until that editor is committed. getData gathers every
 * setting into a Data snapshot, and setData stages only the fields that differ from that snapshot
 * and commits them together.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.Boot;
import VelneLor.android.Network;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class Preferences
{
	/**
	 * Settings snapshot that setData compares against the stored values. A null field means "leave
	 * unchanged".
	 */
	static class Data
	{
		/**
		 * Connection mode for each bearer. When read from storage, Mobile defaults to Manual and
		 * Wifi, Bluetooth and Nfc default to Auto.
		 */
		Network.TypeConnection	m_connectionMobile		= null;
		Network.TypeConnection	m_connectionWifi		= null;
		Network.TypeConnection	m_connectionBluetooth	= null;
		Network.TypeConnection	m_connectionNfc			= null;

		/**
		 * Ordered network preference. When read from storage, the 1st defaults to Wifi, the 2nd to
		 * Mobile or None depending on MobileService.isCanAccess, and the 3rd to None.
		 */
		Network.TypeNetwork		m_network1st			= null;
		Network.TypeNetwork		m_network2nd			= null;
		Network.TypeNetwork		m_network3rd			= null;

		Integer					m_timeLimitMobile		= null;
		Integer					m_timeLimitWifi			= null;

		Integer					m_timeScanWaitWifi		= null;

		Boolean					m_bScanWifi				= null;

		Network.TypeNetwork		m_networkTethering		= null;
		String					m_deviceTethering		= null;
	}

	/**
	 * Key for the on/off switch. getEnable reads false when this key was never written.
	 */
	static final String m_keyEnable				= "Enable";

	/**
	 * These four keys are also the path segments of the notification URIs built in the matching
	 * setters. SettingsProvider.query matches request paths against the same constants, so
	 * renaming one changes both the notified URI and the path it answers.
	 */
	static final String m_keyConnectionMobile	= "ConnectionMobile";
	static final String m_keyConnectionWifi		= "ConnectionWifi";
	static final String m_keyConnectionBluetooth= "ConnectionBluetooth";
	static final String m_keyConnectionNfc		= "ConnectionNfc";

	/**
	 * The three network-order keys are not used in URIs. Their setters all notify the shared
	 * ConnectionDefault path instead.
	 */
	static final String m_key1stNetwork			= "1stNetwork";
	static final String m_key2ndNetwork			= "2ndNetwork";
	static final String m_key3rdNetwork			= "3rdNetwork";

	static final String m_keyTimeLimitMobile	= "TimeLimitMobile";
	static final String m_keyTimeLimitWifi		= "TimeLimitWifi";

	static final String m_keyScanWaitWifi		= "ScanWaitWifi";

	static final String m_keyScanWifi			= "ScanWifi";

	static final String m_keyTetheringNetwork	= "TetheringNetwork";
	static final String m_keyTetheringDevice	= "TetheringDevice";

	static final Network.TypeNetwork m_defaultNetwork1st	= Network.TypeNetwork.Wifi;
	static final Network.TypeNetwork m_defaultNetwork3rd	= Network.TypeNetwork.None;

	/**
	 * Shared default for both time limits. It is returned until a value is stored under
	 * m_keyTimeLimitMobile or m_keyTimeLimitWifi.
	 */
	static final int		m_defaultTimeLimit		= 60;

	static final int		m_defaultScanWaitWifi	= 3;

	static final boolean	m_defaultScanWifi		= true;
	
	static final Network.TypeNetwork m_defaultNetworkTethering	= Network.TypeNetwork.Wifi;
	static final String m_defaultTetheringDevice	= "";

	/**
	 * Unlike the Sub setters, this method commits its own editor. It commits before calling Boot,
	 * so the stored flag is already in place when registration or unregistration runs.
	 */
	static void setEnable(Context cont, boolean bEnable)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putBoolean(m_keyEnable, bEnable);
        editor.commit();
        
        if (bEnable)
        	Boot.registerBootPackage(cont);
		else
			Boot.unregisterBootPackage(cont);
	}

	static boolean getEnable(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		final boolean bEnable = sprefs.getBoolean(m_keyEnable, false);
		return bEnable;
	}

	/**
	 * Fills every field of a new Data from storage, substituting each key's default when nothing
	 * is stored. Because of this, the result has no null fields to mean "leave unchanged".
	 */
	static Data getData(Context cont)
	{
		Data data = new Data();
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		data.m_connectionMobile		= getMobileConnectionSub(sprefs);
		data.m_connectionWifi		= getWifiConnectionSub(sprefs);
		data.m_connectionBluetooth	= getBluetoothConnectionSub(sprefs);
		data.m_connectionNfc		= getNfcConnectionSub(sprefs);

		data.m_network1st	= get1stNetworkSub(sprefs);
		data.m_network2nd	= get2ndNetworkSub(cont, sprefs);
		data.m_network3rd	= get3rdNetworkSub(cont, sprefs);

		data.m_timeLimitMobile	= getMobileTimeLimitSub(sprefs);
		data.m_timeLimitWifi	= getWifiTimeLimitSub(sprefs);

		data.m_timeScanWaitWifi	= getWifiScanWaitSub(sprefs);

		data.m_networkTethering	= getTetheringNetworkSub(sprefs);
		data.m_deviceTethering	= getTetheringDeviceSub(sprefs);

		data.m_bScanWifi	= getWifiScanSub(sprefs);
		return data;
	}

	/**
	 * Compares against getData rather than raw storage, so a field equal to its default is skipped
	 * even when its key was never written. Example: on a device where MobileService.isCanAccess is
	 * true, m_network2nd = Mobile equals the default. It writes nothing and sends no notification,
	 * so the key stays unset and keeps following the device-dependent default.
	 */
	static void setData(Context cont, Data dataNew)
	{
		Data dataOld = getData(cont);
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		final SharedPreferences.Editor editor = sprefs.edit();

		Network.TypeConnection typeConnection;

		// A null field in dataNew means leave unchanged. Enum constants are single instances, so
		// comparing with != is enough here.
		typeConnection = dataNew.m_connectionMobile;
		if ((typeConnection != null) && (typeConnection != dataOld.m_connectionMobile))
			setMobileConnectionSub(cont, editor, typeConnection);

		typeConnection = dataNew.m_connectionWifi;
		if ((typeConnection != null) && (typeConnection != dataOld.m_connectionWifi))
			setWifiConnectionSub(cont, editor, typeConnection);

		typeConnection = dataNew.m_connectionBluetooth;
		if ((typeConnection != null) && (typeConnection != dataOld.m_connectionBluetooth))
			setBluetoothConnectionSub(cont, editor, typeConnection);

		typeConnection = dataNew.m_connectionNfc;
		if ((typeConnection != null) && (typeConnection != dataOld.m_connectionNfc))
			setNfcConnectionSub(cont, editor, typeConnection);

		Network.TypeNetwork typeNetwork;

		typeNetwork = dataNew.m_network1st;
		if ((typeNetwork != null) && (typeNetwork != dataOld.m_network1st))
			set1stNetworkSub(cont, editor, typeNetwork);

		typeNetwork = dataNew.m_network2nd;
		if ((typeNetwork != null) && (typeNetwork != dataOld.m_network2nd))
			set2ndNetworkSub(cont, editor, typeNetwork);

		typeNetwork = dataNew.m_network3rd;
		if ((typeNetwork != null) && (typeNetwork != dataOld.m_network3rd))
			set3rdNetworkSub(cont, editor, typeNetwork);

		Integer value;
		
		value = dataNew.m_timeLimitMobile;
		// Integer needs equals rather than !=. Two boxed values such as 200 and 200 can be
		// distinct objects, so a reference check would restage an unchanged limit.
		if ((value != null) && ! value.equals(dataOld.m_timeLimitMobile))
			setMobileTimeLimitSub(editor, value);

		value = dataNew.m_timeLimitWifi;
		if ((value != null) && ! value.equals(dataOld.m_timeLimitWifi))
			setWifiTimeLimitSub(editor, value);

		Boolean bValue;

		bValue = dataNew.m_bScanWifi;
		// Boolean is compared with equals for the same boxing reason as the Integer fields.
		if ((bValue != null) && ! bValue.equals(dataOld.m_bScanWifi))
			setWifiScanSub(editor, bValue);

		value = dataNew.m_timeScanWaitWifi;
		if ((value != null) && ! value.equals(dataOld.m_timeScanWaitWifi))
			setWifiScanWaitSub(editor, value);

		typeNetwork = dataNew.m_networkTethering;
		if ((typeNetwork != null) && (typeNetwork != dataOld.m_networkTethering))
			setTetheringNetworkSub(editor, typeNetwork);

		String strDevice = dataNew.m_deviceTethering;
		// Compared by content, so an equal device string built separately is not rewritten.
		if ((strDevice != null) && ! strDevice.equals(dataOld.m_deviceTethering))
			setTetheringDeviceSub(editor, strDevice);

		// One commit stores every staged change. The notifyChange calls inside the connection and
		// network setters have already run by this point, before the values reach storage.
		editor.commit();
	}

	static Network.TypeConnection getMobileConnection(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		Network.TypeConnection connection = getMobileConnectionSub(sprefs);
		return connection;
	}

	static Network.TypeConnection getMobileConnectionSub(SharedPreferences sprefs)
	{
		String valueDefault = Network.TypeConnection.Manual.name();
		String value = sprefs.getString(m_keyConnectionMobile, valueDefault);
		// valueOf throws IllegalArgumentException when the stored string names no TypeConnection
		// constant. The default only covers a missing key, not a bad value.
		Network.TypeConnection connection = Network.TypeConnection.valueOf(value);
		return connection;
	}

	/**
	 * Stages the value and notifies observers of the Mobile URI at once. The value itself is
	 * stored only when the caller commits editor, which setData does after all fields.
	 */
	static void setMobileConnectionSub(Context cont, SharedPreferences.Editor editor, Network.TypeConnection connection)
	{
		String value = connection.name();
		editor.putString(m_keyConnectionMobile, value);

		String path = "content://VelneLor.NetworkManager.SettingsProvider/" + m_keyConnectionMobile;
		Uri uri = Uri.parse(path);
		ContentResolver conRes = cont.getContentResolver();
		conRes.notifyChange(uri, null);
	}

	static Network.TypeConnection getWifiConnection(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		Network.TypeConnection connection = getWifiConnectionSub(sprefs);
		return connection;
	}

	static Network.TypeConnection getWifiConnectionSub(SharedPreferences sprefs)
	{
		String valueDefault = Network.TypeConnection.Auto.name();
		String value = sprefs.getString(m_keyConnectionWifi, valueDefault);
		Network.TypeConnection connection = Network.TypeConnection.valueOf(value);
		return connection;
	}

	static void setWifiConnectionSub(Context cont, SharedPreferences.Editor editor, Network.TypeConnection connection)
	{
		String value = connection.name();
		editor.putString(m_keyConnectionWifi, value);

		String path = "content://VelneLor.NetworkManager.SettingsProvider/" + m_keyConnectionWifi;
		Uri uri = Uri.parse(path);
		ContentResolver conRes = cont.getContentResolver();
		conRes.notifyChange(uri, null);
	}

	static Network.TypeConnection getBluetoothConnection(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		Network.TypeConnection connection = getBluetoothConnectionSub(sprefs);
		return connection;
	}

	static Network.TypeConnection getBluetoothConnectionSub(SharedPreferences sprefs)
	{
		String valueDefault = Network.TypeConnection.Auto.name();
		String value = sprefs.getString(m_keyConnectionBluetooth, valueDefault);
		Network.TypeConnection connection = Network.TypeConnection.valueOf(value);
		return connection;
	}

	static void setBluetoothConnectionSub(Context cont, SharedPreferences.Editor editor, Network.TypeConnection connection)
	{
		String value = connection.name();
		editor.putString(m_keyConnectionBluetooth, value);

		String path = "content://VelneLor.NetworkManager.SettingsProvider/" + m_keyConnectionBluetooth;
		Uri uri = Uri.parse(path);
		ContentResolver conRes = cont.getContentResolver();
		conRes.notifyChange(uri, null);
	}

	static Network.TypeConnection getNfcConnection(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		Network.TypeConnection connection = getNfcConnectionSub(sprefs);
		return connection;
	}

	static Network.TypeConnection getNfcConnectionSub(SharedPreferences sprefs)
	{
		String valueDefault = Network.TypeConnection.Auto.name();
		String value = sprefs.getString(m_keyConnectionNfc, valueDefault);
		Network.TypeConnection connection = Network.TypeConnection.valueOf(value);
		return connection;
	}

	static void setNfcConnectionSub(Context cont, SharedPreferences.Editor editor, Network.TypeConnection connection)
	{
		String value = connection.name();
		editor.putString(m_keyConnectionNfc, value);

		String path = "content://VelneLor.NetworkManager.SettingsProvider/" + m_keyConnectionNfc;
		Uri uri = Uri.parse(path);
		ContentResolver conRes = cont.getContentResolver();
		conRes.notifyChange(uri, null);
	}

	static Network.TypeConnection getTetheringConnection(Context cont)
	{
		// テザリングは常に自動接続とする。
		return Network.TypeConnection.Auto;
	}

	static boolean getWifiScan(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		boolean value = getWifiScanSub(sprefs);
		return value;
	}

	static boolean getWifiScanSub(SharedPreferences sprefs)
	{
		final boolean value = sprefs.getBoolean(m_keyScanWifi, m_defaultScanWifi);
		return value;
	}

	/**
	 * No change notification is sent for the scan flag, scan wait, time limits or tethering
	 * values. Only the connection and network-order setters call notifyChange.
	 */
	static void setWifiScanSub(SharedPreferences.Editor editor, boolean value)
	{
		editor.putBoolean(m_keyScanWifi, value);
	}

	static int getWifiScanWait(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		int value = getWifiScanWaitSub(sprefs);
		return value;
	}

	static int getWifiScanWaitSub(SharedPreferences sprefs)
	{
		int value = sprefs.getInt(m_keyScanWaitWifi, m_defaultScanWaitWifi);
		return value;
	}

	static void setWifiScanWaitSub(SharedPreferences.Editor editor, int value)
	{
		editor.putInt(m_keyScanWaitWifi, value);
	}

	static int getWifiTimeLimit(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		int value = getWifiTimeLimitSub(sprefs);
		return value;
	}

	static int getWifiTimeLimitSub(SharedPreferences sprefs)
	{
		int value = sprefs.getInt(m_keyTimeLimitWifi, m_defaultTimeLimit);
		return value;
	}

	static void setWifiTimeLimitSub(SharedPreferences.Editor editor, int value)
	{
		editor.putInt(m_keyTimeLimitWifi, value);
	}

	static int getMobileTimeLimit(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		int value = getMobileTimeLimitSub(sprefs);
		return value;
	}

	static int getMobileTimeLimitSub(SharedPreferences sprefs)
	{
		int value = sprefs.getInt(m_keyTimeLimitMobile, m_defaultTimeLimit);
		return value;
	}

	static void setMobileTimeLimitSub(SharedPreferences.Editor editor, int value)
	{
		editor.putInt(m_keyTimeLimitMobile, value);
	}

	static Network.TypeNetwork get1stNetwork(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		Network.TypeNetwork network = get1stNetworkSub(sprefs);
		return network;
	}

	static Network.TypeNetwork get1stNetworkSub(SharedPreferences sprefs)
	{
		String valueDefault = m_defaultNetwork1st.name();
		String value = sprefs.getString(m_key1stNetwork, valueDefault);
		Network.TypeNetwork network = Network.TypeNetwork.valueOf(value);
		return network;
	}

	/**
	 * All three network-order setters notify the same ConnectionDefault URI. SettingsProvider
	 * answers that URI from the 1st network alone, yet changes to the 2nd and 3rd networks notify
	 * it as well.
	 */
	static void set1stNetworkSub(Context cont, SharedPreferences.Editor editor, Network.TypeNetwork network)
	{
		String value = network.name();
		editor.putString(m_key1stNetwork, value);

		String path = "content://VelneLor.NetworkManager.SettingsProvider/ConnectionDefault";
		Uri uri = Uri.parse(path);
		ContentResolver conRes = cont.getContentResolver();
		conRes.notifyChange(uri, null);
	}

	static Network.TypeNetwork get2ndNetwork(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		Network.TypeNetwork network = get2ndNetworkSub(cont, sprefs);
		return network;
	}

	static Network.TypeNetwork get2ndNetworkSub(Context cont, SharedPreferences sprefs)
	{
		// Mobile接続が使えない端末ではNoneをデフォルトにする。
		Network.TypeNetwork typeDefault;
		if (MobileService.isCanAccess(cont))
			typeDefault = Network.TypeNetwork.Mobile;
		else
			typeDefault = Network.TypeNetwork.None;
		String valueDefault = typeDefault.name();

		// Because the default depends on the device, the same unset key can read Mobile on one
		// device and None on another.
		String value = sprefs.getString(m_key2ndNetwork, valueDefault);
		Network.TypeNetwork network = Network.TypeNetwork.valueOf(value);
		return network;
	}

	static void set2ndNetworkSub(Context cont, SharedPreferences.Editor editor, Network.TypeNetwork network)
	{
		String value = network.name();
		editor.putString(m_key2ndNetwork, value);

		String path = "content://VelneLor.NetworkManager.SettingsProvider/ConnectionDefault";
		Uri uri = Uri.parse(path);
		ContentResolver conRes = cont.getContentResolver();
		conRes.notifyChange(uri, null);
	}

	static Network.TypeNetwork get3rdNetwork(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		Network.TypeNetwork network = get3rdNetworkSub(cont, sprefs);
		return network;
	}

	/**
	 * cont is not used here; the default is fixed at m_defaultNetwork3rd.
	 */
	static Network.TypeNetwork get3rdNetworkSub(Context cont, SharedPreferences sprefs)
	{
		String valueDefault = m_defaultNetwork3rd.name();
		String value = sprefs.getString(m_key3rdNetwork, valueDefault);
		Network.TypeNetwork network = Network.TypeNetwork.valueOf(value);
		return network;
	}

	static void set3rdNetworkSub(Context cont, SharedPreferences.Editor editor, Network.TypeNetwork network)
	{
		String value = network.name();
		editor.putString(m_key3rdNetwork, value);

		String path = "content://VelneLor.NetworkManager.SettingsProvider/ConnectionDefault";
		Uri uri = Uri.parse(path);
		ContentResolver conRes = cont.getContentResolver();
		conRes.notifyChange(uri, null);
	}

	static Network.TypeNetwork getTetheringNetwork(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		Network.TypeNetwork type = getTetheringNetworkSub(sprefs);
		return type;
	}

	static Network.TypeNetwork getTetheringNetworkSub(SharedPreferences sprefs)
	{
		String valueDefault = m_defaultNetworkTethering.name();
		String value = sprefs.getString(m_keyTetheringNetwork, valueDefault);
		Network.TypeNetwork network = Network.TypeNetwork.valueOf(value);
		return network;
	}

	/**
	 * Stages the network name only. Like the other tethering and scan setters, it has no Context
	 * and sends no notification.
	 */
	static void setTetheringNetworkSub(SharedPreferences.Editor editor, Network.TypeNetwork network)
	{
		String value = network.name();
		editor.putString(m_keyTetheringNetwork, value);
	}

	static String getTetheringDevice(Context cont)
	{
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(cont);
		String value = getTetheringDeviceSub(sprefs);
		return value;
	}

	static String getTetheringDeviceSub(SharedPreferences sprefs)
	{
		String valueDefault = m_defaultTetheringDevice;
		String value = sprefs.getString(m_keyTetheringDevice, valueDefault);
		return value;
	}

	static void setTetheringDeviceSub(SharedPreferences.Editor editor, String value)
	{
		editor.putString(m_keyTetheringDevice, value);
	}

	/**
	 * Maps a network type to its connection setting, with Tethering fixed at Auto. A type with no
	 * case, such as None, leaves the result null. A null typeNetwork makes the switch throw
	 * NullPointerException.
	 */
	static Network.TypeConnection getConnection(Context cont, Network.TypeNetwork typeNetwork)
	{
		Network.TypeConnection connection = null;
		switch (typeNetwork)
		{
			case Mobile:
				connection = getMobileConnection(cont);
				break;
			case Wifi:
				connection = getWifiConnection(cont);
				break;
			case Bluetooth:
				connection = getBluetoothConnection(cont);
				break;
			case Nfc:
				connection = getNfcConnection(cont);
				break;
			case Tethering:
				connection = getTetheringConnection(cont);
				break;
		}
		return connection;
	}
}
// class Preferences
