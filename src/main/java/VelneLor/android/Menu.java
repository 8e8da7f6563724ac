/*
 * Inflates an options menu straight into the menu on API level 10 and below. On newer levels it
 * goes inside one submenu titled "more", which uses the caller's overflow icon and always shows in
 * the action bar.
 */
package VelneLor.android;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

public class Menu {
    public static class ParamInflate {
        public Activity m_activity;
        public int m_idMenu;
        public android.view.Menu m_menu;
        public int m_idIconOverflow;
    }
    //////////////////////////////////////
    // メソッド-描画
    public static void inflate(ParamInflate param) {
        MenuInflater inflater = param.m_activity.getMenuInflater();
        // Build.VERSION.SDK holds the level as a string, so it is parsed before comparing with
        // GINGERBREAD_MR1, which is 10.
        int version = Integer.valueOf(Build.VERSION.SDK);
        if (version<=Build.VERSION_CODES.GINGERBREAD_MR1) {
            inflater.inflate(param.m_idMenu, param.m_menu);
        } else {
            SubMenu menuSub = param.m_menu.addSubMenu("more");
            menuSub.setIcon(param.m_idIconOverflow);
            inflater.inflate(param.m_idMenu, menuSub);
            MenuItem itemMenu = menuSub.getItem();
            MenuItemCompat.setShowAsAction(itemMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }
}
