/*
 * A UserData subtype that adds no fields: both constructors forward to the parent, and toString
 * wraps the parent's text in BabyUserData[...].
 */
package com.calnovex.pelbenix.fitbrick.data;

public class BabyUserData extends UserData {

    public BabyUserData(int accountId, int userId) {
        super(accountId, userId);
    }

    public BabyUserData(int accountId, int userId, String name, String birthday, int gender, String avatar) {
        super(accountId, userId, name, birthday, gender, avatar);
    }

    @Override
    public String toString() {
        return "BabyUserData[" + super.toString() + "]";
    }
}
