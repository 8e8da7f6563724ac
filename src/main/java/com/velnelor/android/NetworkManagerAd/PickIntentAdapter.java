/*
 * Gives AbsPickAdapter the row layout and message view ids it uses to show the action strings that
 * PickIntentActivity lists.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.AbsPickAdapter;
import VelneLor.android.R;

import android.content.Context;
import android.database.Cursor;

public class PickIntentAdapter extends AbsPickAdapter
{
	public PickIntentAdapter(Context context, Cursor cursor)
	{
		super(context, cursor);
	}

	@Override
	protected int getIdLayout()
	{
		return R.layout.pick_x_and_ad_list_item;
	}

	@Override
	protected int getIdMessageView()
	{
		return R.id.TextViewMessage;
	}
}
