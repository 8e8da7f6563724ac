/*
 * Robolectric tests that drive ActionReceiver with broadcasts, then check preferences, started
 * services and the boot registration. deliver sends a broadcast through Device, takes the next
 * started service and asserts it is ActionService. It then runs onHandleIntent on that intent, so
 * each test sees the work the receiver hands off. Turning on enables the preference, starts
 * KeepService and broadcasts Boot's register action; turning off reverses all three. The pattern
 * tests apply a saved action by name, and a boot broadcast starts KeepService only once the app is
 * enabled.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.android.Boot;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {
    Application m_app;

    @Before
    public void setUp() {
        m_app = Device.app();
    }

    /** Sends the broadcast, and runs the ActionService that the receiver starts, as the device does. */
    void deliver(Intent broadcast) {
        Device.broadcast(broadcast);
        Intent started = shadowOf(m_app).getNextStartedService();
        // Every delivered broadcast must start ActionService first; any other service here fails
        // the test before the intent is handled.
        assertEquals(ActionService.class.getName(), started.getComponent().getClassName());
        ActionService service = Robolectric.buildService(ActionService.class, started).create().get();
        service.onHandleIntent(started);
    }

    String lastBroadcastAction() {
        List<Intent> intents = shadowOf(m_app).getBroadcastIntents();
        // Only the latest broadcast is checked, so broadcasts from earlier steps do not affect the
        // result.
        return intents.get(intents.size() - 1).getAction();
    }

    @Test
    public void onAndOffSwitchTheKeepServiceAndTheBootRegistration() {
        deliver(new Intent(ActionReceiver.m_actionOn));
        assertTrue(Preferences.getEnable(m_app));
        // deliver has already taken the ActionService start, so the next started service must be
        // KeepService.
        assertEquals(KeepService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
        assertEquals(Boot.m_actionRegister, lastBroadcastAction());

        deliver(new Intent(ActionReceiver.m_actionOff));
        assertFalse(Preferences.getEnable(m_app));
        assertEquals(KeepService.class.getName(), shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
        assertEquals(Boot.m_actionUnregister, lastBroadcastAction());
    }

    @Test
    public void patternAppliesTheSavedActionNamed() {
        ActionDatabase db = new ActionDatabase(m_app);
        db.add(ActionScreensTest.action("Home").m_info);
        db.close();

        deliver(new Intent(ActionReceiver.m_actionPattern).putExtra(ActionReceiver.m_keyExtra_Name, "Home"));

        ActionScreensTest.assertTakenByPreferences(m_app);
    }

    @Test
    public void patternWithSomeKeysChangesOnlyThose() {
        ActionDatabase db = new ActionDatabase(m_app);
        // This pattern holds one key, so applying it may write only that one preference.
        db.add(RulesTest.data("{\"TimeLimitMobile\":\"30\"}").m_info);
        db.close();

        deliver(new Intent(ActionReceiver.m_actionPattern).putExtra(ActionReceiver.m_keyExtra_Name, "Home"));

        assertEquals(30, Preferences.getMobileTimeLimit(m_app));
        // A single entry in the default shared preferences shows that keys missing from the
        // pattern were not written.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(m_app).getAll().size());
    }

    @Test
    public void bootCompletedStartsTheKeepServiceOnlyWhenEnabled() {
        Intent boot = new Intent("VelneLor.BootCompletedManager.intent.action.BOOT_COMPLETED");
        deliver(boot);
        // The app is disabled by default, so once deliver has taken the ActionService start no
        // further service is queued and the result is null.
        assertNull(shadowOf(m_app).getNextStartedService());

        Preferences.setEnable(m_app, true);
        deliver(boot);
        assertEquals(KeepService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
    }
}
