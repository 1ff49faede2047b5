/*
 * Wraps the native BodyFat calls with named gender and error codes. checkBodyInfo must come first:
 * it stores the code that getBodyParams later checks. getBodyParams then runs the impedance step
 * and copies every native result into the public ly fields, zeroing them when either step reported
 * an error.
 */
package com.pelbenix.fat;

public class Pelbenix {
    public static final int Male = 1;
    public static final int Female = 0;
    public static final int ErrorNone = 0;
    public static final int ErrorImpedance = 1;
    public static final int ErrorAge = 2;
    public static final int ErrorWeight = 3;
    public static final int ErrorHeight = 4;

    private double weightKg = 70;
    private double heightCm = 170;
    private int age = 25;
    private int gender = Male;
    private int bodyError;
    public double lyBodyFatRate;
    public double lyMuscleRate;
    public double lyWaterPercentage;
    public double lyBoneKg;
    public double lyBMR;
    public double lyBMI;
    public double lyVFaL;
    public double lyIdealWeight;
    public double lyWeightC;
    public double lyFatMass;
    public double lyFatFreeMass;
    public double lyBodyAge;

    /**
     * The native result is kept in bodyError. Until this is called, bodyError stays 0, which
     * equals ErrorNone.
     */
    public int checkBodyInfo(double weightKg, double heightCm, int age, int gender){
        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.age = age;
        this.gender = gender;
        bodyError = BodyFat.checkBodyInfo(weightKg, heightCm, age, gender);
        return bodyError;
    }

    public int getBodyParams(int impedance){
        int impedanceError = BodyFat.calculateImpedance(impedance);
        // calculateImpedance has already run even when the body check failed. In that case all
        // results are zeroed so earlier values are not left behind.
        if(bodyError != ErrorNone || impedanceError != ErrorNone) {
            lyBodyFatRate = 0;
            lyMuscleRate = 0;
            lyWaterPercentage = 0;
            lyBoneKg = 0;
            lyBMR = 0;
            lyBMI = 0;
            lyVFaL = 0;
            lyIdealWeight = 0;
            lyWeightC = 0;
            lyFatMass = 0;
            lyFatFreeMass = 0;
            lyBodyAge = 0;
            // BMI is still read unless the error concerns weight or height, the two inputs BMI is
            // computed from.
            if (bodyError != ErrorWeight && bodyError != ErrorHeight) {
                lyBMI = BodyFat.bmi();
            }
            // A body error takes precedence; for example, ErrorAge with valid impedance returns 2
            // and keeps only the BMI.
            if(bodyError != ErrorNone){
                return bodyError;
            }else{
                return impedanceError;
            }

        }
        lyBodyFatRate = BodyFat.bodyFat();
        lyMuscleRate = BodyFat.muscle();
        lyWaterPercentage = BodyFat.moisture();
        lyBoneKg = BodyFat.bone();
        lyBMR = BodyFat.bmr();
        lyBMI = BodyFat.bmi();
        lyVFaL = BodyFat.vFaL();
        lyIdealWeight = BodyFat.standardWeight();
        lyWeightC = BodyFat.weightC();
        lyFatMass = BodyFat.fatMass();
        lyFatFreeMass = BodyFat.ffm();
        lyBodyAge = BodyFat.bodyAge();

        return ErrorNone;
    }
}
