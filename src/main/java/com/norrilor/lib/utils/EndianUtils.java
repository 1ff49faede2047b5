package com.norrilor.lib.utils;

/**
 * Scaled readers give raw * precision / 1000: precision 100 reads tenths, 1000 reads the raw value.
 */
public class EndianUtils {

    /**
     * Unsigned 16 bits, high byte first.
     */
    public static float getFloatBigEndian(byte high, byte low, int precision) {
        return getIntBigEndian(high, low) * precision / 1000f;
    }

    /**
     * Signed 16 bits, low byte first, so control values can be negative.
     */
    public static float getFloatLittleEndian(byte low, byte high, int precision) {
        return (short) getIntLittleEndian(low, high) * precision / 1000f;
    }

    public static int getIntBigEndian(byte high, byte low) {
        return (high & 0xFF) << 8 | (low & 0xFF);
    }

    /**
     * Unsigned 16 bits, low byte first.
     */
    public static int getIntLittleEndian(byte low, byte high) {
        return getIntBigEndian(high, low);
    }

    public static int getIntLittleEndian(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF) | (b1 & 0xFF) << 8 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 24;
    }

    /**
     * Unsigned 32 bits, low byte first.
     */
    public static long getLongLittleEndian(byte b0, byte b1, byte b2, byte b3) {
        return getIntLittleEndian(b0, b1, b2, b3) & 0xFFFFFFFFL;
    }

    /**
     * XOR of every byte but the first (frame head) and the last (checksum slot).
     */
    public static byte checksum(byte[] frame) {
        byte sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum ^= frame[i];
        }
        return sum;
    }
}
