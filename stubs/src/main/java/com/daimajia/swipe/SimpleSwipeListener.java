// Stand-in for AndroidSwipeLayout's SimpleSwipeListener: told when a SwipeLayout has settled open or closed.
package com.daimajia.swipe;

public class SimpleSwipeListener {
    public void onOpen(SwipeLayout layout) {
    }

    public void onClose(SwipeLayout layout) {
    }
}
