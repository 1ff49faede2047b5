/*
 * Lists one day's baby measurements in a swipeable list and marks the calendar days that have
 * records. refreshData loads mDataCache for mSelectedDate, getOptionItems formats each record into
 * a row, and notifyAdapter hands the rows to the adapter. A swipe removes the record from
 * mDataCache and then from the database, and Back returns to the chart screen.
 */
package com.calnovex.pelbenix.fitbrick.ui.baby;

import android.view.View;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.BabyRecordCalendarAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerItemSwipeAdapter;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseRecordCalendarFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BabyRecordCalendarFragment extends BaseRecordCalendarFragment<BabyUserData, BabyWeightData> {

    private BabyRecordCalendarAdapter mAdapter;

    /**************************************************************************
     * 初始化标题栏
     * @param contentView
     *
     **************************************************************************/
    @Override
    protected void initToolbar(View contentView) {
        super.initToolbar(contentView);
        mBarTitle.setText(R.string.baby_record);
    }

    /**************************************************************************
     * 初始化用户
     *
     **************************************************************************/
    @Override
    protected void initUser() {
        super.initUser();
        // Runs after super.initUser, so the baby user replaces whatever user the base class set.
        mUserData = mActivity.getAppManager().getBabyUser();
    }

    /**************************************************************************
     * 初始化滑动列表
     *
     **************************************************************************/
    @Override
    protected void initAdapter() {
        mAdapter = new BabyRecordCalendarAdapter(getContext());

        // The swiped position indexes mDataCache directly, which relies on the adapter rows being
        // built from mDataCache in the same order by getOptionItems.
        mAdapter.setOnItemRemovedListener(new RecyclerItemSwipeAdapter.OnItemRemovedListener() {
            @Override
            public void removed(int position) {
                BabyWeightData itemData = mDataCache.get(position);
                // The record is dropped from the in-memory cache first, then deleted from the
                // database through deleteDataLocal.
                mDataCache.remove(itemData);

                deleteDataLocal(itemData);
            }
        });

        mAdapter.addItems(getOptionItems());

        mRecycler.setAdapter(mAdapter);
    }

    /**************************************************************************
     * 刷新数据
     *
     **************************************************************************/
    @Override
    protected void refreshData() {
        // Only the cache is replaced here; the visible list changes when notifyAdapter rebuilds
        // the rows from it.
        mDataCache = mActivity.getDatabaseManager().queryBabyWeightInDay(mUserData.getAccountId(),
                mUserData.getUserId(),
                mSelectedDate);
    }

    /**************************************************************************
     * 重置数据
     *
     **************************************************************************/
    @Override
    protected void notifyAdapter() {
        mAdapter.addItems(getOptionItems());

        mAdapter.notifyDataSetChanged();
    }

    /**************************************************************************
     * 删除本地数据
     *
     **************************************************************************/
    @Override
    protected void deleteDataLocal(BabyWeightData itemData) {
        mActivity.getDatabaseManager().deleteBabyDataByOnce(itemData);
    }

    /**************************************************************************
     * 因为有数据而显示日期
     *
     **************************************************************************/
    @Override
    protected Set<CalendarDay> getRecordDays() {
        // Each Calendar becomes a CalendarDay, and the HashSet collapses days that convert to the
        // same CalendarDay.
        Set<Calendar> decorateDays = mActivity.getDatabaseManager().queryBabyRecordDays(mUserData.getAccountId(),
                mUserData.getUserId());
        Set<CalendarDay> calendarDays = new HashSet<>();
        for (Calendar cal : decorateDays) {
            calendarDays.add(CalendarDay.from(cal));
        }
        return calendarDays;
    }

    /**************************************************************************
     * 后退返回图表页
     *
     **************************************************************************/
    @Override
    public boolean onBackPressed() {
        // Back swaps in the chart fragment instead of leaving, and returns true.
        mActivity.replaceNewFragment(new BabyRecordChartFragment(), "BabyRecordChartFragment");
        return true;
    }

    /*********************数据***********************************/
    /**************************************************************************
     * 获取Adapter的数据
     *
     * @return 列表项
     **************************************************************************/
    private List<BabyRecordCalendarAdapter.BabyRecordItem> getOptionItems() {

        // The time pattern comes from string resources and is formatted in the device's default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.pattern_time), Locale.getDefault());

        List<BabyRecordCalendarAdapter.BabyRecordItem> itemList = new ArrayList<>();
        for (BabyWeightData itemData : mDataCache) {
            // The stored time is in seconds, and the 1000L literal makes the product long
            // milliseconds, e.g. 3600 becomes 3600000 ms.
            String timeText = sdf.format(new Date(itemData.getMeasuredTime() * 1000L));
            float   weight  = itemData.getWeight();
            float   height  = itemData.getBodyLength();
            float   head    = itemData.getHeadCircumference();

            // Weight is formatted with 3 as the first argument, height and head circumference with
            // 1.
            String weightText = AppUnit.getWeightTextWithUnit(3, weight);// 体重
            String heightText = AppUnit.getLengthTextWithUnit(1, height);// 身高
            String headText   = AppUnit.getLengthTextWithUnit(1, head);// 头围

            itemList.add(new BabyRecordCalendarAdapter.BabyRecordItem(timeText, weightText, heightText, headText));
        }

        return itemList;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_calendar_baby;
    }

}
