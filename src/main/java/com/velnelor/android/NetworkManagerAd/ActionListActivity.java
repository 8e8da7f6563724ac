/*
 * Single-pane version of the action list. Picking or adding an action opens a separate change or
 * add activity, and a successful return refreshes the list.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ActionListActivity extends FragmentActivity implements ActionListFragment.Action {
    final int m_idRequest_AddAction = 1;
    final int m_idRequest_ChangeAction = 2;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is handled the same way. The list fragment must exist in the layout
        // under FragmentActionList.
        if (resultCode == RESULT_OK) {
            ActionListFragment vFragment = (ActionListFragment) getSupportFragmentManager().findFragmentById(R.id.FragmentActionList);
            vFragment.requery();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_list_activity);
    }

    @Override
    public void onItemClick(ActionData data) {
        Intent intent = new Intent();
        intent.setClass(this, ChangeActionActivity.class);
        // ActionData is Parcelable, so only its name and pattern reach the new activity.
        intent.putExtra(ChangeActionActivity.m_keyExtra_Data, data);
        startActivityForResult(intent, m_idRequest_ChangeAction);
    }

    @Override
    public void onAddClick() {
        Intent intent = new Intent();
        intent.setClass(this, AddActionActivity.class);
        startActivityForResult(intent, m_idRequest_AddAction);
    }
}
