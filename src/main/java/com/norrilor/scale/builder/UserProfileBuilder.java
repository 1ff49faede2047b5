/*
 * Builds the user profile command: op 0x83, then user id, gender, age and height rounded to whole
 * centimetres, one byte each.
 */
package com.norrilor.scale.builder;

public class UserProfileBuilder extends CommandBuilder {
    public UserProfileBuilder(int userId, int gender, int age, float height) {
        super(USER_PROFILE, (byte) userId, (byte) gender, (byte) age, (byte) Math.round(height));
    }
}
