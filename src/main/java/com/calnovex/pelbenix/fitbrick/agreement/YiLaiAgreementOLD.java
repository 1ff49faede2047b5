/*
 * Decodes complete 0xFA frames of the same layout as YiLaiAgreement and posts the results to a
 * Handler rather than a callback. getDataForByteArr uses byte 1 as the message what, and the
 * *_what constants equal those values; it fills a Bundle under the Extra keys. The command
 * builders write the header, command, length and payload and finish with calcFcs, and isFcsCorrect
 * checks received frames the same way. No state is kept between calls.
 */
package com.calnovex.pelbenix.fitbrick.agreement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class YiLaiAgreementOLD {
    public final static String ExtraState = "ExtraState";
    public final static String ExtraValue = "ExtraValue";
    public final static String ExtraFat = "ExtraFat";
    public final static String ExtraMoisture = "ExtraMoisture";
    public final static String ExtraMuscle = "ExtraMuscle";
    public final static String ExtraBmi = "ExtraBmi";
    public final static String ExtraBmr = "ExtraBmr";
    public final static String ExtraVf = "ExtraVf";

    public final static String ExtraPrecision = "ExtraPrecision";
    public final static String ExtraUnit = "ExtraUnit";
    public final static String ExtraBone = "ExtraBone";
    public final static String ExtraBodyAge = "ExtraBodyAge";
    public final static String ExtraStatus = "ExtraStatus";

    public final static int temporary_what = 1;
    public final static int lock_what = 2;
    public final static int config_what = 3;

    public static void getDataForByteArr(final Handler proImp, final byte[] rawData) {
        if (rawData.length < 2) {
            return;
        }
        // A message is sent for every frame of two or more bytes. When byte 1 matches no case, the
        // message carries an empty Bundle.
        final Message message = proImp.obtainMessage();
        int head = rawData[1] & 0xFF;
        message.what = head;
        final Bundle bundle = new Bundle();
        switch (head) {
            case 1:
                byte weightControlBit = rawData[3];
                int one = (weightControlBit & 0xFF) >> 7;
                int precision = 1 == one ? 10 : 100;
                int unitBit = weightControlBit & 0x07;

                bundle.putInt(ExtraPrecision, precision);
                bundle.putInt(ExtraUnit, unitBit);
                // Bit 7 of byte 3 selects precision 10, otherwise 100. The raw little-endian
                // weight is divided by 1000 and then multiplied by the precision, so bytes BC 1B
                // give 7100, which becomes 71.0 at precision 10.
                bundle.putFloat(ExtraValue, (float) endianOrder(rawData[4], rawData[5]) / 1000 * precision);
                break;
            case 2:
                // The locked weight is posted as the raw integer. Fat, moisture, muscle, BMI and
                // visceral fat are divided by 10, and byte 5 is posted as a signed value.
                float weight = endianOrder(rawData[3], rawData[4]);
                float dataState = rawData[5];
                float fat = (float) endianOrder(rawData[6], rawData[7]) / 10;
                float moisture = (float) endianOrder(rawData[8], rawData[9]) / 10;
                float muscle = (float) endianOrder(rawData[10], rawData[11]) / 10;
                float bmr = endianOrder(rawData[12], rawData[13]);
                float bone = (rawData[14] & 0xFF) / 10.0f;
                float bmi = (float) endianOrder(rawData[15], rawData[16]) / 10;
                float vf = (float) endianOrder(rawData[17], rawData[18]) / 10;
                // Body age is also divided by 10.
                float ba = (rawData[19] & 0xFF) / 10.0f;

                bundle.putFloat(ExtraValue, weight);
                bundle.putFloat(ExtraState, dataState);
                bundle.putFloat(ExtraFat, fat);
                bundle.putFloat(ExtraMoisture, moisture);
                bundle.putFloat(ExtraMuscle, muscle);
                bundle.putFloat(ExtraBmr, bmr);
                bundle.putFloat(ExtraBone, bone);
                bundle.putFloat(ExtraBmi, bmi);
                bundle.putFloat(ExtraVf, vf);
                bundle.putFloat(ExtraBodyAge, ba);
                break;
            case 3:
                int status = rawData[3] & 0xFF;
                boolean errorLock = status != 0;
                // ExtraStatus is true only when byte 3 is zero.
                bundle.putBoolean(ExtraStatus, !errorLock);
                break;
        }
        message.setData(bundle);
        message.sendToTarget();
    }

    public static byte[] getUserConfigCommand(int groupSN, int gender, int age, int height) {
        byte[] command = new byte[8];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x85;
        command[2] = (byte) 0x04;
        command[3] = (byte) groupSN;
        command[4] = (byte) ((gender == 1) ? 0x01 : 0x00);
        command[5] = (byte) age;
        command[6] = (byte) height;
        command[7] = calcFcs(command);
        return command;
    }

    public static byte[] getRespondCommand(int lockStatus) {
        byte[] command = new byte[5];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x82;
        command[2] = 0x01;
        command[3] = (byte) lockStatus;
        command[4] = calcFcs(command);
        return command;
    }

    public static byte[] getConfigReqCommand(int groupSN, int units) {
        byte[] command = new byte[6];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x83;
        command[2] = 0x02;
        command[3] = (byte) groupSN;
        command[4] = (byte) units;
        command[5] = calcFcs(command);
        return command;
    }

    public static boolean isFcsCorrect(byte[] dataArr) {
        // Both values are bytes widened the same way, so the comparison also holds for checksums
        // with the top bit set.
        byte checkCode = dataArr[dataArr.length - 1];
        int fcs = calcFcs(dataArr);
        return fcs == checkCode;
    }

    /**
     * XORs every byte except the first (the 0xFA header) and the last (the checksum slot). For FA
     * 82 01 00 the result is 0x82 ^ 0x01 ^ 0x00 = 0x83, which is the checksum getRespondCommand(0)
     * appends.
     */
    static byte calcFcs(byte[] dataArr) {
        byte FCS = 0;
        for (int index = 1; index < dataArr.length - 1; index++) {
            FCS ^= dataArr[index];
        }
        return FCS;
    }

    /**
     * Reads the low byte first and gives an unsigned result, so 2C 01 gives 300 and the value is
     * never negative.
     */
    static int endianOrder(byte low, byte high) {
        return (low & 0xFF) | ((high & 0xFF) << 8);
    }
}
