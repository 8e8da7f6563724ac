/*
 * Stands in for content while the device is offline. It reads a message and a URI from its XML
 * attributes, shows both in a layout inflated into itself, and opens the URI in a browser when
 * tapped. Its connectivity and lifecycle callbacks do nothing, so it behaves the same whether the
 * network is up or down.
 */
package VelneLor.android.view;

import VelneLor.android.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdOfflineView extends FrameLayout implements IConnectivityView {
    String m_message;
    String m_uri;

    public AdOfflineView( Context context , AttributeSet attrs ) {
        super( context , attrs );

        TypedArray a = context.obtainStyledAttributes( attrs , R.styleable.AdOfflineView );
        m_message = a.getString( R.styleable.AdOfflineView_message );
        m_uri = a.getString( R.styleable.AdOfflineView_uri );
        // The TypedArray must be recycled after the strings are read; each string is null when its
        // attribute is absent from the XML.
        a.recycle();

        LayoutInflater li = (LayoutInflater)(context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ));
        // With this view as the root, inflate attaches the layout and returns the root, so the
        // click listener covers the whole view.
        View vMain = li.inflate( R.layout.ad_offline_view_layout , this );
        vMain.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // タップでURIをブラウザで開く
                Intent it = new Intent();
                it.setAction( Intent.ACTION_VIEW );
                it.addCategory( Intent.CATEGORY_BROWSABLE );
                Uri uri = Uri.parse( m_uri );
                it.setData( uri );
                Context context = getContext();
                try {
                    // If no installed app can handle the URI, the tap is simply ignored.
                    context.startActivity( it );
                } catch( ActivityNotFoundException e_noActivity ) {
                }
            }
        });

        TextView vMessage = (TextView)(vMain.findViewById( R.id.TextViewOfflineAdMessage ));
        vMessage.setText( m_message );
        TextView vUri = (TextView)(vMain.findViewById( R.id.TextViewOfflineAdUri ));
        vUri.setText( m_uri );
    }

    @Override
    public void onOnline() {
    }

    @Override
    public void onOffline() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }

}
