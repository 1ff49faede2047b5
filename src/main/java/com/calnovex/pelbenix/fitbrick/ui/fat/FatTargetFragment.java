/*
 * Lets the current fat-scale user pick a target weight on a horizontal ruler and store it. init
 * loads the user and derives a standard weight from ValueRange.weightRange. It converts the stored
 * kg target into the display unit, or uses the standard weight when no target is stored, and
 * places the ruler there. Scrolling updates the shown number and brings back the confirm button.
 * Confirm converts the ruler value back to kg and writes the user to the database, while cancel
 * stores 0, which the code treats as "no target".
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norrilor.lib.utils.ButtonUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.standard.ValueRange;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.TargetActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.view.HorizontalRule;

import java.text.DecimalFormat;

public class FatTargetFragment extends BaseFragment<TargetActivity> implements
         HorizontalRule.OnDataValueChangedListener, View.OnClickListener {
    //// View
    private TextView mBarTitle;
    private HorizontalRule mRule;
    private TextView mTargetValue;
    private TextView mStandardMin;
    private TextView mStandardMax;

    private Button mConfirm;
    private TextView mHaveBeenSet;
    private TextView mCancelSet;

    //// Data
    private FatUserData mUserData;
    /**
     * Target in the display unit, rounded to one decimal; onScrolling compares the ruler value
     * against it.
     */
    private float mTarget;

    @Override
    protected void findViews(View contentView) {
        mRule = contentView.findViewById(R.id.horizontalRule);
        mTargetValue = contentView.findViewById(R.id.target_value);
        mStandardMin = contentView.findViewById(R.id.standard_min);
        mStandardMax = contentView.findViewById(R.id.standard_max);

        mConfirm = contentView.findViewById(R.id.target_confirm);
        mHaveBeenSet = contentView.findViewById(R.id.target_have_been_set);
        mCancelSet = contentView.findViewById(R.id.cancel_target_set);
    }

    @Override
    protected void init(View contentView) {
        super.init(contentView);

        mUserData = mActivity.getAppManager().getFatUser();
        //// Data
        float[] standard = ValueRange.weightRange(mUserData.getHeight(), mUserData.getGender(), mUserData.getBirthCalendar());
        // The midpoint of the standard range is cut to whole kg before conversion and cut again
        // afterwards, e.g. a range of 50.0 to 68.5 gives (118.5) / 2 = 59.25, then 59.
        int standardWeight = (int)AppUnit.applyConvertWeightFromKg((int) ((standard[0] + standard[1]) / 2), AppUnit.Weight);
        //直接获取用户数据
        mTarget = mUserData.getTargetWeight();
        //数据为空？设置标准体重：转化单位
        mTarget = (mTarget == 0) ? standardWeight : AppUnit.applyConvertWeightFromKg(mTarget, AppUnit.Weight);
        //格式化mTarget
        DecimalFormat df = new DecimalFormat("0.0"); //固定一位小数
        // DecimalFormat uses the default locale's separator, which can be a comma ("62,5");
        // Float.valueOf only parses '.', so without the replace it would throw
        // NumberFormatException.
        mTarget = Float.valueOf(df.format(mTarget).replace(',', '.'));


        //// Button
        mConfirm.setBackground(getButtonBack());
        mConfirm.setOnClickListener(this); //确定就保存目标体重
        mCancelSet.setOnClickListener(this); //取消就恢复默认目标体重(即：0)

        //// Rule
        mRule.setOnDataValueChangedListener(this);
        mRule.setColor(Color.parseColor("#535252"));
        mRule.setIndicatorColor(getColorPrimary());

        mRule.setCyclic(false); //体重无需环形
        // Integer division on both ends, e.g. a standard of 59 gives a ruler from 29 to 118.
        mRule.setLabelRange(standardWeight / 2, standardWeight * 2); //体重范围为 标准的一半到两倍
        mRule.setSelectedValue(mTarget);

        //// Standard
        mStandardMin.setText(AppUnit.getWeightTextWithUnit(2, standard[0]));
        mStandardMax.setText(AppUnit.getWeightTextWithUnit(2, standard[1]));
        //// Target
        mTargetValue.setText(AppUnit.patternString("%.1f", mTarget));

        // A stored target of 0 means none is set, so the confirm button shows; otherwise the "have
        // been set" text and cancel show.
        refreshButton(mUserData.getTargetWeight() == 0);
    }

    //ButtonOnclickListener
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A fast repeated click on the same view is dropped before anything is saved.
        if (ButtonUtils.isFastDoubleClick(id))
            return;

        // The ruler holds the display unit, but the user record keeps kg.
        if (id == R.id.target_confirm) {
            //传递 数据单位应该为 kg   当前 weight单位：指定 AppUnit.Weight
            mUserData.setTargetWeight(AppUnit.applyConvertWeightToKg(mRule.getDataValue(), AppUnit.Weight));

        } else if (id == R.id.cancel_target_set) {
            mUserData.setTargetWeight(0);

        }
        // The button state is refreshed and the user row is written on every click that passes the
        // double-click check.
        refreshButton(mUserData.getTargetWeight() == 0);

        mActivity.getDatabaseManager().updateFatUser(mUserData);
    }

    //Rule OnDataValueChangedListener
    @Override
    public void onScrolling(HorizontalRule rule, float currentValue) {
        mTargetValue.setText(AppUnit.patternString("%.1f", currentValue));

        // Exact float comparison. Once shown, the confirm button stays visible until a click,
        // because neither scroll callback hides it.
        if (mTarget != currentValue)
            refreshButton(true);
    }

    @Override
    public void onDataValueChanged(HorizontalRule rule, float selectedValue) {
        // Only the in-memory target follows the settled value; nothing is stored until confirm.
        mTarget = selectedValue;
        mTargetValue.setText(AppUnit.patternString("%.1f", selectedValue));

    }

    /**
     * true shows confirm; false shows the set text and cancel. Hidden views use INVISIBLE, so they
     * keep their layout space.
     */
    private void refreshButton(boolean buttonVisible) {
        if (buttonVisible) {
            mConfirm.setVisibility(View.VISIBLE);
            mHaveBeenSet.setVisibility(View.INVISIBLE);
            mCancelSet.setVisibility(View.INVISIBLE);
        } else {
            mConfirm.setVisibility(View.INVISIBLE);
            mHaveBeenSet.setVisibility(View.VISIBLE);
            mCancelSet.setVisibility(View.VISIBLE);

        }
    }

    private Drawable getButtonBack() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColorPrimary());
        // A 100dp radius rounds the ends into a pill shape.
        drawable.setCornerRadius(dp2px(100));
        return drawable;
    }

    @Override
    protected void initToolbar(View contentView) {
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        // The toolbar title is blanked because the title is shown in the separate bar_title
        // TextView.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mBarTitle = contentView.findViewById(R.id.bar_title);
        mBarTitle.setText(R.string.target_weight);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_target;
    }
}
