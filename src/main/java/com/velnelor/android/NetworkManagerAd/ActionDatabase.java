/*
 * SQLite store of actions, one row per unique name together with its pattern text, built on a
 * backup-capable helper base. Each lookup, insert, update and delete opens the database through
 * the helper. Methods that return a Cursor leave closing it to the caller, and they add a constant
 * _id column so the rows can feed a CursorAdapter such as ActionAdapter. Write methods report
 * failure by throwing RuntimeException instead of returning a status.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.android.AbsBackupAbleDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ActionDatabase extends AbsBackupAbleDatabase {
    static final String m_filename = "ActionData.db";
    static final String m_tableAction = "action";
    static final String m_keyName = "name";
    static final String m_keyPattern = "pattern";
    static final int m_defaultVersion = 1;

    public ActionDatabase(Context context) {
        super(context, m_filename, null, m_defaultVersion);
    }

    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so no two actions can share a name.
        db.execSQL("create table " + m_tableAction + " (" +
                   m_keyName + " text,"
                 + m_keyPattern + " text,"
                 + "primary key(" + m_keyName + ")" + ")");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 指定された名前のアクションが存在するか確認する。
     *
     * @param name 名前
     * @return 存在したらtrue
     */
    public boolean isExistAction(String name) {
        SQLiteDatabase db = getReadableDatabase();
        String[] selectionArgs = new String[] { name };
        Cursor cursor = db.query(m_tableAction, null, m_keyName + " = ?", selectionArgs, null, null, null);
        // moveToFirst is true when at least one row matched.
        boolean bReturn = cursor.moveToFirst();
        cursor.close();

        return bReturn;
    }

    /**
     * テーブルにアクション設定のデータを追加する。
     *
     * @param info 追加するアクション設定のデータ
     *
     * @throws RuntimeException 追加に失敗した場合
     */
    public void add(ActionData.Info info) {
        ContentValues values = new ContentValues();
        values.put(m_keyName, info.m_name);
        values.put(m_keyPattern, info.m_pattern);

        // insert returns -1 on failure, for example when the name already exists, and that becomes
        // the RuntimeException.
        long nResult = getWritableDatabase().insert(m_tableAction, null, values);
        if (nResult < 0) {
            throw new RuntimeException();
        }
    }

    /**
     * アクション情報のカーソルを取得する。
     *
     * @return カーソル
     */
    public Cursor getCursor() {
        // Every row gets _id 0. The table name is written literally here and must match
        // m_tableAction.
        String sql = "select 0 as _id, * from action";
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        return c;
    }

    /**
     * 指定された名前のアクション情報を取得する。
     *
     * @param name 名前
     *
     * @return アクション情報
     */
    public ActionData get(String name) {
        // Returns null when no row has this name. The returned data has no parsed pattern yet.
        ActionData data = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] selectionArgs = new String[] { name };
        Cursor cursor = db.query(m_tableAction, null, m_keyName + " = ?", selectionArgs, null, null, null);

        boolean bExist = cursor.moveToFirst();
        if (bExist) {
            ActionData.Info info = new ActionData.Info();
            int i = cursor.getColumnIndex(m_keyName);
            info.m_name = cursor.getString(i);
            i = cursor.getColumnIndex(m_keyPattern);
            info.m_pattern = cursor.getString(i);

            data = new ActionData();
            data.m_info = info;
        }

        cursor.close();

        return data;
    }

    /**
     * アクション情報の変更をする。
     *
     * @param data アクション情報変更のデータ
     *
     * @throws RuntimeException 変更に失敗した場合
     */
    public void change(ChangeData data) {
        ContentValues values = new ContentValues();
        values.put(m_keyName, data.m_infoNew.m_name);
        values.put(m_keyPattern, data.m_infoNew.m_pattern);
        SQLiteDatabase db = getWritableDatabase();
        // The row is matched by the old name and rewritten with the new name and pattern, so this
        // call can also rename. Because of the "" + prefix, a null old name is searched as the
        // text "null". Since name is the primary key, n is 0 or 1, and 0 (no row had the old name)
        // throws.
        String[] whereArgs = new String[] { "" + data.m_infoOld.m_name };
        int n = db.update(m_tableAction, values, m_keyName + " = ?", whereArgs);
        if (n != 1) {
            throw new RuntimeException();
        }
    }

    /**
     * 指定された名前のアクション情報を削除する。
     *
     * @param name 名前
     *
     * @throws RuntimeException 削除の失敗した場合
     */
    public void delete(String name) {
        SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = new String[] { name };
        // n is 0 when no row has the name, and that throws.
        int n = db.delete(m_tableAction, m_keyName + " = ?", whereArgs);
        if (n != 1) {
            throw new RuntimeException();
        }
    }

    /**
     * アクション設定の名前のカーソルを取得する。
     *
     * @return カーソル
     */
    public Cursor getPatternCursor() {
        // Names are returned under the column alias message, next to a constant _id.
        String sql = "select 0 as _id, " + m_keyName + " as message"
                     + " from " + m_tableAction;
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        return c;
    }

	/**
	 * These supply the directory and file names that the backup-capable base asks for.
	 */
	@Override
	protected String getDirName() {
		return "NetworkManagerAd";
	}

	@Override
	protected String getFileName() {
		return m_filename;
	}
}
