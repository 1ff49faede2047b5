/*
 * Shows a report for one fat measurement: the measurement time and one row per non-zero value,
 * taken in AppKeys.Keys order. Each row holds a labelled, formatted value and, for some keys, an
 * estimate widget. The record arrives as a Parcelable in the arguments set by newInstance. init
 * reads the record and the flag, then fills the time and the rows in that order. The flag is read
 * only by onBackPressed. refreshParams appends rows to mLinear without clearing it, so a second
 * call adds a second set of rows.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.custom.ParamEstimateBuilder;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.standard.ValueRange;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.RecordActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppKeys;
import com.calnovex.pelbenix.fitbrick.utils.AppLanguage;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FatRecordParamFragment extends BaseFragment<RecordActivity> {
    /**
     * Argument keys shared by newInstance and init.
     */
    private static final String ExtraData = "ExtraData";
    private static final String ExtraFlag = "ExtraFlag";

    private TextView timeText;
    private LinearLayout mLinear;

    private FatWeightData mWeightData;
    private int mFlag;

    /**
     * Stores no flag, so init reads the default 0 and back navigation returns to the calendar
     * list.
     */
    public static FatRecordParamFragment newInstance(FatWeightData fatData) {
        FatRecordParamFragment fragment = new FatRecordParamFragment();
        Bundle args = new Bundle();
        args.putParcelable(ExtraData, fatData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-zero flag makes back navigation fall through to the base class instead of opening the
     * calendar.
     */
    public static FatRecordParamFragment newInstance(FatWeightData fatData, int flag) {
        FatRecordParamFragment fragment = new FatRecordParamFragment();
        Bundle args = new Bundle();
        args.putParcelable(ExtraData, fatData);
        args.putInt(ExtraFlag, flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_param_fat;
    }

    @Override
    protected void findViews(View v) {
        timeText = v.findViewById(R.id.measure_time);
        mLinear = v.findViewById(R.id.linear);

    }

    @Override
    protected void initToolbar(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The toolbar title is blanked so that only the bar_title TextView shows the heading.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon goes through the activity's back handling, the same path as
                // the system back key.
                getActivity().onBackPressed();
            }
        });

        TextView barTitle = v.findViewById(R.id.bar_title);
        barTitle.setText(R.string.measured_report);
    }

    @Override
    protected void init(View v) {
        super.init(v);
        Bundle args = getArguments();
        // Requires creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        mWeightData = args.getParcelable(ExtraData);
        // Defaults to 0 when the one-argument newInstance was used.
        mFlag = args.getInt(ExtraFlag, 0);

        refreshMeasureTime();
        refreshParams();
    }

    private void refreshMeasureTime() {
        // The locale comes from the app's language configuration, so the date text follows the
        // language chosen in the app.
        Locale currentLocale = AppLanguage.getDefaultLocale(getResources().getConfiguration());
        String pattern = getString(R.string.measure_time_pattern);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, currentLocale);
        // The stored time is in seconds; it is scaled to milliseconds, with a long product, for
        // Date.
        String timeValue = sdf.format(new Date(mWeightData.getMeasuredTime() * 1000L));
        timeText.setText(timeValue);
    }

    public void refreshParams() {
        String[] keys = AppKeys.Keys;
        for (String key : keys) {
            // weight control is skipped when it holds the "no value" marker
            if (key.equals("weight_control")
                    && mWeightData.getWeightControl() == Integer.MIN_VALUE)
                continue;
            // A stored value of exactly 0 means there is nothing to show. Weight control is
            // therefore hidden both at the marker value and at 0.
            if (mWeightData.getWeightValue(key) == 0)
                continue;

            View paramView = getParamView(key, mWeightData.getWeightValue(key));
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Adds a 4dp bottom gap between rows; dp2px converts it to pixels for the screen
            // density.
            linearParams.setMargins(0, 0, 0, dp2px(4));
            paramView.setLayoutParams(linearParams);
            mLinear.addView(paramView);
        }
    }

    private View getParamView(String key, final float value) {
        // Inflating with a null parent drops the layout params of the XML root, which is why
        // refreshParams sets explicit params before adding the view.
        View paramView = LayoutInflater.from(getContext()).inflate(R.layout.item_record_param, null);
        TextView keyValue = paramView.findViewById(R.id.text);
        // The text goes through fromHtml, so markup in the label strings is rendered instead of
        // shown as tags.
        keyValue.setText(AppUtils.fromHtml(switchParamText(key, value)));

        FrameLayout estimateFrame = paramView.findViewById(R.id.param_estimate);
        // Only keys accepted by AppKeys.showParamDialog get an estimate widget; for the rest the
        // frame is GONE so it takes no space.
        if (AppKeys.showParamDialog(key)) {
            estimateFrame.setVisibility(View.VISIBLE);

            // The builder gets the current fat user, the key and its value, the record's total
            // weight, and whether ValueRange treats the record's company as using the other range.
            ParamEstimateBuilder builder = new ParamEstimateBuilder(
                    getContext(),
                    AppManager.getInstance().getFatUser(),
                    key, value,
                    mWeightData.getWeight(),
                    ValueRange.isOtherRange(mWeightData.getCompany()));
            builder.setEstimateColor(Color.parseColor("#888888"));
            estimateFrame.addView(builder.create());
        } else {
            estimateFrame.setVisibility(View.GONE);
        }
        return paramView;
    }

    /**
     * Builds the label and formatted value text for a parameter key.
     */
    protected String switchParamText(String key, float value) {
        // Unknown keys fall to default and return an empty string. Percentage keys ask for one
        // decimal plus "%", so 23.456 gives "23.5%". Count-like keys such as visceral_fat use
        // "%.0f", which shows no decimals. bmr gets a "Kcal" suffix, so 1523.6 gives "1524Kcal".
        // Mass keys go through AppUnit.getWeightTextWithUnit.
        String text = "";

        switch (key) {
            case "weight":
                text = getString(R.string.weight) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "fat":
                text = getString(R.string.fat) + getString(R.string.colon);
                text += AppUnit.patternString("%1$.1f%2$s", value, "%");
                break;
            case "fat_free_mass":
                text = getString(R.string.fat_free_mass) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "muscle":
                text = getString(R.string.muscle) + getString(R.string.colon);
                text += AppUnit.patternString("%1$.1f%2$s", value, "%");
                break;
            case "visceral_fat":
                text = getString(R.string.visceral_fat) + getString(R.string.colon);
                text += AppUnit.patternString("%.0f", value);
                break;
            case "protein":
                text = getString(R.string.protein) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "moisture":
                text = getString(R.string.moisture) + getString(R.string.colon);
                text += AppUnit.patternString("%1$.1f%2$s", value, "%");
                break;
            case "bmi":
                text = getString(R.string.bmi) + getString(R.string.colon);
                text += AppUnit.patternString("%.1f", value);
                break;
            case "bmr":
                text = getString(R.string.bmr) + getString(R.string.colon);
                text += AppUnit.patternString("%1$.0f%2$s", value, "Kcal");
                break;
            case "bone":
                text = getString(R.string.bone) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "weight_control":
                text = getString(R.string.weight_control) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "obesity_level":
                text = getString(R.string.obesity_level) + getString(R.string.colon);
                text += AppUnit.patternString("%.0f", value);
                break;
            case "body_age":
                text = getString(R.string.body_age) + getString(R.string.colon);
                text += AppUnit.patternString("%.0f", value);
                break;
            case "muscle_control":
                text = getString(R.string.muscle_control) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "standard_weight":
                text = getString(R.string.standard_weight) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "fat_mass":
                text = getString(R.string.fat_mass) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "skeletal_muscle":
                text = getString(R.string.skeletal_muscle) + getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            default:
                break;
        }
        return text;
    }

    @Override
    public boolean onBackPressed() {
        // With flag 0, back always opens the calendar list and the press is consumed. Any other
        // flag defers to the base class.
        if (mFlag == 0) {
            mActivity.replaceNewFragment(new FatRecordCalendarFragment(), "FatRecordCalendarFragment");
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Whether spacing is needed for the given key.
     */
    private boolean isNeedMargin(String key) {
        // True for keys that have no estimate widget, and also for bmi whether or not it has one.
        return !AppKeys.showParamDialog(key) || key.equals("bmi");
    }
}
