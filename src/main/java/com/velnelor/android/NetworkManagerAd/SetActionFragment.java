/*
 * Provides a Set button that saves the settings being edited and then tells the host activity it
 * is done. On click it takes the ActionData held by the ActionInfoFragment found under its tag and
 * converts it to a Preferences.Data. It writes that through Preferences.setData and finally calls
 * onSet on the activity.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SetActionFragment extends AbsActionFragment
{
	/**
	 * Callback the host activity must implement. The click handler casts the activity to this
	 * interface, so a host without it throws ClassCastException.
	 */
	interface Action
	{
		void onSet();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View vFragment = inflater.inflate(R.layout.set_action_fragment, container, false);
		final Button buttonSet = (Button)vFragment.findViewById(R.id.ButtonSet);
		buttonSet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final FragmentActivity activity = getActivity();
				// Relies on an ActionInfoFragment under its tag; if it is absent, info is null and
				// the next call throws.
				ActionInfoFragment info = (ActionInfoFragment)activity.getSupportFragmentManager().findFragmentByTag(ActionInfoFragment.m_tag);
				ActionData dataAction = info.getActionData();
				Preferences.Data dataPreferences = dataAction.getDataPreferences();
				Preferences.setData(activity, dataPreferences);

				// Runs after setData has committed. A host that finishes in onSet, as
				// SettingActivity does, therefore closes with the values already stored.
				Action callback = (Action)activity;
				callback.onSet();
			}
		});
		return vFragment;
	}
}
// class SetActionFragment
