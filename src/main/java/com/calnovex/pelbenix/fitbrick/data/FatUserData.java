/*
 * User record for body-composition measurement that adds height and a target weight to UserData;
 * toString appends both after the parent's text inside FatUserData[...].
 */
package com.calnovex.pelbenix.fitbrick.data;

public class FatUserData extends UserData {

    /**
     * Both stay 0 when the two-id constructor is used, until a setter or the full constructor
     * supplies a value.
     */
    private float height = 0;

    private float targetWeight = 0;

    public FatUserData(int accountId, int userId) {
        super(accountId, userId);
    }

    public FatUserData(int accountId, int userId, String name, String birthday, int gender, String avatar, float height, float targetWeight) {
        super(accountId, userId, name, birthday, gender, avatar);
        this.height = height;
        this.targetWeight = targetWeight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getTargetWeight() {
        return targetWeight;
    }

    public void setTargetWeight(float targetWeight) {
        this.targetWeight = targetWeight;
    }

    @Override
    public String toString() {
        // With height 170 and targetWeight 60 this yields FatUserData[<parent text>, height=170.0,
        // targetWeight=60.0].
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(", ");
        builder.append("height=").append(height);
        builder.append(", ");
        builder.append("targetWeight=").append(targetWeight);
        return "FatUserData[" + builder.toString() + "]";
    }
}
