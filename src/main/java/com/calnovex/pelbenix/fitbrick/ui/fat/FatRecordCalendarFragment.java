/*
 * Shows one day's body-fat measurements for the fat user as a swipeable list below a calendar
 * whose marked days come from stored records. The base class runs the screen; this subclass
 * supplies the user, loads mDataCache for mSelectedDate in refreshData, and turns that cache into
 * display rows in getOptionItems. Both adapter listeners treat the adapter position as an index
 * into mDataCache, and getOptionItems builds one row per cache entry in cache order. Pressing back
 * opens the chart screen instead of leaving the activity.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.view.View;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.FatRecordCalendarAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.FatRecordCalendarAdapter.FatRecordItem;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerItemSwipeAdapter;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseRecordCalendarFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.RecordDataTest;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FatRecordCalendarFragment extends BaseRecordCalendarFragment<FatUserData, FatWeightData> {
    private FatRecordCalendarAdapter mAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_calendar_fat;
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
    }

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        mBarTitle.setText(R.string.fat_record);
    }

    @Override
    protected void initUser() {
        super.initUser();

        // Assigned after super.initUser(), so the fat user replaces any user the base class set.
        // refreshData and getRecordDays read its account and user ids.
        mUserData = mActivity.getAppManager().getFatUser();
    }

    @Override
    protected void initAdapter() {
        mAdapter = new FatRecordCalendarAdapter(getContext());
        mAdapter.setOnItemRemovedListener(new RecyclerItemSwipeAdapter.OnItemRemovedListener() {
            @Override
            public void removed(int index) {
                // The record is fetched before removal so the same object can be taken out of the
                // cache and then deleted from the database. remove(Object) drops the first entry
                // equal to it.
                FatWeightData deleted = mDataCache.get(index);
                mDataCache.remove(deleted);
                deleteDataLocal(deleted);
            }
        });
        mAdapter.setOnItemContentClickListener(new RecyclerItemSwipeAdapter.OnItemContentClickListener() {
            @Override
            public void itemContentClick(View view, int index) {
                FatWeightData data = mDataCache.get(index);
                // Uses the one-argument newInstance, which stores no flag, so the detail screen
                // reads flag 0 and its back press returns to this calendar.
                mActivity.replaceNewFragment(FatRecordParamFragment.newInstance(data), "TagFatRecordParam");
            }
        });

        mAdapter.addItems(getOptionItems());
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void refreshData() {
        // In test mode the cache is filled with generated data for the selected day instead of
        // being queried from the database.
        if (RecordDataTest.isTest) {
            mDataCache = RecordDataTest.getDataInDay(mSelectedDate);
        } else {
            mDataCache = mActivity.getDatabaseManager()
                    .queryFatWeightInDay(mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
        }
    }

    @Override
    protected void notifyAdapter() {
        // Rows are rebuilt from whatever mDataCache holds now, so the cache must be reloaded
        // before this call for the list to show the new day.
        mAdapter.addItems(getOptionItems());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void deleteDataLocal(FatWeightData deleted) {
        mActivity.getDatabaseManager().deleteFatDataByOnce(deleted);
    }

    @Override
    protected Set<CalendarDay> getRecordDays() {
        // Record days arrive as Calendar values and are turned into CalendarDay for the calendar
        // view. Collecting them in a HashSet merges several records on one day into a single
        // marked day.
        Set<Calendar> calendars = RecordDataTest.isTest ? RecordDataTest.getRecordDays() :
                mActivity.getDatabaseManager().queryFatRecordDays(mUserData.getAccountId(), mUserData.getUserId());
        Set<CalendarDay> days = new HashSet<>();
        for (Calendar calendar : calendars) {
            days.add(CalendarDay.from(calendar));
        }
        return days;
    }

    @Override
    public boolean onBackPressed() {
        mActivity.replaceNewFragment(new FatRecordChartFragment(), "FatRecordChartFragment");
        // Returning true consumes the back press after switching to the chart screen.
        return true;
    }


    private List<FatRecordItem> getOptionItems() {
        // The time pattern comes from a string resource and is built once, then reused for every
        // row.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.pattern_time), Locale.getDefault());

        List<FatRecordItem> items = new ArrayList<>();
        for (FatWeightData data : mDataCache) {
            // Measured time is in seconds, while Date takes milliseconds. The 1000L literal makes
            // the product a long, so large second counts are not cut off by int overflow.
            String time = sdf.format(new Date(data.getMeasuredTime() * 1000L));
            String weight = AppUnit.getWeightTextWithUnit(1, data.getWeight());
            // The percent sign is passed as an argument so the pattern needs no escaping. For
            // example, 23.456 becomes "23.5%", or "23,5%" in a locale that uses a decimal comma.
            String fat = String.format(Locale.getDefault(), "%1$.1f%2$s", data.getFat(), "%");
            String moisture = String.format(Locale.getDefault(), "%1$.1f%2$s", data.getMoisture(), "%");
            String muscle = String.format(Locale.getDefault(), "%1$.1f%2$s", data.getMuscle(), "%");
            items.add(new FatRecordItem(time, weight, fat, moisture, muscle));
        }

        return items;
    }

}
