/*
 * Decodes weight broadcasts that two scale layouts carry in BLE advertising records, and posts the
 * results to a Handler. measureLeScan and measureLeScan59 each find their data block in the
 * record, read the weight and impedance, map the frame to a Status_ code and send a Message whose
 * what is that code. Both write the static state field, so each lock status is posted once until a
 * Status_Normal frame resets it. getLockedStr turns a locked reading into a JSON string of weight,
 * BMI and, when an impedance is present, body composition figures.
 */
package com.calnovex.pelbenix.fitbrick.agreement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrilor.scale.CalnoVexSx;
import com.norrilor.scale.ScaleFormula;
import com.google.gson.Gson;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;

import java.util.HashMap;
import java.util.Map;

public class LeYiRadioAgreement
{
    /**
     * These are Bundle keys. Temporary holds a live weight as a float, and Locked holds the JSON
     * string from getLockedStr.
     */
    public static final String Temporary = "Temporary";
    public static final String Locked = "Locked";
    public static final String Impedance = "Locked";

    private static final int State_Measuring = 0b001;
    private static final int State_Locked = 0b010;
    private static final int State_ResistanceLocked = 0b011;

    public static final int Status_Normal = 0b10000000;
    public static final int Status_Over = 0b10000001;
    public static final int Status_Locked = 0b10000010;
    public static final int Status_LowPower = 0b10001000;
    public static final int Status_ResistanceLocked = 0b10000110;

    /**
     * Holds the last state posted. Only the two synchronized decoders change it.
     */
    private static int state = 0;

    private static float[] constant0 = {2f, 0.00067f, 0.53f, 0.00095f, 3f, 0.05f};
    private static float[] constant1 = {1.662f, 0.00089f, 0.39f, 0.001f, 3.3f, 0.081f};
    private static float[] constant2 = {2.887f, 0.0009f, 0.392f, 0.00095f, 4.5f, 0.069f};
    private static float[] constant3 = {4.826f, 0.0009058f, 0.39f, 0.0009f, 6.311f, 0.0442f};
    private static float[] constant4 = {6.771f, 0.0009121f, 0.392f, 0.00083f, 8.5f, 0.019f};
    private static float[] constant5 = {10.659f, 0.0009248f, 0.39f, 0.00069f, 12.89f, 0.01f};

    public synchronized static void measureLeScan(Handler presenter, byte[] record, FatUserData user)
    {
        byte[] radio = getRadioBytes(record);
        if (radio == null) return;
        // radio[0] is the first byte after the structure's type byte. Bytes 4-5 hold the raw
        // weight and bytes 6-7 the impedance, each a signed big-endian 16-bit value.
        float weight = getIntFromBigEndian(radio[4], radio[5]);
        int res = getIntFromBigEndian(radio[6], radio[7]);
        int weightBit = radio[11] & 0xff;
        int lowCode = weightBit & 0b00001111;
        int highCode = weightBit >> 4;
        int mul;
        // A low nibble of 2 gives a scale factor of 10, and every other value gives 100. For a raw
        // weight of 700, lowCode 1 gives 700*100/1000 = 70.0 and lowCode 2 gives 7.0.
        switch (lowCode)
        {
            case 0:
            case 1:
            default:
                mul = 100;
                break;
            case 2:
                mul = 10;
                break;
        }
        float hec = weight * mul / 1000f;
        boolean send = false;

        // Status_Over, Status_LowPower and any unlisted value match no case, so nothing is posted
        // for them.
        int msgType = radio[8] & 0xff;
        Message message = presenter.obtainMessage();
        message.what = msgType;
        Bundle data = new Bundle();
        switch (msgType)
        {
            // Live readings are always posted and set state back to measuring, which lets the next
            // lock be posted again.
            case Status_Normal:
                send = true;
                state = State_Measuring;
                data.putFloat(Temporary, hec);
                break;
            case Status_Locked:
                // A repeated lock frame is ignored until a different lock status or a normal frame
                // changes state.
                if (state != State_Locked)
                {
                    send = true;
                    state = State_Locked;
                    data.putString(Locked, getLockedStr(hec, res, user));
                }
                break;
            case Status_ResistanceLocked:
                if (state != State_ResistanceLocked)
                {
                    send = true;
                    state = State_ResistanceLocked;
                    data.putString(Locked, getLockedStr(hec, res, user));
                }
                break;
        }
        if (send)
        {
            message.setData(data);
            message.sendToTarget();
        }
    }

