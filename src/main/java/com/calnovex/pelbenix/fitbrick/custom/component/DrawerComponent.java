/*
 * Supplies one guide overlay piece through the library's Component contract: a view inflated from
 * view_guide_drawer plus constant placement numbers, with no state kept between calls.
 */
package com.calnovex.pelbenix.fitbrick.custom.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guide.Component;
import com.calnovex.pelbenix.fitbrick.R;

public class DrawerComponent implements Component {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        // A null root leaves the layout's root layout params unapplied, and the cast throws
        // ClassCastException unless that root is a LinearLayout.
        LinearLayout drawer = (LinearLayout) layoutInflater.inflate(R.layout.view_guide_drawer, null);
        return drawer;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }

    @Override
    public int getXOffset() {
        return 20;
    }

    @Override
    public int getYOffset() {
        return 5;
    }
}
