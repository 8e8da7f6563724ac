package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the license notice of the Android Support Library that the app ships.
 */
public class LicenseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All of the notice comes from the license_activity layout.
		setContentView(R.layout.license_activity);
	}
}
