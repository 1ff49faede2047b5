/*
 * Charts one baby's records over a period, with three segmented buttons choosing whether weight,
 * body length or head circumference is plotted. refreshDataList loads records for mSelectedDate
 * according to mIndicator, and refreshChart draws the series at mKeyIndex in mKeySet. A button
 * click changes only mKeyIndex and the unit label and redraws without reloading the data. The
 * button backgrounds and text colors are built in code as state lists, so the pressed and selected
 * states share a filled look and the outer corners of the group are rounded.
 */
package com.calnovex.pelbenix.fitbrick.ui.baby;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.norrilor.lib.utils.ButtonUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseRecordChartFragment;

import java.util.ArrayList;

public class BabyRecordChartFragment extends BaseRecordChartFragment<BabyUserData, BabyWeightData> implements View
        .OnClickListener {

    /**
     * The three segment buttons; button1, button2 and button3 map to key index 0, 1 and 2.
     */
    private TextView mButton1, mButton2, mButton3;

    /**************************************************************************
     * 围绕findview引出的一连串
     *
     **************************************************************************/
    @Override
    protected void findViews(View contentView) {
        super.findViews(contentView);
        // init uses these fields, so findViews must have assigned them before it runs.
        mButton1 = contentView.findViewById(R.id.button1);
        mButton2 = contentView.findViewById(R.id.button2);
        mButton3 = contentView.findViewById(R.id.button3);
    }

    /**************************************************************************
     * 初始化标题栏
     *
     **************************************************************************/
    @Override
    protected void initToolbar(View contentView) {
        super.initToolbar(contentView);
        mBarTitle.setText(R.string.baby_record);
    }

    /**************************************************************************
     * view初始化
     *
     **************************************************************************/
    @Override
    protected void init(View contentView) {
        super.init(contentView);
        // The baby user is set before refreshDataList queries by account and user id.
        mUserData = mActivity.getAppManager().getBabyUser();

        // Order matters: mKeyIndex 0 selects "weight", 1 "body_length" and 2 "head_circumference".
        mKeySet = new String[]{"weight", "body_length", "head_circumference"};

        // The second argument only reaches setGradientType; every shape is set to RECTANGLE inside
        // the drawable builders.
        mButton1.setBackground(getStateListDrawable(getLeftRadii(), GradientDrawable.RECTANGLE));
        mButton2.setBackground(getStateListDrawable(getCenterRadii(), GradientDrawable.RECTANGLE));
        mButton3.setBackground(getStateListDrawable(getRightRadii(), GradientDrawable.SWEEP_GRADIENT));
        mButton1.setTextColor(getColorStateList());
        mButton2.setTextColor(getColorStateList());
        mButton3.setTextColor(getColorStateList());
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);

        // 默认体重
        mButton1.setSelected(true);
        // The first display shows weight: button1 is selected and the key index is 0 before the
        // data is loaded and the chart is drawn.
        mKeyIndex = 0;
        mWeightItemText.setText(switchBabyUnitText());
        refreshDataList();
        refreshChart();
    }

    /**************************************************************************
     * 按钮点击刷新数据
     *
     * @param v
     **************************************************************************/
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A fast repeat tap returns before any selection change, so the current button stays
        // selected.
        if (ButtonUtils.isFastDoubleClick(id)) {
            return;
        }

        // Clearing all three and then selecting one keeps exactly one selected; an unknown id
        // would leave none selected and mKeyIndex unchanged.
        mButton1.setSelected(false);
        mButton2.setSelected(false);
        mButton3.setSelected(false);

        switch (id) {
            case R.id.button1:
                mButton1.setSelected(true);
                mKeyIndex = 0;
                break;
            case R.id.button2:
                mButton2.setSelected(true);
                mKeyIndex = 1;
                break;
            case R.id.button3:
                mButton3.setSelected(true);
                mKeyIndex = 2;
                break;
        }

        mWeightItemText.setText(switchBabyUnitText());
        // No refreshDataList here, because switching the series reuses the list already loaded for
        // the period.
        refreshChart();
    }

    /**************************************************************************
     * 获取数据
     *
     **************************************************************************/
    @Override
    protected void refreshDataList() {
        // Case order in a Java switch does not affect matching: 0 loads a week, 1 a month, 2 a
        // year, and any other value gives an empty list.
        switch (mIndicator) {
            default:
                mDataList = new ArrayList<>();
                break;
            case 1:
                mDataList = mActivity.getDatabaseManager().queryBabyWeightInMonth(mUserData.getAccountId(),
                        mUserData.getUserId(),
                        mSelectedDate);
                break;
            case 0:
                mDataList = mActivity.getDatabaseManager().queryBabyWeightInWeek(mUserData.getAccountId(),
                        mUserData.getUserId(),
                        mSelectedDate);
                break;
            case 2:
                mDataList = mActivity.getDatabaseManager().queryBabyWeightInYear(mUserData.getAccountId(),
                        mUserData.getUserId(),
                        mSelectedDate);
                break;
        }
    }

    /**************************************************************************
     * 跳转表格Fragment
     *
     **************************************************************************/
    @Override
    protected void replaceCalendarFragment() {
        mActivity.replaceNewFragment(new BabyRecordCalendarFragment(), "BabyRecordCalendarFragment");
    }

    /*********************图形**********************************/
    /**************************************************************************
     * 获取selector图形
     *
     * @param radii    四圆角 数组从左上角开始顺时针
     * @param gradient 渐变类型{@link GradientDrawable#LINEAR_GRADIENT}、
     *                 {@link GradientDrawable#RADIAL_GRADIENT}、
     *                 {@link GradientDrawable#SWEEP_GRADIENT}
     * @return drawable
     **************************************************************************/
    private Drawable getStateListDrawable(float[] radii, int gradient) {
        // A StateListDrawable uses the first state set that matches, so pressed and selected come
        // first and the empty set last acts as the fallback.
        StateListDrawable drawable = new StateListDrawable();

        // Pressed and selected share the filled drawable, so a pressed button looks selected while
        // it is held.
        drawable.addState(new int[]{android.R.attr.state_pressed}, getSelectedDrawable(radii, gradient));
        drawable.addState(new int[]{android.R.attr.state_selected}, getSelectedDrawable(radii, gradient));
        drawable.addState(new int[]{}, getDefaultDrawable(radii, gradient));

        return drawable;
    }

    /**************************************************************************
     * 获取selector颜色
     *
     * @return 颜色列表
     **************************************************************************/
    private ColorStateList getColorStateList() {

        int colorWhite = Color.WHITE;
        int colorEnable = Color.parseColor("#535252");

        // Colors line up with states by index: white for pressed and selected, #535252 for the
        // empty fallback state.
        int[] colors = new int[]{colorWhite, colorWhite, colorEnable};

        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{};

        return new ColorStateList(states, colors);
    }

    /**************************************************************************
     * selected状态按钮形状
     *
     * @param radii    四圆角 数组从左上角开始顺时针
     * @param gradient 渐变类型{@link GradientDrawable#LINEAR_GRADIENT}、
     *                 {@link GradientDrawable#RADIAL_GRADIENT}、
     *                 {@link GradientDrawable#SWEEP_GRADIENT}
     * @return drawable
     **************************************************************************/
    @SuppressWarnings("SameParameterValue")
    private Drawable getSelectedDrawable(float[] radii, int gradient) {
        // The selected look fills with the primary color and adds a 1 dp border in the same color,
        // so the edge blends into the fill.
        GradientDrawable selectedDrawable = new GradientDrawable();

        selectedDrawable.setShape(GradientDrawable.RECTANGLE);

        selectedDrawable.setColor(getColorPrimary());
        selectedDrawable.setStroke(dp2px(1), getColorPrimary());// 边框

        selectedDrawable.setCornerRadii(radii);// 圆角

        selectedDrawable.setGradientType(gradient);

        return selectedDrawable;
    }

    /**************************************************************************
     * default状态按钮形状
     *
     * @param radii    四圆角 数组从左上角开始顺时针
     * @param gradient 渐变类型{@link GradientDrawable#LINEAR_GRADIENT}、
     *                 {@link GradientDrawable#RADIAL_GRADIENT}、
     *                 {@link GradientDrawable#SWEEP_GRADIENT}
     * @return drawable
     **************************************************************************/
    @SuppressWarnings("SameParameterValue")
    private Drawable getDefaultDrawable(float[] radii, int gradient) {
        // The default look has only the 1 dp primary-color border and no fill color.
        GradientDrawable defaultDrawable = new GradientDrawable();

        defaultDrawable.setShape(GradientDrawable.RECTANGLE);

        defaultDrawable.setStroke(dp2px(1), getColorPrimary());// 边框

        defaultDrawable.setCornerRadii(radii);// 圆角

        defaultDrawable.setGradientType(gradient);

        return defaultDrawable;
    }

    /**************************************************************************
     * 左按钮圆角
     *
     * @return 四个角
     **************************************************************************/
    @SuppressWarnings("SuspiciousNameCombination")
    private float[] getLeftRadii() {
        // Corner radii are x,y pairs for top-left, top-right, bottom-right and bottom-left; here
        // top-left and bottom-left are rounded by 6 dp.
        float r = dp2px(6);
        return new float[]{
                r, r,
                0, 0,

                0, 0,
                r, r
        };
    }

    /**************************************************************************
     * 中按钮圆角
     *
     * @return 四个角
     **************************************************************************/
    private float[] getCenterRadii() {
        // All corners are square, so the middle button sits flush against both neighbours.
        return new float[]{
                0, 0,
                0, 0,

                0, 0,
                0, 0
        };
    }

    /**************************************************************************
     * 右按钮圆角
     *
     * @return 四个角
     **************************************************************************/
    private float[] getRightRadii() {
        // Top-right and bottom-right get the 6 dp radius, which mirrors the left button.
        float r = dp2px(6);
        return new float[]{
                0, 0,
                r, r,

                r, r,
                0, 0
        };
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_chart_baby;
    }

}
