/*
 * Main screen that picks a tablet or phone layout, optionally inflates an ad view, wires buttons
 * that open the app's other screens, and keeps the on/off switches matched to the enable
 * preference. User changes on a switch go to ActionService.setKeepServiceEnable, while on/off
 * broadcasts from ActionReceiver come back through m_receiver and update every switch present. The
 * receiver is registered in onCreate and removed by finish or onDestroy, whichever runs first, and
 * m_bRegister prevents a second unregister.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.License;
import VelneLor.android.Tablet;
import VelneLor.android.view.ConnectivityFrameLayout;
import VelneLor.android.view.CornerSwitch;
import VelneLor.android.view.SlideSwitch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.AppOpsManagerCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

public class Main extends Activity {

	static final String m_tag = "NetworkManagerAd";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int idLayout;
		if (Tablet.isTablet(this)) {
			idLayout = R.layout.main_tablet;
		} else {
			idLayout = R.layout.main;
		}
		setContentView(idLayout);

		// The ad is inflated only when the license asks for ads and the layout has the stub;
		// otherwise m_vAd stays null and the lifecycle methods skip it.
		boolean bShowAd = License.isShowAd(this);
		if (bShowAd) {
	        ViewStub vStub = (ViewStub)findViewById(R.id.ViewStubAd);
	        if (vStub != null) {
	        	vStub.setLayoutResource(R.layout.ad);
	        	m_vAd = (ConnectivityFrameLayout) vStub.inflate();
	        }
		}

		Button buttonAction = (Button)findViewById(R.id.ButtonAction);
		buttonAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Tablets open ActionInfosActivity and phones open ActionListActivity.
				if (Tablet.isTablet(Main.this)) {
					intent.setClass(Main.this, ActionInfosActivity.class);
				} else {
					intent.setClass(Main.this, ActionListActivity.class);
				}
				startActivity(intent);
			}
		});

		Button buttonSettings = (Button)findViewById(R.id.ButtonSettings);
		buttonSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Main.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		Button buttonMaintenance = (Button)findViewById(R.id.ButtonMaintenance);
		buttonMaintenance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Main.this, MaintenanceActivity.class);
				startActivity(intent);
			}
		});

		Button buttonUninstall = (Button)findViewById(R.id.ButtonUninstall);
		buttonUninstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Main.this, UninstallActivity.class);
				startActivity(intent);
			}
		});

		Button buttonInformation = (Button)findViewById(R.id.ButtonInformation);
		buttonInformation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInformation();
			}
		});

		Button buttonLicense = (Button)findViewById(R.id.ButtonLicense);
		buttonLicense.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Main.this, LicenseActivity.class);
				startActivity(intent);
			}
		});

		// Each switch is optional in the layout and is kept in a field only when present.
		boolean bEnable = Preferences.getEnable(this);
		SlideSwitch vSlideSwitch = (SlideSwitch) findViewById(R.id.SlideSwitchOnOff);
		if (vSlideSwitch != null) {
			vSlideSwitch.setChecked(bEnable);
			vSlideSwitch.setOnCheckedChangeListener(new SlideSwitch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SlideSwitch view, boolean bChecked) {
					ActionService.setKeepServiceEnable(Main.this, bChecked);
				}
			});
			m_vSlideSwitch = vSlideSwitch;
		}
		// Shared by both corner switches, so toggling either one sets both to the same state.
		CornerSwitch.OnCheckedChangeListener listenerCheck = new CornerSwitch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CornerSwitch view, boolean bChecked) {
				ActionService.setKeepServiceEnable(Main.this, bChecked);
				m_vCornerLeft.setChecked(bChecked);
				m_vCornerRight.setChecked(bChecked);
			}
		};
		CornerSwitch vCornerLeft = (CornerSwitch) findViewById(R.id.CornerSwitchLeft);
		if (vCornerLeft != null) {
			vCornerLeft.setChecked(bEnable);
			vCornerLeft.setOnCheckedChangeListener(listenerCheck);
			m_vCornerLeft = vCornerLeft;
		}
		CornerSwitch vCornerRight = (CornerSwitch) findViewById(R.id.CornerSwitchRight);
		if (vCornerRight != null) {
			vCornerRight.setChecked(bEnable);
			vCornerRight.setOnCheckedChangeListener(listenerCheck);
			m_vCornerRight = vCornerRight;
		}

		// Starts the keep service at launch when it is enabled in preferences.
		boolean bEnableOn = Preferences.getEnable(this);
		if (bEnableOn) {
			ActionService.startKeepService(this);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionReceiver.m_actionOn);
		filter.addAction(ActionReceiver.m_actionOff);
		registerReceiver(m_receiver, filter);
		m_bRegister = true;
	}

	void showInformation() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uriHome = Uri.parse("http://www.appmaker.example/android/NetworkManager/");
        intent.setData(uriHome);
        // If no app can open the page, the click does nothing.
        try {
        	startActivity(intent);
        } catch (ActivityNotFoundException exception) {
        }
	}

	@Override
	public void finish() {
		// Unregistering here as well as in onDestroy covers finishing before destruction; the flag
		// stops the second call, which would otherwise throw.
		if (m_bRegister) {
			unregisterReceiver(m_receiver);
			m_bRegister = false;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (m_vAd != null) {
			m_vAd.destroy();
		}
		if (m_bRegister) {
			unregisterReceiver(m_receiver);
			m_bRegister = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The ad view follows the activity's pause and resume.
		if (m_vAd != null) {
			m_vAd.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (m_vAd != null) {
			m_vAd.resume();
		}
		super.onResume();
	}

	BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean bEnable;
			switch (action) {
			case ActionReceiver.m_actionOn:
				bEnable = true;
				break;
			case ActionReceiver.m_actionOff:
				bEnable = false;
				break;
			default:
				// Only the two actions in the filter reach this receiver, so any other action is
				// treated as impossible.
				throw new AssertionError();
			}
			if (m_vSlideSwitch != null) {
	        	m_vSlideSwitch.setChecked(bEnable);
			}
			if (m_vCornerLeft != null) {
	        	m_vCornerLeft.setChecked(bEnable);
			}
			if (m_vCornerRight != null) {
	        	m_vCornerRight.setChecked(bEnable);
			}
        }
    };

	SlideSwitch m_vSlideSwitch;
	CornerSwitch m_vCornerLeft;
	CornerSwitch m_vCornerRight;
	ConnectivityFrameLayout m_vAd = null;
	boolean m_bRegister = false;

	/**
	 * Returns true only when the app-op check for writing settings reports MODE_ALLOWED; any other
	 * mode, or a SecurityException, gives false.
	 */
	static boolean isAllowWriteSettings(Context context) {
		boolean bAllow = false;
		String namePackage = context.getPackageName();
		int uid = android.os.Process.myUid();
		try {
			int mode = AppOpsManagerCompat.noteOp(context
					, "android:write_settings", uid, namePackage);
			bAllow = mode == AppOpsManagerCompat.MODE_ALLOWED;
		} catch (SecurityException exception) {
			bAllow = false;
		}
		return bAllow;
	}

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    static class Lv10_ {
        static boolean isExistNfc(Context context) {
			// True exactly when the device reports a default NFC adapter.
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
			boolean bExist = adapter != null;
			return bExist;
		}
	}
}
