/*
 * Stand-in for Google Mobile Ads' AdView: the ad service is not rebuilt here. A plain grey area of
 * the ad's size that takes the unit id and requests and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    AdSize m_size;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String idUnit) {
    }

    public void setAdSize(AdSize size) {
        m_size = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (m_size != null) {
            float density = getResources().getDisplayMetrics().density;
            width = (int) (m_size.m_width * density);
            height = (int) (m_size.m_height * density);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * This loads nothing, where the library throws if the ad size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
