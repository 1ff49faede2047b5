/*
 * Abstract base fragment that plots one measured parameter of a user's records as a line chart
 * over a week, month or year, with one cached chart per parameter key. init records the selected
 * tab and the shared selected date and creates the cache. Subclasses fill mDataList through
 * refreshDataList and choose the key through mKeySet and mKeyIndex. refreshChart then builds or
 * reuses the chart for that key and shows it in mChartContainer. Building converts each value from
 * kg or cm into the display unit, derives the y-axis range, and adds average and target lines for
 * the weight key only. A tab change clears the cache and rebuilds, because axis formatting depends
 * on the range.
 */
package com.calnovex.pelbenix.fitbrick.ui.base.fragment;

import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.norrilor.lib.utils.DateUtils;
import com.norrilor.lib.utils.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.custom.MyLineChartRenderer;
import com.calnovex.pelbenix.fitbrick.custom.WeightChartAxisValueFormatter;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.UserData;
import com.calnovex.pelbenix.fitbrick.data.WeightData;
import com.calnovex.pelbenix.fitbrick.ui.common.RecordActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;
import com.calnovex.pelbenix.fitbrick.view.MyMarkerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * T is the user whose records are charted, and only a FatUserData supplies a target weight. K is
 * one record, read per key through getWeightValue and getMeasuredTime.
 */
public abstract class BaseRecordChartFragment<T extends UserData, K extends WeightData> extends BaseFragment<RecordActivity> {

    /**
     * These values equal TabLayout tab positions, because mIndicator is assigned straight from the
     * selected tab position.
     */
    public static final int IndicatorWeek = 0;
    public static final int IndicatorMonth = 1;
    public static final int IndicatorYear = 2;

    /**
     * Holds the built charts for the current indicator only, keyed by parameter key; onTabSelected
     * clears it when the range changes.
     */
    protected Map<String, LineChart> mChartCache;//缓存表

    protected LineChart mChart;
    protected YAxis yAxis;
    protected XAxis xAxis;

    /**
     * Index into mKeySet that picks the parameter charted by refreshChart and labelled by the
     * unit-text methods.
     */
    protected int mKeyIndex = 0;
    protected int mIndicator;
    protected String[] mKeySet;

    protected T mUserData;
    /**
     * Read by the x-axis formatter and by the month label count, so it must be set before a chart
     * is built.
     */
    protected Date mSelectedDate;
    protected MyMarkerView mMarkerView;
    protected TextView mBarTitle, mWeightItemText;
    /**
     * Each element takes one x slot in list order; a null element is plotted as 0 with no date
     * attached.
     */
    protected List<K> mDataList;

    protected FrameLayout mChartContainer;

