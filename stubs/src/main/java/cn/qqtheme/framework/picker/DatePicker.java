// Stand-in for AndroidPicker's DatePicker: picks a year, month (1-12) and day between a start and an end date.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends BottomPicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private int[] mStart, mEnd, mSelected;
    private String[] mLabels = new String[3];
    private OnYearMonthDayPickListener mListener;
    private android.widget.NumberPicker mYear, mMonth, mDay;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRangeStart(int year, int month, int day) {
        mStart = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        mEnd = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        mSelected = new int[]{year, month, day};
    }

    public void setLabel(String year, String month, String day) {
        mLabels = new String[]{year, month, day};
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        mListener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        mYear = addWheel(row, mLabels[0]);
        mMonth = addWheel(row, mLabels[1]);
        mDay = addWheel(row, mLabels[2]);
        update(mSelected[0], mSelected[1], mSelected[2]);
        android.widget.NumberPicker.OnValueChangeListener listener = (wheel, oldValue, newValue) -> update(mYear.getValue(), mMonth.getValue(), mDay.getValue());
        mYear.setOnValueChangedListener(listener);
        mMonth.setOnValueChangedListener(listener);
    }

    // Limits the month and day wheels to the dates inside the range and the days of the month.
    private void update(int year, int month, int day) {
        set(mYear, mStart[0], mEnd[0], year);
        year = mYear.getValue();
        set(mMonth, year == mStart[0] ? mStart[1] : 1, year == mEnd[0] ? mEnd[1] : 12, month);
        month = mMonth.getValue();
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        set(mDay, year == mStart[0] && month == mStart[1] ? mStart[2] : 1,
                year == mEnd[0] && month == mEnd[1] ? Math.min(days, mEnd[2]) : days, day);
    }

    private static void set(android.widget.NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    @Override
    protected void onSubmit() {
        // This stub passes month and day without padding, so March is "3", while AndroidPicker
        // passes the two-digit text its wheels show, such as "03". It also calls a listener that
        // was never set, where AndroidPicker skips the call.
        mListener.onDatePicked(String.valueOf(mYear.getValue()), String.valueOf(mMonth.getValue()), String.valueOf(mDay.getValue()));
    }
}
