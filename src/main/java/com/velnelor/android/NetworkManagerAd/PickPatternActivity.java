/*
 * Lets the user pick a stored pattern from ActionDatabase and returns it by adding extras to the
 * intent that came in as EXTRA_INTENT. The database and its cursor are opened before
 * super.onCreate, so the adapter is ready, and closeDB closes them in onDestroy.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.AbsPickAdapter;
import VelneLor.android.AbsPickAndAdActivity;
import VelneLor.android.R;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

public class PickPatternActivity extends AbsPickAndAdActivity
{
	PickPatternAdapter m_adapter;

	ActionDatabase m_db;
	Cursor m_cursor;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		m_db = new ActionDatabase(this);
		m_cursor = m_db.getPatternCursor();
		m_adapter = new PickPatternAdapter(this, m_cursor);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each field is set to null after it is closed, so calling this more than once is harmless.
	 */
	void closeDB()
	{
		if(m_cursor != null)
		{
			m_cursor.close();
			m_cursor = null;
		}
		if(m_db != null)
		{
			m_db.close();
			m_db = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		closeDB();
		super.onDestroy();
	}

	@Override
	protected AbsPickAdapter getAdapter()
	{
		return m_adapter;
	}

	@Override
	protected int getIdLayout()
	{
		return R.layout.pick_x_and_ad_activity;
	}

	@Override
	protected int getIdListView()
	{
		return R.id.ListViewList;
	}

	@Override
	protected void onListItemClick(int position)
	{
		// The launching intent must carry EXTRA_INTENT, as PickIntentActivity sets it. The chosen
		// row's text goes in as "extraValue", paired with "extraName" set to "name".
		Intent intent = (Intent)getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		intent.putExtra("extraName", "name");
		String name = m_adapter.getMessage(position);
		intent.putExtra("extraValue", name);
		setResult(RESULT_OK, intent);
		finish();
	}
}
