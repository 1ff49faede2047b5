// Stand-in base for AndroidPicker's pickers: a dialog at the bottom of the screen with cancel and submit above platform NumberPicker wheels.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BottomPicker {
    protected final Activity mActivity;
    private CharSequence mSubmitText, mCancelText;
    private int mSubmitTextColor = Color.BLACK, mCancelTextColor = Color.BLACK, mPressedTextColor = Color.GRAY;
    private int mTopLineColor = Color.LTGRAY, mTopLineHeight = 1, mTextColor = Color.BLACK, mAnimationStyle;
    protected int mTextSize;

    BottomPicker(Activity activity) {
        mActivity = activity;
        mSubmitText = activity.getText(android.R.string.ok);
        mCancelText = activity.getText(android.R.string.cancel);
    }

    public void setSubmitText(int resId) {
        mSubmitText = mActivity.getText(resId);
    }

    public void setCancelText(int resId) {
        mCancelText = mActivity.getText(resId);
    }

    public void setSubmitTextColor(int color) {
        mSubmitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        mCancelTextColor = color;
    }

    public void setPressedTextColor(int color) {
        mPressedTextColor = color;
    }

    public void setTopLineColor(int color) {
        mTopLineColor = color;
    }

    public void setTopLineHeight(int px) {
        mTopLineHeight = px;
    }

    // Wheel text colour (and size) apply from Android 10 on; the platform wheel has no divider colour.
    public void setTextColor(int color) {
        mTextColor = color;
    }

    /**
     * The colour is dropped in this stub, while AndroidPicker's own wheels draw their divider
     * lines in it.
     */
    public void setDividerColor(int color) {
    }

    public void setAnimationStyle(int styleRes) {
        mAnimationStyle = styleRes;
    }

    // Submit (android.R.id.button1) dismisses and reports the wheels once; cancel (button2) only dismisses.
    public void show() {
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(mActivity);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(mActivity);
        bar.addView(button(android.R.id.button2, mCancelText, mCancelTextColor, v -> dialog.dismiss()));
        bar.addView(new View(mActivity), new LinearLayout.LayoutParams(0, 0, 1));
        bar.addView(button(android.R.id.button1, mSubmitText, mSubmitTextColor, v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
                onSubmit();
            }
        }));
        panel.addView(bar);
        View line = new View(mActivity);
        line.setBackgroundColor(mTopLineColor);
        panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopLineHeight));
        LinearLayout wheels = new LinearLayout(mActivity);
        wheels.setGravity(Gravity.CENTER);
        addWheels(wheels);
        panel.addView(wheels);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(mAnimationStyle);
        dialog.show();
    }

    protected abstract void addWheels(LinearLayout row);

    protected abstract void onSubmit();

    // Adds a wheel, followed by its label when there is one.
    android.widget.NumberPicker addWheel(LinearLayout row, String label) {
        android.widget.NumberPicker wheel = new android.widget.NumberPicker(mActivity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(mTextColor);
            if (mTextSize > 0) wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize, mActivity.getResources().getDisplayMetrics()));
        }
        row.addView(wheel);
        if (label != null) {
            TextView text = new TextView(mActivity);
            text.setText(label);
            text.setTextColor(mTextColor);
            row.addView(text);
        }
        return wheel;
    }

    // A wheel over the indices of values, showing the values, positioned on selected.
    android.widget.NumberPicker addWheel(LinearLayout row, String label, String[] values, int selected) {
        android.widget.NumberPicker wheel = addWheel(row, label);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(Math.max(0, Math.min(values.length - 1, selected)));
        return wheel;
    }

    private TextView button(int id, CharSequence text, int color, View.OnClickListener listener) {
        TextView button = new TextView(mActivity);
        button.setId(id);
        button.setText(text);
        button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{mPressedTextColor, color}));
        int padding = (int) (14 * mActivity.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        return button;
    }
}
