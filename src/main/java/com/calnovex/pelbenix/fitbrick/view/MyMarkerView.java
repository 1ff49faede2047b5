/*
 * Chart marker showing a highlighted entry's y value and, when the entry carries a Calendar as its
 * data, that time formatted with the app locale's pattern on a second line. The constructor finds
 * the text view and builds the formatter once. refreshContent fills the text before delegating to
 * the superclass.
 */
package com.calnovex.pelbenix.fitbrick.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.utils.AppLanguage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyMarkerView extends MarkerView {

    private TextView content;
    private SimpleDateFormat format;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        content = findViewById(R.id.content);
        Locale locale = AppLanguage.getDefaultLocale(context.getResources().getConfiguration());
        format = new SimpleDateFormat(getContext().getString(R.string.measure_time_pattern), locale);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entries whose data is missing or not a Calendar get an empty second line instead of a
        // failed cast.
        Calendar calendar = e.getData() instanceof Calendar ? (Calendar) e.getData() : null;
        content.setText(e.getY() + "\n" + (calendar == null ? "" : format.format(calendar.getTime())));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width centres the marker over the point.
        return new MPPointF(-(getWidth()/2), 0);
    }

}
