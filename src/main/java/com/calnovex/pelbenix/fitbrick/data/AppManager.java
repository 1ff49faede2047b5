/*
 * Keeps one shared holder for the current FatUserData, BabyUserData and DeviceData, so any caller
 * of getInstance sees what another caller last set; each record is null until its setter runs.
 */
package com.calnovex.pelbenix.fitbrick.data;

public class AppManager {

    private static AppManager instance;

    private FatUserData mFatUser;

    private BabyUserData mBabyUser;

    private DeviceData mDevice;

    private AppManager() {
    }

    /**
     * Creates the holder on the first call and returns that same object afterwards; the private
     * constructor makes this the only way to obtain it.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public FatUserData getFatUser() {
        return mFatUser;
    }

    public void setFatUser(FatUserData fatUser) {
        mFatUser = fatUser;
    }

    public BabyUserData getBabyUser() {
        return mBabyUser;
    }

    public void setBabyUser(BabyUserData babyUser) {
        mBabyUser = babyUser;
    }

    public DeviceData getDevice() {
        return mDevice;
    }

    public void setDevice(DeviceData device) {
        mDevice = device;
    }
}
