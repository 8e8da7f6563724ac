/*
 * Shows the settings screen and puts the layout's ActionInfoFragment into setting mode. An ad view
 * is inflated from a ViewStub only when License.isShowAd allows it, and that view follows the
 * activity's resume, pause and destroy. The activity closes once SetActionFragment reports through
 * onSet that the values were saved.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.License;
import VelneLor.android.view.ConnectivityFrameLayout;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewStub;

public class SettingActivity extends AbsActionActivity implements SetActionFragment.Action
{
	/**
	 * Stays null when no ad is shown or the stub is missing, so each lifecycle method checks it
	 * before use.
	 */
	ConnectivityFrameLayout	m_vAd	= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		boolean bShow = License.isShowAd(this);
		if (bShow)
		{
			ViewStub viewAd = (ViewStub)findViewById(R.id.ViewStubAd);
			if (viewAd != null)
			{
				viewAd.setLayoutResource(R.layout.ad);
				m_vAd = (ConnectivityFrameLayout)viewAd.inflate();
			}
		}

		FragmentManager fm = getSupportFragmentManager();
		ActionInfoFragment fragment = (ActionInfoFragment)fm.findFragmentById(R.id.FragmentActionInfo);
		// findFragmentById returns null when the layout holds no fragment with this id, and this
		// call would then throw.
		fragment.setSettingMode();
	}

	@Override
	public void onSet()
	{
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (m_vAd != null)
			m_vAd.resume();
	}

	@Override
	protected void onPause()
	{
		// The ad view is paused before super.onPause and resumed after super.onResume, mirroring
		// the order of the activity's own lifecycle.
		if (m_vAd != null)
			m_vAd.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (m_vAd != null)
			m_vAd.destroy();
		super.onDestroy();
	}
}
// class SettingActivity