    public synchronized static void measureLeScan59(Handler presenter, byte[] record, FatUserData user)
    {
        byte[] radio = getRadioBytes59(record);
        if (radio == null) return;
        float weight = getIntFromBigEndian(radio[5], radio[6]);
        int res = getIntFromBigEndian(radio[10], radio[11]);
        float hec = weight * 100 / 1000f;
        // Byte 4 equal to 3 marks a lock, and byte 7 equal to 0 marks that an impedance came with
        // it. Without that mark res becomes -1, so getLockedStr returns only weight and BMI. The
        // scale factor here is fixed: a raw 700 gives 70.0.
        boolean cond1 = radio[4] == 3;
        boolean cond2 = radio[7] == 0;
        int status = cond1 ? (cond2 ? Status_ResistanceLocked : Status_Locked) : Status_Normal;
        if (!cond2) res = -1;
        boolean send = false;

        int msgType = status;
        Message message = presenter.obtainMessage();
        message.what = msgType;
        Bundle data = new Bundle();
        switch (msgType)
        {
            case Status_Normal:
                send = true;
                state = State_Measuring;
                data.putFloat(Temporary, hec);
                break;
            case Status_Locked:
                if (state != State_Locked)
                {
                    send = true;
                    state = State_Locked;
                    data.putString(Locked, getLockedStr(hec, res, user));
                }
                break;
            case Status_ResistanceLocked:
                if (state != State_ResistanceLocked)
                {
                    send = true;
                    state = State_ResistanceLocked;
                    data.putString(Locked, getLockedStr(hec, res, user));
                }
                break;
        }
        if (send)
        {
            message.setData(data);
            message.sendToTarget();
        }
    }

    public static String getLockedStr(float weight, int res, FatUserData user)
    {
        float height = user.getHeight(); //身高
        int age = user.getAge(); //年龄
        int gender = user.getGender(); //性别
        Map<String, Object> map = new HashMap<>();
        // Integer.MIN_VALUE fills weight_control. It is dropped with everything else when fat
        // comes out negative.
        map.put("weight_control", Integer.MIN_VALUE);

        if (res != -1) //-1 表示没有电阻值，只上报体重与BMI
        {
            // Library values go in first, so any keys they share with the local formulas below
            // (fat, muscle, moisture, bmr, bone) are overwritten.
            map.putAll(CalnoVexSx.getLocalAllParams(weight, height / 100f, age, gender));

            // Gender 1 maps to sexValue 0, which the formulas treat as male, and any other gender
            // maps to 1.
            int sexValue = gender == 1 ? 0 : 1;
            float fat;
            float muscle;
            float moisture;
            float bmr;
            float bone;

            //瘦体重(kg)=a+b×身高(cm)2+c×体重(kg)-d×人体阻抗值(Ω)-e×性别-f×年龄
            float constant[] = constant0;
            // Only constant0 enters the formula. For height 170, weight 70, res 500, male, age 30:
            // 2 + 0.00067*28900 + 0.53*70 - 0.00095*500 - 0 - 0.05*30 = 56.488 kg lean weight, so
            // fat = (70 - 56.488)/70*100 ≈ 19.3%.
            float leanWeight = constant[0] + constant[1] * height * height + constant[2] * weight - constant[3] * res - constant[4] * sexValue - constant[5] * age;
            //脂肪%=(体重-瘦体重)/体重×100%
            fat = (weight - leanWeight) / weight * 100f;

            //肌肉%=(7.78*身高+334-9.8*年龄 或 7.74*身高-318-9.8*年龄)/体重+24.4
            if (sexValue == 0)
            {
                muscle = (7.78f * height + 334f - 9.8f * age) / weight + 24.4f;
            } else
            {
                muscle = (7.74f * height - 318f - 9.8f * age) / weight + 24.4f;
            }
            //水分%=瘦体重×0.73/体重×100%
            moisture = leanWeight * 0.73f / weight * 100f;
            //基础代谢（男）=（13.7*体重）+（5.0*身高）-（6.8*年龄）+66
            //基础代谢（女）=（9.6*体重）+（1.8*身高）-（4.7*年龄）+665
            if (sexValue == 0)
            {
                // With the same inputs: 13.7*70 + 5*170 - 6.8*30 + 66 = 1671.
                bmr = (13.7f * weight + 5.0f * height - 6.8f * age) + 66f;
            } else
            {
                bmr = (9.6f * weight + 1.8f * height - 4.7f * age) + 665f;
            }

            //骨量(KG)=0.0045*身高+1.95+0.00772*体重-0.00636*年龄-0.000232*电阻
            bone = height * 0.0045f + 1.95f + weight * 0.00772f - age * 0.00636f - 0.000232f * res;
            if (sexValue != 0) //男0，女1
            {
                bone *= 0.75f;
            }

            map.put("fat", fat);
            map.put("muscle", muscle);
            map.put("moisture", moisture);
            map.put("bmr", bmr);
            map.put("bone", bone);
            // A negative fat percentage discards every composition value, so the JSON falls back
            // to weight and BMI only.
            if (fat < 0.0f) map.clear();
        }
        map.put("weight", weight);
        map.put("bmi", ScaleFormula.getBmi(weight, user.getHeight() / 100f));
        return new Gson().toJson(map);
    }

