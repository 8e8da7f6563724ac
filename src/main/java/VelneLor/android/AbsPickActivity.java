/*
 * Activity base that shows a screen without a title bar, holding a list fed by a subclass adapter,
 * and passes each tapped row's position to the subclass. onCreate calls the layout, list and
 * adapter getters in that order, so the adapter is built after the content view is set. The addRow
 * helpers fill a MatrixCursor made with m_columns, whose _id and message columns match the column
 * AbsPickAdapter reads. A row added without an id gets id 0.
 */
package VelneLor.android;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class AbsPickActivity extends Activity {
    //////////////////////////////////////
    // 抽象メソッド
    protected abstract int getIdLayout();
    protected abstract int getIdListView();
    protected abstract AbsPickAdapter getAdapter();
    protected abstract void onListItemClick(int position);

    //////////////////////////////////////
    // ハンドラ
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        int id = getIdLayout();
        setContentView(id);

        id = getIdListView();
        ListView listView = (ListView)findViewById(id);

        AbsPickAdapter adapter = getAdapter();
        if (adapter==null) {
            throw new AssertionError();
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onListItemClick(position);
            }
        });
    }

    //////////////////////////////////////
    // データ構築
    protected void addRow(MatrixCursor cursor, String message) {
        addRow(cursor, 0, message);
    }
    protected void addRow(MatrixCursor cursor, int id, String message) {
        Object[] row = new Object[] { id, message };
        cursor.addRow(row);
    }
    protected static final String[] m_columns = new String[] { BaseColumns._ID, "message" };
}
