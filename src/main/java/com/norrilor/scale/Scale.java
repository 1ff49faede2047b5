/*
 * Decodes weight and body-composition readings from a BLE scale, taken either from advertisement
 * scan records or from characteristic notification frames, and passes them to caller-supplied
 * callbacks. measureLeScan extracts and checks a 12-byte payload, records company, status,
 * category and type, and drives an idle, measuring and gotten state machine. The 0x02 and 0x03
 * frames handled by measureDataChanged and transmitHistory fill one shared map, which 0x02 clears
 * and which is completed and sent as JSON after 0x03. respondCommand turns command replies into
 * callbacks and stores the history count that transmitHistory uses to signal completion.
 */
package com.norrilor.scale;

import com.norrilor.lib.utils.EndianUtils;
import com.norrilor.scale.builder.CommandBuilder;
import com.norrilor.scale.callback.MeasureCallback;
import com.norrilor.scale.callback.ResponseCallback;
import com.norrilor.scale.callback.ScaleErrorCallback;
import com.norrilor.scale.callback.TransmissionCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

class Scale {

    /**
     * These are the segment type bytes and segment length that getAimBytes accepts; a segment of
     * length 13 holds one type byte plus the 12 payload bytes.
     */
    private static final byte TYPE_FF = -1;
    private static final byte TYPE_16 = 22;
    private static final byte LEN = 13;

    /**
     * These are the values of mState. IDLE follows a cancelling zero reading, ING holds while live
     * weights arrive, and GOTTEN holds once a finished scan result has been reported, which stops
     * the same result being reported twice.
     */
    private static final int MeasureState_IDLE = 0;
    private static final int MeasureState_ING = 1;
    private static final int MeasureState_GOTTEN = 2;

    private int status;
    /**
     * Passed with each raw weight to EndianUtils and to the callbacks; the value 100 also selects
     * the 0x0F mask on the high weight byte of characteristic frames.
     */
    private int precision = 100;
    private int companyCode;
    private int category;
    private int type;
    /**
     * Reported with live weights; a 4-byte 0x01 frame overwrites it with its second byte.
     */
    private int unit = 1;
    private int mState = MeasureState_IDLE;

    private int userId;
    private int gender;
    private int age;
    private float height;
    /**
     * Results of the current measurement, shared by the scan path, the 0x02/0x03 frame parsers and
     * local calculation, and serialized by getParams; the finished scan result and the 0x02 frame
     * clear it before filling it.
     */
    private HashMap<String, Number> mParams;

    private long mCounts;
    /**
     * Set by a 0x73 reply; until one arrives the maximum long keeps transmitHistory's count from
     * matching in practice, so finished is not called.
     */
    private long mHistoryCounts = Long.MAX_VALUE;
    /**
     * Held by measureLeScan and measureDataChanged so the state machine and the map are not
     * updated by both at once.
     */
    private final Object mLock = new Object();

    private boolean needLocalParams = false;

    private ScaleErrorCallback error;

    Scale(int userId, int gender, int age, float height) {
        this.userId = userId;
        this.gender = gender;
        this.age = age;
        this.height = height;
        mParams = new HashMap<>();
    }

    Scale() {
        this(1, 1, 25, 170.0f);
    }

    /**
     * New values take effect on the next calculation; results already in mParams keep the old
     * ones.
     */
    void setUserInfo(int userId, int gender, int age, float height) {
        this.userId = userId;
        this.gender = gender;
        this.age = age;
        this.height = height;
    }

    void setPrecision(int precision) {
        this.precision = precision;
    }

    void setUnit(int unit) {
        this.unit = unit;
    }

    void setErrorCallback(ScaleErrorCallback error) {
        this.error = error;
    }

    int getCategory() {
        return category;
    }

    int getType() {
        return type;
    }

    /**
     * Both values are cast to byte first, so only their low 8 bits reach the combined result.
     */
    int getCategoryType() {
        return EndianUtils.getIntBigEndian((byte) getCategory(), (byte) getType());
    }

    int getCompanyCode() {
        return companyCode;
    }

