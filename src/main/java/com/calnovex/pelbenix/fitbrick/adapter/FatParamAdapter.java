/*
 * Turns one body-composition measurement into labelled rows, one per non-null key, in the order
 * given by viewableKeys. setData stores the user, company code, weight, BMI and whether fat is
 * positive. For each key it then fetches the value from FatWeightData and passes it to createItem.
 * createItem picks the icon, label, formatted value and unit, and for some keys a level text and
 * color from ValueLevel. createItem reads the stored fields, so they must be set before the rows
 * are built, which setData does first. getItemKey maps a row position back to its key, and clear
 * empties the rows.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.standard.ValueLevel;
import com.calnovex.pelbenix.fitbrick.standard.ValueParam;
import com.calnovex.pelbenix.fitbrick.standard.ValueRange;
import com.calnovex.pelbenix.fitbrick.utils.AppKeys;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;

public class FatParamAdapter extends RecyclerAdapter<FatParamAdapter.ParamViewHolder, FatParamAdapter.ParamItem> {

    /**
     * Measured weight from the last setData. It turns muscle and moisture percentages into masses
     * and protein mass into a percentage.
     */
    private float mWeightKg;
    /**
     * True when the measurement's fat value is above zero. It gates the two control rows, which
     * then show a value even when that value is zero.
     */
    private boolean isFat;
    /**
     * BMI from the last setData, read only for the obesity_level row's level.
     */
    private float mBmi;
    /**
     * Company code of the measurement. It decides percent or mass display for muscle and moisture,
     * and picks the muscle range.
     */
    private int companyCode;
    /**
     * Holds AppKeys.Keys until setData replaces it; getItemKey always reads the current array.
     */
    private String[] viewableKeys = AppKeys.Keys;
    /**
     * Taken from AppManager at construction and replaced by setData. createItem reads height,
     * gender, age and birth date from it.
     */
    private FatUserData mUser = AppManager.getInstance().getFatUser();

    public FatParamAdapter(Context context, OnItemRecyclerClickListener listener) {
        super(context, listener);
    }

    @Override
    public ParamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_weight_data_fat_compat, parent, false);
        return new ParamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ParamViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ParamItem paramItem = getItem(position);
        holder.image.setImageResource(paramItem.imageResId);
        holder.key.setText(paramItem.key);
        holder.value.setText(paramItem.value);
        holder.unit.setText(paramItem.unit);
        holder.level.setText(paramItem.level);
        // A color is set on every bind, so a recycled row never keeps the previous row's level
        // color; rows without a level pass 0.
        holder.level.setTextColor(paramItem.levelColor);
    }

    public void setData(String[] vks, FatWeightData wd, FatUserData user) {
        // Stored before rows are built, so getItemKey walks the same array that produced mValues.
        viewableKeys = vks;
        mUser = user;
        companyCode = wd.getCompany();
        mWeightKg = wd.getWeight();
        mBmi = wd.getBmi();
        float fat = wd.getFat();
        // Zero or a negative fat value both count as no fat result.
        isFat = fat > 0;
        mValues.clear();
        for (String key : viewableKeys) {
            // Null keys add no row; getItemKey skips them too.
            if (key == null) continue;
            // For a key it does not recognise, createItem returns null, and that null is still
            // added. This keeps row positions aligned with the non-null keys.
            mValues.add(createItem(key, wd.getWeightValue(key)));
        }
        notifyDataSetChanged();
    }

    /**
     * Counts only the non-null keys of viewableKeys, as setData adds rows only for those.
     */
    public String getItemKey(int position) {
        for (String key : viewableKeys) {
            // The post-decrement compares first and then lowers position. For keys {"weight",
            // null, "fat"}, position 1 skips the null and returns "fat".
            if (key != null && position-- == 0) return key;
        }
        // Positions beyond the last non-null key give null.
        return null;
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    private ParamItem createItem(String key, float value) {
        // -1 stays only when no case matches, since every case sets an icon.
        int imageResId = -1;
        String keyText = null;
        // Rows without a reading show "--" with an empty unit and level.
        String valueText = "--";
        String unit = "";
        String level = "";
        int levelColor = 0;
        ValueParam param;
        // A null key would throw here; setData never passes one.
        switch (key) {
            case "weight":
                imageResId = R.drawable.image_scale_weight;
                keyText = getContext().getString(R.string.weight);
                // A value of exactly 0 counts as no reading, so the value, unit and level keep
                // their defaults. Mass rows all format through getWeightText with 1 as the first
                // argument and take their unit from AppUnit.Weight.
                if (value != 0) {
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    param = ValueLevel.getWeightValueParam(getContext(), value, mUser.getHeight(), mUser.getGender(), mUser.getBirthCalendar());
                    // The level and color are filled only when ValueLevel returns a param. A null
                    // result leaves an empty level with color 0.
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "bmi":
                imageResId = R.drawable.image_scale_bmi;
                keyText = getContext().getString(R.string.bmi);
                if (value != 0) {
                    // BMI shows one decimal with no unit or level. Its level appears on the
                    // obesity_level row instead.
                    valueText = formatValue("%.1f", value);
                }
                break;
            case "fat":
                imageResId = R.drawable.image_scale_fat;
                keyText = getContext().getString(R.string.fat);
                if (value != 0) {
                    valueText = formatValue("%.1f", value);
                    unit = "%";
                    param = ValueLevel.getFatValueParam(getContext(), value, mUser.getGender(), mUser.getAge());
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "fat_mass":
                imageResId = R.drawable.image_scale_fat_mass;
                keyText = getContext().getString(R.string.fat_mass);
                if (value != 0) {
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "fat_free_mass":
                imageResId = R.drawable.image_scale_fat_free_mass;
                keyText = getContext().getString(R.string.fat_free_mass);
                if (value != 0) {
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "muscle":
                imageResId = R.drawable.image_scale_muscle;
                keyText = getContext().getString(R.string.muscle);
                if (value != 0) {
                    // For this company, the value is a percentage of body weight and is shown as
                    // mass: 40 with mWeightKg 70 gives 28. Other companies show the percentage
                    // itself with a % unit.
                    if (companyCode == AppAgreementCompat.Company_CalnoVex) {
                        valueText = AppUnit.getWeightText(1, value * mWeightKg / 100);
                        unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    } else {
                        valueText = formatValue("%.1f", value);
                        unit = "%";
                    }
                    // The level always uses the raw value, whichever display was chosen, with the
                    // range set picked for the company by ValueRange.isOtherRange.
                    param = ValueLevel.getMuscleValueParam(getContext(), value, mUser.getGender(), ValueRange.isOtherRange(companyCode));
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "skeletal_muscle":
                imageResId = R.drawable.image_scale_skeletal_muscle;
                keyText = getContext().getString(R.string.skeletal_muscle);
                if (value != 0) {
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "weight_control":
                imageResId = R.drawable.image_scale_weight_control;
                keyText = getContext().getString(R.string.weight_control);
                // The value is shown whenever fat was measured, even if it is 0 or negative,
                // unlike the rows that hide a zero.
                if (isFat) {
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "muscle_control":
                imageResId = R.drawable.image_scale_muscle_control;
                keyText = getContext().getString(R.string.muscle_control);
                if (isFat) {
                    // Negative values are clamped before display, so -1.5 shows as 0.
                    // weight_control has no such clamp.
                    if (value < 0) {
                        value = 0;
                    }
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "moisture":
                imageResId = R.drawable.image_scale_moisture;
                keyText = getContext().getString(R.string.moisture);
                if (value != 0) {
                    if (companyCode == AppAgreementCompat.Company_CalnoVex) {
                        // The same conversion as muscle: 55 with mWeightKg 60 gives 33.
                        valueText = AppUnit.getWeightText(1, value * mWeightKg / 100);
                        unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    } else {
                        valueText = formatValue("%.1f", value);
                        unit = "%";
                    }
                    // Unlike muscle, the level here depends on gender and age rather than the
                    // company range.
                    param = ValueLevel.getMoistureValueParam(getContext(), value, mUser.getGender(), mUser.getAge());
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "protein":
                imageResId = R.drawable.image_scale_protein;
                keyText = getContext().getString(R.string.protein);
                if (value != 0) {
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    // Protein arrives as a mass and becomes a percentage of body weight for the
                    // level check: 10.8 with mWeightKg 60 gives 18. With mWeightKg 0, the float
                    // division gives infinity or NaN rather than throwing.
                    float protein = value / mWeightKg * 100;
                    param = ValueLevel.getProteinValueParam(getContext(), protein, mUser.getGender());
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "bone":
                imageResId = R.drawable.image_scale_bone;
                keyText = getContext().getString(R.string.bone);
                if (value != 0) {
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    // The bone level is judged against body weight as well as gender.
                    param = ValueLevel.getBoneValueParam(getContext(), value, mWeightKg, mUser.getGender());
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "bmr":
                imageResId = R.drawable.image_scale_bmr;
                keyText = getContext().getString(R.string.bmr);
                if (value != 0) {
                    // Rounded to a whole number. The level uses weight, height, gender and birth
                    // date.
                    valueText = formatValue("%.0f", value);
                    unit = "Kcal";
                    param = ValueLevel.getBmrValueParam(getContext(), value, mWeightKg, mUser.getHeight(), mUser.getGender(), mUser.getBirthCalendar());
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "visceral_fat":
                imageResId = R.drawable.image_scale_visceral_fat;
                keyText = getContext().getString(R.string.visceral_fat);
                if (value != 0) {
                    valueText = formatValue("%.0f", value);
                    // A whole number with no unit; the level depends on the value alone.
                    param = ValueLevel.getVfValueParam(getContext(), value);
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "standard_weight":
                imageResId = R.drawable.image_scale_standard_weight;
                keyText = getContext().getString(R.string.standard_weight);
                if (value != 0) {
                    valueText = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "obesity_level":
                imageResId = R.drawable.image_scale_obesity_level;
                keyText = getContext().getString(R.string.obesity_level);
                if (value != 0) {
                    // The row shows only a level. The value text is cleared and the level comes
                    // from the stored BMI; this key's own value only decides whether anything
                    // appears.
                    valueText = "";
                    param = ValueLevel.getBmiValueParam(getContext(), mBmi);
                    if (param != null) {
                        level = param.level;
                        levelColor = param.color;
                    }
                }
                break;
            case "body_age":
                imageResId = R.drawable.image_scale_body_age;
                keyText = getContext().getString(R.string.body_age);
                if (value != 0) {
                    // A whole number with no unit or level.
                    valueText = formatValue("%.0f", value);
                }
                break;
        }
        if (imageResId == -1) {
            return null;
        }
        return new ParamItem(imageResId, keyText, valueText, unit, level, levelColor);
    }

    private String formatValue(String format, float value) {
        // String.format uses the default locale, so the decimal separator may be a comma. With
        // "%.1f", 22.46 becomes 22.5.
        return String.format(format, value);
    }

    /**
     * Holds finished display text. levelColor is a color int passed straight to setTextColor.
     */
    public static class ParamItem extends Item {

        public int imageResId;
        public String key;
        public String value;
        public String unit;
        public String level;
        public int levelColor;

        public ParamItem(int imageResId, String key, String value, String unit, String level, int levelColor) {
            this.imageResId = imageResId;
            this.key = key;
            this.value = value;
            this.unit = unit;
            this.level = level;
            this.levelColor = levelColor;
        }
    }

    public class ParamViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView key;
        public final TextView value;
        public final TextView unit;
        public final TextView level;

        public ParamViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_data_image);
            key = view.findViewById(R.id.item_data_key);
            value = view.findViewById(R.id.item_data_value);
            unit = view.findViewById(R.id.item_data_unit);
            level = view.findViewById(R.id.item_level);
        }
    }
}
