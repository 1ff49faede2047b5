package com.norrilor.scale;

class Encryption {

    /**
     * Aim bytes 10 and 11 must be the bitwise complements of the weight bytes 5 and 6.
     */
    static boolean access2Scale(byte weightHigh, byte weightLow, byte check10, byte check11) {
        return check10 == (byte) ~weightHigh && check11 == (byte) ~weightLow;
    }
}
