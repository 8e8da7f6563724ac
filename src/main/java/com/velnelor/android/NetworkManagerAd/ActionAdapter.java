/*
 * Cursor-backed list adapter that shows each stored action's name and turns a row back into an
 * ActionData. Column positions are looked up once in the constructor and used by both bindView and
 * getActionData. The cursor must therefore hold the name and pattern columns, plus an _id column
 * as CursorAdapter requires.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ActionAdapter extends CursorAdapter {
    LayoutInflater m_inflater;
    int m_index_name;
    int m_index_pattern;

    public ActionAdapter(Context context, Cursor c) {
        super(context, c);
        m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // These indexes come from the cursor passed in here, so any cursor swapped in later must
        // keep the same column layout.
        m_index_name = c.getColumnIndex(ActionDatabase.m_keyName);
        m_index_pattern = c.getColumnIndex(ActionDatabase.m_keyPattern);
    }
    
    public void bindView(View v_view, Context context, Cursor c) {
        // The holder stored by newView saves a findViewById call on every bind.
        ViewHolder v_holder = (ViewHolder)v_view.getTag();
        String v_itemInf = c.getString(m_index_name);
        v_holder.m_vName.setText(v_itemInf);
    }
    
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View v_view = m_inflater.inflate(R.layout.action_list_item, null);
        ViewHolder v_holder = new ViewHolder();
        v_holder.m_vName = (TextView)v_view.findViewById(R.id.TextViewName);
        v_view.setTag(v_holder);
        return v_view;
    }

    /**
     * 指定ポジションのアクションデータを取得する。
     *
     * @param pos データの先頭からの位置
     * @return アクションデータ
     */
    public ActionData getActionData(int pos) {
        ActionData v_data = new ActionData();
        ActionData.Info v_info = new ActionData.Info();
        // getItem moves the cursor to pos and returns it. The result's pattern is left unparsed
        // until a getter needs it.
        Cursor c = (Cursor)getItem(pos);
        v_info.m_name = c.getString(m_index_name);
        v_info.m_pattern = c.getString(m_index_pattern);
        v_data.m_info = v_info;

        return v_data;
    }

    static class ViewHolder
    {
        TextView m_vName;
    }
}
