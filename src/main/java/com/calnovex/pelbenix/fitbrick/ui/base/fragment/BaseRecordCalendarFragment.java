/*
 * Base screen that shows a calendar above a list of records for the selected day. init runs the
 * setup in order: it takes the selected date from RecordActivity's static field, marks every
 * record day on the calendar, sets up the list, then calls the subclass hooks refreshData and
 * initAdapter. Tapping a date writes that date back to the static field, then reloads and redraws
 * the list. A menu toggle switches between week and month display and saves the choice under the
 * "OnlyShowWeek" preference.
 */
package com.calnovex.pelbenix.fitbrick.ui.base.fragment;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.norrilor.lib.utils.DateUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.custom.EventDecorator;
import com.calnovex.pelbenix.fitbrick.custom.OneDayDecorator;
import com.calnovex.pelbenix.fitbrick.data.UserData;
import com.calnovex.pelbenix.fitbrick.data.WeightData;
import com.calnovex.pelbenix.fitbrick.ui.common.RecordActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

public abstract class BaseRecordCalendarFragment<T extends UserData, K extends WeightData>
        extends BaseFragment<RecordActivity>
        implements OnDateSelectedListener {

    protected MaterialCalendarView mWidget;
    protected RecyclerView mRecycler;
    protected Date mSelectedDate;
    protected T mUserData;
    protected EventDecorator eventDecorator;
    protected TextView mBarTitle;
    /**
     * Record cache for the selected day; it is never assigned here, so subclasses own filling it.
     */
    protected List<K> mDataCache;

    /**
     * Mirrors the "OnlyShowWeek" preference; initCalendarView loads it and the menu toggle flips
     * and saves it.
     */
    private boolean isOnlyWeek;

    @Override
    protected void findViews(View view) {
        mWidget = view.findViewById(R.id.calendarView);
        mRecycler = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar title is blanked; mBarTitle refers to the layout's own title view, which
        // subclasses can set.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mBarTitle = view.findViewById(R.id.bar_title);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // initUser must run before initCalendarView, which uses mSelectedDate for the maximum
        // date; refreshData runs before initAdapter so the adapter can be built from loaded data.
        initUser();
        initCalendarView();
        initRecycler();
        refreshData();
        initAdapter();
        // Selecting last means the date lands after the calendar's range and display mode are
        // committed.
        mWidget.setSelectedDate(mSelectedDate);
    }

    protected void initUser() {
        // The date is shared through the activity's static field, so this screen opens on the day
        // last chosen elsewhere.
        mSelectedDate = RecordActivity.sSelectedDate;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_only_week, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Keeps the checkmark in line with isOnlyWeek each time the menu is shown.
        menu.findItem(R.id.menu_week).setChecked(isOnlyWeek);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_week) {
            isOnlyWeek = !isOnlyWeek;
            // The calendar switches at once, while apply() writes the preference asynchronously.
            mWidget.state().edit().setCalendarDisplayMode(isOnlyWeek ? CalendarMode.WEEKS : CalendarMode.MONTHS).commit();
            mAppSharedPref.edit().putBoolean("OnlyShowWeek", isOnlyWeek).apply();
        }
        // Always delegates, so the result is the superclass's even for the handled week item.
        return super.onOptionsItemSelected(item);
    }

    protected void initCalendarView() {
        Drawable left_arrow = VectorDrawableCompat.create(getResources(), R.drawable.vector_left_24dp,
                getActivity().getTheme());
        Drawable right_arrow = VectorDrawableCompat.create(getResources(), R.drawable.vector_right_24dp,
                getActivity().getTheme());
        mWidget.setLeftArrowMask(left_arrow);
        mWidget.setRightArrowMask(right_arrow);
        mWidget.setOnDateChangedListener(this);
        // Record days come from the subclass; the same set feeds both the dot decorator and the
        // range bounds.
        Set<CalendarDay> days = getRecordDays();
        eventDecorator = new EventDecorator(getColorPrimary(), days);
        mWidget.addDecorator(new OneDayDecorator());
        mWidget.addDecorator(eventDecorator);
        List<CalendarDay> dayList = new ArrayList<>(days);
        // Sorting ascending by Calendar puts the earliest record first. For example, with records
        // on Jan 3 and Mar 14 and a selected date in April, the range becomes Jan 1 to Apr 30.
        Collections.sort(dayList, new Comparator<CalendarDay>() {
            @Override
            public int compare(CalendarDay o1, CalendarDay o2) {
                return o1.getCalendar().compareTo(o2.getCalendar());
            }
        });
        isOnlyWeek = mAppSharedPref.getBoolean("OnlyShowWeek", false);
        // With no records, only the display mode is set, and the visible range is left unbounded.
        if (!dayList.isEmpty()) {
            mWidget.state().edit().setMinimumDate(DateUtils.getFirstDayOfMonth(dayList.get(0).getDate()))
                    .setMaximumDate(DateUtils.getLastDayOfMonth(mSelectedDate))
                    .setCalendarDisplayMode(isOnlyWeek ? CalendarMode.WEEKS : CalendarMode.MONTHS).commit();
        } else {
            mWidget.state().edit().setCalendarDisplayMode(isOnlyWeek ? CalendarMode.WEEKS : CalendarMode.MONTHS).commit();
        }
    }

    private void initRecycler() {
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_line));
        mRecycler.addItemDecoration(divider);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // The static field is updated too, so the activity and later screens see the new day.
        RecordActivity.sSelectedDate = date.getDate();
        mSelectedDate = date.getDate();
        refreshData();
        notifyAdapter();
    }

    /**
     * Hook for subclasses to build and attach the adapter; it runs once, after refreshData, during
     * init.
     */
    protected void initAdapter() {

    }

    /**
     * Hook that reloads data for mSelectedDate; it is called at init and on each date tap.
     */
    protected void refreshData() {

    }

    /**
     * Hook called after refreshData on each date tap, to redraw the list.
     */
    protected void notifyAdapter() {

    }

    protected void deleteDataLocal(K wData) {

    }

    /**
     * Must return every day that has a record; it is called once, while the calendar is set up.
     */
    protected abstract Set<CalendarDay> getRecordDays();

}
