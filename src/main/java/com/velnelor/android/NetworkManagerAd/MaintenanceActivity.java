/*
 * Lets the user back up or restore the action database from two buttons. On API 23 and later it
 * first secures a storage permission: write access for backup, read access for restore. Both paths
 * end in startBackup or startRestore, which show a non-cancelable progress dialog and run the work
 * on a new thread. That thread waits briefly, opens an ActionDatabase, runs the operation, closes
 * it, removes the dialog and, on failure, posts an error toast to the UI thread. A denied or
 * interrupted permission request shows the same toast, and an inflated ad view follows the
 * activity's resume, pause and destroy.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.License;
import VelneLor.android.view.ConnectivityFrameLayout;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;

public class MaintenanceActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Id of the single progress dialog shared by backup and restore; onCreateDialog accepts only
     * this id.
     */
    static final int m_idDialog = 1;
    /**
     * Milliseconds each worker thread sleeps after the progress dialog is requested and before it
     * touches the database.
     */
    static final long m_timeWait = 500L;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so the two values must stay distinct.
     */
    static final int m_idRequestPermissions_Backup = 1;
    static final int m_idRequestPermissions_Restore = 2;

    /**
     * Holds the most recent error toast shown by showError.
     */
    Toast m_toast;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.maintenance_activity);

        // The ad layout is inflated into the stub only when License says ads are shown; otherwise
        // m_vAd stays null and every lifecycle forward below is skipped.
        boolean bShowAd = License.isShowAd(this);
        if (bShowAd) {
            ViewStub vsAd = (ViewStub) findViewById(R.id.ViewStubAd);
            if (vsAd != null) {
                vsAd.setLayoutResource(R.layout.ad);
                m_vAd = (ConnectivityFrameLayout) vsAd.inflate();
            }
        }

        Button buttonBackup = (Button) findViewById(R.id.ButtonBackup);
        buttonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestBackup();
            }
        });

        Button buttonRestore = (Button) findViewById(R.id.ButtonRestore);
        buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRestore();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only m_idDialog is ever requested, so any other id is a programming error and raises
        // AssertionError.
        switch (id) {
            case m_idDialog : {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setTitle(VelneLor.android.R.string.message_progress);
                // Not cancelable, so the user cannot dismiss it while the worker thread runs; only
                // removeDialog in the backup or restore runnable closes it.
                dialog.setCancelable(false);
                return dialog;
            }
            default : {
                throw new AssertionError();
            }
        }
    }

    void showError() {
        m_toast = Toast.makeText(this, VelneLor.android.R.string.message_error, Toast.LENGTH_SHORT);
        m_toast.show();
    }

    void requestBackup() {
        // Below API 23 storage permissions are granted at install time, so work starts at once.
        // Otherwise the work starts immediately if write access is already held; if not, the
        // request returns asynchronously through onRequestPermissionsResult with code 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startBackup();
        }
        else {
            int res = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(res == PackageManager.PERMISSION_GRANTED) {
                startBackup();
            }
            else {
                String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                ActivityCompat.requestPermissions(this, permissions, m_idRequestPermissions_Backup);
            }
        }
    }

    void requestRestore() {
        // Same flow as requestBackup, except restore needs read access and its result arrives with
        // code 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startRestore();
        }
        else {
            int res = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(res == PackageManager.PERMISSION_GRANTED) {
                startRestore();
            }
            else {
                String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
                ActivityCompat.requestPermissions(this, permissions, m_idRequestPermissions_Restore);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Routes each result to the handler for the operation that asked; an unknown code raises
        // AssertionError.
        switch (requestCode) {
            case m_idRequestPermissions_Backup : {
                onRequestPermissionsResult_Backup(permissions, grantResults);
                break;
            }
            case m_idRequestPermissions_Restore : {
                onRequestPermissionsResult_Restore(permissions, grantResults);
                break;
            }
            default : {
                throw new AssertionError();
            }
        }
    }

    void onRequestPermissionsResult_Backup(final  String[] permissions, final int[] grantResults) {
        // an interrupted request delivers empty results
        if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
            // Only grantResults[0] is checked because each request carries exactly one permission;
            // refusal ends in the error toast and no work is started.
            showError();
        } else {
            startBackup();
        }
    }

    void onRequestPermissionsResult_Restore(final  String[] permissions, final int[] grantResults) {
        // an interrupted request delivers empty results
        if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
            showError();
        } else {
            startRestore();
        }
    }

    void startBackup() {
        // The dialog is requested on the UI thread before the worker starts, and the worker's
        // initial sleep gives it time to appear.
        showDialog(m_idDialog);
        Thread thread = new Thread(m_runnableBackup);
        thread.start();
    }

    Runnable m_runnableBackup = new Runnable() {
        @Override
        public void run() {
            try {
                // An interrupted sleep is ignored and the backup proceeds anyway.
                Thread.sleep(m_timeWait);
            }
            catch (InterruptedException e) {
            }
            ActionDatabase db = new ActionDatabase(MaintenanceActivity.this);
            boolean bResult = db.backup();
            // The database is closed and the dialog removed whether or not backup succeeded; only
            // a false result leads on to the toast.
            db.close();
            removeDialog(m_idDialog);
            if (!bResult) {
                // The toast is created through runOnUiThread because this code runs on the worker
                // thread.
                runOnUiThread(m_runnableError);
            }
        }
    };

    void startRestore() {
        showDialog(m_idDialog);
        Thread thread = new Thread(m_runnableRestore);
        thread.start();
    }

    Runnable m_runnableRestore = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(m_timeWait);
            }
            catch (InterruptedException e) {
            }
            ActionDatabase db = new ActionDatabase(MaintenanceActivity.this);
            // Mirrors the backup runnable, calling restore instead, with the same close, dismiss
            // and error order.
            boolean bResult = db.restore();
            db.close();
            removeDialog(m_idDialog);
            if (!bResult) {
                runOnUiThread(m_runnableError);
            }
        }
    };

    Runnable m_runnableError = new Runnable() {
        @Override
        public void run() {
            showError();
        }
    };

    /**
     * Null unless the ad stub was inflated in onCreate.
     */
    ConnectivityFrameLayout m_vAd = null;

    @Override
    protected void onResume() {
        super.onResume();
        if (m_vAd != null) {
            m_vAd.resume();
        }
    }

    @Override
    protected void onPause() {
        if (m_vAd != null) {
            // The ad view is paused before super.onPause, mirroring resume, which runs after
            // super.onResume.
            m_vAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (m_vAd != null) {
            m_vAd.destroy();
        }
        super.onDestroy();
    }
}
