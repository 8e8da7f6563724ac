/*
 * Base for button fragments, which all share one lookup tag.
 */
package com.velnelor.android.NetworkManagerAd;

import android.support.v4.app.Fragment;

public abstract class AbsActionFragment extends Fragment {
    static final String m_tag = "Button";
}
