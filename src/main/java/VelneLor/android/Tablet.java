/*
 * Decides once whether the device is a tablet and keeps the answer in a static field. API levels
 * 11 to 13 always count as tablets. Other levels fill display metrics through a version-specific
 * helper and need a smaller side of at least 600 dp.
 */
package VelneLor.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * タブレット判定
 */
@SuppressWarnings("deprecation")
public class Tablet {
    /**
     * Null until the first isTablet call, so the first context passed in decides the value for the
     * rest of the process.
     */
    private static Boolean m_bTablet = null;

    /**
     * タブレット判定
     * @param context コンテキスト
     * @return true/false
     */
    public static boolean isTablet( Context context ) {
        // 初回のみ判定し、結果を保持する
        if( m_bTablet == null ) {
            m_bTablet = isTabletSub( context );
        }
        return( m_bTablet );
    }

    private static boolean isTabletSub( Context context ) {
        // API11－13では常にtrue
        // それ以外は最小幅が600dp以上ならtrue
        boolean bReturn = true;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)(context.getSystemService( Context.WINDOW_SERVICE ));
        Display disp = wm.getDefaultDisplay();
        int version = Integer.valueOf( Build.VERSION.SDK );

        if( Build.VERSION_CODES.ICE_CREAM_SANDWICH <= version ) {
            Lv14_.getMetrics( disp, metrics );
        } else if( Build.VERSION_CODES.HONEYCOMB <= version ) {
            return( bReturn );
        } else {
            Lv3_10.getMetrics( disp, metrics );
        }

        // Example: 1080x1920 pixels at density 3.0 give 640 by 360 dp, so the smaller side 360
        // yields false; 1200x1920 pixels at density 2.0 give 960 by 600 dp and yield true.
        float h1 = metrics.heightPixels / metrics.density;
        float w1 = metrics.widthPixels / metrics.density;

        float smallest_width = Math.min( h1, w1 );
        bReturn = (600.0f <= smallest_width);
        return( bReturn );
    }

    @SuppressLint("NewApi")
    static class Lv14_ {
        static void getMetrics( Display disp , DisplayMetrics metrics ) {
            disp.getRealMetrics( metrics );
        }
    }

    static class Lv3_10 {
        static void getMetrics( Display disp , DisplayMetrics metrics ) {
            disp.getMetrics( metrics );
        }
    }
}
