/*
 * Holds one bound scale as a value object that can travel between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move the six fields in the same order, so
 * the two must change together.
 */
package com.calnovex.pelbenix.fitbrick.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bound scale: the columns of the Device table.
 */
public class DeviceData implements Parcelable {

    private int accountId;

    private String address;

    private String name;

    private int companyCode;

    private int category;

    private int type;

    /**
     * A null name (the column may be empty) becomes "".
     */
    public DeviceData(int accountId, String address, String name, int companyCode, int category, int type) {
        this.accountId = accountId;
        this.address = address;
        // Only this constructor applies the default; setName and the Parcel constructor store
        // whatever they are given.
        this.name = name == null ? "" : name;
        this.companyCode = companyCode;
        this.category = category;
        this.type = type;
    }

    /**
     * Reads in exactly the order writeToParcel writes (int, String, String, int, int, int); a
     * mismatch would shift every later value.
     */
    protected DeviceData(Parcel in) {
        accountId = in.readInt();
        address = in.readString();
        name = in.readString();
        companyCode = in.readInt();
        category = in.readInt();
        type = in.readInt();
    }

    public int getAccountId() {
        return accountId;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public int getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DeviceData[accountId=" + accountId + ", address=" + address + ", name=" + name
                + ", companyCode=" + companyCode + ", category=" + category + ", type=" + type + "]";
    }

    @Override
    public int describeContents() {
        // Zero because the object carries no file descriptors.
        return 0;
    }

    /**
     * Parcel and Intent extras use this to rebuild single DeviceData objects and arrays of them.
     */
    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the order the Parcel constructor reads back.
        dest.writeInt(accountId);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeInt(companyCode);
        dest.writeInt(category);
        dest.writeInt(type);
    }
}
