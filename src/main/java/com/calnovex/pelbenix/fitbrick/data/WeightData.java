/*
 * Base record for one scale measurement, holding the owner ids, measure time, a company code and
 * the weight. Subtypes extend it with their own values and override getWeightValue, and it reads
 * and writes its five fields through a Parcel in one fixed order.
 */
package com.calnovex.pelbenix.fitbrick.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeightData implements Parcelable {

    private int accountId;

    private int userId;

    /**
     * Treated by toString as whole seconds since the Unix epoch, stored as an int.
     */
    private int measuredTime;

    private int company;

    private float weight;

    protected WeightData(int accountId, int userId, int measuredTime, int company, float weight) {
        this.accountId = accountId;
        this.userId = userId;
        this.measuredTime = measuredTime;
        this.company = company;
        this.weight = weight;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; subclasses call this first
     * and then read their own data.
     */
    protected WeightData(Parcel in) {
        accountId = in.readInt();
        userId = in.readInt();
        measuredTime = in.readInt();
        company = in.readInt();
        weight = in.readFloat();
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getMeasuredTime() {
        return measuredTime;
    }

    public void setMeasuredTime(int measuredTime) {
        this.measuredTime = measuredTime;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("accountId=").append(accountId).append(", ");
        builder.append("userId=").append(userId).append(", ");
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // Multiplying by 1000L widens to long before the product is formed, so a value such as
        // 1,600,000,000 seconds becomes 1,600,000,000,000 milliseconds without int overflow.
        String measureTime = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(measuredTime * 1000L));
        // Ends in "),", with no trailing space, which subclasses append their own fields after;
        // company and weight are not included in this text.
        builder.append("measureTime=(").append(measuredTime).append("|").append(measureTime).append("),");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds only the base fields, so a subclass needs its own CREATOR to restore its extra
     * data.
     */
    public static final Creator<WeightData> CREATOR = new Creator<WeightData>() {
        @Override
        public WeightData createFromParcel(Parcel in) {
            return new WeightData(in);
        }

        @Override
        public WeightData[] newArray(int size) {
            return new WeightData[size];
        }
    };

    /**
     * This order is the layout that the Parcel constructor and subclass writers depend on;
     * reordering any write breaks reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accountId);
        dest.writeInt(userId);
        dest.writeInt(measuredTime);
        dest.writeInt(company);
        dest.writeFloat(weight);
    }

    /**
     * Gives 0 for every key; subclasses override it to look up their own measurement maps.
     */
    public float getWeightValue(String key) {
        return 0;
    }
}