    /**
     * More precise measurement by obtaining the measure values synchronously.
     * @param needLocalParams true -> get more precise measurement. need the gender, age, height. default is false.
     */
    void setNeedLocalParams(boolean needLocalParams) {
        // Read only by lockingMeasure02, where it adds locally computed values when a device frame
        // reports nonzero fat; the scan path computes locally for status 0 regardless of this
        // flag.
        this.needLocalParams = needLocalParams;
    }

    /**
     * measure by scanning ble advertisements.支持FFFF\1602的measure
     *
     * @param scanRecord ble广播的字节码，只有不同厂家锁定的前12个字节。
     * @param callback 测量数据回调接口
     */
    boolean measureLeScan(byte[] scanRecord, MeasureCallback callback) {
        synchronized (mLock) {
            byte[] bytes = getAimBytes(scanRecord);// 需要锁定的前12个字节
            // A rejected record reports error code 1000 and returns false without touching any
            // state.
            if (bytes == null || bytes.length != 12) {
                if (error != null) {
                    error.error(new ScaleError("The scanRecord does not contain the required aim bytes or The length of aim bytes is not 12", 1000), "measureLeScan");
                }
                return false;// 没有获取到前12个字节
            }
            // Weight bytes 5-6 and bytes 10-11 are checked together before any field is updated,
            // so a rejected record leaves the previous company, category and type in place.
            if (!Encryption.access2Scale(bytes[5], bytes[6], bytes[10], bytes[11])) {
                if (error != null) {
                    error.error(new ScaleError("Have no access to the method, because the supplied data does not accord with the agreement.", 1001), "measureLeScan");
                }
                return false;// 不能访问，因为不符合约定
            }
            // Payload layout used here: byte 3 company code, 4 completion flag, 5-6 big-endian
            // weight, 7 status, 8 category, 9 type. The category set here later gates
            // body-composition parsing of 0x02 and 0x03 frames, so until a scan is processed those
            // frames yield only weight and timestamp.
            companyCode = bytes[3];
            status = bytes[7];
            category = bytes[8];
            type = bytes[9];

            boolean finished = bytes[4] == 0x03;// 测量是否完成
            if (callback != null) {
                float weight = EndianUtils.getFloatBigEndian(bytes[5], bytes[6], precision);
                if (finished) {// 测量完成
                    // A finished record is reported only once; further finished records are
                    // ignored until an unfinished record moves the state away from GOTTEN.
                    if (mState != MeasureState_GOTTEN) {
                        mState = MeasureState_GOTTEN;

                        mParams.clear();

                        // With status 0 all values are computed locally from weight, height, age
                        // and gender; any other status reports only weight, BMI and the
                        // Integer.MIN_VALUE weight_control marker. Height is divided by 100 first,
                        // so the default 170 becomes 1.7.
                        if (status == 0) {// 离线体重秤
                            calcParams(weight);
                        } else {
                            mParams.put("weight", weight);
                            mParams.put("bmi", ScaleFormula.getBmi(weight, height / 100.0f));
                            mParams.put("weight_control", Integer.MIN_VALUE);
                        }

                        callback.measureGotten(getParams());
                    }
                } else {
                    // From IDLE, readings 52.3, 52.4, 0 give measureStart, then measuring with
                    // 52.4, then measureCancel; a zero while already IDLE gives nothing, and the
                    // first nonzero weight never reaches measuring.
                    if (callback.shouldCancel()) {// 需要在测量中取消测量结果
                        if (weight == 0.0f) {// 如果测量值为0
                            if (mState != MeasureState_IDLE) {
                                mState = MeasureState_IDLE;
                                callback.measureCancel();
                            }
                        } else {
                            if (mState != MeasureState_ING) {// 测试中
                                mState = MeasureState_ING;
                                callback.measureStart();
                            } else {
                                callback.measuring(weight, precision, unit);
                            }
                        }
                    } else {// 不需要取消测量结果
                        // Without cancelling, every unfinished record reports its weight,
                        // including zero.
                        mState = MeasureState_ING;
                        callback.measuring(weight, precision, unit);
                    }
                }
            }
            // True means the record was accepted, even when callback is null and only the fields
            // were updated.
            return true;
        }
    }

