package com.norrilor.scale;

import com.norrilor.scale.callback.MeasureCallback;
import com.norrilor.scale.callback.ResponseCallback;
import com.norrilor.scale.callback.TransmissionCallback;

import java.util.Map;

/**
 * Public entry to the scale protocol. All calls share one Scale, so the category and type of the
 * last parsed advertisement also steer the parsing of GATT frames.
 */
public class CalnoVexSx {
    private static Scale scale = new Scale();

    /**
     * Starts again from a fresh Scale: user 1, gender 1, age 25, 170 cm, precision 100.
     */
    public static void initConfig() {
        scale = new Scale();
    }

    public static void setPrecision(int precision) {
        scale.setPrecision(precision);
    }

    public static void setUserInfo(int userId, int gender, int age, float height) {
        scale.setUserInfo(userId, gender, age, height);
    }

    public static void setNeedLocalParams(boolean needLocalParams) {
        scale.setNeedLocalParams(needLocalParams);
    }

    public static boolean measureLeScan(byte[] scanRecord) {
        return scale.measureLeScan(scanRecord, null);
    }

    public static boolean measureLeScan(byte[] scanRecord, MeasureCallback callback) {
        return scale.measureLeScan(scanRecord, callback);
    }

    public static void measureDataChanged(byte[] data, MeasureCallback callback) {
        scale.measureDataChanged(data, callback);
    }

    public static void respondCommand(byte[] bytes, ResponseCallback callback) {
        scale.respondCommand(bytes, callback);
    }

    public static void transmitHistory(byte[] bytes, TransmissionCallback callback) {
        scale.transmitHistory(bytes, callback);
    }

    public static int getCompanyCode() {
        return scale.getCompanyCode();
    }

    public static int getCategory() {
        return scale.getCategory();
    }

    public static int getType() {
        return scale.getType();
    }

    /**
     * Height is in metres.
     */
    public static Map<String, Number> getLocalAllParams(float weight, float height, int age, int gender) {
        return Scale.getLocalAllParams(weight, height, age, gender);
    }
}
