/*
 * Builds a vertical card for one body measurement: a FatParamEstimateView gauge that places the
 * value on its reference range, optionally followed by a description text and an estimate text.
 * The constructor runs switchKey, which uses the key to choose the range, level labels, segment
 * weights, colors, number pattern, unit, face icon and the two texts, and then passes them to the
 * gauge at once. The fluent setters change corners and colors, and create() then adds the gauge
 * and any non-empty texts to the container made in the constructor and returns it. The colors and
 * corners used in create() are read only at that moment, so the setters must be called first.
 */
package com.calnovex.pelbenix.fitbrick.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.standard.ValueLevel;
import com.calnovex.pelbenix.fitbrick.standard.ValueRange;
import com.calnovex.pelbenix.fitbrick.standard.ValueRangeCompat;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;
import com.calnovex.pelbenix.fitbrick.view.FatParamEstimateView;

import java.util.Locale;

public class ParamEstimateBuilder {
    /**
     * Relative widths of the gauge segments. Each array sums to 1, for example 0.45 + 0.45 + 0.1.
     * switchKey pairs each one with a color array of the same length: weights1 with colorRes_ds,
     * weights2 with the three-color arrays, weights3 with colorRes_svd and weights4 with
     * colorRes_nsde.
     */
    private static float[] weights1 = {0.5f, 0.5f};
    private static float[] weights2 = {0.25f, 0.5f, 0.25f};
    private static float[] weights3 = {0.45f, 0.45f, 0.1f};
    private static float[] weights4 = {0.25f, 0.25f, 0.25f, 0.25f};

    /**
     * Color resource ids for the gauge segments, in the order given to setColors. getColors turns
     * them into color ints against the current context.
     */
    private static int[] colorRes_vsd = {R.color.vigilant, R.color.standard, R.color.dangerous};
    private static int[] colorRes_nsde = {R.color.near_standard, R.color.standard, R.color.dangerous,
            R.color.extremely_dangerous};
    private static int[] colorRes_vse = {R.color.vigilant, R.color.standard, R.color.excellent};
    private static int[] colorRes_dse = {R.color.dangerous, R.color.standard, R.color.excellent};
    private static int[] colorRes_ds = {R.color.dangerous, R.color.standard};
    private static int[] colorRes_dns = {R.color.dangerous, R.color.near_standard, R.color.standard};
    private static int[] colorRes_svd = {R.color.standard, R.color.vigilant, R.color.dangerous};

    private Context context;
    private LinearLayout mContainer;
    private FatParamEstimateView fpe;
    private FatUserData mUser;

    /**
     * Gauge settings that switchKey fills and the constructor copies into fpe. A key that
     * switchKey does not match leaves them null or zero. mFaceIcon also stays 0 when the level
     * falls to a default branch.
     */
    private String[] mEstimates;
    private float[] mRange;
    private float[] mWeights;
    private int[] mColors;
    private int mPattern;
    private String mUnit;
    private float mValue;
    private int mFaceIcon;

    private boolean hasCorners = false;
    /**
     * Read only by the "muscle" key, where it is passed to ValueRange.muscleRange to pick the
     * other range.
     */
    private boolean isOtherRange;
    /**
     * These start as "" so the trim() calls in the constructor work for keys that set no text. An
     * empty value means create() adds no TextView for it.
     */
    private String mParamDescribe = "";
    private String mParamEstimate = "";

    /**
     * fpeTextColor is applied in the constructor and again by setFpeTextColor. estimateColor and
     * divideColor are read only inside create().
     */
    private int fpeTextColor = Color.parseColor("#999999");
    private int estimateColor = Color.parseColor("#535252");
    private int divideColor = Color.parseColor("#7f666666");

    /**
     * user is dereferenced by every key except "moisture", which alone accepts null. value is in
     * kilograms for "weight", "protein" and "bone". kiloBodyweight is used only by "bmr",
     * "protein" and "bone".
     */
    public ParamEstimateBuilder(Context context, FatUserData user, String key, float value, float kiloBodyweight,
                                boolean other) {
        this.context = context;
        this.mUser = user;
        this.isOtherRange = other;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        fpe = new FatParamEstimateView(context);
        // switchKey must run before the fpe setters below, because they read the fields it fills.
        switchKey(key, value, kiloBodyweight);
        // Trimming makes whitespace-only resource text count as empty in create(), so no blank
        // TextView or divider is added.
        mParamDescribe = mParamDescribe.trim();
        mParamEstimate = mParamEstimate.trim();
        fpe.setRange(mRange, mValue);
        fpe.setEstimates(mEstimates);
        fpe.setWeights(mWeights);
        fpe.setColors(mColors);
        fpe.setValuePattern(mPattern);
        fpe.setValueUnit(mUnit);
        fpe.setFaceIcon(mFaceIcon);
        fpe.setTextColor(fpeTextColor);
    }