    /**
     * measure by the callback of the data changed from the ble characteristic.
     * @param data 特征值返回的结果
     * @param callback 测量的结果
     */
    void measureDataChanged(byte[] data, MeasureCallback callback) {
        // The null check and its error report happen before the lock is taken.
        if (callback == null) {
            if (error != null) {
                error.error(new ScaleError("The MeasureCallback must not be null", 1002), "measureDataChanged");
            }
            return;
        }
        synchronized(mLock) {
            float weight = 0.0f;
            // Frame 0x01 carries a live weight: with 3 bytes it is bytes 1-2, and with 4 bytes
            // byte 1 is the unit and the weight is bytes 2-3. At precision 100 the high byte keeps
            // only its low nibble, so 0x35 contributes 0x05. Any other length leaves weight at 0,
            // which then counts as a zero reading below.
            if (data[0] == 0x01) {
                if (data.length == 3) {
                    weight = EndianUtils.getFloatLittleEndian(data[1], (byte) (data[2] & ((precision == 100) ? 0x0F : 0xFF)), precision);
                } else if (data.length == 4) {
                    weight = EndianUtils.getFloatLittleEndian(data[2], (byte) (data[3] & ((precision == 100) ? 0x0F : 0xFF)), precision);
                    unit = data[1] & 0xFF;
                }
                // Same transitions as the unfinished branch of measureLeScan.
                if (callback.shouldCancel()) {// 需要在测量中取消测量结果
                    if (weight == 0.0f) {// 如果测量值为0
                        if (mState != MeasureState_IDLE) {
                            mState = MeasureState_IDLE;
                            callback.measureCancel();
                        }
                    } else {
                        if (mState != MeasureState_ING) {// 测试中
                            mState = MeasureState_ING;
                            callback.measureStart();
                        } else {
                            callback.measuring(weight, precision, unit);
                        }
                    }
                } else {// 不需要取消测量结果
                    mState = MeasureState_ING;
                    callback.measuring(weight, precision, unit);
                }
            } else if (data[0] == 0x02 && data.length == 20) {
                lockingMeasure02(data);
            } else if (data[0] == 0x03 && data.length == 20) {
                lockingMeasure03(data);
                callback.measureGotten(getParams());
            }
        }
    }

    /**
     * transmit the history data by the solicited callback.
     */
    void transmitHistory(byte[] bytes, TransmissionCallback callback) {
        if (callback == null) {
            if (error != null) {
                error.error(new ScaleError("The TransmissionCallback must not be null", 1002), "measureDataChanged");
            }
            return;
        }
        // History frames are parsed like live ones but outside the lock. Each 0x03 frame reports
        // one record and increments mCounts; when the count equals the last 0x73 value, finished
        // is called and counting restarts at 0, so with 3 announced records the third 0x03 frame
        // triggers finished.
        if (bytes[0] == 0x02 && bytes.length == 20) {
            lockingMeasure02(bytes);
        } else if (bytes[0] == 0x03 && bytes.length == 20) {
            lockingMeasure03(bytes);
            callback.transmitted(getParams());
            if (++mCounts == mHistoryCounts) {
                callback.finished();
                mCounts = 0;
            }
        }
    }

