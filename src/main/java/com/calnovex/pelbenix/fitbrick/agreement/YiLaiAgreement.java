/*
 * Rebuilds frames from a scale's byte stream, decodes them, reports them through a SimpleCallback,
 * and builds the command frames sent back. passThroughDataChanged joins a frame that arrives in
 * several packets and hands the complete frame to measureDataChanged, which branches on byte 1.
 * All decoding state lives in static fields, so one frame stream is tracked at a time, and the
 * precision and unit from the last temporary frame are used to read the next locked frame. Every
 * frame starts with 0xFA, then a command byte, a payload length byte and the payload, and ends
 * with a checksum.
 */
package com.calnovex.pelbenix.fitbrick.agreement;

import com.norrilor.lib.utils.EndianUtils;
import com.google.gson.Gson;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class YiLaiAgreement {
    /**
     * Every method is empty, so callers override only the events they need.
     */
    public static class SimpleCallback {
        public void idle() {
        }

        public void start() {
        }

        public void temporary(float weight, int precision, int unit) {
        }

        public void locked(String flowBmi, boolean legal) {
        }

        public void config(boolean legal) {
        }
    }

    private static final int State_IDLE = 0;
    private static final int State_Temporary = 1;
    private static final int State_Locked = 2;

    private static int state = State_IDLE;
    private static byte[] wholeBytes;
    private static int tandemLen;
    private static int precision;
    private static int unit;

    private static final int Status_Temporary = 1;
    private static final int Status_Locked = 2;
    private static final int Status_Config = 3;

    public static void passThroughDataChanged(byte[] value, SimpleCallback callback) {
        if (value == null || value.length == 0) return;
        // A 0xFA first byte starts a new frame and drops any partial one, and the whole frame is 4
        // + the payload length in byte 2. A payload length of 17 gives 21 bytes, so a 20-byte
        // first packet leaves tandemLen at 1. Arrays.copyOf pads a short first packet with zeros,
        // and later packets overwrite them.
        boolean isTitle = (value[0] & 0xFF) == 0xFA;
        if (isTitle) {
            if (value.length < 3) return;
            wholeBytes = new byte[4 + (value[2] & 0xFF)];
            wholeBytes = Arrays.copyOf(value, wholeBytes.length);
            tandemLen = wholeBytes.length - value.length;
        } else {
            if (wholeBytes == null || tandemLen <= 0) return;
            // Each later packet adds at most 20 bytes, never more than are still missing, at the
            // first unfilled index. Packets that come with no frame pending, or after the frame is
            // complete, are ignored.
            int received = tandemLen > 20 ? 20 : tandemLen;
            received = Math.min(received, value.length);
            if (received <= 0) return;
            System.arraycopy(value, 0, wholeBytes, wholeBytes.length - tandemLen, received);
            tandemLen -= received;
        }

        // A frame that fits in its first packet is dispatched at once. When that packet is longer
        // than the frame, tandemLen goes negative, and that frame is neither dispatched nor
        // extended.
        if (tandemLen == 0 && callback != null) {
            measureDataChanged(wholeBytes, callback);
        }
    }

    /**
     * 锁定结果以 JSON 传给 locked()，包含 weight、fat、moisture、muscle、bmr、bone、bmi、visceral_fat、body_age
     */
    public static void measureDataChanged(byte[] value, SimpleCallback callback) {
        if (callback == null) return;
        if (value.length < 2) return;

        int status = value[1] & 0xFF;
        switch (status) {
            case Status_Temporary:
                if (value.length < 6) break;
                float temporary;
                // Bit 7 of byte 3 picks 10, otherwise 100, and the low three bits give the unit
                // code. Both are kept in statics because the locked frame is read with them.
                int weightCal = (value[3] & 0xFF) >> 7 == 1 ? 10 : 100;
                precision = weightCal;
                int weightUnit = value[3] & 0x07;
                unit = weightUnit;
                temporary = EndianUtils.getFloatLittleEndian(value[4], value[5], weightCal);
                // A zero weight reports idle once. The first nonzero frame after that reports only
                // start, and the frames after it report temporary.
                if (temporary == 0) {
                    if (state != State_IDLE) {
                        state = State_IDLE;
                        callback.idle();
                    }
                } else if (state != State_Temporary) {
                    state = State_Temporary;
                    callback.start();
                } else {
                    callback.temporary(temporary, precision, unit);
                }
                break;
            case Status_Locked:
                if (value.length < 20) break;
                // A locked frame is reported once, and state leaves State_Locked only when a
                // temporary frame arrives.
                if (state != State_Locked) {
                    state = State_Locked;

                    Map<String, Number> map = new HashMap<>();
                    float weight = EndianUtils.getFloatLittleEndian(value[3], value[4], precision);
                    // The weight is read with the last temporary frame's precision and converted
                    // from kilograms into that frame's unit. The other fields use fixed scales.
                    weight = AppUnit.applyConvertWeightFromKg(weight, AppUnit.command2WeightUnit(unit));
                    map.put("weight", weight);
                    map.put("fat", EndianUtils.getFloatLittleEndian(value[6], value[7], 100));
                    map.put("moisture", EndianUtils.getFloatLittleEndian(value[8], value[9], 100));
                    map.put("muscle", EndianUtils.getFloatLittleEndian(value[10], value[11], 100));
                    map.put("bmr", (float) EndianUtils.getIntLittleEndian(value[12], value[13]));
                    map.put("bone", (value[14] & 0xFF) / 10f);
                    map.put("bmi", EndianUtils.getFloatLittleEndian(value[15], value[16], 100));
                    map.put("visceral_fat", EndianUtils.getFloatLittleEndian(value[17], value[18], 100));
                    map.put("body_age", (float) (value[19] & 0xFF));

                    // legal compares the final byte with EndianUtils.checksum over the frame. The
                    // result is still reported when they differ.
                    boolean legal = value[value.length - 1] == EndianUtils.checksum(value);

                    callback.locked(new Gson().toJson(map), legal);
                }
                break;
            case Status_Config:
                if (value.length < 4) break;
                boolean legal = value[3] == 0x00;
                callback.config(legal);
                break;
        }
    }

    public static byte[] getUserConfigCommand(int position, int gender, int age, int height) {
        byte[] command = new byte[8];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x85;
        command[2] = (byte) 0x04;
        command[3] = (byte) position;
        // Any gender other than 1 is sent as 0. Age and height are cast to single bytes, so values
        // above 255 wrap.
        command[4] = (byte) (gender == 1 ? 1 : 0);
        command[5] = (byte) age;
        command[6] = (byte) height;
        // The checksum is computed while its own slot is still zero.
        command[7] = EndianUtils.checksum(command);
        return command;
    }

    public static byte[] getRespondCommand(boolean success) {
        byte[] command = new byte[5];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x82;
        command[2] = 0x01;
        command[3] = success ? (byte) 0x00 : 0x01;
        command[4] = EndianUtils.checksum(command);
        return command;
    }

    public static byte[] getConfigReqCommand(int position, int value) {
        byte[] command = new byte[6];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x83;
        command[2] = 0x02;
        command[3] = (byte) position;
        command[4] = (byte) value;
        command[5] = EndianUtils.checksum(command);
        return command;
    }
}
