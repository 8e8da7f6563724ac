/*
 * Walks a view tree depth-first, visiting each view before its children. One walk reports every
 * view that has an id, including the root; the other sets the enabled state on the whole subtree.
 */
package VelneLor.android;

import android.view.View;
import android.view.ViewGroup;

public class ViewManager {
    //////////////////////////////////////
    // メンバークラス
    public interface CallbackFind {
        void onFind(View v, int id);
    }

    //////////////////////////////////////
    // IDを持つビューを全て探す(ルートを含む)
    public static void findViewHaveIdTraversal(View v, CallbackFind callback) {
        int id = v.getId();
        // A view without an id is not reported, but its children are still visited.
        if (id!=View.NO_ID) {
            callback.onFind(v, id);
        }
        // Only a ViewGroup has children, so any other view ends that branch of the recursion.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)v;
            int n = group.getChildCount();
            for (int i=0; i<n; i++) {
                findViewHaveIdTraversal(group.getChildAt(i), callback);
            }
        }
    }

    //////////////////////////////////////
    // 子ビューも含めて有効/無効を設定
    public static void setEnabledTraversal(View v, boolean bEnabled) {
        v.setEnabled(bEnabled);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)v;
            int n = group.getChildCount();
            for (int i=0; i<n; i++) {
                setEnabledTraversal(group.getChildAt(i), bEnabled);
            }
        }
    }
}
