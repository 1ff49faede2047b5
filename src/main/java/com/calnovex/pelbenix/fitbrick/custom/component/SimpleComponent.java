/*
 * Supplies a guide overlay piece from the same view_guide_fab layout as FabComponent, with the
 * same anchor, fit position and Y offset, differing only in an X offset of -20 instead of 0.
 */
package com.calnovex.pelbenix.fitbrick.custom.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guide.Component;
import com.calnovex.pelbenix.fitbrick.R;

public class SimpleComponent implements Component {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        // Unlike FabComponent this casts the result, so it throws ClassCastException if
        // view_guide_fab's root is not a LinearLayout.
        LinearLayout fab = (LinearLayout) layoutInflater.inflate(R.layout.view_guide_fab, null);
        return fab;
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
        return -20;
    }

    @Override
    public int getYOffset() {
        return -5;
    }
}
