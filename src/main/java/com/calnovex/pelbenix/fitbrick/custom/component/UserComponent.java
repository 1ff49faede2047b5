/*
 * Supplies a guide overlay piece from view_guide_user with constant placement values: anchor 4,
 * fit position 32, and an equal offset of -10 on both axes.
 */
package com.calnovex.pelbenix.fitbrick.custom.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guide.Component;
import com.calnovex.pelbenix.fitbrick.R;

public class UserComponent implements Component {

    @Override
    public View getView(LayoutInflater layoutInflater) {
        // A fresh, parentless view is inflated per call, and the cast requires view_guide_user to
        // have a LinearLayout root.
        LinearLayout user = (LinearLayout) layoutInflater.inflate(R.layout.view_guide_user, null);
        return user;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        return -10;
    }

    @Override
    public int getYOffset() {
        return -10;
    }
}
