package com.norrilor.scale.callback;

public interface MeasureCallback {
    /**
     * @param weight kg
     * @param precision the precision set on the scale
     * @param unit unit code: 0x01 kg, 0x02 lb, 0x04 st:lb, 0x08 oz
     */
    void measuring(float weight, int precision, int unit);

    /**
     * @param json the measured values by key, as a JSON object
     */
    void measureGotten(String json);

    void measureCancel();

    void measureStart();

    /**
     * @return true to get measureStart/measureCancel around the readings, false to get every
     * reading through measuring
     */
    boolean shouldCancel();
}