    /**
     * respond the commands.
     */
    void respondCommand(byte[] bytes, ResponseCallback callback) {
        if (callback == null) {
            if (error != null) {
                error.error(new ScaleError("The MeasureCallback must not be null", 1002), "measureDataChanged");
            }
            return;
        }
        // Read unsigned so that ids of 0x82 and above match the case labels; a reply with an
        // unknown id or an unexpected length produces no callback at all.
        int commandId = bytes[0] & 0xFF;
        switch (commandId) {
            case 0x72:
            case 0x82:
            case 0x84:
            case 0x86:
            case 0x87:
            case 0x88:
            case 0x89:
                // For these ids a 2-byte reply reports success when byte 1 is 0.
                if (bytes.length == 2) {
                    callback.respond(bytes[0], bytes[1] == 0x00);
                }
                break;
            case 0x83:
                // A 3-byte reply also passes byte 2, read unsigned as 0 to 255, to
                // respondUserProfile before the generic respond.
                if (bytes.length == 3) {
                    callback.respondUserProfile(bytes[1] == 0x00, bytes[2] & 0xFF);
                    callback.respond(bytes[0], bytes[1] == 0x00);
                } else if (bytes.length == 2) {
                    callback.respond(bytes[0], bytes[1] == 0x00);
                }
                break;
            case 0x85:
                // A 2-byte reply carries the current user id in byte 1; a 5-byte reply is
                // acknowledged as success with no other callback.
                if (bytes.length == 2) {
                    callback.respondCurrUserId(bytes[1] & 0xFF);
                    callback.respond(bytes[0], true);
                } else if (bytes.length == 5) {
                    callback.respond(bytes[0], true);
                }
                break;
            case 0x73:
                if (bytes.length == 6) {
                    // Bytes 2-5 form a little-endian count that is stored before being reported,
                    // so transmitHistory compares against it from now on.
                    mHistoryCounts = EndianUtils.getLongLittleEndian(bytes[2], bytes[3], bytes[4], bytes[5]);
                    callback.respondHistory(bytes[1] & 0xFF, mHistoryCounts);
                    callback.respond(bytes[0], true);
                }
                break;
            case 0x78:
                if (bytes.length == 2) {
                    // Byte 1 is passed as a signed byte here, unlike the unsigned payload bytes of
                    // the other ids.
                    callback.respondDelete(bytes[1]);
                    callback.respond(bytes[0], true);
                }
                break;
            case 0x76:
                if (bytes.length == 5) {
                    // Bytes 1-4 are combined little-endian into an int for the time inquiry.
                    callback.respondTimeInquiry(EndianUtils.getIntLittleEndian(bytes[1], bytes[2], bytes[3], bytes[4]));
                    callback.respond(bytes[0], true);
                }
                break;
            default:
                break;
        }
    }

    byte[] obtainCommand(CommandBuilder command) {
        return command.getBytes();
    }

    /**
     * 只用体重在本地计算所有的测量值。
     */
    private void calcParams(float weight) {
        // Adds or replaces every key that getLocalAllParams returns; keys already in mParams but
        // not returned stay.
        mParams.putAll(getLocalAllParams(weight, height/100.0f, age, gender));
    }

    private String getParams() {
        // A new Gson serializes the map on each call; HashMap gives no key order.
        return new Gson().toJson(mParams);
    }

