/*
 * Pulls weight and impedance readings out of BLE advertisement scan records for two scale formats
 * and reports them to a Listener. handleScanRecord finds the format's data block by walking
 * length-prefixed records, then decodes 16-bit big-endian fields at fixed offsets and turns status
 * bytes into a state. callback reports every unlocked weight but reports a locked reading only
 * once. The last reported state is kept in the static mStatus, shared across calls, and
 * resetStatus clears it.
 */
package com.calnovex.pelbenix.fitbrick.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BleDemodulation {

    public static final int TYPE_W62 = 1;
    public static final int TYPE_W59 = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {}

    private static final int Status_Locked = 0x82;
    private static final int Status_Normal = 0x80;
    private static final int Status_ResistanceLocked = 0x86;
    private static final int Status_Over = 0x81;
    private static final int Status_LowPower = 0x88;
    private static int mStatus = Status_Normal;


    /**
     * A W62 record with no matching block is ignored, while a W59 record with no matching block
     * throws; any other type does nothing.
     */
    public synchronized static void handleScanRecord(@ScaleType int type, byte[] scanRecord,
                                                     Listener listener) {
        switch (type) {
            case TYPE_W62:
                byte[] radioBytes = getRadioBytes(scanRecord);
                if (radioBytes != null)
                    handleRecord62(radioBytes, listener);

                break;
            case TYPE_W59:
                byte[] radio59Bytes = getRadio59Bytes(scanRecord);
                if (radio59Bytes == null)
                    throw new IllegalArgumentException("The byte[] error, " +
                            "It must meet the type of scale, W59");
                handleRecord59(radio59Bytes, listener);
                break;
        }
    }

    private static void handleRecord62(byte[] result, Listener listener) {
        float weight = getIntFromBigEndian(result[4], result[5]);
        int impe = getIntFromBigEndian(result[6], result[7]);

        final int rule1 = 10;
        final int rule2 = 100;

        int unitByte = result[11] & 0xff;
        int unit = unitByte & 0x0f;

        // For example, a raw value of 650 with unit nibble 2 gives 650*10/1000 = 6.5, and with any
        // other nibble gives 65.0.
        switch (unit) {
            case 2:
                weight *= rule1;
                break;
            default:
                weight *= rule2;
                break;
        }

        weight /= 1000f;

        // status
        int status = result[8] & 0xff;
        callback(status, weight, impe, listener);
    }

    private static void handleRecord59(byte[] result, Listener listener) {
        final int rule = 100;
        // 获取重量值
        float weight = getIntFromBigEndian(result[5], result[6]);
        // 获取阻抗值
        int impe = getIntFromBigEndian(result[10], result[11]);
        // For example, a raw value of 652 becomes 652*100/1000 = 65.2.
        weight = weight * rule;
        weight /= 1000f;

        // 锁定状态
        boolean locked = result[4] == 0x03;
        // 阻抗测量状态
        boolean measured = result[7] == 0x00;
        // status
        int status = locked ?
                (measured ? Status_ResistanceLocked : Status_Locked)
                : Status_Normal;
        callback(status, weight, measured ? impe : -1, listener);
    }

    private static void callback(int status, float weight, int impe, Listener listener) {
        switch (status) {
            case Status_Normal:
                mStatus = status;
                listener.temporary(weight);
                break;
            case Status_Locked:
                // Repeated locked records fire locked only once. A Normal status in between, or a
                // call to resetStatus, lets the next lock fire again.
                if (mStatus != Status_Locked) {
                    mStatus = status;
                    listener.locked(weight, -1);
                }
                break;
            case Status_ResistanceLocked:
                if (mStatus != Status_ResistanceLocked) {
                    mStatus = status;
                    listener.locked(weight, impe);
                }
                break;
        }
    }

    public static void resetStatus() {
        mStatus = Status_Normal;
    }

    private static byte[] getRadioBytes(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length == 0)
            return null;
        // The length byte is signed, so values above 127 read as negative; these end the search,
        // as does a zero length or a record longer than the array. The length counts the type
        // byte, so the payload is len - 1 bytes taken from index 2.
        int len = scanRecord[0];
        if (len <= 0 || len + 1 > scanRecord.length)
            return null;
        byte[] raw = new byte[len - 1];
        byte t = scanRecord[1];
        if (len == 0xf && t == (byte) 0xff) {
            System.arraycopy(scanRecord, 2, raw, 0, raw.length);
            return raw;
        } else {
            // If there is no match, the first len+1 bytes are dropped and the rest is searched
            // recursively; the result is null once the array is used up.
            byte[] val = new byte[scanRecord.length - len - 1];
            System.arraycopy(scanRecord, len + 1, val, 0, val.length);
            return getRadioBytes(val);
        }
    }

    private static byte[] getRadio59Bytes(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length == 0)
            return null;
        int len = scanRecord[0];
        if (len <= 0 || len + 1 > scanRecord.length)
            return null;
        byte[] raw = new byte[len - 1];
        byte t = scanRecord[1];
        // Matches a length of 0x0d (a 12-byte payload) with either of two type bytes.
        if (len == 0x0d && (t == (byte) 0xff || t == 0x16)) {
            System.arraycopy(scanRecord, 2, raw, 0, raw.length);
            return raw;
        } else {
            byte[] val = new byte[scanRecord.length - len - 1];
            System.arraycopy(scanRecord, len + 1, val, 0, val.length);
            return getRadio59Bytes(val);
        }
    }

    private static int getIntFromBigEndian(byte msb, byte lsb) {
        final int rule = 8;
        int iMsb = 0x000000ff & msb;
        int iLsb = 0x000000ff & lsb;
        int value = iLsb | (iMsb << rule);

        // Shifting left and then arithmetically right by 16 sign-extends bit 15: 0x01,0x2C gives
        // 300, while 0xFF,0xFE gives -2.
        return value << 16 >> 16;// 按16位有符号数扩展
    }

    public interface Listener {
        void locked(float weight, int impe);
        void temporary(float weight);
    }

}
