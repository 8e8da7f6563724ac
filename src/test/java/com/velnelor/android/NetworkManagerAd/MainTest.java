/*
 * Tests Main and the screens it opens under Robolectric, both on the default phone screen and on a
 * 960 by 600 dp screen chosen through Config qualifiers, which gives the tablet layout. Before
 * each test the cached tablet check is cleared by reflection, so that test's qualifiers decide it.
 * Switch tests feed touch events straight to a switch's bar, then read the checked state, the
 * enable preference, the started KeepService and the broadcasts. Button tests read back the
 * activity each click starts.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.Boot;
import VelneLor.android.Tablet;
import VelneLor.android.view.CornerSwitch;
import VelneLor.android.view.SlideSwitch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Set before each test to the Robolectric application, whose shadow records started
     * activities, services and broadcasts.
     */
    Application m_app;

    @Before
    public void setUp() throws Exception {
        m_app = RuntimeEnvironment.getApplication();
        // Tablet measures once per process; each configuration here measures anew.
        Field field = Tablet.class.getDeclaredField("m_bTablet");
        field.setAccessible(true);
        // The first null is the receiver, as the field is static. The second null clears the
        // cached result.
        field.set(null, null);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are equal and the meta state is 0. x and y are taken in the
        // coordinates of the view that receives the event.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        // Events from obtain come from a shared pool, so each one is returned after dispatch.
        event.recycle();
    }

    String nextStartedClass() {
        // Each call removes the activity it returns from the shadow's queue, so successive calls
        // read the clicks in order.
        return shadowOf(m_app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void phoneOpensWithTheSlideSwitchAndTheAdArea() {
        // setup() takes the activity to resumed and visible under the default qualifiers of a
        // phone screen.
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertNotNull(main.findViewById(R.id.SlideSwitchOnOff));
        assertNull(main.findViewById(R.id.CornerSwitchLeft));
        assertNotNull(main.m_vAd);
        assertNotNull(main.findViewById(R.id.ViewOnline));
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp")
    public void tabletOpensWithTwoCornerSwitchesAndItsActionScreen() {
        // The 960 by 600 dp qualifiers select the tablet layout, in which two corner switches take
        // the place of the slide switch.
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertNull(main.findViewById(R.id.SlideSwitchOnOff));
        assertNotNull(main.findViewById(R.id.CornerSwitchLeft));
        assertNotNull(main.findViewById(R.id.CornerSwitchRight));
        assertNotNull(main.m_vAd);

        main.findViewById(R.id.ButtonAction).performClick();
        // On the tablet this button opens ActionInfosActivity, while on the phone it opens
        // ActionListActivity.
        assertEquals(ActionInfosActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        main.findViewById(R.id.ButtonAction).performClick();
        assertEquals(ActionListActivity.class.getName(), nextStartedClass());
        main.findViewById(R.id.ButtonSettings).performClick();
        assertEquals(SettingActivity.class.getName(), nextStartedClass());
        main.findViewById(R.id.ButtonMaintenance).performClick();
        assertEquals(MaintenanceActivity.class.getName(), nextStartedClass());
        main.findViewById(R.id.ButtonUninstall).performClick();
        assertEquals(UninstallActivity.class.getName(), nextStartedClass());
        main.findViewById(R.id.ButtonLicense).performClick();
        assertEquals(LicenseActivity.class.getName(), nextStartedClass());

        main.findViewById(R.id.ButtonInformation).performClick();
        Intent intent = shadowOf(m_app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The information button opens a web page through ACTION_VIEW rather than an activity of
        // this app.
        assertEquals("http://www.appmaker.example/android/NetworkManager/", intent.getDataString());
    }

    @Test
    public void licenseScreenShowsTheNotice() {
        Activity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        ViewGroup vContent = license.findViewById(android.R.id.content);
        // The notice is the first child of a scroll container, which is itself the first child of
        // the content view.
        ViewGroup vScroll = (ViewGroup) vContent.getChildAt(0);
        String text = ((TextView) vScroll.getChildAt(0)).getText().toString();
        assertTrue(text.contains("Apache License, Version 2.0"));
    }

    /** Drags the bar of Main's slide switch by the distance and lets go. */
    static SlideSwitch dragSlideSwitch(Main main, float distance) {
        // Each touch goes straight to the bar, with x measured from where it went down. The move
        // and the release share the same x.
        SlideSwitch vSwitch = main.findViewById(R.id.SlideSwitchOnOff);
        View vBar = vSwitch.findViewById(R.id.ButtonBar);
        touch(vBar, MotionEvent.ACTION_DOWN, 0, 0);
        touch(vBar, MotionEvent.ACTION_MOVE, distance, 0);
        touch(vBar, MotionEvent.ACTION_UP, distance, 0);
        return vSwitch;
    }

    @Test
    public void draggingTheSlideSwitchToItsOtherEndTurnsTheKeepServiceOnAndBroadcastsMoveIt() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // 1000 pixels carries the bar past the far end of its track.
        SlideSwitch vSwitch = dragSlideSwitch(main, 1000);

        assertTrue(vSwitch.isChecked());
        assertTrue(Preferences.getEnable(main));
        // Turning the switch on starts KeepService and sends a register broadcast that names this
        // package.
        assertEquals(KeepService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
        Intent register = shadowOf(m_app).getBroadcastIntents().get(0);
        assertEquals(Boot.m_actionRegister, register.getAction());
        assertEquals("VelneLor.NetworkManagerAd", register.getStringExtra(Boot.m_keyExtra_Package));

        // Once the looper delivers it, the off broadcast turns the switch back off after the drag
        // turned it on.
        m_app.sendBroadcast(new Intent(ActionReceiver.m_actionOff));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vSwitch.isChecked());
    }

    @Test
    public void releasingTheSlideSwitchShortOfHalfWayLeavesItOff() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SlideSwitch vSwitch = dragSlideSwitch(main, 20);

        assertFalse(vSwitch.isChecked());
        // Released at 20 pixels, the bar snaps back to its start, leaving no translation.
        assertEquals(0f, vSwitch.findViewById(R.id.ButtonBar).getTranslationX(), 0f);
        assertFalse(Preferences.getEnable(main));
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp")
    public void draggingACornerSwitchToItsOtherCornerTurnsTheKeepServiceOnAndMovesBoth() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        CornerSwitch vLeft = main.findViewById(R.id.CornerSwitchLeft);
        CornerSwitch vRight = main.findViewById(R.id.CornerSwitchRight);
        View vBar = vLeft.findViewById(R.id.ButtonBar);

        touch(vBar, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving 2000 right and 2000 up carries the bar past the top-right corner. No ACTION_UP
        // follows, because reaching the corner is enough here.
        touch(vBar, MotionEvent.ACTION_MOVE, 2000, -2000);
        // A layout pass keeps the bar at the corner it reached.
        vLeft.requestLayout();
        // Measuring at the current exact size and laying out at the current bounds re-runs layout
        // without resizing the switch.
        vLeft.measure(View.MeasureSpec.makeMeasureSpec(vLeft.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(vLeft.getHeight(), View.MeasureSpec.EXACTLY));
        vLeft.layout(vLeft.getLeft(), vLeft.getTop(), vLeft.getRight(), vLeft.getBottom());
        assertEquals(vLeft.getWidth(), vBar.getRight());
        // The bar's right edge at the switch's width and its top at 0 place it in the top-right
        // corner.
        assertEquals(0, vBar.getTop());
        // The switch tells its listener from its own thread after 50 ms, through the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Preferences.getEnable(main));
        // The right corner switch follows the left one.
        assertTrue(vRight.isChecked());
        assertEquals(KeepService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void uninstallHandsOverToTheSystemUninstaller() {
        UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        // The airplane radio list applies only up to API 16.
        assertFalse(activity.m_vCell.isEnabled());

        activity.findViewById(R.id.ButtonUninstall).performClick();

        Intent intent = shadowOf(m_app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        // The uninstall button starts ACTION_DELETE with a package URI for this app.
        assertEquals("package:VelneLor.NetworkManagerAd", intent.getDataString());
    }
}
