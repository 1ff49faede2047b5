// Stand-in for AndroidSwipeLayout's item manager: remembers which adapter positions are open and gives a row that state when it is bound.
package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeItemManager {
    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Map<SwipeLayout, Integer> mShown = new HashMap<>();
    private final Set<Integer> mOpen = new HashSet<>();
    private final SimpleSwipeListener mListener = new SimpleSwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            // Any number of rows can stay open at once here, unlike the library's default single
            // mode, which closes the other open rows when one opens.
            if (mShown.containsKey(layout)) mOpen.add(mShown.get(layout));
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpen.remove(mShown.get(layout));
        }
    };

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void bindView(View itemView, int position) {
        SwipeLayout layout = itemView.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        layout.addSwipeListener(mListener);
        mShown.put(layout, position);
        layout.setOpen(mOpen.contains(position), false);
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShown.remove(layout);
    }

    public void closeAllItems() {
        mOpen.clear();
        for (SwipeLayout layout : mShown.keySet()) layout.close();
    }
}
