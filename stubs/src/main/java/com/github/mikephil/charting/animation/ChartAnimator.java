// Stand-in for MPAndroidChart's ChartAnimator: the stand-in chart does not animate, so it holds nothing.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
