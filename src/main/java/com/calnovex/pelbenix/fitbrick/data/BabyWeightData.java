/*
 * Holds one baby measurement: on top of the WeightData fields it keeps body length and head
 * circumference, and mirrors weight, length and circumference into a key-to-value map so that
 * getWeightValue can answer by name.
 */
package com.calnovex.pelbenix.fitbrick.data;

import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseConstants;

import java.util.HashMap;
import java.util.Map;

public class BabyWeightData extends WeightData implements DatabaseConstants.Columns.BabyWeight {

    private Map<String, Float> mWeightData;

    private float bodyLength;

    private float headCircumference;

    public BabyWeightData(int accountId, int userId, int measuredTime, int company, float weight, float bodyLength, float headCircumference) {
        super(accountId, userId, measuredTime, company, weight);
        this.bodyLength = bodyLength;
        this.headCircumference = headCircumference;
        // Filled here under the keys weight, body_length and head_circumference, which are the
        // only names getWeightValue answers; the two setters below keep their keys current.
        mWeightData = new HashMap<>();
        mWeightData.put("weight", weight);
        mWeightData.put("body_length", bodyLength);
        mWeightData.put("head_circumference", headCircumference);
    }

    /**
     * Reads the field, which setBodyLength keeps equal to the map's body_length entry.
     */
    public float getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(float bodyLength) {
        this.bodyLength = bodyLength;
        mWeightData.put("body_length", bodyLength);
    }

    public float getHeadCircumference() {
        return headCircumference;
    }

    public void setHeadCircumference(float headCircumference) {
        this.headCircumference = headCircumference;
        mWeightData.put("head_circumference", headCircumference);
    }

    @Override
    public float getWeightValue(String key) {
        // The containsKey check makes unknown keys give 0 instead of unboxing a null Float, which
        // would throw NullPointerException; for example getWeightValue("fat") returns 0 here.
        return mWeightData.containsKey(key) ? mWeightData.get(key) : 0;
    }
}
