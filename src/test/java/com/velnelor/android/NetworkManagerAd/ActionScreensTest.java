/*
 * Robolectric tests for the screens that list, add, change, delete and apply saved actions, and
 * for the settings screen. Actions are saved through ActionDatabase with one fixed JSON pattern.
 * assertTakenByPreferences checks five of its values in Preferences to prove the pattern was
 * applied. Each test builds its activity with setup, acts on views found by id, and then checks
 * started activities, the finishing state, toasts, the database or preferences. Add and change
 * also cover refusing a name that is already saved.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.Network;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionScreensTest {
    /**
     * Every test action uses this pattern, for example Mobile first, Wifi second, Wifi Manual, a
     * Wifi time limit of 40 and a tethering device address. These are the values
     * assertTakenByPreferences expects after the pattern is applied.
     */
    static final String m_pattern = "{\"1stNetwork\":\"Mobile\",\"2ndNetwork\":\"Wifi\",\"3rdNetwork\":\"None\","
            + "\"TetheringNetwork\":\"Bluetooth\",\"ConnectionMobile\":\"Manual\",\"ConnectionWifi\":\"Manual\","
            + "\"ConnectionBluetooth\":\"Manual\",\"ConnectionNfc\":\"Manual\",\"TimeLimitMobile\":30,"
            + "\"TimeLimitWifi\":40,\"ScanWifi\":false,\"ScanWaitWifi\":5,\"TetheringDevice\":\"00:11:22:33:44:55\"}";

    Application m_app;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
    }

    /**
     * This is static so that ActionReceiverTest can save and apply the same action.
     */
    static ActionData action(String name) {
        ActionData data = new ActionData();
        data.m_info = new ActionData.Info();
        data.m_info.m_name = name;
        data.m_info.m_pattern = m_pattern;
        return data;
    }

    void save(String name) {
        // Each helper opens and closes its own database, so no connection stays open while
        // activities run.
        ActionDatabase db = new ActionDatabase(m_app);
        db.add(action(name).m_info);
        db.close();
    }

    boolean exists(String name) {
        ActionDatabase db = new ActionDatabase(m_app);
        boolean bExist = db.isExistAction(name);
        db.close();
        return bExist;
    }

    static void assertTakenByPreferences(Application app) {
        // Five fields are enough to cover both network slots, a connection type, a number and a
        // string from the pattern.
        Preferences.Data data = Preferences.getData(app);
        assertEquals(Network.TypeNetwork.Mobile, data.m_network1st);
        assertEquals(Network.TypeNetwork.Wifi, data.m_network2nd);
        assertEquals(Network.TypeConnection.Manual, data.m_connectionWifi);
        assertEquals(Integer.valueOf(40), data.m_timeLimitWifi);
        assertEquals("00:11:22:33:44:55", data.m_deviceTethering);
    }

    @Test
    public void actionListShowsSavedActionsAndOpensAddAndChange() {
        save("Home");
        save("Office");
        ActionListActivity activity = Robolectric.buildActivity(ActionListActivity.class).setup().get();
        ListView vList = activity.findViewById(R.id.ListViewAction);

        // Two saved actions give two rows, and child 1 shows Office, the second name saved.
        assertEquals(2, vList.getAdapter().getCount());
        TextView vName = vList.getChildAt(1).findViewById(R.id.TextViewName);
        assertEquals("Office", vName.getText().toString());

        activity.findViewById(R.id.ButtonAdd).performClick();
        assertEquals(AddActionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking a row must open ChangeActionActivity and pass that row's ActionData under the
        // "data" extra.
        vList.performItemClick(vList.getChildAt(1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeActionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Office", ((ActionData) intent.getParcelableExtra("data")).m_info.m_name);
    }

    @Test
    public void longPressInTheListAppliesTheAction() {
        save("Home");
        ActionListActivity activity = Robolectric.buildActivity(ActionListActivity.class).setup().get();
        ListView vList = activity.findViewById(R.id.ListViewAction);

        // The long press is fired straight through the listener, with the first row at position 0.
        vList.getOnItemLongClickListener().onItemLongClick(vList, vList.getChildAt(0), 0, 0);

        assertTakenByPreferences(m_app);
    }

    @Test
    public void tabletActionScreenLoadsTheClickedActionAndSetAppliesIt() {
        save("Home");
        ActionInfosActivity activity = Robolectric.buildActivity(ActionInfosActivity.class).setup().get();
        ListView vList = activity.findViewById(R.id.ListViewAction);

        vList.performItemClick(vList.getChildAt(0), 0, 0);
        // Idling the main looper runs the work posted by the click, so the form is filled before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        EditText vName = activity.findViewById(R.id.EditTextName);
        assertEquals("Home", vName.getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AbsActionFragment.m_tag));
        // ButtonSet is looked up inside LayoutActionInfo, so the button tested belongs to the
        // shown action form.
        View vSet = activity.findViewById(R.id.LayoutActionInfo).findViewById(R.id.ButtonSet);
        assertEquals(View.VISIBLE, vSet.getVisibility());

        vSet.performClick();
        assertTakenByPreferences(m_app);
    }

    @Test
    public void addSavesTheFormAndRefusesATakenName() {
        AddActionActivity activity = Robolectric.buildActivity(AddActionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.EditTextName)).setText("Home");
        activity.findViewById(R.id.ButtonAdd).performClick();

        assertTrue(exists("Home"));
        assertTrue(activity.isFinishing());
        // Finishing with RESULT_OK is how a successful add is shown; a refused name keeps the
        // activity open.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        AddActionActivity again = Robolectric.buildActivity(AddActionActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.EditTextName)).setText("Home");
        again.findViewById(R.id.ButtonAdd).performClick();

        // Adding the same name a second time must leave the activity open and show the same-name
        // toast.
        assertFalse(again.isFinishing());
        assertEquals(m_app.getString(R.string.message_same_name_exist), ShadowToast.getTextOfLatestToast());
    }

    ChangeActionActivity startChange(String name) {
        Intent intent = new Intent(m_app, ChangeActionActivity.class);
        // The action goes in as a Parcelable extra under the activity's own key, the same way the
        // list screen passes a clicked row.
        intent.putExtra(ChangeActionActivity.m_keyExtra_Data, action(name));
        return Robolectric.buildActivity(ChangeActionActivity.class, intent).setup().get();
    }

    @Test
    public void changeRenamesAndRefusesATakenNewName() {
        save("Home");
        save("Office");
        ChangeActionActivity activity = startChange("Home");
        EditText vName = activity.findViewById(R.id.EditTextName);
        assertEquals("Home", vName.getText().toString());

        // Office is already saved, so renaming Home to it is refused just as in add.
        vName.setText("Office");
        activity.findViewById(R.id.ButtonChange).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(m_app.getString(R.string.message_same_name_exist), ShadowToast.getTextOfLatestToast());

        vName.setText("Work");
        ((RadioButton) activity.findViewById(R.id.radioWifiAuto)).setChecked(true);
        activity.findViewById(R.id.ButtonChange).performClick();
        assertTrue(activity.isFinishing());
        // After a rename the old name is gone and the action is stored only under Work.
        assertFalse(exists("Home"));
        ActionDatabase db = new ActionDatabase(m_app);
        ActionData changed = db.get("Work");
        db.close();
        // getDataPreferences reads the saved pattern back, so Auto here shows the radio choice was
        // written.
        assertEquals(Network.TypeConnection.Auto, changed.getDataPreferences().m_connectionWifi);
    }

    @Test
    public void deleteRemovesTheAction() {
        save("Home");
        ChangeActionActivity activity = startChange("Home");

        activity.findViewById(R.id.ButtonDelete).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(exists("Home"));
    }

    @Test
    public void settingsShowTheCurrentSettingsAndSetStoresThem() {
        Preferences.Data data = Preferences.getData(m_app);
        data.m_connectionWifi = Network.TypeConnection.Manual;
        // Manual is stored first, so the screen must show the stored value and not a default.
        Preferences.setData(m_app, data);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        assertTrue(((RadioButton) activity.findViewById(R.id.radioWifiManual)).isChecked());
        // The settings screen keeps the name row GONE and must create its ad view.
        assertEquals(View.GONE, activity.findViewById(R.id.LayoutName).getVisibility());
        assertNotNull(activity.m_vAd);

        ((RadioButton) activity.findViewById(R.id.radioWifiAuto)).setChecked(true);
        ((EditText) activity.findViewById(R.id.EditTextWifiTimeLimit)).setText("90");
        // ButtonSet lives in the view of the FragmentSetAction fragment, so it is reached through
        // that fragment.
        activity.getSupportFragmentManager().findFragmentById(R.id.FragmentSetAction).getView().findViewById(R.id.ButtonSet).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Network.TypeConnection.Auto, Preferences.getWifiConnection(m_app));
        // The typed text "90" must be stored as the number 90.
        assertEquals(90, Preferences.getWifiTimeLimit(m_app));
    }
}
