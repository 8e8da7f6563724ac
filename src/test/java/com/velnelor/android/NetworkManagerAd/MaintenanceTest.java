/*
 * Tests the backup and restore buttons of MaintenanceActivity under Robolectric, on a fresh
 * activity set up before each test. Backup first asks for storage permission. The test grants it
 * and delivers the result itself, after which the work copies the action database to external
 * storage. waitForTheWork polls until the progress dialog is gone and then runs the main looper,
 * so any toast can be read.
 */
package com.velnelor.android.NetworkManagerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import VelneLor.NetworkManagerAd.R;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    Application m_app;
    MaintenanceActivity m_activity;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        m_activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
    }

    /** The work runs on its own thread behind a progress dialog, which it removes at the end. */
    void waitForTheWork() throws InterruptedException {
        // Polls at most 200 times at 50 ms, ten seconds in all, while the dialog with the
        // activity's id is still shown.
        for (int i = 0; i < 200 && shadowOf(m_activity).getDialogById(MaintenanceActivity.m_idDialog) != null; i++) {
            Thread.sleep(50);
        }
        // Work posted back to the main thread, such as the error toast, runs only when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails if the dialog is still shown after the ten seconds.
        assertNull(shadowOf(m_activity).getDialogById(MaintenanceActivity.m_idDialog));
    }

    boolean exists(String name) {
        // A database object is opened for each check and closed before the result is returned.
        ActionDatabase db = new ActionDatabase(m_app);
        boolean bExist = db.isExistAction(name);
        db.close();
        return bExist;
    }

    @Test
    public void backupThenRestoreOnceTheStoragePermissionIsGranted() throws Exception {
        ActionDatabase db = new ActionDatabase(m_app);
        // A single action named Home gives the backup something to carry and the restore something
        // to bring back.
        db.add(ActionScreensTest.action("Home").m_info);
        db.close();

        m_activity.findViewById(R.id.ButtonBackup).performClick();
        // The click asks for permission with the backup request code instead of starting the work.
        assertEquals(MaintenanceActivity.m_idRequestPermissions_Backup, shadowOf(m_activity).getLastRequestedPermission().requestCode);
        shadowOf(m_app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer the permission request on its own, so the grant is set and
        // the result is delivered by hand.
        m_activity.onRequestPermissionsResult(MaintenanceActivity.m_idRequestPermissions_Backup,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        waitForTheWork();
        // The backup is written under Backup/NetworkManagerAd in external storage.
        File backup = new File(Environment.getExternalStorageDirectory(), "Backup/NetworkManagerAd/ActionData.db");
        assertTrue(backup.exists());

        db = new ActionDatabase(m_app);
        // Deleting Home first means that its presence after the restore can only come from the
        // backup.
        db.delete("Home");
        db.close();
        m_activity.findViewById(R.id.ButtonRestore).performClick();
        waitForTheWork();

        assertTrue(exists("Home"));
        // No toast means the restore reported no error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithNoBackupShowsTheErrorToast() throws Exception {
        // Read permission is granted before the click, so the restore runs at once and finds no
        // backup file.
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        m_activity.findViewById(R.id.ButtonRestore).performClick();
        waitForTheWork();

        assertEquals(m_app.getString(VelneLor.android.R.string.message_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPermissionShowsTheErrorToast() {
        m_activity.findViewById(R.id.ButtonBackup).performClick();
        m_activity.onRequestPermissionsResult(MaintenanceActivity.m_idRequestPermissions_Backup,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });

        // A denied result shows the error toast and no progress dialog, so no work was started.
        assertEquals(m_app.getString(VelneLor.android.R.string.message_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
