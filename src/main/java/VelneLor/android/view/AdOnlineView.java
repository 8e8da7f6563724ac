/*
 * Shows a banner ad while the device is online. onOnline creates an AdView for the unit id from
 * the XML attributes, adds it to this view and requests an ad; onOffline removes it again. The
 * lifecycle methods are passed on to the current AdView and do nothing when there is none.
 */
package VelneLor.android.view;

import VelneLor.android.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdOnlineView extends FrameLayout implements IConnectivityView {
    FrameLayout m_vMain;

    String m_idUnit;

    /**
     * Null whenever no banner is attached; onOffline, resume, pause and destroy check it before
     * touching the ad.
     */
    AdView m_vAd = null;

    public AdOnlineView( Context context , AttributeSet attrs ) {
        super( context , attrs );

        //google-play-services
        TypedArray a = context.obtainStyledAttributes( attrs , R.styleable.AdsAttrs );
        m_idUnit = a.getString( R.styleable.AdsAttrs_adUnitId );
        a.recycle();

        LayoutInflater li = (LayoutInflater)(context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ));
        // Because this view is the root, inflate returns this view itself, so m_vMain is this
        // frame holding the inflated children.
        m_vMain = (FrameLayout)(li.inflate( R.layout.ad_online_view_layout , this ));
    }

    @Override
    public void onOnline() {
        //google-play-services
        Context context = getContext();
        AdView vAd = new AdView( context );
        vAd.setAdUnitId( m_idUnit );
        vAd.setAdSize( AdSize.BANNER );
        m_vMain.addView( vAd );

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        vAd.loadAd( adRequest );

        // Kept so that onOffline and the lifecycle methods can reach the ad that is loading.
        m_vAd = vAd;

    }

    @Override
    public void onOffline() {
        //google-play-services
        if( m_vAd != null ) {
            // The AdView is destroyed before it is dropped, since onOnline builds a new one.
            m_vAd.destroy();
            m_vMain.removeView( m_vAd );
            m_vAd = null;
        }
    }

    @Override
    public void resume() {
        if( m_vAd != null ) {
            m_vAd.resume();
        }
    }

    @Override
    public void pause() {
        if( m_vAd != null ) {
            m_vAd.pause();
        }
    }

    @Override
    public void destroy() {
        if( m_vAd != null ) {
            m_vAd.destroy();
        }
    }

}
