/*
 * A SwipeLayout that has only the two constructors used for creation in code and by XML inflation,
 * and adds no behaviour of its own.
 */
package com.calnovex.pelbenix.fitbrick.view;

import android.content.Context;
import android.util.AttributeSet;

import com.daimajia.swipe.SwipeLayout;

public class SwipeItemView extends SwipeLayout {

    public SwipeItemView(Context context) {
        super(context);
    }

    public SwipeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
