/*
 * Tests of how rules are stored and read back. They cover turning an action's JSON pattern into a
 * settings record, and writing settings so that only changed keys are stored. They also check the
 * action database's rules on names, the number fields' fallbacks and two intent lookups. Each test
 * checks one rule, with small examples and the exceptions expected for bad input.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.ConnectionService;
import VelneLor.android.Network;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Application m_app;

    @Before
    public void setUp() {
        m_app = Device.app();
    }

    /**
     * Starts from the sample action named Home and swaps in the given pattern text.
     */
    static ActionData data(String pattern) {
        ActionData data = ActionScreensTest.action("Home");
        data.m_info.m_pattern = pattern;
        return data;
    }

    @Test
    public void actionDataLeavesMissingKeysNullAndRefusesAPatternThatIsNotJson() {
        // The time limit is given as the string "30" and comes back as the Integer 30.
        Preferences.Data data = data("{\"ConnectionWifi\":\"Manual\",\"TimeLimitWifi\":\"30\"}").getDataPreferences();
        assertEquals(Network.TypeConnection.Manual, data.m_connectionWifi);
        assertEquals(Integer.valueOf(30), data.m_timeLimitWifi);
        // Keys missing from the pattern stay null rather than taking default values.
        assertNull(data.m_network1st);
        assertNull(data.m_bScanWifi);
        assertNull(data.m_deviceTethering);

        // A pattern that is not JSON makes the parse throw an AssertionError.
        assertThrows(AssertionError.class, () -> data("not json").getDataPreferences());
    }

    @Test
    public void setDataWritesOnlyWhatChanged() {
        // Writing the unchanged defaults back stores no key and notifies no URI, so defaults never
        // reach the stored preferences.
        Preferences.setData(m_app, Preferences.getData(m_app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(m_app).getAll().isEmpty());
        assertTrue(shadowOf(m_app.getContentResolver()).getNotifiedUris().isEmpty());

        Preferences.Data data = Preferences.getData(m_app);
        data.m_timeLimitMobile = 30;
        Preferences.setData(m_app, data);
        // Changing one field stores exactly one key, and the getter returns the new value.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(m_app).getAll().size());
        assertEquals(30, Preferences.getMobileTimeLimit(m_app));
    }

    @Test
    public void actionDatabaseRefusesADuplicateAMissingNameAndANameClash() {
        ActionDatabase db = new ActionDatabase(m_app);
        db.add(data("{}").m_info);
        // Adding a second action with the same name throws.
        assertThrows(RuntimeException.class, () -> db.add(data("{}").m_info));

        ChangeData change = new ChangeData();
        change.m_infoOld = data("{}").m_info;
        change.m_infoOld.m_name = "Office";
        change.m_infoNew = data("{}").m_info;
        // Changing or deleting a name that is not stored ("Office") throws.
        assertThrows(RuntimeException.class, () -> db.change(change));
        assertThrows(RuntimeException.class, () -> db.delete("Office"));

        change.m_infoNew.m_name = "Office";
        change.m_infoOld.m_name = "Home";
        // Renaming Home to Office succeeds, so Home is free again for the add below.
        db.change(change);
        assertFalse(db.isExistAction("Home"));
        db.add(data("{}").m_info);
        change.m_infoOld.m_name = "Home";
        // Renaming the re-added Home to Office clashes with the existing Office and throws.
        assertThrows(RuntimeException.class, () -> db.change(change));
        db.close();
    }

    @Test
    public void numberFieldsFallBackTo60And3OnBadText() {
        AddActionActivity activity = Robolectric.buildActivity(AddActionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.EditTextMobileTimeLimit)).setText("3000000000");
        ((EditText) activity.findViewById(R.id.EditTextWifiTimeLimit)).setText("");
        ((EditText) activity.findViewById(R.id.EditTextWifiScanWait)).setText("soon");
        // The fragment that builds the ActionData from the form is found by its tag "Info".
        ActionInfoFragment fragment = (ActionInfoFragment) activity.getSupportFragmentManager().findFragmentByTag("Info");

        Preferences.Data data = fragment.getActionData().getDataPreferences();

        // 3000000000 exceeds the int maximum of 2147483647, so like the empty text it falls back
        // to 60; "soon" in the scan-wait field falls back to 3.
        assertEquals(Integer.valueOf(60), data.m_timeLimitMobile);
        assertEquals(Integer.valueOf(60), data.m_timeLimitWifi);
        assertEquals(Integer.valueOf(3), data.m_timeScanWaitWifi);
    }

    @Test
    public void intentPickerRefusesAnUnknownType() {
        Intent intent = new Intent("VelneLor.intent.action.PICK_RECEIVE_INTENT").setType("intent/activity");

        // A type other than broadcast or service makes the picker's setup throw an AssertionError.
        assertThrows(AssertionError.class, () -> Robolectric.buildActivity(PickIntentActivity.class, intent).setup());
    }

    @Test
    public void connectionIntentOfAnUnansweredActionStaysImplicit() {
        // An action that no service answers gives an intent without a component.
        Intent intent = ConnectionService.getIntent(m_app, "VelneLor.NetworkManager.intent.action.CONNECT_OTHER");

        assertNull(intent.getComponent());
        intent = ConnectionService.getIntent(m_app, Network.TypeNetwork.Tethering.m_action);
        // The tethering action resolves to an explicit intent for the tethering client service.
        assertEquals(TetheringClientService.class.getName(), intent.getComponent().getClassName());
    }
}
