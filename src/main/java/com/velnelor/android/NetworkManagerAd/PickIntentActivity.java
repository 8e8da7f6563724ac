/*
 * Lets the user pick an intent action string. The incoming action, together with the MIME type for
 * receive picks, decides which fixed strings are listed. Picking the PATTERN action passes the
 * built intent to PickPatternActivity, and its result is passed back. Any other pick is returned
 * at once as an intent carrying that action. Any unknown action or type throws.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.AbsPickAdapter;
import VelneLor.android.AbsPickAndAdActivity;
import VelneLor.android.R;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;

public class PickIntentActivity extends AbsPickAndAdActivity
{
	static final int m_idRequest_PickPattern = 1;

	PickIntentAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		MatrixCursor cursor = new MatrixCursor(m_columns);

		Intent intent = getIntent();
		String action = intent.getAction();
		if(action.equals("VelneLor.intent.action.PICK_RECEIVE_INTENT"))
		{
			String type = intent.getType();
			if(type.equals("intent/broadcast"))
			{
				addRow(cursor, "VelneLor.NetworkManager.intent.action.PATTERN");
				addRow(cursor, "VelneLor.NetworkManager.intent.action.ON");
				addRow(cursor, "VelneLor.NetworkManager.intent.action.OFF");
			}
			else if(type.equals("intent/service"))
			{
				addRow(cursor, "VelneLor.NetworkManager.intent.action.TO_SERVICE");
			}
			else
			{
				throw new AssertionError();
			}
		}
		else if(action.equals("VelneLor.intent.action.PICK_SEND_INTENT"))
		{
			addRow(cursor, "VelneLor.NetworkManager.intent.action.FROM_SERVICE");
		}
		else
		{
			throw new AssertionError();
		}

		// The adapter is made before super.onCreate, so it is already set if the base class calls
		// getAdapter during its own setup.
		m_adapter = new PickIntentAdapter(this, cursor);

		super.onCreate(savedInstanceState);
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
		Intent intent = new Intent();
		String action = m_adapter.getMessage(position);
		intent.setAction(action);
		if(action.equals("VelneLor.NetworkManager.intent.action.PATTERN"))
		{
			Intent internal = new Intent(this, PickPatternActivity.class);
			internal.putExtra(Intent.EXTRA_INTENT, intent);
			// The intent with the chosen action travels as EXTRA_INTENT, and PickPatternActivity
			// adds the pattern extras to it.
			startActivityForResult(internal, m_idRequest_PickPattern);
		}
		else
		{
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is not checked. A cancelled pattern pick leaves this picker open so
		// another action can be chosen.
		if(resultCode == RESULT_OK)
		{
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
