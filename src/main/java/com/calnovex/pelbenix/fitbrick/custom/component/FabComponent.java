/*
 * Supplies a guide overlay piece built from view_guide_fab with constant placement values,
 * returning the inflated view uncast so the layout's root may be any View type.
 */
package com.calnovex.pelbenix.fitbrick.custom.component;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guide.Component;
import com.calnovex.pelbenix.fitbrick.R;

public class FabComponent implements Component {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        // Each call inflates a fresh view with no parent attached.
        return layoutInflater.inflate(R.layout.view_guide_fab, null);
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return -5;
    }
}
