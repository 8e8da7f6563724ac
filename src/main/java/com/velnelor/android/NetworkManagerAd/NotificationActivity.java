/*
 * Tells the user about a connectivity action that is blocked, needs a permission, or is not
 * supported, first through a notification and then through this screen. The static notifyError
 * helpers post a notification whose tap opens this activity with an action code in the intent
 * extras. onCreate turns that code into a message and may show a Settings or Information button.
 * Those buttons open the system write-settings page, ask for location permission, or open a web
 * page. When the result callback finds the permission granted, the activity closes itself. An ad
 * view is added only when License allows it, and it follows the activity's resume, pause and
 * destroy.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.License;
import VelneLor.android.view.ConnectivityFrameLayout;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

public class NotificationActivity extends Activity
{
	/**
	 * Every sender must put one of the action values below under this key; a missing extra reads
	 * as Dummy and is treated as a programming error.
	 */
	static final String m_keyExtra_Action = "action";
	/**
	 * The value 0 is also the default that getIntExtra returns, so no sender may use it as a real
	 * action.
	 */
	static final int m_valueExtra_Action_Dummy = 0;
	static final int m_valueExtra_Action_MobileAccess = 1;
	static final int m_valueExtra_Action_NfcAccess = 2;
	static final int m_valueExtra_Action_WifiTethering = 3;
	static final int m_valueExtra_Action_WifiApScan = 4;
	static final int m_valueExtra_Action_BluetoothTethering = 5;
	static final int m_valueExtra_Action_TimerNotifier = 6;
	static final int m_valueExtra_Action_NonSupportedBluetoothTethering = 7;
	static final int m_valueExtra_Action_NonSupportedMobile = 8;
	static final int m_valueExtra_Action_NonSupportedNfc = 9;
	/**
	 * These request codes are checked again in onRequestPermissionsResult and onActivityResult,
	 * and both throw on any code they do not know.
	 */
	static final int m_idPermission_Location = 1;
	static final int m_idActivity_ChangeNetworkState = 2;
	
    /**
     * Each error kind has its own notification id, so the same error raised twice replaces its old
     * notification, while different errors show side by side.
     */
    static final int m_idNotification_Foreground = 1;
    static final int m_idNotification_MobileAccess = 2;
    static final int m_idNotification_NfcAccess = 3;
    static final int m_idNotification_WifiTethering = 4;
    static final int m_idNotification_WifiApScan = 5;
    static final int m_idNotification_BluetoothTethering = 6;
    static final int m_idNotification_NonSupportedBluetoothTethering = 7;
    static final int m_idNotification_NonSupportedMobile = 8;
    static final int m_idNotification_NonSupportedNfc = 9;
    
    /**
     * Each action gets its own PendingIntent request code. PendingIntent matching ignores extras,
     * so with one shared code and flags 0 every notification would reuse the first PendingIntent
     * and open with its old action extra.
     */
    static final int m_idPending_MobileAccess = 1;
    static final int m_idPending_NfcAccess = 2;
    static final int m_idPending_WifiTethering = 3;
    static final int m_idPending_WifiApScan = 4;
    static final int m_idPending_BluetoothTethering = 5;
    static final int m_idPending_NonSupportedBluetoothTethering = 6;
    static final int m_idPending_NonSupportedMobile = 7;
    static final int m_idPending_NonSupportedNfc = 8;
    
	/**
	 * This stays null unless onCreate inflated the ad stub, and every lifecycle method checks it
	 * before use.
	 */
	ConnectivityFrameLayout m_vAd = null;
	TextView m_vMessage;
	Button m_vSetting;
	Button m_vInformation;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notification_activity);

		// The ad layout is inflated into the stub only when the license says ads are shown.
		// Otherwise the stub is never inflated.
		boolean bShowAd = License.isShowAd(this);
		if(bShowAd)
		{
			ViewStub vStub = (ViewStub)findViewById(R.id.ViewStubAd);
			if(vStub != null)
			{
				vStub.setLayoutResource(R.layout.ad);
				m_vAd = (ConnectivityFrameLayout)vStub.inflate();
			}
		}

		m_vMessage = (TextView)findViewById(VelneLor.android.R.id.TextViewMessage);
		Button vSetting = (Button)findViewById(R.id.ButtonSettings);
		vSetting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickSetting();
			}
		});
		m_vSetting = vSetting;
		Button vInformation = (Button)findViewById(R.id.ButtonInformation);
		vInformation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickInformation();
			}
		});
		m_vInformation = vInformation;
		
		Intent intent = getIntent();
		// A missing extra reads as the Dummy value and falls into the AssertionError branch
		// below.
		int action = intent.getIntExtra(m_keyExtra_Action, m_valueExtra_Action_Dummy);
		// Each valid code sets the message, and some also make one button visible. The button
		// handlers read the same extra again and accept only the codes that made their button
		// visible here.
		switch(action)
		{
		case m_valueExtra_Action_Dummy:
			throw new AssertionError();
		case m_valueExtra_Action_MobileAccess:
			m_vMessage.setText(R.string.label_not_granted_mobile_access);
			break;
		case m_valueExtra_Action_NfcAccess:
			m_vMessage.setText(R.string.label_not_granted_nfc_access);
			break;
		// Only the Wi-Fi tethering, Wi-Fi AP scan and Bluetooth tethering cases make the Settings
		// button visible, and these are the only cases onClickSetting handles without throwing.
		case m_valueExtra_Action_WifiTethering:
			m_vMessage.setText(R.string.label_not_allowed_wifi_tethering);
			m_vSetting.setVisibility(View.VISIBLE);
			break;
		case m_valueExtra_Action_WifiApScan:
			m_vMessage.setText(R.string.label_not_allowed_wifi_ap_scan);
			m_vSetting.setVisibility(View.VISIBLE);
			break;
		case m_valueExtra_Action_BluetoothTethering:
			m_vMessage.setText(R.string.label_not_allowed_bluetooth_tethering);
			m_vSetting.setVisibility(View.VISIBLE);
			break;
		// Only the TimerNotifier case makes the Information button visible, which matches the
		// single case that onClickInformation accepts.
		case m_valueExtra_Action_TimerNotifier:
			m_vMessage.setText(VelneLor.android.R.string.label_no_library_application);
			m_vInformation.setVisibility(View.VISIBLE);
			break;
		case m_valueExtra_Action_NonSupportedBluetoothTethering:
			m_vMessage.setText(R.string.label_non_supported_bluetooth_tethering);
			break;
		case m_valueExtra_Action_NonSupportedMobile:
			m_vMessage.setText(R.string.label_non_supported_mobile);
			break;
		case m_valueExtra_Action_NonSupportedNfc:
			m_vMessage.setText(R.string.label_non_supported_nfc);
			break;
		default:
			throw new AssertionError();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(m_vAd != null)
		{
			m_vAd.resume();
		}
	}
	
	@Override
	protected void onPause()
	{
		// The ad is paused before super.onPause, and destroyed before super.onDestroy below, so it
		// is stopped while the activity is still fully set up.
		if(m_vAd != null)
		{
			m_vAd.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		if(m_vAd != null)
		{
			m_vAd.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * This runs from the Settings button. It rereads the action from the launch intent instead of
	 * keeping it in a field, and sends it to the handler for that case. Any code whose button is
	 * not made visible in onCreate throws.
	 */
	void onClickSetting()
	{
		Intent intent = getIntent();
		int action = intent.getIntExtra(m_keyExtra_Action, m_valueExtra_Action_Dummy);
		switch(action)
		{
		case m_valueExtra_Action_Dummy:
			throw new AssertionError();
		case m_valueExtra_Action_MobileAccess:
			throw new AssertionError();
		case m_valueExtra_Action_NfcAccess:
			throw new AssertionError();
		case m_valueExtra_Action_WifiTethering:
			onClickSetting_WifiTethering();
			break;
		case m_valueExtra_Action_WifiApScan:
			onClickSetting_WifiApScan();
			break;
		case m_valueExtra_Action_BluetoothTethering:
			onClickSetting_BluetoothTethering();
			break;
		case m_valueExtra_Action_TimerNotifier:
			throw new AssertionError();
		case m_valueExtra_Action_NonSupportedBluetoothTethering:
			throw new AssertionError();
		case m_valueExtra_Action_NonSupportedMobile:
			throw new AssertionError();
		case m_valueExtra_Action_NonSupportedNfc:
			throw new AssertionError();
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Opens the system screen that lets this package change system settings, selected through a
	 * package: URI built from the app's own package name.
	 */
	void onClickSetting_WifiTethering()
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		String namePackage = getPackageName();
		Uri data = Uri.fromParts("package", namePackage, null);
		intent.setData(data);
		try
		{
			// The result comes back through onActivityResult under
			// m_idActivity_ChangeNetworkState, where the write-settings op is checked again.
			startActivityForResult(intent, m_idActivity_ChangeNetworkState);
		}
		catch(android.content.ActivityNotFoundException e)
		{
			// If ActivityNotFoundException is not caught,
			// it jumps to toplevel and is broken here.
		}
	}
	
	/**
	 * This is the same screen and request code as the Wi-Fi tethering case, so both share one
	 * result path.
	 */
	void onClickSetting_BluetoothTethering()
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		String namePackage = getPackageName();
		Uri data = Uri.fromParts("package", namePackage, null);
		intent.setData(data);
		try
		{
			startActivityForResult(intent, m_idActivity_ChangeNetworkState);
		}
		catch(android.content.ActivityNotFoundException e)
		{
			// If ActivityNotFoundException is not caught,
			// it jumps to toplevel and is broken here.
		}
	}
	
	/**
	 * Asks for coarse location, and the answer arrives in onRequestPermissionsResult under
	 * m_idPermission_Location. Only one permission is requested, so the handler there checks only
	 * grantResults[0].
	 */
	void onClickSetting_WifiApScan()
	{
		String[] aPermission = { Manifest.permission.ACCESS_COARSE_LOCATION };
		ActivityCompat.requestPermissions(this, aPermission, m_idPermission_Location);
	}
	
	/**
	 * This runs from the Information button and accepts only the TimerNotifier action. Every other
	 * code throws, just as in onClickSetting.
	 */
	void onClickInformation()
	{
		Intent intent = getIntent();
		int action = intent.getIntExtra(m_keyExtra_Action, m_valueExtra_Action_Dummy);
		switch(action)
		{
		case m_valueExtra_Action_Dummy:
			throw new AssertionError();
		case m_valueExtra_Action_MobileAccess:
			throw new AssertionError();
		case m_valueExtra_Action_NfcAccess:
			throw new AssertionError();
		case m_valueExtra_Action_WifiTethering:
			throw new AssertionError();
		case m_valueExtra_Action_WifiApScan:
			throw new AssertionError();
		case m_valueExtra_Action_BluetoothTethering:
			throw new AssertionError();
		case m_valueExtra_Action_TimerNotifier:
			onClickInformation_TimerNotifier();
			break;
		case m_valueExtra_Action_NonSupportedBluetoothTethering:
			throw new AssertionError();
		case m_valueExtra_Action_NonSupportedMobile:
			throw new AssertionError();
		case m_valueExtra_Action_NonSupportedNfc:
			throw new AssertionError();
		default:
			throw new AssertionError();
		}
	}

	void onClickInformation_TimerNotifier()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        String urlWeb = "http://www.vendor.example/android/TimerNotifier/";
        Uri dataWeb = Uri.parse(urlWeb);
        intent.setData(dataWeb);
        try
        {
        	// If no activity can handle the link, the exception is swallowed, nothing opens, and
        	// this screen stays up.
        	startActivity(intent);
        }
        catch(android.content.ActivityNotFoundException e)
        {
        	// If ActivityNotFoundException is not caught,
        	// it jumps to toplevel and is broken here.
        }
	}
	
	/**
	 * Each wrapper passes one fixed set of notification id, message, action code and pending code,
	 * taken from the tables above. Adding a new error means adding an entry to each table and a
	 * case in every switch.
	 */
	static void notifyErrorNotGrantedMobileAccess(Context context)
	{
		notifyError(context, m_idNotification_MobileAccess, VelneLor.android.R.string.message_not_granted, m_valueExtra_Action_MobileAccess, m_idPending_MobileAccess);
	}
	
	static void notifyErrorNotGrantedNfcAccess(Context context)
	{
		notifyError(context, m_idNotification_NfcAccess, VelneLor.android.R.string.message_not_granted, m_valueExtra_Action_NfcAccess, m_idPending_NfcAccess);
	}
	
	static void notifyErrorNotAllowWifiTethering(Context context)
	{
		notifyError(context, m_idNotification_WifiTethering, VelneLor.android.R.string.message_not_allowed, m_valueExtra_Action_WifiTethering, m_idPending_WifiTethering);
	}
	
	static void notifyErrorNotAllowWifiApScan(Context context)
	{
		notifyError(context, m_idNotification_WifiApScan, VelneLor.android.R.string.message_not_allowed, m_valueExtra_Action_WifiApScan, m_idPending_WifiApScan);
	}
	
	static void notifyErrorNotAllowBluetoothTethering(Context context)
	{
		notifyError(context, m_idNotification_BluetoothTethering, VelneLor.android.R.string.message_not_allowed, m_valueExtra_Action_BluetoothTethering, m_idPending_BluetoothTethering);
	}
	
	/**
	 * The non-supported errors use this app's own message_non_supported string. The other errors
	 * use the library's message_not_granted or message_not_allowed strings.
	 */
	static void notifyErrorNonSupportedBluetoothTethering(Context context)
	{
		notifyError(context, m_idNotification_NonSupportedBluetoothTethering, R.string.message_non_supported, m_valueExtra_Action_NonSupportedBluetoothTethering, m_idPending_NonSupportedBluetoothTethering);
	}

	static void notifyErrorNonSupportedMobile(Context context)
	{
		notifyError(context, m_idNotification_NonSupportedMobile, R.string.message_non_supported, m_valueExtra_Action_NonSupportedMobile, m_idPending_NonSupportedMobile);
	}
	
	static void notifyErrorNonSupportedNfc(Context context)
	{
		notifyError(context, m_idNotification_NonSupportedNfc, R.string.message_non_supported, m_valueExtra_Action_NonSupportedNfc, m_idPending_NonSupportedNfc);
	}
	
	/**
	 * Builds and posts one notification. The title is the app name and the text is idMessage.
	 * Tapping it opens this activity with idAction as the action extra, through a PendingIntent
	 * keyed by idPending. It is posted under idNotification, which replaces any notification
	 * already there with that id.
	 */
	static void notifyError(Context context, int idNotification, int idMessage, int idAction, int idPending)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		String title = context.getString(R.string.app_name);
		builder.setContentTitle(title);
		
		String text = context.getString(idMessage);
		builder.setContentText(text);

		builder.setSmallIcon(android.R.drawable.stat_notify_error);
		
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		builder.setLargeIcon(icon);

		// Auto-cancel removes the notification once it is tapped, so the screen it opens is the
		// only place the error is still shown.
		builder.setAutoCancel(true);
		
		long when = System.currentTimeMillis();
		builder.setWhen(when);
		
		Intent intent = new Intent();
		intent.setClass(context, NotificationActivity.class);
		intent.putExtra(m_keyExtra_Action, idAction);
		// Flags 0 means an existing matching PendingIntent is reused as it stands, so idPending
		// must differ between actions for the extras to stay apart.
		PendingIntent pending = PendingIntent.getActivity(context, idPending, intent, 0);
		builder.setContentIntent(pending);

		Notification notification = builder.build();
		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		manager.notify(idNotification, notification);
	}
	
	/**
	 * This starts the TimerNotifier screen right away, without posting a notification.
	 */
	static void startActivityTimerNotifier(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, NotificationActivity.class);
		intent.putExtra(m_keyExtra_Action, m_valueExtra_Action_TimerNotifier);
		context.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// super is called first. Any request code this class did not send throws.
		switch(requestCode)
		{
		case m_idActivity_ChangeNetworkState:
			onActivityResult_ChangeNetworkState(resultCode, data);
			break;
		default:
			throw new AssertionError();
		}
	}
	
	/**
	 * resultCode and data are not used. Whether to close depends only on the current mode of the
	 * write_settings app op for this uid and package.
	 */
	void onActivityResult_ChangeNetworkState(int resultCode, Intent data)
	{
		// data =
		//	is one that is specified by Intent when calling startActivityForResult()
		// resultCode =
		//	RESULT_OK, RESULT_CANCELED or RESULT_FIRST_USER can be specified.

		String namePackage = getPackageName();
		int uid = android.os.Process.myUid();
		int mode = AppOpsManagerCompat.noteOp(this, "android:write_settings", uid, namePackage);
		if(mode == AppOpsManagerCompat.MODE_ALLOWED)
		{
			// Closes only when the op is allowed. If the user came back without granting it, the
			// screen stays so they can press Settings again.
			finish();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode)
		{
		case m_idPermission_Location:
			onRequestPermissionsResult_Location(permissions, grantResults);
			break;
		default:
			throw new AssertionError();
		}
	}
	
	/**
	 * The screen closes only when the location permission is granted. A denial leaves it open for
	 * another try.
	 */
	void onRequestPermissionsResult_Location(String[] permission, int[] grantResults)
	{
		// grantResults is empty when the request was interrupted;
		// the permission is not granted in that case
		if(grantResults.length > 0)
		{
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				finish();
			}
		}
	}
}
