// Stand-in for MPAndroidChart's LineData: the line data sets of a chart (values are never drawn as text).
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }

    public void setDrawValues(boolean enabled) {
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
