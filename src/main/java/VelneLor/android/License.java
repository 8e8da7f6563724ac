/*
 * Decides whether ads should be shown by asking a companion license app for its paid state. Ads
 * are always shown unless the companion package is signed with the same certificate as this app.
 * Otherwise the HideAd row of the companion's settings provider is queried and its state column is
 * mapped through State. None shows ads, Paied hides them, and a null cursor counts as None.
 */
package VelneLor.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**********************************************************************
 *
 * 保存するデータ
 * 名前空間:   VelneLor.AppLicense.SettingsProvider
 * データ名:   HideAd
 * カラム名:   state
 * カラムの値: None, Paied
 *
 **********************************************************************/
public class License {
    public final static String m_keyColumn_State = "state";
    public final static String m_pathHideAd = "/HideAd";
    final static String m_pathContent = "content://VelneLor.AppLicense.SettingsProvider";

    public enum State {
        None,
        Paied
    }

    //////////////////////////////////////
    // 広告表示判定
    public static boolean isShowAd(Context context) {
        boolean bShowAd;

        PackageManager manager = context.getPackageManager();
        String namePackage = context.getPackageName();
        String nameLicense = "VelneLor.AppLicense";
        // checkSignatures returns 0 (SIGNATURE_MATCH) only when both packages exist and share
        // signatures; a missing companion gives a nonzero code and so ads.
        int cmp = manager.checkSignatures(namePackage, nameLicense);
        if (cmp!=0) {
            bShowAd = true;
        } else {
            // 支払い状態をライセンスアプリから直接取得
            State state = State.None;

            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(m_pathContent + m_pathHideAd);
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor!=null) {
                // Only the first row is read, and its text must exactly match a State name, or
                // valueOf throws IllegalArgumentException.
                cursor.moveToFirst();
                int index = cursor.getColumnIndexOrThrow(m_keyColumn_State);
                String strState = cursor.getString(index);
                state = State.valueOf(strState);
                cursor.close();
            }

            switch (state) {
                case None:
                    bShowAd = true;
                    break;
                case Paied:
                    bShowAd = false;
                    break;
                default:
                    // とりあえずエラーにしとく
                    throw new AssertionError();
            }
        }

        return bShowAd;
    }
}
