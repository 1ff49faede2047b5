/*
 * Shows the selected baby's latest weighing together with body length and head circumference, and
 * rates each against age- and gender-based reference ranges held in display units. On each resume
 * it reloads the current user, rebuilds the drawer and the user strip, recomputes the ranges, sets
 * up the three estimate bars and reads the newest stored record. For a Bluetooth baby scale it
 * listens to advertisements from the bound device and passes them to CalnoVexSx. It stores each
 * final weight with the current length and head values, then redraws. Length and head can also be
 * picked by hand and are kept per user in shared preferences.
 */
package com.calnovex.pelbenix.fitbrick.ui.baby;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.NumberPicker;

import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanRecordCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.norrilor.bluetooth.helper.BluetoothLeCompat;
import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.lib.utils.TimeUtils;
import com.norrilor.scale.CalnoVexSx;
import com.norrilor.scale.callback.MeasureCallback;
import com.norrilor.scale.callback.SimpleMeasure;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.UserRecyclerAdapter;
import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.standard.ValueLevel;
import com.calnovex.pelbenix.fitbrick.standard.ValueRange;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseScaleFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;
import com.calnovex.pelbenix.fitbrick.utils.Config;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;
import com.calnovex.pelbenix.fitbrick.view.FatParamEstimateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The two type arguments set the types of the base class's mUserData, mWeightData and mUserList
 * fields used throughout. The click listener serves only the height and head-circumference text
 * views.
 */
