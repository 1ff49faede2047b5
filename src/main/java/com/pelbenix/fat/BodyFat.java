/*
 * Exposes native body-composition routines as static methods. checkBodyInfo and calculateImpedance
 * take the inputs, and the argument-less getters return results that depend on those earlier
 * native calls.
 */
package com.pelbenix.fat;

public class BodyFat {
    static {
        // Runs when the class is initialised; if the native library cannot be loaded, the first
        // use of BodyFat fails with an error.
        System.loadLibrary("BodyFat");
    }
    public native static int checkBodyInfo(double weight, double height, int age, int sex);
    public native static int  calculateImpedance(int impedance);
    /**
     * These getters take no arguments. Pelbenix reads them only after calling checkBodyInfo and
     * calculateImpedance.
     */
    public native static double bodyFat();
    public native static double moisture();
    public native static double muscle();
    public native static double bmr();
    public native static double bmi();
    public native static double vFaL();
    public native static double bone();
    public native static double standardWeight();
    public native static double weightC();
    public native static double fatMass();
    public native static double ffm();
    public native static double bodyAge();
}
