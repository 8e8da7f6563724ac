/*
 * Stand-in for Google Mobile Ads' AdView: the ad service is not rebuilt here. An empty view that
 * takes the unit id, size and requests and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String idUnit) {
    }

    public void setAdSize(AdSize size) {
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