    @Override
    protected void findViews(View view) {
        mWeightItemText = view.findViewById(R.id.weight_text);
        mChartContainer = view.findViewById(R.id.chart_container);
    }
    @Override
    protected void initToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The title is left empty because the separate bar_title view found below serves as the
        // visible title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon behaves exactly like the system back action of the host
                // activity.
                getActivity().onBackPressed();
            }
        });

        mBarTitle = rootView.findViewById(R.id.bar_title);
    }
    @Override
    protected void init(View rootView) {
        super.init(rootView);
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Starting from the tab selected in the layout means the first onTabSelected call for that
        // same tab is ignored by the position check.
        mIndicator = tabLayout.getSelectedTabPosition();

        // Takes the date from RecordActivity's static field at init time; later changes to that
        // field are not seen here.
        mSelectedDate = RecordActivity.sSelectedDate;

        mChartCache = new HashMap<>();
    }
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // Selecting the tab already shown does nothing. On a real change, cached charts carry
            // the old indicator in their x formatter and label counts, so the cache is cleared
            // before the data is reloaded and redrawn.
            if (position != mIndicator) {
                mIndicator = position;
                mChartCache.clear();
                refreshDataList();
                refreshChart();
            }
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}
        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the date reference together with the view; init assigns it again when the view is
        // recreated.
        mSelectedDate = null;// 销毁
    }

    // 加载Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calendar, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The calendar item triggers the subclass's calendar swap, and the result from super is
        // still returned for every item.
        if (id == R.id.menu_calendar) {
            replaceCalendarFragment();
        }
        return super.onOptionsItemSelected(item);
    }
    protected abstract void replaceCalendarFragment();

    protected abstract void refreshDataList();

    /**
     * 获取当前参数的名称及单位文本
     */
    protected CharSequence switchFatUnitText() {
        // Returns an empty string when no keys are set. Otherwise it builds the label, a colon and
        // the unit; bmi, body_age, obesity_level and visceral_fat get the label alone. Any
        // unlisted key gives an empty string that still passes through fromHtml. For example,
        // "bone" yields the bone label, a colon and the current weight unit text.
        String key = "";
        if (mKeySet != null && mKeySet.length != 0) {
            key = mKeySet[mKeyIndex];
        } else {
            return key;
        }
        String textStr = "";
        switch (key) {

            /* 常用类参数 */
            case "bmi"://BMI
                textStr = getString(R.string.bmi); break;

            case "fat"://体脂率
                textStr = getString(R.string.fat) + getString(R.string.colon);
                textStr += "%";
                break;

            case "weight"://体重
                textStr = getString(R.string.weight) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "body_age"://身体年龄
                textStr = getString(R.string.body_age); break;

            case "obesity_level"://肥胖等级
                textStr = getString(R.string.obesity_level); break;

            case "visceral_fat"://内脏脂肪等级
                textStr = getString(R.string.visceral_fat); break;

            /* 身体成分 */
            case "bone"://骨量
                textStr = getString(R.string.bone) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "bmr"://基础代谢率
                textStr = getString(R.string.bmr) + getString(R.string.colon);
                textStr += "Kcal";
                break;

            case "fat_free_mass"://去脂体重
                textStr = getString(R.string.fat_free_mass) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "fat_mass"://脂肪量
                textStr = getString(R.string.fat_mass) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "skeletal_muscle"://骨骼肌
                textStr = getString(R.string.skeletal_muscle) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "moisture"://水分
                textStr = getString(R.string.moisture) + getString(R.string.colon);
                textStr += "%";
                break;

            case "protein"://蛋白质
                textStr = getString(R.string.protein) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "muscle"://肌肉含量
                textStr = getString(R.string.muscle) + getString(R.string.colon);
                textStr += "%";
                break;

            /* 塑身管理 */
            case "standard_weight"://标准体重
                textStr = getString(R.string.standard_weight) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "weight_control"://体重控制
                textStr = getString(R.string.weight_control) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "muscle_control"://肌肉控制
                textStr = getString(R.string.muscle_control) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

        }
        return AppUtils.fromHtml(textStr);
    }
    protected CharSequence switchBabyUnitText() {
        // Unlike switchFatUnitText, this reads mKeySet[mKeyIndex] with no guard, so mKeySet must
        // be non-null and the index in range. Weight uses the weight unit, and both length keys
        // use the length unit.
        String key = mKeySet[mKeyIndex];
        String textStr = "";
        switch (key) {

            case "weight"://宝宝体重
                textStr = getString(R.string.baby_weight) + getString(R.string.colon);
                textStr += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;

            case "body_length"://宝宝身高
                textStr = getString(R.string.baby_height) + getString(R.string.colon);
                textStr += AppUnit.getLengthUnitText(AppUnit.Length);
                break;

            case "head_circumference"://头围
                textStr = getString(R.string.baby_head_length) + getString(R.string.colon);
                textStr += AppUnit.getLengthUnitText(AppUnit.Length);
                break;

        }
        return AppUtils.fromHtml(textStr);
    }

    /**
     * 刷新Chart
     */
    protected void refreshChart() {

        // A non-zero target comes only from FatUserData, and it is in kg.
        float targetReferenceValueKg = getTargetValueKg();
        // Slot 0 holds the target in the display unit and slot 1 the average. Both stay 0 for
        // every key except weight, which keeps both limit lines off.
        float[] targetWeightAndAverage = new float[]{0, 0};

        String key = mKeySet[mKeyIndex];
        // On a cache miss the chart is built from mDataList. On a hit the earlier chart is reused
        // as is, so data changes for the same key and range are not shown until the cache is
        // cleared.
        if (!mChartCache.containsKey(key)) {
            // 1.创建LineChart
            mChart = new LineChart(getContext());
            // 2.LineChart 相关设置
            initChartStyle(mChart);
            // 3.创建MarkerView
            mMarkerView = new MyMarkerView(getContext(), R.layout.view_marker);
            // The marker is tied to this chart, and a new marker is made for each chart built.
            mMarkerView.setChartView(mChart);
            mChart.setMarker(mMarkerView);
            // 4.设置LineData
            ArrayList<Entry> values = new ArrayList<>();
            float weightVal;
            // X positions start at 1 and rise by one per list element, so element n sits at x = n
            // + 1 whatever its measured time.
            int i = 1;
            for (K wd : mDataList) {
                Calendar calendar = null;

                if (wd != null) {
                    // Records store weight-type values in kg and length-type values in cm.
                    // Converting here, before the average and range, puts every later number in
                    // the display unit.
                    weightVal = wd.getWeightValue(key);

                    //判断参数值是否需要转换
                    if (isParamWeightUnit(key)) {
                        weightVal = AppUnit.applyConvertWeightFromKg(weightVal, AppUnit.Weight);
                    }
                    if (isParamLength(key)) {
                        weightVal = AppUnit.applyConvertLengthFromCm(weightVal, AppUnit.Length);
                    }

                    calendar = Calendar.getInstance();
                    // Measured time is held in seconds and scaled to milliseconds. The Calendar
                    // becomes the entry's data object.
                    calendar.setTimeInMillis(wd.getMeasuredTime() * 1000L);

                } else {
                    weightVal = 0;
                }
                values.add(new Entry(i++, weightVal, calendar));
            }

            //计算目标值/平均值，只有体重的目标值才有数据，其他为0
            if (key.equals("weight")) {
                targetWeightAndAverage[0] = AppUnit.applyConvertWeightFromKg(targetReferenceValueKg, AppUnit.Weight);
                targetWeightAndAverage[1] = calcEntryAve(values);
            }

            //检查极值
            float[] yRange = calcEntryYMinMax(values, targetWeightAndAverage[0]);
            //设置Y轴范围
            refreshChartMinMax(yRange[0], yRange[1], key);
            //设置平均值线
            if (targetWeightAndAverage[1] != 0) {
                String aveStr = getString(R.string.ave_limit) + getString(R.string.colon);
                aveStr += AppUnit.getWeightText("%.1f", targetWeightAndAverage[1]);
                // The line is placed at the average, and its label shows it to one decimal with
                // the weight unit.
                LimitLine ll = new LimitLine(targetWeightAndAverage[1], aveStr);
                ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                ll.setLineWidth(1f);
                ll.enableDashedLine(dp2px(3), dp2px(3), 0f);
                ll.setLineColor(Color.parseColor("#2667e1"));
                ll.setTextColor(Color.parseColor("#999999"));
                ll.setTextSize(10f);
                yAxis.addLimitLine(ll);
            }
            //设置目标值线
            if (targetWeightAndAverage[0] != 0 && key.equals("weight") && yRange[1] != 0) {
                String targetStr = getString(R.string.target_weight) + getString(R.string.colon);
                targetStr += AppUnit.getWeightText("%.1f", targetWeightAndAverage[0]);
                LimitLine tl = new LimitLine(targetWeightAndAverage[0], targetStr);
                tl.setLineWidth(1f);
                tl.enableDashedLine(dp2px(3), dp2px(3), 0f);
                tl.setLineColor(Color.parseColor("#f97d84"));
                tl.setTextColor(Color.parseColor("#999999"));
                tl.setTextSize(10f);
                yAxis.addLimitLine(tl);
            }

            LineDataSet set1 = new LineDataSet(values, "Weight-" + key);
            set1.setCircleColor(getColorPrimary());//设置点的颜色
            set1.setCircleColorHole(getColorPrimary());//设置点Hole的颜色
            // Week charts use larger points than month or year charts; the line width is the same
            // in both branches.
            if (mIndicator == IndicatorWeek) {
                set1.setCircleRadius(3f);
                set1.setLineWidth(2f);
            } else {
                set1.setCircleRadius(1.5f);
                set1.setLineWidth(2f);
            }
            set1.setColor(getColorPrimary());//设置折线颜色
            // A transparent highlight colour hides the highlight lines while a touch can still
            // show the marker.
            set1.setHighLightColor(Color.TRANSPARENT);//设置高亮颜色
            set1.setDrawFilled(false);//是否填充曲线以下空间
            set1.setMode(LineDataSet.Mode.LINEAR);//折线
            LineData data = new LineData(set1);
            // Point values are not drawn as text on the chart.
            data.setDrawValues(false);
            mChart.setData(data);

            // 5.refresh data,每次调用notifyDataSetChanged()之后都最好调用该方法
            mChart.invalidate();

            // The new chart is stored under its key so that switching keys within the same range
            // skips a rebuild.
            mChartCache.put(key, mChart);
        } else {
            mChart = mChartCache.get(key);
        }

        // The container shows one chart at a time, so the previous chart view is removed before
        // this one is added at full size.
        mChartContainer.removeAllViews();
        mChart.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mChartContainer.addView(mChart);
    }

    /**
     * 根据选择的时间范围，设置X轴最大显示的时间范围
     */
    protected void updateVisibleXRangeMaximum() {
        // Week and month show at most 7 x units at once and year shows 10, which fits the scroll
        // offsets in moveViewToAnimated.
        if (mIndicator != IndicatorYear)
            mChart.setVisibleXRangeMaximum(7);
        else
            mChart.setVisibleXRangeMaximum(10);
    }

    /**
     * 定位展示位置
     */
    protected void moveViewToAnimated(List<Entry> entries) {
        // Reverses the caller's list in place, then takes the x of the first non-zero entry, which
        // is the latest reading. If all values are zero it falls back to the last entry's x. Month
        // scrolls only past x 7, to lastX - 3, and year only past x 10, to lastX - 4; week never
        // scrolls. For example, a month with its last reading at x 20 moves the view's left edge
        // to 17.
        if (entries.isEmpty()) return;

        Collections.reverse(entries);//数据反正
        float lastX = entries.get(0).getX();
        for (int x = 0; x < entries.size(); x++) {
            if (Math.abs(entries.get(x).getY()) > 0) {
                lastX = entries.get(x).getX();
                break;
            }
        }

        if (mIndicator == IndicatorMonth) {
            if (lastX > 7) {
                mChart.moveViewToAnimated(lastX - 3, 0, YAxis.AxisDependency.LEFT, getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        } else if (mIndicator == IndicatorYear) {
            if (lastX > 10) {
                mChart.moveViewToAnimated(lastX - 4, 0, YAxis.AxisDependency.LEFT, getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        }
    }

    /**
     * 设置Y轴的最大值，最小值
     * stepSize = (maxVal - minVal) / 6
     */
    protected void refreshChartMinMax(float minVal, float maxVal, String key) {
        // The step is the range over six, truncated to an int, then padded per key for fat users
        // or by 1.5 otherwise. The axis spans the rounded middle plus or minus three steps, giving
        // six intervals for the seven y labels. For example, weight from 60 to 72 gives (int)2 + 2
        // = 4 with a middle of 66, so the axis runs from 54 to 78.
        float stepSize = (int) ((maxVal - minVal) / 6.0f);
        float axisMiddle = 0;
        if(mUserData instanceof FatUserData) {
            switch (key) {
                case "weight":
                    stepSize = stepSize == 0 ? 2 : stepSize + 2;
                    axisMiddle = Float.valueOf(StringUtils.formatFloat(0, (minVal + maxVal) / 2.0f));
                    break;

                case "bmi":
                case "body_age":
                case "visceral_fat":
                case "fat":
                case "moisture":
                case "muscle":
                case "fat_mass":
                case "skeletal_muscle":
                case "protein":
                case "fat_free_mass":
                case "standard_weight":
                    stepSize = stepSize == 0 ? 1 : stepSize + 1;
                    axisMiddle = Float.valueOf(StringUtils.formatFloat(0, (minVal + maxVal) / 2.0f));
                    break;

                case "bone":
                    stepSize = 0.2f;
                    // Bone uses a fixed 0.2 step with a middle kept to one decimal. The replace
                    // turns a decimal comma into a point so that Float.valueOf can parse the
                    // formatted text.
                    axisMiddle = Float.valueOf(StringUtils.formatFloat(1, (minVal + maxVal) / 2.0f).replace(',', '.'));
                    break;

                case "bmr":
                    stepSize = stepSize == 0 ? 1 : stepSize + 15;
                    axisMiddle = Float.valueOf(StringUtils.formatFloat(0, (minVal + maxVal) / 2.0f));
                    break;

                case "weight_control":
                    stepSize = stepSize == 0 ? 1 : stepSize + 4;
                    axisMiddle = Float.valueOf(StringUtils.formatFloat(0, (minVal + maxVal) / 2.0f));
                    break;


            }
        }else{
            // For non-fat users, such as a baby weight from 3 to 9: (int)1 + 1.5 gives a step of
            // 2.5, a middle of 6 and an axis from -1.5 to 13.5.
            stepSize += 1.5;
            axisMiddle = Float.valueOf(StringUtils.formatFloat(0, (minVal + maxVal) / 2.0f));
        }

        float tempAxisMin = axisMiddle - 3 * stepSize;
        float tempAxisMax = axisMiddle + 3 * stepSize;
        // Both bounds are rounded to one decimal through the same format-and-parse path as the
        // middle.
        float axisMax = Float.valueOf(StringUtils.formatFloat(1, tempAxisMax).replace(',', '.'));
        float axisMin = Float.valueOf(StringUtils.formatFloat(1, tempAxisMin).replace(',', '.'));
        yAxis.setAxisMinimum(axisMin);
        yAxis.setAxisMaximum(axisMax);
        // A granularity equal to the step keeps the y labels from landing between grid steps.
        yAxis.setGranularity(stepSize);
    }

    /**
     * 图表样式设置
     */
    protected void initChartStyle(LineChart mChart) {
        //图例样式
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        // The extra offsets give room around the plot at the left, right and bottom.
        mChart.setExtraOffsets(12, 0, 16, 12);//设置最大屏幕边界间隙大小
        // 触摸
        mChart.setTouchEnabled(true);//触摸可用
        // With drag and scale off, a touch only selects points for the marker.
        mChart.setDragEnabled(false);//滑动不可用
        mChart.setScaleEnabled(false);//缩放图表
        mChart.setDoubleTapToZoomEnabled(false);//双击缩放
        mChart.setDragDecelerationEnabled(true);//启用拖拽时的减速
        mChart.setDragDecelerationFrictionCoef(0.89f);//减速系数

        //X轴
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setYOffset(12);
        xAxis.setTextColor(Color.parseColor("#535252"));
        // The formatter captures mIndicator and mSelectedDate when the chart is built, which is
        // why cached charts become stale after a tab change.
        xAxis.setValueFormatter(new WeightChartAxisValueFormatter(getContext(), getString(R.string.pattern_calendar), mIndicator, mSelectedDate));
        xAxis.setGranularity(1f);
        // 设置X轴显示条目个数 (周的时候显示7个,月的时候显示(当月天数+1)/2个,年的时候显示8个,后两者强制绘制)
        if (mIndicator == IndicatorWeek) {
            xAxis.setLabelCount(7);
        } else if (mIndicator == IndicatorMonth) {
            // A month gets half its days, rounded up, as forced labels; for example, 31 days gives
            // 16 evenly spread labels.
            int monthDays = DateUtils.getMonthDays(mSelectedDate);
            int step = (monthDays + 1) / 2;
            xAxis.setLabelCount(step, true);
        } else {
            xAxis.setLabelCount(8, true);
        }

        //设置Y轴
        yAxis = mChart.getAxisLeft();
        yAxis.setDrawAxisLine(false);//不绘制坐标轴线
        yAxis.setDrawGridLines(true);//绘制网格线
        // Seven labels match the six intervals set up in refreshChartMinMax.
        yAxis.setLabelCount(7);//设置Y轴显示条目个数
        yAxis.setGridColor(Color.parseColor("#b9b9b9"));//网格线颜色
        yAxis.enableGridDashedLine(dp2px(3), dp2px(3), 0f);//虚线
        yAxis.setTextColor(Color.parseColor("#535252"));
        yAxis.setGridLineWidth(1f);
        yAxis.setSpaceMax(12);//放大的空间

        //隐藏右侧Y轴
        YAxis yAxisRight = mChart.getAxisRight();
        yAxisRight.setEnabled(false);

        //自定义渲染器
        mChart.setRenderer(new MyLineChartRenderer(mChart, mChart.getAnimator(), mChart.getViewPortHandler()));
    }

    /**
     * 计算Y轴最小值，最大值
     */
    protected float[] calcEntryYMinMax(ArrayList<Entry> values, float targetWeightValue) {
        // Zero marks a missing reading, so it counts toward the maximum but not the minimum. For
        // example, values 0, 60 and 62 give a minimum of 60 and a maximum of 62.
        float tempMax = -Float.MAX_VALUE;
        float tempMin = Float.MAX_VALUE;

        for (Entry e : values) {
            float val = e.getY();
            //0值参与最大值计算，不参与最小值计算
            tempMax = Math.max(tempMax, val);
            if (val != 0) {
                tempMin = Math.min(tempMin, val);
            }
        }
        // When every value is zero the minimum is still Float.MAX_VALUE, so it is pulled down to
        // the maximum to give a flat range.
        if (tempMin > tempMax) {
            tempMin = tempMax;
        }

        // A zero target never lowers the minimum, but any target above the maximum raises it. For
        // example, a target of 55 with readings from 60 to 62 gives a range of 55 to 62.
        if (targetWeightValue != 0 && targetWeightValue < tempMin) {
            tempMin = targetWeightValue;
        }
        if (targetWeightValue > tempMax) {
            tempMax = targetWeightValue;
        }
        return new float[]{tempMin, tempMax};
    }

    /**
     * 计算平均值
     */
    private float calcEntryAve(ArrayList<Entry> values) {
        // Only non-zero values are averaged. Fewer than two gives 0, which callers read as no
        // average. For example, 0, 60 and 62 give 61.
        float ave = 0;
        int effectualNum = 0;
        for (Entry e : values) {
            if (e.getY() != 0) {
                ave += e.getY();
                effectualNum++;
            }
        }
        if (effectualNum < 2) return 0;
        return ave / effectualNum;
    }

    /**
     * 计算平均值 & 返回极端值结果
     *
     * @param outExtreme 输出 [min, max]
     * @return 平均值
     */
    private float calcEntryAveAndExtreme(ArrayList<Entry> values, float[] outExtreme, String key) {
        // Uses the same extreme rules as calcEntryYMinMax, but reads the FatUserData target
        // directly in kg with no unit conversion. Any key other than weight zeroes the average,
        // and a single reading returns 0.
        float tempMax = -Float.MAX_VALUE;
        float tempMin = Float.MAX_VALUE;
        float ave = 0;
        int effectualNum = 0;
        for (Entry e : values) {
            tempMax = Math.max(tempMax, e.getY());
            if (e.getY() != 0) {
                tempMin = Math.min(tempMin, e.getY());
                ave += e.getY();
                effectualNum++;
            }
        }
        if (tempMin > tempMax) {
            tempMin = tempMax;
        }
        if (mUserData instanceof FatUserData && key.equals("weight")) {
            float targetWeightValue = ((FatUserData) mUserData).getTargetWeight();
            if (targetWeightValue != 0 && targetWeightValue < tempMin) {
                tempMin = targetWeightValue;
            }
            if (targetWeightValue > tempMax) {
                tempMax = targetWeightValue;
            }
        } else {
            ave = 0;
        }

        outExtreme[0] = tempMin;
        outExtreme[1] = tempMax;
        if (effectualNum == 1) return 0;
        float newVal = ave / effectualNum;
        // Truncates, not rounds, to one decimal; for example, 61.27 becomes 61.2.
        newVal = (int) (newVal * 10) / 10.0f;

        return newVal;
    }

    /**
     * 获得目标值(KG)
     */
    private float getTargetValueKg() {
        // Only FatUserData carries a target weight; every other user gives 0, which turns off the
        // target line.
        if(mUserData instanceof FatUserData) {
            return ((FatUserData) mUserData).getTargetWeight();
        }else{
            return  0;
        }
    }

    /**
     * Both sets are created on first use and refilled on every call; re-adding existing keys to a
     * HashSet leaves it unchanged.
     */
    private HashSet<String> paramWeightSet; //待转化值为体重的属性
    private HashSet<String> paramLengthSet; //待转化值为身高的属性

    /**
     * 判断该属性是否需要进行单位的转换
     *
     * @param key
     * @return true:     进行单位的转换；
     * false：  不需要进行单位的转换
     */
    private boolean isParamWeightUnit(String key) {
        // Weight-type keys are stored in kg and converted in refreshChart. Percentage, unitless
        // and bmr keys are not in this set and are plotted unchanged.
        if (paramWeightSet == null) paramWeightSet = new HashSet<>();

        paramWeightSet.add("weight"); //体重
        paramWeightSet.add("bone"); //骨量
        paramWeightSet.add("protein");//蛋白质
        paramWeightSet.add("skeletal_muscle");//骨骼肌
        paramWeightSet.add("muscle_control"); //肌肉控制
        paramWeightSet.add("weight_control"); // 体重控制
        paramWeightSet.add("standard_weight"); //标准体重
        paramWeightSet.add("fat_mass"); //脂肪量
        paramWeightSet.add("fat_free_mass"); //去脂体重

        return paramWeightSet.contains(key);
    }

    private boolean isParamLength(String key) {
        // Length-type keys are stored in cm and converted to the current length unit.
        if (paramLengthSet == null) paramLengthSet = new HashSet<>();
        paramLengthSet.add("body_length");// 身高
        paramLengthSet.add("head_circumference"); //头围
        return paramLengthSet.contains(key);
    }
}
