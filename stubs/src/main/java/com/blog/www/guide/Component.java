// Stand-in for the guide library's Component: a view the Guide places beside its target.
package com.blog.www.guide;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    View getView(LayoutInflater inflater);

    // 1 left of, 2 above, 3 right of, 4 below or 5 over the target.
    int getAnchor();

    // Alignment along that side: 16 start, 32 centre or 48 end.
    int getFitPosition();

    // Offsets in dp.
    int getXOffset();

    int getYOffset();
}
