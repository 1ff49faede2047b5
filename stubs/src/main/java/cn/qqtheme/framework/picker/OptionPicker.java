// Stand-in for AndroidPicker's OptionPicker: picks one of the given strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

public class OptionPicker extends BottomPicker {
    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final String[] mOptions;
    private int mSelectedIndex;
    private OnOptionPickListener mListener;
    private android.widget.NumberPicker mWheel;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        mOptions = options;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    // Size in sp.
    public void setTextSize(int size) {
        mTextSize = size;
    }

    // The platform wheel draws its own dividers.
    public void setDividerRatio(float ratio) {
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        mListener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        mWheel = addWheel(row, null, mOptions, mSelectedIndex);
    }

    @Override
    protected void onSubmit() {
        mListener.onOptionPicked(mWheel.getValue(), mOptions[mWheel.getValue()]);
    }
}