    /**
     * Walks the advertisement as length-prefixed segments, where byte 0 is the segment length and
     * byte 1 its type. A segment of length 13 with an accepted type yields its 12 data bytes; any
     * other segment is skipped by recursing on the rest. The walk returns null at an empty array,
     * a zero length or a length past the end. For example, [2, 1, 6, 13, -1, twelve bytes] skips 3
     * bytes and returns the twelve.
     */
    private byte[] getAimBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0 || bytes[0] == 0x00) {// 不能出现结尾就是0的一条数据
            return null;
        }
        int len = bytes[0] & 0xFF;// 当前一段的长度
        if (len + 1 > bytes.length) {// 长度超出剩余数据
            return null;
        }
        byte[] target = new byte[len - 1];
        byte type = bytes[1];// 目前用来区别是否有1602的广播
        if (len == LEN && (type == TYPE_FF || type == TYPE_16)) {// 1602、FFFF
            System.arraycopy(bytes, 2, target, 0, len - 1);
            return target;
        }
        byte[] nextBytes = new byte[bytes.length - len - 1];
        System.arraycopy(bytes, len + 1, nextBytes, 0, nextBytes.length);
        return getAimBytes(nextBytes);
    }

    /**
     * 解析0x02数据帧中的测量值。
     */
    private void lockingMeasure02(byte[] bytes) {
        mParams.clear();
        // Weight comes from bytes 1-2 little-endian, with the high byte masked to 0x0F at
        // precision 100 or 0x7F otherwise. At precision 100 the upper nibble of byte 2 is the user
        // id, so 0x35 gives id 3. Body values are parsed only for category 1.
        float weight = EndianUtils.getFloatLittleEndian(bytes[1], (byte) (bytes[2] & ((precision == 100) ? 0x0F : 0x7F)), precision);
        mParams.put("weight", weight);
        if (getCategory() == 0x01) {
            mParams.put("u_id", (bytes[2] & 0xF0) >> 4);
            mParams.put("status", bytes[3] & 0xFF);
            // Fat comes from bytes 4-5 with the top bit of byte 5 removed; that bit instead marks
            // moisture and muscle as weights to convert into percentages, so 35.0 moisture at 70.0
            // weight becomes 50.0.
            float fat = EndianUtils.getFloatLittleEndian(bytes[4], (byte) (bytes[5] & 0x7F), 100);
            // Local values are computed first so that the device values below overwrite the keys
            // they share. bmi is always set, and with zero fat the frame ends holding weight,
            // u_id, status and bmi only.
            if (needLocalParams && fat != 0.0f) {
                calcParams(weight);
            }
            mParams.put("bmi", ScaleFormula.getBmi(weight, height / 100.0f));
            if (fat == 0.0f) {
                return;
            }
            mParams.put("fat", fat);
            // 最高位为1时，水分和肌肉是重量值，需要换算成百分比
            boolean valuesInKg = ((bytes[5] & 0xFF) >> 7) == 0x01;
            float moisture = EndianUtils.getFloatLittleEndian(bytes[6], bytes[7], 100);
            if (valuesInKg) {
                moisture = moisture / weight * 100;
            }
            float muscle = EndianUtils.getFloatLittleEndian(bytes[8], bytes[9], 100);
            if (valuesInKg) {
                muscle = muscle / weight * 100;
            }
            float bmr = EndianUtils.getFloatLittleEndian(bytes[10], bytes[11], 1000);
            // Shifting left 24 and then right 24 sign-extends the byte, so 0x1E gives 30 and then
            // 3.0, while 0xF0 gives -16 and then -1.6, which the positive check below drops.
            float bone = ((bytes[12] & 0xFF) << 24 >> 24) * 100 / 1000.0f;
            float protein = EndianUtils.getFloatLittleEndian(bytes[13], bytes[14], 100);
            float skeletalMuscle = EndianUtils.getFloatLittleEndian(bytes[15], bytes[16], 100);
            float fatMass = EndianUtils.getFloatLittleEndian(bytes[17], bytes[18], 100);
            // Zero or negative values are left out of the map rather than reported.
            if (moisture > 0.0f) {
                mParams.put("moisture", moisture);
            }
            if (muscle > 0.0f) {
                mParams.put("muscle", muscle);
            }
            if (bmr > 0.0f) {
                mParams.put("bmr", bmr);
            }
            if (bone > 0.0f) {
                mParams.put("bone", bone);
            }
            if (protein > 0.0f) {
                mParams.put("protein", protein);
            }
            if (skeletalMuscle > 0.0f) {
                mParams.put("skeletal_muscle", skeletalMuscle);
            }
            if (fatMass > 0.0f) {
                mParams.put("fat_mass", fatMass);
            }
        }
    }

    /**
     * 解析0x03数据帧中的测量值。
     */
    private void lockingMeasure03(byte[] bytes) {
        if (getCategory() == 0x01) {
            // Relies on the fat value left by the preceding 0x02 frame. A missing fat, or one
            // whose integer part is 0 such as 0.6, stores the Integer.MIN_VALUE weight_control
            // marker and returns before the timestamp is read.
            if (mParams.get("fat") == null || mParams.get("fat").intValue() == 0) {
                mParams.put("weight_control", Integer.MIN_VALUE);
                return;
            }
            float visceralFat = EndianUtils.getFloatLittleEndian(bytes[1], bytes[2], 1000);
            float muscleControl = EndianUtils.getFloatLittleEndian(bytes[3], bytes[4], 100);
            float fatFreeMass = EndianUtils.getFloatLittleEndian(bytes[5], bytes[6], 100);
            float weightControl = EndianUtils.getFloatLittleEndian(bytes[7], bytes[8], 100);
            float standardWeight = EndianUtils.getFloatLittleEndian(bytes[9], bytes[10], 100);
            float obesityLevel = EndianUtils.getFloatLittleEndian(bytes[11], bytes[12], 100);
            float bodyAge = EndianUtils.getFloatLittleEndian(bytes[13], bytes[14], 1000);
            if (visceralFat != 0.0f) {
                // A nonzero visceral fat below 1 is raised to 1, so 0.4 is stored as 1.0.
                visceralFat = visceralFat < 1.0f ? 1.0f : visceralFat;// 内脏脂肪
                mParams.put("visceral_fat", visceralFat);
            }
            // muscle_control is stored even when zero or negative, while weight_control is stored
            // only alongside a positive standard weight.
            mParams.put("muscle_control", muscleControl);// 肌肉控制
            if (fatFreeMass > 0.0f) {
                mParams.put("fat_free_mass", fatFreeMass);// 非脂肪量
            }
            if (standardWeight > 0.0f) {
                mParams.put("standard_weight", standardWeight);// 标准体重
                mParams.put("weight_control", weightControl);// 体重控制
            }
            if (obesityLevel > 0.0f) {
                mParams.put("obesity_level", obesityLevel);// 肥胖等级
            }
            if (bodyAge > 0.0f) {// 身体年龄
                mParams.put("body_age", bodyAge);
            }
        }
        // Bytes 16-19 form a little-endian timestamp for every category that reaches this point; 0
        // means none is stored.
        int timestamp = EndianUtils.getIntLittleEndian(bytes[16], bytes[17], bytes[18], bytes[19]);
        if (timestamp != 0) {
            mParams.put("measure_timestamp", timestamp);
        }
    }

    /**
     * 只用体重，本地进行数据的运算处理方法。
     */
    static Map<String, Number> getLocalAllParams(float weight, float height, int age, int gender) {
        // Callers pass height already divided by 100. Fat, muscle, fat mass and standard weight
        // are computed first because later formulas take them as inputs. Only a positive fat adds
        // the other values; otherwise the map holds weight, bmi and the Integer.MIN_VALUE
        // weight_control marker.
        Map<String, Number> params = new HashMap<>();
        float fat = ScaleFormula.getFat(weight, height, age, gender);
        float muscle = ScaleFormula.getMuscle(weight, height, age, gender);
        float fatMass = ScaleFormula.getFatMass(weight, fat);
        float standardWeight = ScaleFormula.getStandardWeight(height, age, gender);
        params.put("weight", weight);
        params.put("bmi", ScaleFormula.getBmi(weight, height));
        if (fat > 0.0f) {
            params.put("fat", fat);
            params.put("muscle", muscle);
            params.put("fat_mass", fatMass);
            params.put("moisture", ScaleFormula.getMoisture(weight, fatMass, gender));
            params.put("bmr", ScaleFormula.getBmr(weight, height, age, gender));
            params.put("bone", ScaleFormula.getBone(weight, fatMass, muscle));
            params.put("protein", ScaleFormula.getProtein(weight, height, age, gender));
            params.put("skeletal_muscle", ScaleFormula.getSkeletalMuscle(muscle));
            float visceralFat = ScaleFormula.getVisceralFat(weight, height, age, gender);
            params.put("visceral_fat", visceralFat < 1.0f ? 1.0f : visceralFat);
            params.put("muscle_control", ScaleFormula.getMuscleControl(weight, height, age, gender, muscle));
            params.put("fat_free_mass", ScaleFormula.getFatFreeMass(weight, fatMass));
            params.put("weight_control", ScaleFormula.getWeightControl(weight, standardWeight));
            params.put("standard_weight", standardWeight);
            params.put("obesity_level", ScaleFormula.getObesityLevel(weight, height));
            params.put("body_age", ScaleFormula.getBodyAge(weight, height, age));
        } else {
            params.put("weight_control", Integer.MIN_VALUE);
        }
        return params;
    }
}
