/*
 * Stand-in for Google Mobile Ads' AdSize: the banner size in dp, the one size the app names.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int m_width;
    final int m_height;

    AdSize(int width, int height) {
        m_width = width;
        m_height = height;
    }
}
