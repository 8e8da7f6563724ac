/*
 * Base activity that keeps the soft keyboard hidden when its window first appears and reads the
 * action passed to it.
 */
package com.velnelor.android.NetworkManagerAd;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

public abstract class AbsActionActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        super.onCreate(savedInstanceState);
    }
    
    ActionData getInitData() {
        // Returns null when the launching intent carries no "data" extra.
        final ActionData v_data = getIntent().getParcelableExtra("data");
        return v_data;
   }
}
