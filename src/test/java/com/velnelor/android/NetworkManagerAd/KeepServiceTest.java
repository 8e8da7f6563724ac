/*
 * Checks how two services bind under Robolectric. On create, KeepService binds the tethering
 * server service and each service another package declares for its from-service action, and it
 * unbinds them on destroy. A connection service such as NfcService binds ForegroundService, which
 * posts an ongoing notification that opens Main.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.NetworkManagerAd.R;

import android.app.Notification;
import android.content.ComponentName;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class KeepServiceTest {
    @Test
    public void keepsTheTetheringServerAndEachFromServiceAnswererBoundUntilStopped() {
        // A package unknown to the shadow package manager is added, with an intent filter on
        // KeepService's action, so KeepService's lookup finds this one service.
        ComponentName other = new ComponentName("VelneLor.Other", "VelneLor.Other.ConnectionService");
        ShadowPackageManager manager = shadowOf(Device.app().getPackageManager());
        manager.addServiceIfNotPresent(other);
        manager.addIntentFilterForService(other, new IntentFilter(KeepService.m_actionFromService));

        ServiceController<KeepService> controller = Robolectric.buildService(KeepService.class).create();
        // TetheringServerService and the other app's service
        assertEquals(2, shadowOf(Device.app()).getBoundServiceConnections().size());

        controller.destroy();
        // Destroying KeepService unbinds both connections counted above.
        assertEquals(2, shadowOf(Device.app()).getUnboundServiceConnections().size());
    }

    @Test
    public void foregroundServicePostsTheOngoingNotificationWhileAConnectionServiceIsBound() {
        ServiceController<NfcService> connection = Robolectric.buildService(NfcService.class).create();
        // This is the single bind made in NfcService's onCreate.
        assertEquals(1, shadowOf(Device.app()).getBoundServiceConnections().size());
        // The device creates the service that the connection service binds.
        ServiceController<ForegroundService> foreground = Robolectric.buildService(ForegroundService.class).create();

        Notification notification = shadowOf(foreground.get()).getLastForegroundNotification();
        // The ongoing flag keeps the user from swiping the notification away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Device.app().getString(R.string.app_name), shadowOf(notification).getContentTitle());
        // The content intent is read back through its shadow to see which activity it opens.
        assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        connection.destroy();
        assertEquals(1, shadowOf(Device.app()).getUnboundServiceConnections().size());
        foreground.destroy();
        // Destroying ForegroundService takes it out of the foreground.
        assertTrue(shadowOf(foreground.get()).isForegroundStopped());
    }
}
