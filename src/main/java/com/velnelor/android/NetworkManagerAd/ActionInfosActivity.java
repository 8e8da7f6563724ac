/*
 * Two-pane screen that hosts the action list, a detail pane and a button pane in one layout, and
 * swaps fragments in response to callbacks from the list, add and change fragments. Picking a list
 * item shows that action in the detail pane, with change buttons below it. The add callback shows
 * an empty detail pane with add buttons. After an add, change or delete finishes, both panes are
 * removed and the list is requeried. Only one button fragment is kept at a time, found through the
 * tag all button fragments share.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ActionInfosActivity extends FragmentActivity implements ActionListFragment.Action
                                                                   , AddActionFragment.Action
                                                                   , ChangeActionFragment.Action  {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.action_infos_activity);
    }

    @Override
    public void onItemClick(ActionData data) {
        FragmentManager manager = getSupportFragmentManager();
        // The info fragment is created once and reused; executePendingTransactions makes it
        // attached before setInit is called on it.
        ActionInfoFragment fInfo = (ActionInfoFragment) manager.findFragmentByTag(ActionInfoFragment.m_tag);

        if (fInfo == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            fInfo = new ActionInfoFragment();
            transaction.add(R.id.LayoutActionInfo, fInfo, ActionInfoFragment.m_tag);
            transaction.commit();
            manager.executePendingTransactions();
        }
        fInfo.setInit(data);

        // The remove is committed before the add below, and FragmentManager runs commits in that
        // order, so the old fragment is gone by the time the new one is added under the same tag.
        Fragment fButton = manager.findFragmentByTag(AbsActionFragment.m_tag);
        if (fButton != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fButton);
            transaction.commit();
        }

        // A new ChangeActionFragment is added each time, even if a change pane was already
        // showing.
        FragmentTransaction transaction = manager.beginTransaction();
        fButton = new ChangeActionFragment();
        transaction.add(R.id.LayoutActionButton, fButton, AbsActionFragment.m_tag);
        transaction.commit();
    }

    @Override
    public void onAddClick() {
        FragmentManager manager = getSupportFragmentManager();
        ActionInfoFragment fInfo = (ActionInfoFragment) manager.findFragmentByTag(ActionInfoFragment.m_tag);

        if (fInfo != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fInfo);
            transaction.commit();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        fInfo = new ActionInfoFragment();
        transaction.add(R.id.LayoutActionInfo, fInfo, ActionInfoFragment.m_tag);
        transaction.commit();

        Fragment fButton = manager.findFragmentByTag(AbsActionFragment.m_tag);
        if (fButton != null) {
            transaction = manager.beginTransaction();
            transaction.remove(fButton);
            transaction.commit();
        }

        transaction = manager.beginTransaction();
        fButton = new AddActionFragment();
        transaction.add(R.id.LayoutActionButton, fButton, AbsActionFragment.m_tag);
        transaction.commit();
    }

    @Override
    public void onChange(ChangeData data) {
        closeInfo();
        requery();
    }

    @Override
    public void onDelete() {
        closeInfo();
        requery();
    }

    @Override
    public void onAdd() {
        closeInfo();
        requery();
    }

    /**
     * Each remove is skipped when its pane is already empty, so this can be called when nothing is
     * shown.
     */
    void closeInfo() {
        FragmentManager manager = getSupportFragmentManager();
        ActionInfoFragment fInfo = (ActionInfoFragment) manager.findFragmentByTag(ActionInfoFragment.m_tag);
        if (fInfo != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fInfo);
            transaction.commit();
        }

        Fragment fButton = manager.findFragmentByTag(AbsActionFragment.m_tag);
        if (fButton != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fButton);
            transaction.commit();
        }
    }

    void requery() {
        FragmentManager manager = getSupportFragmentManager();
        // Does nothing when the layout has no list fragment under its tag.
        ActionListFragment fList = (ActionListFragment) manager.findFragmentByTag(ActionListFragment.m_tag);

        if (fList != null) {
            fList.requery();
        }
    }
}
