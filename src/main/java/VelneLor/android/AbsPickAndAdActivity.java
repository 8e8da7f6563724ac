/*
 * Activity base for a list screen fed by a subclass adapter, with taps passed on by position, plus
 * an optional ad view. When License.isShowAd says ads are due and the layout holds a stub with id
 * ViewStubAd, the stub is inflated from R.layout.ad and kept in m_vAd. The pause, resume and
 * destroy callbacks forward to that view only when it exists. Layouts without the stub, or users
 * who have paid, need no extra handling. addRow fills a MatrixCursor with the _id and message
 * columns that AbsPickAdapter reads.
 */
package VelneLor.android;

import VelneLor.android.view.ConnectivityFrameLayout;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class AbsPickAndAdActivity extends Activity {
    //////////////////////////////////////
    // フィールド
    ConnectivityFrameLayout m_vAd = null;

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
        super.onCreate(savedInstanceState);

        int id = getIdLayout();
        setContentView(id);

        // 広告作成
        boolean bShowAd = License.isShowAd(this);
        if (bShowAd) {
            ViewStub stubAd = (ViewStub)findViewById(R.id.ViewStubAd);
            if (stubAd!=null) {
                // The layout is set in code, so every screen using this stub gets the same ad
                // layout.
                stubAd.setLayoutResource(R.layout.ad);
                // The cast requires the root of R.layout.ad to be a ConnectivityFrameLayout.
                m_vAd = (ConnectivityFrameLayout)stubAd.inflate();
            }
        }

        id = getIdListView();
        // The list is found only after the ad stub is handled, and the adapter getter runs after
        // both.
        final ListView listView = (ListView)findViewById(id);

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

    @Override
    protected void onPause() {
        super.onPause();
        if (m_vAd!=null) {
            m_vAd.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (m_vAd!=null) {
            m_vAd.resume();
        }
    }
    @Override
    protected void onDestroy() {
        if (m_vAd!=null) {
            m_vAd.destroy();
        }
        super.onDestroy();
    }
}
