/*
 * Cursor adapter that puts each row's message column into one TextView of an item layout chosen by
 * the subclass. newView inflates the layout and stores the text view in a ViewHolder tag, and
 * bindView reads that tag so recycled rows skip the lookup. The message column index is read once
 * from the constructor's cursor and reused for every later cursor, so any cursor swapped in must
 * keep the same column order.
 */
package VelneLor.android;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public abstract class AbsPickAdapter extends CursorAdapter {
    //////////////////////////////////////
    // フィールド
    LayoutInflater m_inflater;
    int index_message;

    //////////////////////////////////////
    // 抽象メソッド
    protected abstract int getIdLayout();
    protected abstract int getIdMessageView();

    //////////////////////////////////////
    // メソッド-構築
    public AbsPickAdapter(Context context, Cursor c) {
        super(context, c);
        m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getColumnIndex returns -1 when there is no message column, and a null cursor fails here,
        // so the cursor passed in must have that column.
        index_message = c.getColumnIndex(m_columnMessage);
    }

    public static final String m_columnMessage = "message";

    //////////////////////////////////////
    // メンバークラス
    static class ViewHolder {
        TextView m_vMessage;
    }

    //////////////////////////////////////
    // データ設定
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();

        String text = cursor.getString(index_message);
        holder.m_vMessage.setText(text);
    }

    //////////////////////////////////////
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int id = getIdLayout();
        // With a null parent the item layout's own root layout params are not applied.
        View itemView = m_inflater.inflate(id, null);

        ViewHolder holder = new ViewHolder();
        id = getIdMessageView();
        holder.m_vMessage = (TextView)itemView.findViewById(id);

        itemView.setTag(holder);

        return itemView;
    }

    //////////////////////////////////////
    // その他
    public String getMessage(int position) {
        // getItem moves the adapter's cursor to the position and returns it, so the text comes
        // from that row.
        Cursor c = (Cursor)getItem(position);
        String text = c.getString(index_message);
        return text;
    }
}
