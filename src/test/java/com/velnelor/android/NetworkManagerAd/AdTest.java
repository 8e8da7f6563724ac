/*
 * Checks the ad area of MaintenanceActivity against connectivity under Robolectric. With no
 * licence app installed, the online container first holds an AdView. Once the shadow connectivity
 * manager reports no active network and the change is broadcast, the online container is hidden
 * and emptied, and the offline view shows a web address and opens it when clicked.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.License;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Test
    public void adAreaShowsTheOnlineAdOrTheOfflineViewByConnectivity() {
        Application app = RuntimeEnvironment.getApplication();
        // No licence app is installed, so the ads stay in force.
        assertTrue(License.isShowAd(app));
        // setup() takes the activity through create, start, resume and visible, so the views exist
        // before they are looked up.
        MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
        ViewGroup vOnline = activity.findViewById(R.id.ViewOnline);
        View vOffline = activity.findViewById(R.id.ViewOffline);

        assertEquals(View.VISIBLE, vOnline.getVisibility());
        assertEquals(View.INVISIBLE, vOffline.getVisibility());
        // While a network is up, the ad sits as the first child of the online container.
        assertTrue(vOnline.getChildAt(0) instanceof AdView);

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection. The broadcast carries no
        // state of its own, so this must be set first.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receivers run on the main looper, so it is idled before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.INVISIBLE, vOnline.getVisibility());
        assertEquals(View.VISIBLE, vOffline.getVisibility());
        // Going offline removes the AdView rather than only hiding it.
        assertEquals(0, vOnline.getChildCount());
        TextView vUri = activity.findViewById(R.id.TextViewOfflineAdUri);
        assertEquals("http://www.appmaker.example/android/NetworkManager/", vUri.getText().toString());

        vOffline.performClick();
        // The click starts an ACTION_VIEW intent, read back from the shadow application's queue of
        // started activities.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
