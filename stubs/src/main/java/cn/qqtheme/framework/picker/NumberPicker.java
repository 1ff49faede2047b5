// Stand-in for AndroidPicker's NumberPicker: picks one number from start to end in fixed steps; the Number passed on prints as a plain decimal.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.math.BigDecimal;

public class NumberPicker extends BottomPicker {
    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }

    private BigDecimal mStart = BigDecimal.ZERO, mStep = BigDecimal.ONE;
    private int mCount = 1;
    private double mSelected;
    private String mLabel;
    private OnNumberPickListener mListener;
    private android.widget.NumberPicker mWheel;

    public NumberPicker(Activity activity) {
        super(activity);
    }

    // The platform wheel shows a fixed number of rows.
    public void setOffset(int offset) {
    }

    public void setRange(int start, int end) {
        setRange(start, end, 1);
    }

    public void setRange(int start, int end, double step) {
        mStart = BigDecimal.valueOf(start);
        mStep = BigDecimal.valueOf(step).stripTrailingZeros();
        mCount = (int) Math.round((end - start) / step) + 1;
    }

    public void setSelectedItem(double item) {
        mSelected = item;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        mListener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        String[] values = new String[mCount];
        for (int i = 0; i < mCount; i++) values[i] = value(i).toString();
        mWheel = addWheel(row, mLabel, values, (int) Math.round((mSelected - mStart.doubleValue()) / mStep.doubleValue()));
    }

    @Override
    protected void onSubmit() {
        // This stub calls the listener even when none was set, where AndroidPicker skips a null
        // listener.
        mListener.onNumberPicked(mWheel.getValue(), value(mWheel.getValue()));
    }

    private BigDecimal value(int index) {
        return mStart.add(mStep.multiply(BigDecimal.valueOf(index)));
    }
}
