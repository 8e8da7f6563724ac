/*
 * Tests NotificationActivity, the screen behind the app's error notifications, under Robolectric.
 * Each static notify method posts a notification under its own id. Its content intent opens this
 * activity with an int action extra, which picks the message and whether the setting button or the
 * information view is shown. The setting button leads either to the system write-settings screen
 * or to a location permission request. The activity finishes once the returning result or the
 * grant allows it.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.NetworkManagerAd.R;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * Set before each test to the Robolectric application, whose shadow holds posted notifications
     * and started activities.
     */
    Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
    }

    NotificationActivity open(int action) {
        // Only the action extra is set, since it alone picks what the activity shows.
        Intent intent = new Intent(m_app, NotificationActivity.class).putExtra(NotificationActivity.m_keyExtra_Action, action);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @Test
    public void anErrorNotificationOpensTheScreenWithItsMessage() {
        NotificationActivity.notifyErrorNotAllowWifiTethering(m_app);

        NotificationManager manager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the Wi-Fi tethering id, and its text is the library's
        // not-allowed message.
        Notification notification = shadowOf(manager).getNotification(NotificationActivity.m_idNotification_WifiTethering);
        assertEquals(m_app.getString(VelneLor.android.R.string.message_not_allowed), shadowOf(notification).getContentText());
        // The intent saved inside the pending intent is read back and used to open the activity,
        // as a tap on the notification would.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();

        assertEquals(m_app.getString(R.string.label_not_allowed_wifi_tethering), activity.m_vMessage.getText().toString());
        // This kind shows the setting button and hides the information view.
        assertEquals(View.VISIBLE, activity.m_vSetting.getVisibility());
        assertEquals(View.GONE, activity.m_vInformation.getVisibility());
    }

    @Test
    public void eachErrorPostsItsNotificationThatOpensItsKind() {
        // Eight kinds are posted, one call each.
        NotificationActivity.notifyErrorNotGrantedMobileAccess(m_app);
        NotificationActivity.notifyErrorNotGrantedNfcAccess(m_app);
        NotificationActivity.notifyErrorNotAllowWifiTethering(m_app);
        NotificationActivity.notifyErrorNotAllowWifiApScan(m_app);
        NotificationActivity.notifyErrorNotAllowBluetoothTethering(m_app);
        NotificationActivity.notifyErrorNonSupportedBluetoothTethering(m_app);
        NotificationActivity.notifyErrorNonSupportedMobile(m_app);
        NotificationActivity.notifyErrorNonSupportedNfc(m_app);

        NotificationManager manager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row pairs a notification id with the action value its content intent must carry.
        int[][] kinds = {
            { NotificationActivity.m_idNotification_MobileAccess, NotificationActivity.m_valueExtra_Action_MobileAccess },
            { NotificationActivity.m_idNotification_NfcAccess, NotificationActivity.m_valueExtra_Action_NfcAccess },
            { NotificationActivity.m_idNotification_WifiTethering, NotificationActivity.m_valueExtra_Action_WifiTethering },
            { NotificationActivity.m_idNotification_WifiApScan, NotificationActivity.m_valueExtra_Action_WifiApScan },
            { NotificationActivity.m_idNotification_BluetoothTethering, NotificationActivity.m_valueExtra_Action_BluetoothTethering },
            { NotificationActivity.m_idNotification_NonSupportedBluetoothTethering, NotificationActivity.m_valueExtra_Action_NonSupportedBluetoothTethering },
            { NotificationActivity.m_idNotification_NonSupportedMobile, NotificationActivity.m_valueExtra_Action_NonSupportedMobile },
            { NotificationActivity.m_idNotification_NonSupportedNfc, NotificationActivity.m_valueExtra_Action_NonSupportedNfc },
        };
        // The count matching the number of rows shows that no two kinds share an id, since a
        // repeated id would replace the earlier notification.
        assertEquals(kinds.length, shadowOf(manager).size());
        for (int[] kind : kinds) {
            Intent intent = shadowOf(shadowOf(manager).getNotification(kind[0]).contentIntent).getSavedIntent();
            // getIntExtra gives the default 0 when the extra is absent.
            assertEquals(kind[1], intent.getIntExtra(NotificationActivity.m_keyExtra_Action, 0));
        }
    }

    @Test
    public void eachKindShowsItsMessage() {
        // There are nine kinds here, one more than above, because the timer notifier kind has no
        // notify call in this test and is opened directly.
        int[][] kinds = {
            { NotificationActivity.m_valueExtra_Action_MobileAccess, R.string.label_not_granted_mobile_access },
            { NotificationActivity.m_valueExtra_Action_NfcAccess, R.string.label_not_granted_nfc_access },
            { NotificationActivity.m_valueExtra_Action_WifiTethering, R.string.label_not_allowed_wifi_tethering },
            { NotificationActivity.m_valueExtra_Action_WifiApScan, R.string.label_not_allowed_wifi_ap_scan },
            { NotificationActivity.m_valueExtra_Action_BluetoothTethering, R.string.label_not_allowed_bluetooth_tethering },
            { NotificationActivity.m_valueExtra_Action_TimerNotifier, R.string.label_no_library_application },
            { NotificationActivity.m_valueExtra_Action_NonSupportedBluetoothTethering, R.string.label_non_supported_bluetooth_tethering },
            { NotificationActivity.m_valueExtra_Action_NonSupportedMobile, R.string.label_non_supported_mobile },
            { NotificationActivity.m_valueExtra_Action_NonSupportedNfc, R.string.label_non_supported_nfc },
        };
        for (int[] kind : kinds) {
            // A new activity is opened for each row, so no state carries over between kinds.
            assertEquals(m_app.getString(kind[1]), open(kind[0]).m_vMessage.getText().toString());
        }
    }

    @Test
    public void theWriteSettingsScreenClosesThisOneOnceItIsAllowed() {
        NotificationActivity activity = open(NotificationActivity.m_valueExtra_Action_BluetoothTethering);
        // For Bluetooth tethering, the setting button opens the system screen for changing system
        // settings, scoped to this package.
        activity.m_vSetting.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:VelneLor.NetworkManagerAd", settings.getDataString());

        // The write-settings op is allowed here, so coming back from that screen closes this one.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScanScreenAsksForLocationAndClosesOnceGranted() {
        NotificationActivity activity = open(NotificationActivity.m_valueExtra_Action_WifiApScan);
        // For the access-point scan kind, the button asks for coarse location instead of opening a
        // settings screen.
        activity.m_vSetting.performClick();

        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION };
        // The result is delivered by hand with the activity's location request code, and a denial
        // leaves the screen open.
        activity.onRequestPermissionsResult(NotificationActivity.m_idPermission_Location, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(activity.isFinishing());
        // A grant on the same request code closes the screen.
        activity.onRequestPermissionsResult(NotificationActivity.m_idPermission_Location, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(activity.isFinishing());
    }
}
