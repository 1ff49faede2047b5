package com.calnovex.pelbenix.fitbrick.data;

import com.calnovex.pelbenix.fitbrick.standard.ValueRange;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * User profile shared by the subclasses; the fields are the columns of the user tables.
 */
public abstract class UserData {

    private int accountId;

    private int userId;

    private String nickname;

    /**
     * "Default" stands for the built-in icon; anything else is an image URI.
     */
    private String iconUri;

    /**
     * 1 is male or boy, anything else female or girl.
     */
    private int gender;

    /**
     * "yyyy/MM/dd", as written by the user screens.
     */
    private String birth;

    protected UserData(int accountId, int userId) {
        this.accountId = accountId;
        this.userId = userId;
    }

    /**
     * Arguments come in the order of the table columns (a_id, u_id, nickname, img_uri, gender,
     * birth), which is how the table managers pass them.
     */
    protected UserData(int accountId, int userId, String nickname, String iconUri, int gender, String birth) {
        this.accountId = accountId;
        this.userId = userId;
        this.nickname = nickname;
        this.iconUri = iconUri;
        this.gender = gender;
        this.birth = birth;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * Midnight of the birth day, built like the date picker's value so the two compare equal.
     */
    public Calendar getBirthCalendar() {
        String[] parts = birth.split("/");
        return new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
    }

    public int getAge() {
        return getMonthAge()[0];
    }

    /**
     * {years, months} from the birth month to now, ignoring the day.
     */
    public int[] getMonthAge() {
        return ValueRange.computeAgeByBirth(getBirthCalendar());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("accountId=").append(accountId).append(", ");
        builder.append("userId=").append(userId).append(", ");
        builder.append("nickname=").append(nickname).append(", ");
        builder.append("iconUri=").append(iconUri).append(", ");
        builder.append("gender=").append(gender).append(", ");
        builder.append("birth=").append(birth);
        return builder.toString();
    }
}
