/*
 * Carries one stored action, made of a name and a JSON pattern text, between screens and turns the
 * pattern into a Preferences.Data. Only Info travels through a Parcel. The parsed JSONObject is
 * built lazily by whichever typed getter runs first and is then reused by the rest.
 * getDataPreferences calls one typed getter per field; each reads a fixed key and gives null when
 * the key is absent, so a pattern only needs the keys it uses.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.Network;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

//アクション設定表示,変更用共通データ
public class ActionData implements Parcelable {
    /**
     * Name and pattern are written and read in that order, and both sides must keep it.
     */
    public static class Info implements Parcelable {
        public String m_name;
        public String m_pattern;

        public Info() {}

        private Info(Parcel in) {
            m_name = in.readString();
            m_pattern = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(m_name);
            dest.writeString(m_pattern);
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }

    /**
     * Must be set, with a pattern that holds valid JSON, before getDataPreferences is called.
     */
    public Info m_info;
    /**
     * Parse cache of m_info.m_pattern. It is not refreshed if the pattern changes later, and it is
     * not parceled.
     */
    JSONObject m_jsonObj;

    public ActionData() {}

    /**
     * Example: the pattern {"ScanWaitWifi":10,"ScanWifi":true} gives m_timeScanWaitWifi 10 and
     * m_bScanWifi true, and leaves every other field null.
     */
    public Preferences.Data getDataPreferences() {
        Preferences.Data data = new Preferences.Data();

        data.m_network1st = get1stNetwork();
        data.m_network2nd = get2ndNetwork();
        data.m_network3rd = get3rdNetwork();

        data.m_connectionMobile = getConnectionMobile();

        data.m_timeLimitMobile = getTimeLimitMobile();

        data.m_connectionWifi = getConnectionWifi();
        data.m_timeScanWaitWifi = getScanWaitWifi();
        data.m_timeLimitWifi = getTimeLimitWifi();

        data.m_networkTethering = getTetheringNetwork();
        data.m_deviceTethering = getDeviceTethering();

        data.m_connectionBluetooth = getConnectionBluetooth();

        data.m_connectionNfc = getConnectionNfc();

        data.m_bScanWifi = getScanWifi();

        return data;
    }

    private Network.TypeConnection getConnectionMobile() {
        return getTypeConnection("ConnectionMobile");
    }

    private Network.TypeConnection getConnectionWifi() {
        return getTypeConnection("ConnectionWifi");
    }


    private Network.TypeConnection getConnectionBluetooth() {
        return getTypeConnection("ConnectionBluetooth");
    }

    private Network.TypeConnection getConnectionNfc() {
        return getTypeConnection("ConnectionNfc");
    }

    private Network.TypeNetwork get1stNetwork() {
        return getTypeNetwork("1stNetwork");
    }

    private Network.TypeNetwork get2ndNetwork() {
        return getTypeNetwork("2ndNetwork");
    }

    private Network.TypeNetwork get3rdNetwork() {
        return getTypeNetwork("3rdNetwork");
    }

    private Network.TypeNetwork getTetheringNetwork() {
        return getTypeNetwork("TetheringNetwork");
    }

    private Boolean getScanWifi() {
        return getBoolean("ScanWifi");
    }

    private Integer getScanWaitWifi() {
        return getInteger("ScanWaitWifi");
    }

    private Integer getTimeLimitWifi() {
        return getInteger("TimeLimitWifi");
    }

    private Integer getTimeLimitMobile() {
        return getInteger("TimeLimitMobile");
    }

    /**
     * Reads the key TetheringDevice.
     */
    private String getDeviceTethering() {
        return getString("TetheringDevice");
    }
    
    /**
     * A missing key gives null. A present value that names no TypeConnection constant makes
     * valueOf throw IllegalArgumentException. Pattern text that cannot be parsed raises
     * AssertionError.
     */
    private Network.TypeConnection getTypeConnection(String key) {
        if (m_jsonObj == null) {
            try {
                m_jsonObj = new JSONObject(m_info.m_pattern);
            } catch (JSONException e) {
                throw new AssertionError();
            }
        }

        Network.TypeConnection idReturn = null;
        String strConnection;
		try {
			strConnection = m_jsonObj.getString(key);
		} catch (JSONException e) {
			return idReturn;
		}
		idReturn = Network.TypeConnection.valueOf(strConnection);

        return idReturn;
    }

    /**
     * Follows the same rules as getTypeConnection, checked against TypeNetwork.
     */
    private Network.TypeNetwork getTypeNetwork(String key) {
        if (m_jsonObj == null) {
            try {
                m_jsonObj = new JSONObject(m_info.m_pattern);
            } catch (JSONException e) {
                throw new AssertionError();
            }
        }

        Network.TypeNetwork idReturn = null;
        String strNetwork;
		try {
			strNetwork = m_jsonObj.getString(key);
		} catch (JSONException e) {
			return idReturn;
		}
		idReturn = Network.TypeNetwork.valueOf(strNetwork);

        return idReturn;
    }

    /**
     * org.json coerces numeric strings, so "30" and 30 both give 30. A missing or non-numeric
     * value gives null.
     */
    private Integer getInteger(String key) {
        if (m_jsonObj == null) {
            try {
                m_jsonObj = new JSONObject(m_info.m_pattern);
            } catch (JSONException e) {
                throw new AssertionError();
            }
        }

        Integer numReturn = null;
        int num;
		try {
			num = m_jsonObj.getInt(key);
		} catch (JSONException e) {
			return numReturn;
		}
		numReturn = num;

        return numReturn;
    }

    /**
     * Accepts a JSON boolean or the strings "true" and "false". Anything else, or a missing key,
     * gives null.
     */
    private Boolean getBoolean(String key) {
        if (m_jsonObj == null) {
            try {
                m_jsonObj = new JSONObject(m_info.m_pattern);
            } catch (JSONException e) {
                throw new AssertionError();
            }
        }

        Boolean bReturn = null;
        boolean bValue;
		try {
			bValue = m_jsonObj.getBoolean(key);
		} catch (JSONException e) {
			return bReturn;
		}
		bReturn = bValue;

        return bReturn;
    }

    /**
     * Non-string values are coerced to text, so 5 gives "5". A missing key gives null.
     */
    private String getString(String key) {
        if (m_jsonObj == null) {
            try {
                m_jsonObj = new JSONObject(m_info.m_pattern);
            } catch (JSONException e) {
                throw new AssertionError();
            }
        }

        String strReturn = null;
		try {
			strReturn = m_jsonObj.getString(key);
		} catch (JSONException e) {}

        return strReturn;
    }
    //Parcelable
    private ActionData(Parcel in) {
        m_info = Info.CREATOR.createFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        m_info.writeToParcel(dest, flags);
    }

    public static final Creator<ActionData> CREATOR = new Creator<ActionData>() {
        public ActionData createFromParcel(Parcel in) {
            return new ActionData(in);
        }

        public ActionData[] newArray(int size) {
            return new ActionData[size];
        }
    };

}
