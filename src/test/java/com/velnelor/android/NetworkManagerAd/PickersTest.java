/*
 * Robolectric tests for the pickers and for how the add-action screen takes back their results.
 * setUp pairs one device, named Server, with the shadow Bluetooth adapter, so every device list
 * has exactly one row. The tests build an activity and click list rows or buttons. They then read
 * the intents the activity started or the result it finished with, through shadows. Broadcasts and
 * service binds are handled on the main looper, so a test must idle it before checking what they
 * caused.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.Network;
import VelneLor.android.TimeLength;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Address of the one bonded device; the device picker's result must carry this same string.
     */
    static final String m_address = "00:11:22:33:44:55";

    Application m_app;
    BluetoothAdapter m_adapter;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        m_adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice makes a device object for the address; the shadow then sets the name the
        // list row shows.
        BluetoothDevice device = m_adapter.getRemoteDevice(m_address);
        shadowOf(device).setName("Server");
        // A singleton set gives the picker exactly one row, which is why every click below uses
        // position 0.
        shadowOf(m_adapter).setBondedDevices(Collections.singleton(device));
    }

    /**
     * Runs every task queued on the main looper, such as broadcast receivers and service
     * connections, so their effects exist before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(ListView vList, int position) {
        // Passes the row's child view along with its position and an id of 0; getChildAt only
        // finds rows already laid out, which setup() has done.
        vList.performItemClick(vList.getChildAt(position), position, 0);
    }

    /**
     * Shared check for both Bluetooth modes: row 0 shows the paired name, and clicking it finishes
     * the picker with the address as a result extra.
     */
    void assertPicksTheBondedDevice(PickDeviceActivity activity) {
        ListView vList = activity.findViewById(android.R.id.list);
        TextView vName = vList.getChildAt(0).findViewById(R.id.TextViewName);
        assertEquals("Server", vName.getText().toString());

        click(vList, 0);
        assertTrue(activity.isFinishing());
        assertEquals(m_address, shadowOf(activity).getResultIntent().getStringExtra(PickDeviceActivity.m_keyExtra_Address));
    }

    @Test
    public void serverDevicePickerListsBondedDevicesWhenBluetoothIsManual() {
        // With the adapter already on and Bluetooth set to Manual, the picker lists the paired
        // device as soon as setup() returns, with no service involved.
        m_adapter.enable();
        Preferences.Data data = Preferences.getData(m_app);
        data.m_connectionBluetooth = Network.TypeConnection.Manual;
        Preferences.setData(m_app, data);

        assertPicksTheBondedDevice(Robolectric.buildActivity(PickDeviceActivity.class).setup().get());
    }

    @Test
    public void serverDevicePickerEnablesBluetoothThroughBluetoothServiceWhenAuto() {
        // Bluetooth starts off, so the picker must have it switched on before it can list
        // anything.
        shadowOf(m_adapter).setState(BluetoothAdapter.STATE_OFF);
        ServiceController<BluetoothService> controller = Robolectric.buildService(BluetoothService.class).create();
        Intent intent = new Intent(m_app, BluetoothService.class);
        // Robolectric only connects a bindService call whose intent is registered this way; the
        // binder comes from the service created by the controller above.
        shadowOf(m_app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(m_app, BluetoothService.class), controller.get().onBind(intent));

        PickDeviceActivity activity = Robolectric.buildActivity(PickDeviceActivity.class).setup().get();
        idle();
        // After idling, the adapter is on, yet the list stays empty until the state broadcast
        // below arrives.
        assertTrue(m_adapter.isEnabled());
        assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getChildCount());

        // The device tells that Bluetooth is on.
        m_app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Idling delivers the STATE_ON broadcast, after which the row is listed and can be picked
        // like in Manual mode.
        idle();
        assertPicksTheBondedDevice(activity);
    }

    @Test
    public void formPickersHandTheirResultsToTheForm() {
        AddActionActivity activity = Robolectric.buildActivity(AddActionActivity.class).setup().get();

        // The server-device button starts the device picker, read back as the activity's next
        // started intent.
        activity.findViewById(R.id.ButtonServerDevice).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickDeviceActivity.class.getName(), pick.getComponent().getClassName());
        // Feeds the picker's result back by hand; the "address" extra ends up in the server-device
        // text field.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", m_address));
        assertEquals(m_address, ((EditText) activity.findViewById(R.id.EditTextServerDevice)).getText().toString());

        // The time-limit button asks for a time length by action string, not by class.
        activity.findViewById(R.id.ButtonWifiTimeLimit).performClick();
        pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("VelneLor.intent.action.PICK_TIME_LENGTH", pick.getAction());
        // The request carries the field's current value, here 60 seconds, as a TimeLength.
        assertEquals(60, ((TimeLength) pick.getParcelableExtra("current")).toSeconds());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("current", TimeLength.fromSeconds(120)));
        // A result of 120 seconds is written back into the field as the plain number of seconds.
        assertEquals("120", ((EditText) activity.findViewById(R.id.EditTextWifiTimeLimit)).getText().toString());
    }

    @Test
    public void timePickerWithoutTimerNotifierOpensTheNotificationScreen() {
        // With activity checking on, starting an intent that no activity resolves throws, as on a
        // device without the timer app.
        shadowOf(m_app).checkActivities(true);
        AddActionActivity activity = Robolectric.buildActivity(AddActionActivity.class).setup().get();

        activity.findViewById(R.id.ButtonWifiScanWait).performClick();

        // Read from the application's shadow rather than the activity's; the test expects the
        // notification screen here.
        Intent intent = shadowOf(m_app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        // Builds that notification screen from the intent it was started with, so it shows the
        // message the intent asks for.
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, notification.m_vInformation.getVisibility());
        assertEquals(m_app.getString(R.string.label_no_library_application), notification.m_vMessage.getText().toString());

        // Checking is turned off again so that starting the web page below does not throw for lack
        // of a browser.
        shadowOf(m_app).checkActivities(false);
        notification.m_vInformation.performClick();
        // Clicking the information view opens a web page, given as the intent's data.
        assertEquals("http://www.vendor.example/android/TimerNotifier/", shadowOf(m_app).getNextStartedActivity().getDataString());
    }

    /**
     * Opens the intent picker for the given intent, clicks the first row whose message text equals
     * the action, and returns the picker. Fails with an AssertionError if no row matches.
     */
    Activity pickIntent(Intent intent, String action) {
        Activity activity = Robolectric.buildActivity(PickIntentActivity.class, intent).setup().get();
        ListView vList = activity.findViewById(VelneLor.android.R.id.ListViewList);
        for (int i = 0; i < vList.getAdapter().getCount(); i++) {
            TextView vMessage = vList.getChildAt(i).findViewById(VelneLor.android.R.id.TextViewMessage);
            if (vMessage.getText().toString().equals(action)) {
                click(vList, i);
                return activity;
            }
        }
        throw new AssertionError(action + " is not offered");
    }

    @Test
    public void intentPickerOffersTheActionsOfEachType() {
        // The MIME type chooses which list of actions the picker offers: broadcast actions here,
        // service actions below.
        Intent broadcast = new Intent("VelneLor.intent.action.PICK_RECEIVE_INTENT").setType("intent/broadcast");
        Activity activity = pickIntent(broadcast, ActionReceiver.m_actionOn);
        assertEquals(ActionReceiver.m_actionOn, shadowOf(activity).getResultIntent().getAction());

        Intent service = new Intent("VelneLor.intent.action.PICK_RECEIVE_INTENT").setType("intent/service");
        activity = pickIntent(service, TetheringServerService.m_actionToService);
        assertEquals(TetheringServerService.m_actionToService, shadowOf(activity).getResultIntent().getAction());

        // The send-intent picker needs no type, and picking a row finishes it with the chosen
        // action.
        activity = pickIntent(new Intent("VelneLor.intent.action.PICK_SEND_INTENT"), KeepService.m_actionFromService);
        assertTrue(activity.isFinishing());
        assertEquals(KeepService.m_actionFromService, shadowOf(activity).getResultIntent().getAction());
    }

    @Test
    public void patternPickerAddsTheChosenPatternToTheIntent() {
        // Saves one action named Home so the pattern picker has exactly one row to click.
        ActionDatabase db = new ActionDatabase(m_app);
        db.add(ActionScreensTest.action("Home").m_info);
        db.close();
        Intent broadcast = new Intent("VelneLor.intent.action.PICK_RECEIVE_INTENT").setType("intent/broadcast");
        Activity activity = pickIntent(broadcast, ActionReceiver.m_actionPattern);
        // The pattern action does not finish the intent picker; it starts the pattern picker
        // first.
        Intent internal = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickPatternActivity.class.getName(), internal.getComponent().getClassName());

        Activity pattern = Robolectric.buildActivity(PickPatternActivity.class, internal).setup().get();
        // Clicking the only row answers the pattern action, with the extra name "name" and the
        // pattern's name as its value.
        click((ListView) pattern.findViewById(VelneLor.android.R.id.ListViewList), 0);
        Intent result = shadowOf(pattern).getResultIntent();
        assertEquals(ActionReceiver.m_actionPattern, result.getAction());
        assertEquals("name", result.getStringExtra("extraName"));
        assertEquals("Home", result.getStringExtra("extraValue"));

        // Only after the pattern picker's result comes back does the intent picker finish, passing
        // the chosen value on.
        shadowOf(activity).receiveResult(internal, Activity.RESULT_OK, result);
        assertTrue(activity.isFinishing());
        assertEquals("Home", shadowOf(activity).getResultIntent().getStringExtra("extraValue"));
    }
}
