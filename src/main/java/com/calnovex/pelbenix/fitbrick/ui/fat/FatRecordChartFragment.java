/*
 * Charts the fat user's measurements over a week, month or year, with a horizontal strip of
 * selectable measurement keys from AppKeys.Keys. init sets the user and key set, selects the first
 * key, loads mDataList and draws the chart. refreshDataList chooses a database query from
 * mIndicator, and a tap on a key updates the highlight, mKeyIndex and the label and then only
 * redraws. The base class owns mDataList, mIndicator, mSelectedDate and mKeyIndex, which these
 * methods read and write.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.FatWeightChartAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerAdapter;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseRecordChartFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppKeys;
import com.calnovex.pelbenix.fitbrick.utils.RecordDataTest;

import java.util.ArrayList;

public class FatRecordChartFragment extends BaseRecordChartFragment<FatUserData, FatWeightData>
        implements RecyclerAdapter.OnItemRecyclerClickListener {
    private FatWeightChartAdapter mAdapter;
    private RecyclerView mRecyclerItems;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_chart_fat;
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
        mRecyclerItems = v.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        mBarTitle.setText(R.string.fat_record);
    }

    @Override
    protected void init(View v) {
        super.init(v);

        mUserData = mActivity.getAppManager().getFatUser();
        // mKeySet must be set before the adapter is built, because the adapter receives it and
        // shows one item per key.
        mKeySet = AppKeys.Keys;

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerItems.setLayoutManager(manager);
        mRecyclerItems.setItemAnimator(new DefaultItemAnimator());
        mRecyclerItems.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        // Passing this as the listener routes key taps to onItemClick below.
        mAdapter = new FatWeightChartAdapter(getContext(), this, mKeySet);
        mRecyclerItems.setAdapter(mAdapter);

        // The highlight and mKeyIndex start at the first key and are kept equal. onItemClick
        // updates both in the same way.
        mAdapter.setItemSelected(0);
        mKeyIndex = 0;
        mWeightItemText.setText(switchFatUnitText());

        // Data is loaded before the chart is drawn so the first draw has records for the selected
        // period.
        refreshDataList();
        refreshChart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void refreshDataList() {
        if (RecordDataTest.isTest) {
            // Test mode regenerates random records on every refresh, then filters them by period
            // type and selected date.
            RecordDataTest.initFatUserData(mUserData);
            RecordDataTest.randomBuildDataCache();
            mDataList = RecordDataTest.getDataList(mIndicator, mSelectedDate);
        } else {
            // 0 = week, 1 = month, 2 = year
            switch (mIndicator) {
                case 0:
                    mDataList = mActivity.getDatabaseManager()
                            .queryFatWeightInWeek(mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
                    break;
                case 1:
                    mDataList = mActivity.getDatabaseManager()
                            .queryFatWeightInMonth(mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
                    break;
                case 2:
                    mDataList = mActivity.getDatabaseManager()
                            .queryFatWeightInYear(mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
                    break;
                // An unknown indicator yields an empty list rather than null, so later code that
                // walks mDataList still runs.
                default:
                    mDataList = new ArrayList<>();
            }
        }
    }

    @Override
    protected void replaceCalendarFragment() {
        // Opens the day-by-day calendar list for the same user.
        mActivity.replaceNewFragment(new FatRecordCalendarFragment(), "FatRecordCalendarFragment");
    }

    @Override
    public void onItemClick(RecyclerAdapter adapter, View smooth, int posOrId) {
        // The tapped position is used both as the adapter selection and as the index into mKeySet.
        mAdapter.setItemSelected(posOrId);
        mKeyIndex = posOrId;
        mWeightItemText.setText(switchFatUnitText());

        // Only the chart is redrawn. Changing the key leaves the period unchanged, so mDataList is
        // not queried again.
        refreshChart();
    }


}
