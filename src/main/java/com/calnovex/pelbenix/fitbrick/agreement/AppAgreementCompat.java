/*
 * Turns one BLE scan result into a DeviceData, or returns null when the scale is not recognized.
 * The advertised device name is first tested against four fixed name checks in order, and each
 * check gives a fixed company, category and type, often with a fixed display name. Only when none
 * matches is the raw advertising record passed to CalnoVexSx, and its company, category and type
 * are then read back. A null name on the result is replaced by an empty string.
 */
package com.calnovex.pelbenix.fitbrick.agreement;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.norrilor.scale.CalnoVexSx;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.utils.Config;

public class AppAgreementCompat {
    public static final int Company_CalnoVex = 0;
    public static final int Company_LeYi = 1;
    public static final int Company_YiLai = 2;
    public static final int Company_ConMo = 3;

    /**
     * The method is synchronized, so one caller's CalnoVexSx.measureLeScan and the three getter
     * reads after it do not interleave with another call of this method.
     */
    public static synchronized DeviceData getDeviceFromLeScan(BluetoothDevice device, byte[] record, int rssi) {
        DeviceData deviceData = null;
        // Order matters: a name that contains strings from more than one check is classed by the
        // first check that matches.
        if (isYiLaiScale(device.getName())) {
            deviceData = new DeviceData(rssi, device.getAddress(), device.getName(), Company_YiLai, 1, 0);
        } else if (isYoHealth(device.getName())) {
            deviceData = new DeviceData(rssi, device.getAddress(), "W62", Company_LeYi, 1, 255);
        } else if (isLeYi59(device.getName())) {
            deviceData = new DeviceData(rssi, device.getAddress(), "W59", Company_LeYi, 1, 1);
        } else if (isSolarScale(device.getName())) {
            deviceData = new DeviceData(rssi, device.getAddress(), "Solar", Company_LeYi, 1, 1);
        } else if (CalnoVexSx.measureLeScan(record)) {
            int company = CalnoVexSx.getCompanyCode();
            int category = CalnoVexSx.getCategory();
            int type = CalnoVexSx.getType();
            // A category or type of -1 from the record gives no device, so null is returned.
            if (category != -1 && type != -1) {
                deviceData = new DeviceData(rssi, device.getAddress(), device.getName(), company, category, type);
                // For Company_LeYi the advertised name is replaced by a model name chosen by
                // category and type. A fat scale whose type is neither 1 nor 2 keeps its
                // advertised name.
                if (company == Company_LeYi) {
                    if (category == Config.TypeScaleBaby) {
                        deviceData.setName("B36");
                    } else if (category == Config.TypeScaleFat) {
                        if (type == 1) {
                            deviceData.setName("W20");
                        } else if (type == 2) {
                            deviceData.setName("W66");
                        }
                    }
                }
            }
        }
        if (deviceData != null && deviceData.getName() == null) deviceData.setName("");
        return deviceData;
    }

    /**
     * Each name check returns false for a null or empty name, so nameless devices fall through to
     * the record path.
     */
    private static boolean isYiLaiScale(String name) {
        if (!TextUtils.isEmpty(name)) {
            return name.contains("CalnoVexShunXin_WeChat") ||
                    name.contains("SMART SCALE") ||
                    name.contains("SMODO_INBODY") ||
                    name.contains("JYSXwx_TL");
        } else {
            return false;
        }
    }

    private static boolean isYoHealth(String name) {
        if (!TextUtils.isEmpty(name)) {
            return name.contains("YoHealth") ||
                    name.contains("XiaoLang_V_M1_SA");
        } else {
            return false;
        }
    }

    private static boolean isLeYi59(String name) {
        return !TextUtils.isEmpty(name) && name.contains("Pelbenix");
    }

    private static boolean isSolarScale(String name) {
        if (!TextUtils.isEmpty(name)) {
            return name.contains("solar scale");
        } else {
            return false;
        }
    }
}