    /**
     * Walks the record as a chain of length-prefixed BLE advertising structures: byte 0 is the
     * structure length and byte 1 its type. A structure of length 15 and type 0xFF (manufacturer
     * specific data) yields its 14 data bytes. Any other structure is skipped by dropping 1 +
     * length bytes and recursing. For a record starting 02 01 06 0F FF, the first three bytes are
     * dropped and the next call returns the 14 bytes after 0F FF. A zero length byte or an empty
     * remainder returns null.
     */
    private static byte[] getRadioBytes(byte[] record)
    {
        if (record == null || record.length == 0) return null;
        byte length = record[0];
        if (length == 0x00) return null;
        byte[] radio = new byte[length - 1];
        byte type = record[1];
        if (length == 15 && type == (byte) 0xFF)
        {
            System.arraycopy(record, 2, radio, 0, radio.length);
            return radio;
        } else
        {
            byte[] array = new byte[record.length - 1 - length];
            System.arraycopy(record, 1 + length, array, 0, array.length);
            return getRadioBytes(array);
        }
    }

    /**
     * Uses the same walk, but it accepts a structure of length 13 whose type is 0xFF or 0x16
     * (service data) and returns that structure's 12 data bytes.
     */
    private static byte[] getRadioBytes59(byte[] record)
    {
        if (record == null || record.length == 0) return null;
        byte length = record[0];
        if (length == 0x00) return null;
        byte[] radio = new byte[length - 1];
        byte type = record[1];
        if (length == 13 && (type == (byte) 0xFF || type == (byte) 0x16))
        {
            System.arraycopy(record, 2, radio, 0, radio.length);
            return radio;
        } else
        {
            byte[] array = new byte[record.length - 1 - length];
            System.arraycopy(record, 1 + length, array, 0, array.length);
            return getRadioBytes59(array);
        }
    }

    private static int getIntFromBigEndian(byte high, byte bottom)
    {
        // Joins the bytes as an unsigned 16-bit value, then the shift left and arithmetic shift
        // right by 16 sign-extend it. For example, 01 2C gives 300 and FF FE gives -2.
        return ((high & 0xff) << 8 | (bottom & 0xff)) << 16 >> 16;
    }
}