    public ParamEstimateBuilder hasCorners(boolean set) {
        hasCorners = set;
        return this;
    }

    /**
     * This also pushes the color straight to fpe, because the constructor has already applied the
     * default color.
     */
    public ParamEstimateBuilder setFpeTextColor(int textColor) {
        this.fpeTextColor = textColor;
        fpe.setTextColor(textColor);
        return this;
    }

    /**
     * Stored only. It takes effect if set before create(), which is where the TextViews are
     * colored.
     */
    public ParamEstimateBuilder setEstimateColor(int estimateColor) {
        this.estimateColor = estimateColor;
        return this;
    }

    public ParamEstimateBuilder setDivideColor(int divideColor) {
        this.divideColor = divideColor;
        return this;
    }

    /**
     * Adds views to the single container made in the constructor and returns that container.
     */
    public View create() {
        // 16 dp is the base padding and margin. The gauge's top padding adds another 8 dp.
        int standard = (int) AppUtils.dp2px(context, 16);

        // With no text below it, the gauge is the whole card, so it gets the extra 8 dp at the
        // bottom too and the back_fpe_corners background. Otherwise the bottom padding stays 16 dp
        // and back_fpe_top_corners is used, so that the texts below continue the card.
        if (mParamDescribe.isEmpty() && mParamEstimate.isEmpty()) {
            fpe.setPadding(standard, standard + (int) AppUtils.dp2px(context, 8), standard, standard +
                    (int) AppUtils.dp2px(context, 8));
            if (hasCorners) {
                fpe.setBackgroundResource(R.drawable.back_fpe_corners);
            } else {
                fpe.setBackgroundColor(Color.WHITE);
            }
        } else {
            fpe.setPadding(standard, standard + (int) AppUtils.dp2px(context, 8), standard, standard);
            if (hasCorners) {
                fpe.setBackgroundResource(R.drawable.back_fpe_top_corners);
            } else {
                fpe.setBackgroundColor(Color.WHITE);
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fpe.setLayoutParams(params);
        mContainer.addView(fpe);

        if (!mParamDescribe.isEmpty()) {
            TextView describe = new TextView(context);
            describe.setText(mParamDescribe);
            describe.setTextSize(15);
            describe.setTextColor(estimateColor);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = (int) AppUtils.dp2px(context, 16);
            params.setMargins(margin, margin, margin, margin);
            describe.setLayoutParams(params);
            mContainer.addView(describe);

            // A divider goes between the two texts only when both exist. With only one text, no
            // divider is drawn.
            if (!mParamEstimate.isEmpty()) {
                View dividerView = new View(context);
                dividerView.setBackgroundColor(divideColor);
                // The height is 1 raw pixel, not 1 dp.
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                dividerView.setLayoutParams(params);
                mContainer.addView(dividerView);
            }
        }

        if (!mParamEstimate.isEmpty()) {
            TextView estimate = new TextView(context);
            estimate.setText(mParamEstimate);
            estimate.setTextSize(15);
            estimate.setTextColor(estimateColor);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = (int) AppUtils.dp2px(context, 16);
            params.setMargins(margin, margin, margin, margin);
            estimate.setLayoutParams(params);
            mContainer.addView(estimate);
        }

        return mContainer;
    }

    /**
     * Each case sets the gauge configuration and then classifies mValue against mRange with
     * ValueLevel.getRangeLevel to choose the estimate text and face. The value and the range must
     * be in the same unit at that point. Keys not listed here fall through and set nothing.
     */
    private void switchKey(String key, float keyValue, float kiloBodyweight) {
        switch (key) {
            // Two-segment gauge whose range depends on body weight, height, gender and birth date.
            // Only levels 0 and 1 are handled. Any other level leaves the estimate empty and the
            // face 0.
            case "bmr":
                mRange = ValueRange.bmrRange(kiloBodyweight, mUser.getHeight(), mUser.getGender(), mUser.getBirthCalendar());
                mEstimates = ValueLevel.getBmrLevelStrArr(context);
                mWeights = weights1;
                mColors = getColors(colorRes_ds);
                mPattern = FatParamEstimateView.ShowInt;
                mUnit = "Kcal";
                mValue = keyValue;
                mParamDescribe = context.getString(R.string.bmr_describe);
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        // How far below mRange[0] the value lies decides between two texts. With
                        // mRange[0] = 1400, a value of 1150 gives 250 ≥ 200, so bmr_estimate1 and
                        // FaceSad. A value of 1300 gives 100, so bmr_estimate2 and FaceNo.
                        if (mRange[0] - mValue >= 200) {
                            String format = context.getString(R.string.bmr_estimate1);
                            // A blank format resource leaves mParamEstimate empty, so create()
                            // shows no estimate. Otherwise the first range bound is formatted into
                            // the string using the default locale.
                            if (format.trim().isEmpty()) {
                                mParamEstimate = "";
                            } else {
                                mParamEstimate = String.format(Locale.getDefault(), format, mRange[0]);
                            }
                            mFaceIcon = FatParamEstimateView.FaceSad;
                        } else {
                            String format = context.getString(R.string.bmr_estimate2);
                            if (format.trim().isEmpty()) {
                                mParamEstimate = "";
                            } else {
                                mParamEstimate = String.format(Locale.getDefault(), format, mRange[0]);
                            }
                            mFaceIcon = FatParamEstimateView.FaceNo;
                        }
                        break;
                    case 1:
                        // keyValue equals mValue here. With mRange[0] = 1400, a value of 1550
                        // gives 150 < 200, so bmr_estimate3 and FaceSmile. A value of 1700 gives
                        // 300, so bmr_estimate4 and FaceHappy.
                        if (keyValue - mRange[0] < 200) {
                            String format = context.getString(R.string.bmr_estimate3);
                            if (format.trim().isEmpty()) {
                                mParamEstimate = "";
                            } else {
                                mParamEstimate = String.format(Locale.getDefault(), format, mRange[0]);
                            }
                            mFaceIcon = FatParamEstimateView.FaceSmile;
                        } else {
                            String format = context.getString(R.string.bmr_estimate4);
                            if (format.trim().isEmpty()) {
                                mParamEstimate = "";
                            } else {
                                mParamEstimate = String.format(Locale.getDefault(), format, mRange[0]);
                            }
                            mFaceIcon = FatParamEstimateView.FaceHappy;
                        }
                        break;
                }
                break;
            // Four-segment percentage gauge with a range from gender and age. It has no
            // description text.
            case "fat":
                mRange = ValueRangeCompat.fatRange(mUser.getGender(), mUser.getAge());
                mEstimates = ValueLevel.getFatLevelStrArr(context);
                mWeights = weights4;
                mColors = getColors(colorRes_nsde);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "%";
                mValue = keyValue;
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        mParamEstimate = context.getString(R.string.fat_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceNo;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.fat_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.fat_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 3:
                        mParamEstimate = context.getString(R.string.fat_estimate4);
                        mFaceIcon = FatParamEstimateView.FaceAnxiety;
                        break;
                    default:
                        break;
                }
                break;
            // The range is built in kilograms. Then mValue and every bound are converted to the
            // display weight unit, in place, so that the level is computed in one unit.
            case "weight":
                mRange = ValueRange.weightRange(mUser.getHeight(), mUser.getGender(), mUser.getBirthCalendar());
                mEstimates = ValueLevel.getWeightLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_vsd);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = AppUnit.getWeightUnitText(AppUnit.Weight);
                mValue = AppUnit.applyConvertWeightFromKg(keyValue, AppUnit.Weight);
                for (int i = 0; i < mRange.length; i++) {
                    mRange[i] = AppUnit.applyConvertWeightFromKg(mRange[i], AppUnit.Weight);
                }
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        mParamEstimate = context.getString(R.string.weight_estimate1);
                        // The bound is converted back to kilograms, so the 10 threshold is in
                        // kilograms whatever the display unit. With mRange[0] worth 50 kg, 45 kg
                        // gives 5, so FaceNo. 38 kg gives 12, so FaceSad.
                        if (AppUnit.applyConvertWeightToKg(mRange[0], AppUnit.Weight) - keyValue < 10)
                            mFaceIcon = FatParamEstimateView.FaceNo;
                        else
                            mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.weight_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.weight_estimate3);
                        // Also compared in kilograms. With mRange[1] worth 70 kg, 90 kg gives 20 >
                        // 15, so FaceAnxiety. 80 kg gives 10, so FaceSad.
                        if (keyValue - AppUnit.applyConvertWeightToKg(mRange[1], AppUnit.Weight) > 15)
                            mFaceIcon = FatParamEstimateView.FaceAnxiety;
                        else
                            mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    default:
                        break;
                }
                break;
            // Fixed range, unitless. It uses the uneven 0.45/0.45/0.1 split, so the last segment
            // is drawn narrow.
            case "visceral_fat":
                mRange = ValueRange.visceralFatRange();
                mEstimates = ValueLevel.getVfLevelStrArr(context);
                mWeights = weights3;
                mColors = getColors(colorRes_svd);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "";
                mValue = keyValue;
                mParamDescribe = context.getString(R.string.vf_describe);
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        mParamEstimate = context.getString(R.string.vf_estimate1);
                        // Inside level 0 the face is split at a raw value of 5: a value of 3 gives
                        // FaceHappy, and a value of 4.5 or more gives FaceSmile.
                        if (keyValue < 5)
                            mFaceIcon = FatParamEstimateView.FaceHappy;
                        else
                            mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.vf_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.vf_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceAnxiety;
                        break;
                    default:
                        break;
                }
                break;
            // Only the face is set here. With no description and no estimate text, create() shows
            // the gauge alone with fully rounded corners.
            case "bmi":
                mRange = ValueRange.bmiRange();
                mEstimates = ValueLevel.getBmiLevelStrArr(context);
                mWeights = weights4;
                mColors = getColors(colorRes_nsde);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "";
                mValue = keyValue;
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 1:
                        mFaceIcon = FatParamEstimateView.FaceHappy;
                        break;
                    case 2:
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 3:
                        mFaceIcon = FatParamEstimateView.FaceAnxiety;
                        break;
                    default:
                        break;
                }
                break;
            case "protein":
                mRange = ValueRange.proteinRange(mUser.getGender());
                // The protein range holds percentages of body weight. percentConvert2Kg turns them
                // into kilograms, and the loop below then converts them to the display unit,
                // matching mValue.
                mRange = percentConvert2Kg(mRange, kiloBodyweight);
                mEstimates = ValueLevel.getCommonLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_dns);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = AppUnit.getWeightUnitText(AppUnit.Weight);
                mValue = AppUnit.applyConvertWeightFromKg(keyValue, AppUnit.Weight);
                for (int i = 0; i < mRange.length; i++) {
                    mRange[i] = AppUnit.applyConvertWeightFromKg(mRange[i], AppUnit.Weight);
                }
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        mParamEstimate = context.getString(R.string.protein_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.protein_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.protein_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    default:
                        break;
                }
                break;
            case "moisture":
                // This is the only key that allows a null user. -1 is passed for both gender and
                // age instead.
                if (mUser == null) {
                    mRange = ValueRangeCompat.moistureRange(-1, -1);
                } else {
                    mRange = ValueRangeCompat.moistureRange(mUser.getGender(), mUser.getAge());
                }
                mEstimates = ValueLevel.getCommonLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_dse);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "%";
                mValue = keyValue;
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        mParamEstimate = context.getString(R.string.moisture_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.moisture_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.moisture_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    default:
                        break;
                }
                break;
            case "bone":
                // boneRange already returns kilograms from the body weight, so unlike protein it
                // needs no percentage conversion before the display-unit conversion.
                mRange = ValueRange.boneRange(kiloBodyweight, mUser.getGender());
                mEstimates = ValueLevel.getCommonLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_dse);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = AppUnit.getWeightUnitText(AppUnit.Weight);
                mValue = AppUnit.applyConvertWeightFromKg(keyValue, AppUnit.Weight);
                for (int i = 0; i < mRange.length; i++) {
                    mRange[i] = AppUnit.applyConvertWeightFromKg(mRange[i], AppUnit.Weight);
                }
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        mParamEstimate = context.getString(R.string.bone_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.bone_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.bone_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    default:
                        break;
                }
                break;
            // isOtherRange is passed through to choose which muscle range applies. Levels 1 and 2
            // share FaceSmile.
            case "muscle":
                mRange = ValueRange.muscleRange(mUser.getGender(), isOtherRange);
                mEstimates = ValueLevel.getCommonLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_vse);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "%";
                mValue = keyValue;
                mParamDescribe = context.getString(R.string.muscle_describe);
                switch (ValueLevel.getRangeLevel(mValue, mRange)) {
                    case 0:
                        mParamEstimate = context.getString(R.string.muscle_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.muscle_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.muscle_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Resolves each resource id in order. The result has the same length and order as the input,
     * which is what keeps it aligned with the weights array.
     */
    private int[] getColors(int[] resources) {
        int[] colors = new int[resources.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = context.getResources().getColor(resources[i]);
        }

        return colors;
    }

    /**
     * Returns a new array and leaves the input untouched. Each entry is bodyweightKg × percent /
     * 100, so 70 kg and 16 give 11.2 kg.
     */
    private float[] percentConvert2Kg(float[] range, float bodyweightKg) {
        float[] convertedRange = new float[range.length];
        for (int i = 0; i < convertedRange.length; ++i) {
            convertedRange[i] = bodyweightKg * range[i] / 100;
        }
        return convertedRange;
    }
}
