package com.norrilor.scale.callback;

public interface ResponseCallback {
    void respondTimeInquiry(int timestamp);

    void respondUser(int tempId, int accuracyHeight, int age, int gender);

    void respondUserProfile(boolean success, int uId);

    /**
     * @param state state byte of the 0x73 reply
     * @param count number of history records that will follow
     */
    void respondHistory(int state, long count);

    void respondDelete(int userId);

    void respondCurrUserId(int userId);

    void respond(byte commandId, boolean success);
}
