/*
 * Holds one body-composition measurement as the WeightData fields plus an open map from metric
 * name to float value. Named setters and getters wrap setWeightValue and getWeightValue with fixed
 * snake_case keys, and the map travels through a Parcel after the parent's fields. Absent metrics
 * read as 0.
 */
package com.calnovex.pelbenix.fitbrick.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FatWeightData extends WeightData implements DatabaseConstants.Columns.FatWeight, Parcelable {

    /**
     * Keyed by metric name; the first constructor seeds it with the weight, while the Parcel
     * constructor fills it only from the parcel.
     */
    private Map<String, Float> mWeightData;

    public FatWeightData(int accountId, int userId, int measuredTime, int company, float weight) {
        super(accountId, userId, measuredTime, company, weight);
        mWeightData = new HashMap<>();
        mWeightData.put("weight", weight);
    }

    /**
     * Must read in the order writeToParcel writes: the parent's five fields first, then the map.
     */
    public FatWeightData(Parcel in) {
        super(in);
        mWeightData = new HashMap<>();
        in.readMap(mWeightData, Map.class.getClassLoader());
    }

    /**
     * Accepts any key and overwrites an existing value; the named setters below are thin wrappers
     * over this.
     */
    public void setWeightValue(String key, float value) {
        mWeightData.put(key, value);
    }

    @Override
    public float getWeightValue(String key) {
        // Missing keys give 0 rather than unboxing a null Float; a metric whose stored value
        // really is 0 therefore cannot be told apart from one never set.
        return mWeightData.containsKey(key) ? mWeightData.get(key) : 0;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes to it show up in this object
     * and in its parcel.
     */
    public Map<String, Float> getWeightData() {
        return mWeightData;
    }

    /**
     * Merges rather than replaces: keys absent from data keep their old values and matching keys
     * are overwritten; a null map makes putAll throw NullPointerException.
     */
    public void setWeightData(Map<String, Float> data) {
        mWeightData.putAll(data);
    }

    /**
     * Each pair below stores or reads one fixed key, e.g. setFat(20.5f) puts "fat"=20.5 and getFat
     * then returns 20.5, while getFat on a fresh object returns 0.
     */
    public void setFat(float value) {
        setWeightValue("fat", value);
    }

    public float getFat() {
        return getWeightValue("fat");
    }

    public void setMuscle(float value) {
        setWeightValue("muscle", value);
    }

    public float getMuscle() {
        return getWeightValue("muscle");
    }

    public void setMoisture(float value) {
        setWeightValue("moisture", value);
    }

    public float getMoisture() {
        return getWeightValue("moisture");
    }

    public void setBmr(float value) {
        setWeightValue("bmr", value);
    }

    public float getBmr() {
        return getWeightValue("bmr");
    }

    public void setBmi(float value) {
        setWeightValue("bmi", value);
    }

    public float getBmi() {
        return getWeightValue("bmi");
    }

    public void setBone(float value) {
        setWeightValue("bone", value);
    }

    public float getBone() {
        return getWeightValue("bone");
    }

    public void setProtein(float value) {
        setWeightValue("protein", value);
    }

    public float getProtein() {
        return getWeightValue("protein");
    }

    public void setSkeletalMuscle(float value) {
        setWeightValue("skeletal_muscle", value);
    }

    public float getSkeletalMuscle() {
        return getWeightValue("skeletal_muscle");
    }

    public void setFatMass(float value) {
        setWeightValue("fat_mass", value);
    }

    public float getFatMass() {
        return getWeightValue("fat_mass");
    }

    public void setVisceralFat(float value) {
        setWeightValue("visceral_fat", value);
    }

    public float getVisceralFat() {
        return getWeightValue("visceral_fat");
    }

    public void setMuscleControl(float value) {
        setWeightValue("muscle_control", value);
    }

    public float getMuscleControl() {
        return getWeightValue("muscle_control");
    }

    public void setFatFreeMass(float value) {
        setWeightValue("fat_free_mass", value);
    }

    public float getFatFreeMass() {
        return getWeightValue("fat_free_mass");
    }

    public void setWeightControl(float value) {
        setWeightValue("weight_control", value);
    }

    public float getWeightControl() {
        return getWeightValue("weight_control");
    }

    public void setStandardWeight(float value) {
        setWeightValue("standard_weight", value);
    }

    public float getStandardWeight() {
        return getWeightValue("standard_weight");
    }

    public void setObesityLevel(float value) {
        setWeightValue("obesity_level", value);
    }

    public float getObesityLevel() {
        return getWeightValue("obesity_level");
    }

    public void setBodyAge(float value) {
        setWeightValue("body_age", value);
    }

    public float getBodyAge() {
        return getWeightValue("body_age");
    }

    /**
     * The parent's text ends in "),", so entries follow directly; HashMap iteration order is
     * unspecified, so the order of key=value pairs can vary.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FatWeightData[");
        builder.append(super.toString());
        Set<String> keys = mWeightData.keySet();
        for (String key : keys) {
            builder.append(key);
            builder.append("=");
            builder.append(mWeightData.get(key));
            builder.append(", ");
        }
        // 删去末尾的", "
        builder.deleteCharAt(builder.length() - 1);
        // Relies on at least one entry having been appended; the first constructor guarantees this
        // through the weight key, e.g. giving ...),weight=60.0].
        builder.deleteCharAt(builder.length() - 1);
        return builder.append("]").toString();
    }

    /**
     * This CREATOR rebuilds a FatWeightData including its map, whereas the inherited
     * WeightData.CREATOR would restore only the base fields.
     */
    public static final Parcelable.Creator<FatWeightData> CREATOR = new Parcelable.Creator<FatWeightData>() {
        @Override
        public FatWeightData createFromParcel(Parcel in) {
            return new FatWeightData(in);
        }

        @Override
        public FatWeightData[] newArray(int size) {
            return new FatWeightData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first so that the Parcel constructor, which calls super(in)
        // before readMap, reads them back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeMap(mWeightData);
    }
}
