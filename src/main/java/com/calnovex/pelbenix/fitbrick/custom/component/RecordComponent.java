/*
 * Supplies a guide overlay piece from view_guide_record; it shares anchor 4 with the drawer piece
 * but uses fit position 48 and offsets -24 and 6, all constants.
 */
package com.calnovex.pelbenix.fitbrick.custom.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guide.Component;
import com.calnovex.pelbenix.fitbrick.R;

public class RecordComponent implements Component {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        // The cast requires view_guide_record's root to be a LinearLayout, and the null root
        // leaves its root layout params unapplied.
        LinearLayout record = (LinearLayout) layoutInflater.inflate(R.layout.view_guide_record, null);
        return record;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return -24;
    }

    @Override
    public int getYOffset() {
        return 6;
    }
}