public class BabyScaleFragment extends BaseScaleFragment<BabyUserData, BabyWeightData>
        implements View.OnClickListener {

    private TextView mTextMeasureTime;
    private TextView mTextAge;
    private TextView mTextWeight;
    private TextView mTextHeight;
    private TextView mTextHeadCircumference;
    private TextView mTextDescribe;
    private ImageView help1;
    private ImageView help2;
    private ImageView help3;
    private FatParamEstimateView fpe1;
    private FatParamEstimateView fpe2;
    private FatParamEstimateView fpe3;
    /**
     * Length in milliseconds of every rotate, fade and slide animation below, since each is passed
     * to AnimatorSet.setDuration.
     */
    private static final int Duration = 400;


    /**
     * Reference bounds in the user's display units, filled by updateRange. They stay null until it
     * runs, so refreshFpe, the pickers and the range-level lookups must come after it. Indexes 0
     * and 1 are read as the lower and upper bound.
     */
    private float[] rangeWeight;
    private float[] rangeHeight;
    private float[] rangeHeadLength;

    /**
     * These starting arrays are replaced by initDrawer on every resume, so they only matter before
     * the first resume.
     */
    private int[] navIcons = {R.drawable.ic_user_manager, R.drawable.ic_device_manager,
            R.drawable.ic_record, R.drawable.ic_setting};
    private int[] navTitles = {R.string.user_manager, R.string.device_manager,
            R.string.baby_record, R.string.system_setting};

    /**
     * Both values are kept in centimetres and converted only for display. Zero means no value is
     * known, which makes the refresh methods show a grey prompt instead of a number.
     */
    private float mHeight = 0;
    private float mHeadLength = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_scale_baby;
    }

    @Override
    protected void findViews(View rootView) {
        super.findViews(rootView);

        mTextMeasureTime = rootView.findViewById(R.id.last_measure_time);
        mTextAge = rootView.findViewById(R.id.baby_age);
        mTextWeight = rootView.findViewById(R.id.baby_weight);
        mTextHeight = rootView.findViewById(R.id.baby_height);
        mTextHeadCircumference = rootView.findViewById(R.id.baby_head_length);
        mTextDescribe = rootView.findViewById(R.id.data_describe);
        help1 = rootView.findViewById(R.id.help1);
        help2 = rootView.findViewById(R.id.help2);
        help3 = rootView.findViewById(R.id.help3);
        fpe1 = rootView.findViewById(R.id.fpe_weight);
        fpe2 = rootView.findViewById(R.id.fpe_height);
        fpe3 = rootView.findViewById(R.id.fpe_head_length);
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        initOthers();

        // The scan callback given here sends matching advertisements to CalnoVexSx. onResume reads
        // mBluetoothLeCompat, so it has to exist by then.
        mBluetoothLeCompat = new BluetoothLeCompat(getActivity(), mLeScanCallbackCompat, "");
    }

    //refresh drawer item
    private void initDrawer() {
        // The radio scale gets a fifth sync entry at index 2, which pushes record and settings
        // down by one. mDrawerClick decodes positions using this same layout, so the two must
        // change together.
        navIcons = null;
        navTitles = null;
        if (isRadioScale(mDevice)) {
            navIcons = new int[]{R.drawable.ic_user_manager, R.drawable.ic_device_manager,
                    R.drawable.ic_sync, R.drawable.ic_record, R.drawable.ic_setting};
            navTitles = new int[]{R.string.user_manager, R.string.device_manager,
                    R.string.sync_title, R.string.baby_record, R.string.system_setting};
        } else {
            navIcons = new int[]{R.drawable.ic_user_manager, R.drawable.ic_device_manager,
                    R.drawable.ic_record,
                    R.drawable.ic_setting};
            navTitles = new int[]{R.string.user_manager, R.string.device_manager,
                    R.string.baby_record, R.string.system_setting};
        }

        refreshNavigationItem(navIcons, navTitles);
        setOnDrawerClickListener(mDrawerClick);
    }

    private void initOthers() {
        switchScaleBackByAppTheme("Baby".concat("AppTheme"), R.style.AppGreenTheme);
        mTextHeight.setOnClickListener(this);
        mTextHeadCircumference.setOnClickListener(this);
        setOnUserItemClickListener(mUserItemClick);
        refreshWeightViewRange(25);
        refreshHelpView(R.layout.layout_scale_help_fat);

        // Each help icon toggles its estimate bar. A visible bar rotates the icon back and slides
        // out, and hideAnimator sets it GONE at the end. A GONE bar is made VISIBLE first so the
        // slide-in can be seen, then the icon rotates. A bar that is INVISIBLE matches neither
        // branch. During the hide animation the bar is still VISIBLE, so a tap then takes the hide
        // branch again.
        help1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fpe1.getVisibility() == View.VISIBLE) {
                    antiClockwiseAnimator(help1);
                    hideAnimator(fpe1);
                } else if (fpe1.getVisibility() == View.GONE) {
                    fpe1.setVisibility(View.VISIBLE);
                    clockwiseAnimator(help1);
                    showAnimator(fpe1);
                }
            }
        });
        help2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fpe2.getVisibility() == View.VISIBLE) {
                    antiClockwiseAnimator(help2);
                    hideAnimator(fpe2);
                } else if (fpe2.getVisibility() == View.GONE) {
                    fpe2.setVisibility(View.VISIBLE);
                    clockwiseAnimator(help2);
                    showAnimator(fpe2);
                }
            }
        });
        help3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fpe3.getVisibility() == View.VISIBLE) {
                    antiClockwiseAnimator(help3);
                    hideAnimator(fpe3);
                } else if (fpe3.getVisibility() == View.GONE) {
                    fpe3.setVisibility(View.VISIBLE);
                    clockwiseAnimator(help3);
                    showAnimator(fpe3);
                }
            }
        });
        // Bars start GONE so that the first tap on each help icon takes the show branch.
        fpe1.setVisibility(View.GONE);
        fpe2.setVisibility(View.GONE);
        fpe3.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        //init wired or bluetooth scale
        if (isRadioScale(mDevice)) {
            CalnoVexSx.setPrecision(1);
            // When Bluetooth is off, enabling is requested with request code 1 and no scan starts.
            // The scanner is only set up and started on a resume where Bluetooth is already on.
            if (!mBluetoothLeCompat.isBluetoothEnabled()) {
                mBluetoothLeCompat.setBluetoothEnabled(getActivity(), 1);
            } else {
                initScanner();
                startScan();
            }
            // The floating button is hidden for the Bluetooth baby scale and shown for every other
            // device.
            mFab.setVisibility(View.INVISIBLE);
        } else {
            mFab.setVisibility(View.VISIBLE);
        }

        // Order matters: updateRange fills the arrays that refreshFpe and displayLastWeightData
        // read. displayLastWeightData sets mHeight and mHeadLength, and refreshHeightAndHead then
        // draws them.
        initDrawer();
        initUser();
        refreshNickname();
        refreshIcon();
        refreshAgeText();
        updateRange();
        refreshFpe();
        displayLastWeightData();
        refreshHeightAndHead();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-reads the baby user from the app manager and the matching user list from the database.
     * Each user becomes one adapter item, and an add-user item is always appended last. Adapter
     * positions therefore line up with mUserList for every entry except that final one.
     */
    private void initUser() {
        //update mUser from application, make sure  it's newest data
        mUserData = mActivity.getAppManager().getBabyUser();
        //query user list of current account
        mUserList = mActivity.getDatabaseManager().queryBabyUsers(
                mUserData.getAccountId(), mUserData.getUserId());

        ArrayList<UserRecyclerAdapter.UserItem> listHead = new ArrayList<>();
        for (BabyUserData user : mUserList) {
            listHead.add(new UserRecyclerAdapter.UserItem(user.getIconUri(),
                    user.getNickname(), user.getUserId()));
        }
        //default header must show add user
        listHead.add(new UserRecyclerAdapter.UserItem("", getString(R.string.add_user)));
        refreshUserAdapter(listHead);
    }

    private void refreshAgeText() {
        // The pattern gets index 0 and index 1 of the month-age array. updateRange treats these as
        // years and leftover months, so {1, 3} means 15 months.
        String ageText = String.format(Locale.getDefault(), getString(R.string.baby_age_pattern),
                mUserData.getMonthAge()[0],
                mUserData.getMonthAge()[1]);
        mTextAge.setText(ageText);
    }

    private void refreshHeightAndHead() {
        refreshHeight();
        refreshHeadLength();
    }

    private void refreshHeight() {
        // Unlike the weight, the height can be missing while a record exists, because it comes
        // from the record, the saved picker value or nothing at all.
        boolean noneValue = (mHeight == 0);

        String heightStr = noneValue ? "<font color=\"#999999\">" + getString(R.string.please_edit_height)
                + "</font>" : AppUnit.getLengthTextWithUnit(
                getString(R.string.baby_height) + getString(R.string.colon),
                1, mHeight);
        mTextHeight.setText(AppUtils.fromHtml(heightStr));
        if (!noneValue) {
            // The marker is placed at the converted height. Range level 0 selects face 3, level 2
            // selects face 4, and any other level selects face 2. When there is no value the bar
            // keeps whatever refreshFpe last gave it.
            fpe2.setRange(rangeHeight, AppUnit.applyConvertLengthFromCm(mHeight, AppUnit.Length));
            int sign;
            switch (ValueLevel.getRangeLevel(AppUnit.applyConvertLengthFromCm(mHeight, AppUnit.Length), rangeHeight)) {
                case 0:
                    sign = 3;
                    break;
                case 2:
                    sign = 4;
                    break;
                default:
                    sign = 2;
                    break;
            }
            fpe2.setFaceIcon(sign);
            fpe2.invalidate();
        }
    }

    private void refreshHeadLength() {
        // Same flow as refreshHeight, applied to the head circumference, the rangeHeadLength
        // bounds and the fpe3 bar.
        boolean noneValue = (mHeadLength == 0);

        String headLengthStr = noneValue ? "<font color=\"#999999\">" + getString(R.string.please_edit_head_length)
                + "</font>" : AppUnit.getLengthTextWithUnit(
                getString(R.string.baby_head_length) + getString(R.string.colon),
                1, mHeadLength);
        mTextHeadCircumference.setText(AppUtils.fromHtml(headLengthStr));

        if (!noneValue) {
            fpe3.setRange(rangeHeadLength, AppUnit.applyConvertLengthFromCm(mHeadLength, AppUnit.Length));
            int sign;
            switch (ValueLevel.getRangeLevel(AppUnit.applyConvertLengthFromCm(mHeadLength, AppUnit.Length), rangeHeadLength)) {
                case 0:
                    sign = 3;
                    break;
                case 2:
                    sign = 4;
                    break;
                default:
                    sign = 2;
                    break;
            }
            fpe3.setFaceIcon(sign);
            fpe3.invalidate();
        }
    }

    private void updateRange() {
        int[] month = mUserData.getMonthAge();
        // Total age in months, for example {2, 5} gives 2 * 12 + 5 = 29, used to look up the
        // reference ranges.
        int ageTotalMonth = month[0] * 12 + month[1];
        rangeWeight = ValueRange.getBabyWeightRange(ageTotalMonth, mUserData.getGender());
        rangeHeight = ValueRange.getBabyHeightRange(ageTotalMonth, mUserData.getGender());
        rangeHeadLength = ValueRange.getBabyHeadCircleRange(ageTotalMonth, mUserData.getGender());
        // Each bound is converted in place so that it compares directly with measurements
        // converted by applyConvertWeightFromKg or applyConvertLengthFromCm.
        for (int i = 0; i < rangeWeight.length; i++) {
            rangeWeight[i] = AppUnit.applyConvertWeightFromKg(rangeWeight[i], AppUnit.Weight);
        }
        for (int i = 0; i < rangeHeight.length; i++) {
            rangeHeight[i] = AppUnit.applyConvertLengthFromCm(rangeHeight[i], AppUnit.Length);
        }
        for (int i = 0; i < rangeHeadLength.length; i++) {
            rangeHeadLength[i] = AppUnit.applyConvertLengthFromCm(rangeHeadLength[i], AppUnit.Length);
        }
    }

    private void refreshFpe() {
        // All three bars get the same three level labels, the same 25/50/25 segment proportions
        // and the same three colours. Only the unit text differs. Markers are reset to 0 here
        // until a measured or entered value is drawn.
        String[] level = ValueLevel.getWeightLevelStrArr(getContext());
        float[] weights = {0.25f, 0.5f, 0.25f};
        int[] colors = {getContext().getResources().getColor(R.color.near_standard),
                getContext().getResources().getColor(R.color.standard),
                getContext().getResources().getColor(R.color.vigilant)};
        String weightUnitText = AppUnit.getWeightUnitText(AppUnit.Weight);
        String lengthUnitText = AppUnit.getLengthUnitText(AppUnit.Length);

        fpe1.setRange(rangeWeight, 0f);
        fpe1.setEstimates(level);
        fpe1.setWeights(weights);
        fpe1.setColors(colors);
        fpe1.setValuePattern(2);
        fpe1.setValueUnit(weightUnitText);

        fpe2.setRange(rangeHeight, 0f);
        fpe2.setEstimates(level);
        fpe2.setWeights(weights);
        fpe2.setColors(colors);
        fpe2.setValuePattern(2);
        fpe2.setValueUnit(lengthUnitText);

        fpe3.setRange(rangeHeadLength, 0f);
        fpe3.setEstimates(level);
        fpe3.setWeights(weights);
        fpe3.setColors(colors);
        fpe3.setValuePattern(2);
        fpe3.setValueUnit(lengthUnitText);
    }

    private void displayLastWeightData() {
        // Stores the newest record in mWeightData, which may be null for a user who was never
        // weighed, and draws it.
        mWeightData = mActivity.getDatabaseManager()
                .queryLastBabyWeight(mUserData.getAccountId(), mUserData.getUserId());
        displayLastWeightData(mWeightData);
    }

    private void displayLastWeightData(BabyWeightData babyWeightData) {
        // With no record, length and head are cleared, the time line is hidden and the weight view
        // shows "0". The preference fallback below can still restore length and head.
        if (babyWeightData == null) {
            mHeight = 0;
            mHeadLength = 0;
            mTextMeasureTime.setVisibility(View.GONE);
            String weightStr = "<font color=\"#999999\">" + getString(R.string.have_not_measureds)
                    + "</font>";
            mTextWeight.setText(AppUtils.fromHtml(weightStr));
            refreshWeightView("0", AppUnit.getWeightUnitText(AppUnit.Weight));
        } else {
            // Length and head come from the record, so a new weighing carries forward the values
            // that were current when it was saved.
            mHeight = babyWeightData.getBodyLength();
            mHeadLength = babyWeightData.getHeadCircumference();
            mTextMeasureTime.setVisibility(View.VISIBLE);
            // Measured time is stored in seconds. The long literal keeps the product from
            // overflowing int, which would happen past about 2,147,483 seconds.
            mTextMeasureTime.setText(TimeUtils.patternTimeStr(
                    getString(R.string.measure_time_pattern),
                    babyWeightData.getMeasuredTime() * 1000L));
            String weightStr = AppUnit.getWeightTextWithUnit(
                    getString(R.string.baby_weight) + getString(R.string.colon),
                    3, babyWeightData.getWeight(), false);
            mTextWeight.setText(AppUtils.fromHtml(weightStr));
            // The weight marker and face follow the same level-to-face mapping as refreshHeight:
            // level 0 gives 3, level 2 gives 4, anything else gives 2.
            fpe1.setRange(rangeWeight, AppUnit.applyConvertWeightFromKg(
                    babyWeightData.getWeight(), AppUnit.Weight));
            int sign;
            switch (ValueLevel.getRangeLevel(AppUnit.applyConvertWeightFromKg(babyWeightData.getWeight(), AppUnit.Weight), rangeWeight)) {
                case 0:
                    sign = 3;
                    break;
                case 2:
                    sign = 4;
                    break;
                default:
                    sign = 2;
                    break;
            }
            fpe1.setFaceIcon(sign);
            fpe1.invalidate();
            refreshWeightView(AppUnit.getWeightText(3, babyWeightData.getWeight()),
                    AppUnit.getWeightUnitText(AppUnit.Weight));
        }
        // A zero from the record, or the missing record, falls back to the picker value saved for
        // this user. For user 7 the key is "LastBabyHeight7", and the default of 0 keeps the value
        // unset.
        mHeight = mHeight == 0
                ? mAppSharedPref.getFloat("LastBabyHeight".concat(String.valueOf(mUserData.getUserId())), 0)
                : mHeight;
        mHeadLength = mHeadLength == 0
                ? mAppSharedPref.getFloat("LastBabyHeadLength".concat(String.valueOf(mUserData.getUserId())), 0)
                : mHeadLength;

    }

    private void refreshDescribe() {
        // Text is shown only when weight, length and head are all nonzero. The opening sentence is
        // chosen by the weight's range level: 0, 1, or 2 and anything else. Index 0 and index 1 of
        // each range are then formatted with unit text.
        float weight = mWeightData == null ? 0 : mWeightData.getWeight();
        if (mHeight == 0 || mHeadLength == 0 || weight == 0) {
            mTextDescribe.setVisibility(View.INVISIBLE);
        } else {
            StringBuilder builder = new StringBuilder();
            switch (ValueLevel.getRangeLevel(weight, rangeWeight)) {
                case 0:
                    builder.append(getString(R.string.baby_describe_weight1));
                    break;
                case 1:
                    builder.append(getString(R.string.baby_describe_weight2));
                    break;
                case 2:
                default:
                    builder.append(getString(R.string.baby_describe_weight3));
                    break;
            }
            builder.append(getString(R.string.baby_describe_other1));

            builder.append(AppUtils.formatString(getString(R.string.baby_describe_format1),
                    AppUnit.applyConvertWeightFromKg(rangeWeight[0], AppUnit.Weight),
                    AppUnit.getWeightUnitText(AppUnit.Weight),
                    AppUnit.applyConvertWeightFromKg(rangeWeight[1], AppUnit.Weight),
                    AppUnit.getWeightUnitText(AppUnit.Weight)));
            builder.append(AppUtils.formatString(getString(R.string.baby_describe_format2),
                    AppUnit.applyConvertLengthFromCm(rangeHeight[0], AppUnit.Length),
                    AppUnit.getLengthUnitText(AppUnit.Length),
                    AppUnit.applyConvertLengthFromCm(rangeHeight[1], AppUnit.Length),
                    AppUnit.getLengthUnitText(AppUnit.Length)));
            builder.append(AppUtils.formatString(getString(R.string.baby_describe_format3),
                    AppUnit.applyConvertLengthFromCm(rangeHeadLength[0], AppUnit.Length),
                    AppUnit.getLengthUnitText(AppUnit.Length),
                    AppUnit.applyConvertLengthFromCm(rangeHeadLength[1], AppUnit.Length),
                    AppUnit.getLengthUnitText(AppUnit.Length)));

            mTextDescribe.setVisibility(View.VISIBLE);
            mTextDescribe.setText(builder.toString());
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps repeated in quick succession on the same view id are dropped, so one tap cannot
        // open two pickers.
        if (ButtonUtils.isFastDoubleClick(id)) return;
        switch (id) {
            case R.id.baby_height:
                showHeightPicker();
                break;
            case R.id.baby_head_length:
                showHeadLengthPicker();
                break;
        }
    }

    protected void showHeightPicker() {
        // Picker bounds are 40 to 150 cm converted to display units and truncated to int. The
        // first selection is the stored height or, if none, the midpoint of the reference bounds.
        int start = (int) AppUnit.applyConvertLengthFromCm(40, AppUnit.Length);
        int end = (int) AppUnit.applyConvertLengthFromCm(150, AppUnit.Length);
        float avg = (rangeHeight[0] + rangeHeight[1]) / 2;
        float height = mHeight != 0 ? AppUnit.applyConvertLengthFromCm(mHeight, AppUnit.Length) : avg;
        // Formatting with the default locale can produce a comma, such as "52,5", which
        // Float.parseFloat rejects. Replacing the comma gives 52.5 to preselect.
        String heightStr = String.format(Locale.getDefault(), "%.1f", height);
        float item = Float.parseFloat(heightStr.replace(',', '.'));

        NumberPicker picker = new NumberPicker(getActivity());
        picker.setOffset(3);
        picker.setRange(start, end, 0.1);
        picker.setLabel(AppUnit.getLengthUnitText(AppUnit.Length));
        picker.setSelectedItem(item);
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                float value = item.floatValue();
                // The picked display value is converted back to centimetres and saved under the
                // same per-user key that displayLastWeightData reads as a fallback.
                mHeight = AppUnit.applyConvertLengthToCm(value, AppUnit.Length);
                mAppSharedPref.edit().putFloat("LastBabyHeight".concat(String.valueOf(mUserData.getUserId())),
                        mHeight).apply();
                refreshHeight();
            }
        });
        picker.setSubmitText(R.string.confirms);
        picker.setCancelText(R.string.cancel);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorText));
        picker.setCancelTextColor(getResources().getColor(R.color.colorText));
        picker.setTopLineColor(getColorPrimary());
        picker.setTopLineHeight(dp2px(1));
        picker.setPressedTextColor(getColorPrimary());
        picker.setDividerColor(getColorPrimary());
        picker.setTextColor(getColorPrimary());
        picker.setAnimationStyle(R.style.WindowAnimation_BottomSlide);
        picker.show();
    }

    private void showHeadLengthPicker() {
        // Same flow as showHeightPicker, with bounds of 20 to 70 cm and the head-circumference
        // key.
        int start = (int) AppUnit.applyConvertLengthFromCm(20, AppUnit.Length);
        int end = (int) AppUnit.applyConvertLengthFromCm(70, AppUnit.Length);
        float avg = (rangeHeadLength[0] + rangeHeadLength[1]) / 2;
        float headLength = mHeadLength != 0 ? AppUnit.applyConvertLengthFromCm(mHeadLength, AppUnit.Length) : avg;
        String headLengthStr = String.format(Locale.getDefault(), "%.1f", headLength);
        float item = Float.parseFloat(headLengthStr.replace(',', '.'));

        NumberPicker picker = new NumberPicker(getActivity());
        picker.setOffset(3);
        picker.setRange(start, end, 0.1);
        picker.setLabel(AppUnit.getLengthUnitText(AppUnit.Length));
        picker.setSelectedItem(item);
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                float value = Float.parseFloat(item.toString());
                mHeadLength = AppUnit.applyConvertLengthToCm(value, AppUnit.Length);
                mAppSharedPref.edit().putFloat("LastBabyHeadLength".concat(String.valueOf(mUserData.getUserId())),
                        mHeadLength).apply();
                refreshHeadLength();
            }
        });

        picker.setSubmitText(R.string.confirms);
        picker.setCancelText(R.string.cancel);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorText));
        picker.setCancelTextColor(getResources().getColor(R.color.colorText));
        picker.setTopLineColor(getColorPrimary());
        picker.setTopLineHeight(dp2px(1));
        picker.setPressedTextColor(getColorPrimary());
        picker.setDividerColor(getColorPrimary());
        picker.setTextColor(getColorPrimary());
        picker.setAnimationStyle(R.style.WindowAnimation_BottomSlide);
        picker.show();
    }


    //---private---
    private OnDrawerClickListener mDrawerClick = new OnDrawerClickListener() {
        @Override
        public void onClick(View v, int position) {
            // Negative positions call refreshDrawerSign with true or false. Positions 2 to 4 mean
            // different screens depending on isRadioScale, mirroring the lists built in
            // initDrawer. Position 4 exists only for the radio scale.
            switch (position) {
                case -1:
                    refreshDrawerSign(true);
                    break;
                case -3:
                    refreshDrawerSign(false);
                    break;
                case 0:
                    startUserManager();
                    break;
                case 1:
                    startDeviceManager();
                    break;
                case 2:
                    if (isRadioScale(mDevice)) {
                        startSync();
                    } else {
                        startRecord();
                    }
                    break;
                case 3:
                    if (isRadioScale(mDevice)) {
                        startRecord();
                    } else {
                        startSystemSetting();
                    }
                    break;
                case 4:
                    if (isRadioScale(mDevice)) {
                        startSystemSetting();
                    }
                    break;

            }
        }
    };

    private OnUserItemClickListener mUserItemClick = new OnUserItemClickListener() {
        @Override
        public void onItemClick(UserRecyclerAdapter.UserItem user, int position) {
            //set new user to app manager
            mActivity.getAppManager().setBabyUser(mUserList.get(position));
            // The chosen user id is remembered under a key built from the scale name plus
            // "LastUser". The calls after it repeat the refresh order of onResume, without the
            // Bluetooth and drawer setup.
            mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), mUserList.get(position).getUserId()).apply();
            initUser();
            refreshNickname();
            refreshIcon();
            refreshAgeText();
            updateRange();
            refreshFpe();
            displayLastWeightData();
            refreshHeightAndHead();
        }

        @Override
        public void addNewUser() {
            startPersonalSet();
        }
    };

    /**
     * Rotates the help icon from 0 to -180 degrees. antiClockwiseAnimator runs the reverse, so the
     * icon's angle tracks whether its bar is open.
     */
    private void clockwiseAnimator(View target) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "rotation",
                0, -180);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1);
        animatorSet.setDuration(Duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    private void antiClockwiseAnimator(View target) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "rotation",
                -180, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1);
        animatorSet.setDuration(Duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    private void showAnimator(View target) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "alpha",
                0, 1);
        // The bar slides in from one measured width to the right while fading in, and both
        // animators share the set's duration and interpolator.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "translationX",
                target.getMeasuredWidth(), 0);
        //fade in and slide in together
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.setDuration(Duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();

    }

    private void hideAnimator(final View target) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "alpha",
                1, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "translationX",
                0, target.getMeasuredWidth());
        //fade out and slide out together
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.setDuration(Duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE only at the end lets the fade and slide finish before the bar
                // leaves the layout. Alpha and translation keep their end values until the next
                // showAnimator resets them.
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }


    private boolean isRadioScale(DeviceData deviceData) {
        // True only for a non-null device whose category is Config.TypeScaleBaby and whose type is
        // 2. Null is treated as not a radio scale.
        return !(deviceData == null || deviceData.getCategory() != Config.TypeScaleBaby
                || deviceData.getType() != 2);
    }

    private BluetoothLeCompat.LeScanCallbackCompat mLeScanCallbackCompat
            = new BluetoothLeCompat.LeScanCallbackCompat() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            DeviceData deviceData = AppAgreementCompat
                    .getDeviceFromLeScan(device, scanRecord, -1);
            // consider activity destroyed or switch fragement
            if (!isVisible()) {
                return;
            }
            // Only advertisements from the bound device's address that also parse as a radio baby
            // scale are measured.
            if (isRadioScale(deviceData) && mDevice != null
                    && mDevice.getAddress().equals(device.getAddress())) {
                CalnoVexSx.measureLeScan(scanRecord, scanCallback);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            handleScanFailed18(errorCode);
        }
    };

    private void initScanner() {
        // The manager comes from BluetoothScanManager.getInstance, and each call to this method
        // sets a new callback on it. Records without scan data are ignored.
        mScanManager = BluetoothScanManager.getInstance(getActivity());
        mScanManager.setScanCallbackCompat(new ScanCallbackCompat() {
            @Override
            public void onScanResult(int callbackType, ScanResultCompat result) {
                ScanRecordCompat record = result.getScanRecord();
                if (record == null) return;
                if (mDevice != null && mDevice.getAddress()
                        .equals(result.getLeDevice().getAddress())) {
                    DeviceData deviceData = AppAgreementCompat
                            .getDeviceFromLeScan(result.getDevice(), record.getBytes(),
                                    -1);
                    // consider activity destroyed or switch fragement
                    if (!isVisible()) {
                        return;
                    }
                    if (isRadioScale(deviceData)) {
                        CalnoVexSx.measureLeScan(record.getBytes(), scanCallback);
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                handleScanFailed(errorCode);
            }
        });
    }

    private MeasureCallback scanCallback = new SimpleMeasure() {
        @Override
        public void measuring(final float weight, int precision, int unit) {
            // Scale callbacks are not assumed to arrive on the main thread, so every view update
            // is posted with runOnUiThread.
            getActivityCompat().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    measureWeightView(AppUnit.getWeightText(3, weight),
                            AppUnit.getWeightUnitText(AppUnit.Weight));
                }
            });
        }

        @Override
        public void measureGotten(String json) {
            if (TextUtils.isEmpty(json)) return;

            // The final reading arrives as JSON that is parsed into a string-to-float map, and
            // only its "weight" entry is used.
            Gson gson = new Gson();
            HashMap<String, Float> map = gson.fromJson(json,
                    new TypeToken<HashMap<String, Float>>() {

                    }.getType());
            final float weight = map.get("weight");
            // The new record takes the current time in seconds, the device's company code and the
            // current length and head in centimetres. It is inserted before the UI refresh so that
            // displayLastWeightData reads it back as the newest record.
            BabyWeightData data = new BabyWeightData(mUserData.getAccountId(), mUserData.getUserId(),
                    (int) (System.currentTimeMillis() / 1000),
                    getDeviceCompanyCode(), weight, mHeight, mHeadLength);
            //save measured data to database
            mActivity.getDatabaseManager().insertBabyWeight(data);

            // refresh measure data to ui
            getActivityCompat().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshWeightView(AppUnit.getWeightText(3, weight),
                            AppUnit.getWeightUnitText(AppUnit.Weight));
                    PlayMp3.play(getContext());
                    displayLastWeightData();
                }
            });
        }

        @Override
        public boolean shouldCancel() {
            return false;
        }
    };

    private int getDeviceCompanyCode() {
        // Returns 0 when no device is bound, so a record can still be built in that case.
        return mDevice == null ? 0 : mDevice.getCompanyCode();
    }
}
