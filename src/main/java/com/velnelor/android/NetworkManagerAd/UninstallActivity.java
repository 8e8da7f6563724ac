/*
 * Lets the user choose which radios (cell, Wi-Fi, Bluetooth, NFC) to store in the airplane-mode
 * radios setting, then starts the system uninstall of this app's package. onCreate binds the four
 * check boxes and inflates an ad view from a stub when ads are licensed. On API 16 and below it
 * enables and pre-checks each box by whether that radio exists; on later levels it disables the
 * whole radio group. When the ad view exists, it is resumed, paused and destroyed with the
 * activity. The uninstall button runs uninstall(), which writes the checked names as a comma list
 * before firing ACTION_DELETE.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.License;
import VelneLor.android.ViewManager;
import VelneLor.android.view.ConnectivityFrameLayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;

public class UninstallActivity extends Activity {

	/**
	 * Null when ads are off or the stub is missing, so each lifecycle method checks it before
	 * forwarding the call.
	 */
	ConnectivityFrameLayout m_vAd = null;

	CheckBox m_vCell;
	CheckBox m_vWifi;
	CheckBox m_vBluetooth;
	CheckBox m_vNfc;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uninstall_activity);

		m_vCell = (CheckBox) findViewById(R.id.checkCell);
		m_vWifi = (CheckBox) findViewById(R.id.checkWifi);
		m_vBluetooth = (CheckBox) findViewById(R.id.checkBluetooth);
		m_vNfc = (CheckBox) findViewById(R.id.checkNfc);

		boolean bAd = License.isShowAd(this);
		if (bAd) {
			ViewStub vStub = (ViewStub) findViewById(R.id.ViewStubAd);
			if (vStub != null) {
				vStub.setLayoutResource(R.layout.ad);
				m_vAd = (ConnectivityFrameLayout) vStub.inflate();
			}
		}

		Button vUninstall = (Button) findViewById(R.id.ButtonUninstall);
		vUninstall.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View view) {
				uninstall();
			}}
		);

		int nLevelApi = Build.VERSION.SDK_INT;
		// JELLY_BEAN is API 16; above it the boxes stay disabled and uninstall() writes no
		// setting.
		if ( nLevelApi <= VERSION_CODES.JELLY_BEAN ) {
			// up to 4.1
			boolean bAvailable;

			bAvailable = MobileService.isAvailable(this);
			m_vCell.setEnabled(bAvailable);
			// The initial check state is set only on a fresh start, so a recreated activity keeps
			// the check state the boxes restored.
			if ( savedInstanceState==null ) {
				m_vCell.setChecked(bAvailable);
			}

			bAvailable = WifiService.isAvailable(this);
			m_vWifi.setEnabled(bAvailable);
			if ( savedInstanceState==null ) {
				m_vWifi.setChecked(bAvailable);
			}

			bAvailable = BluetoothService.isAvailable();
			m_vBluetooth.setEnabled(bAvailable);
			if ( savedInstanceState==null ) {
				m_vBluetooth.setChecked(bAvailable);
			}

			bAvailable = false;
			// NFC is probed only from API 10 (GINGERBREAD_MR1); on earlier levels its box stays
			// disabled.
			if ( VERSION_CODES.GINGERBREAD_MR1 <= nLevelApi ) {
				bAvailable = Main.Lv10_.isExistNfc(this);
			}
			m_vNfc.setEnabled(bAvailable);
			if ( savedInstanceState==null ) {
				m_vNfc.setChecked(bAvailable);
			}
		} else {
			// 4.2 and later
			ViewManager.setEnabledTraversal(findViewById(R.id.layoutAirplainRadios), false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ( m_vAd != null ) {
			m_vAd.resume();
		}
	}

	@Override
	protected void onPause() {
		if ( m_vAd != null ) {
			m_vAd.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if ( m_vAd != null ) {
			m_vAd.destroy();
		}
		super.onDestroy();
	}


	/**
	 * Accumulates a comma-separated list; m_b1st is true until the first entry is added, so that
	 * entry gets no leading comma.
	 */
	static class Builder {
		StringBuilder m_builder = new StringBuilder();
		boolean m_b1st = true;
	}
	/**
	 * Adds s only when bChecked; e.g. with only cell and nfc checked the result is "cell,nfc", and
	 * with nothing checked it stays an empty string.
	 */
	void append(Builder builder, String s, boolean bChecked) {
		if ( !bChecked ) return;

		if ( !builder.m_b1st ) {
			builder.m_builder.append(',');
		}
		builder.m_builder.append(s);
		builder.m_b1st = false;
	}

	/**
	 * On API 16 and below the checked radio names are written first, so the setting is stored
	 * before the uninstall dialog opens; on every level the method then sends ACTION_DELETE with a
	 * package: URI built from this app's package name.
	 */
	@SuppressWarnings("deprecation")
	void uninstall() {
		int nLevelApi = Build.VERSION.SDK_INT;
		if ( nLevelApi <= VERSION_CODES.JELLY_BEAN ) {
			// up to 4.1
			Builder builder = new Builder();

			boolean bChecked;

			bChecked = m_vCell.isChecked();
			append(builder,"cell",bChecked);

			bChecked = m_vWifi.isChecked();
			append(builder,"wifi",bChecked);

			bChecked = m_vBluetooth.isChecked();
			append(builder,"bluetooth",bChecked);

			bChecked = m_vNfc.isChecked();
			append(builder,"nfc",bChecked);

			ContentResolver resolver = this.getContentResolver();
			String stringValue = builder.m_builder.toString();
			Settings.System.putString(
					resolver,
					Settings.Global.AIRPLANE_MODE_RADIOS,
					stringValue);
		}

		String namePackage = getPackageName();

		Uri uriPackage = Uri.fromParts("package", namePackage, null);

		Intent intentUninstall = new Intent();
		intentUninstall.setAction(Intent.ACTION_DELETE);
		intentUninstall.setData(uriPackage);

		startActivity(intentUninstall);
	}
}
