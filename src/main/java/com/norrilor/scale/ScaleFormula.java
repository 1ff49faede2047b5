/*
 * Computes body-composition estimates from weight, height in metres (multiplied by 100 where
 * centimetres are needed), age and a sex code. Sex 1 selects one coefficient set and any other
 * value selects the other. Each getter is a static closed-form formula, and several feed others:
 * fat percentage gives fat mass, which gives water, bone and fat-free mass. Muscle gives skeletal
 * muscle and bone, and for sex 1 also protein. getLocalAllParams runs them in that dependency
 * order into one map keyed by name, and main prints it for a sample adult.
 */
package com.norrilor.scale;

import java.util.HashMap;
import java.util.Map;

public class ScaleFormula {
    public static float getBmi(float weight, float height) {
        // Rounds weight/height² half up to one decimal through an int cast. For 68.5 and 1.65,
        // 68.5 / 2.7225 = 25.161; ×10 + 0.5 = 252.11, truncated to 252, giving 25.2.
        return (int) (weight / height / height * 10 + 0.5f) / 10f;
    }

    //标准体重kg
    public static float getStandardWeight(float height, int age, int sex) {
        float standardWeight;
        // Age 16 and under ignores height and sex: 8 + 2·age, so age 10 gives 28. Above that,
        // height in cm minus 80, ×0.7 for sex 1 (1.65 m gives 59.5), or minus 70, ×0.6 otherwise
        // (57.0).
        if (age <= 16) {
            standardWeight = 8 + age * 2;
        } else {
            standardWeight = sex == 1 ? (height * 100 - 80) * 0.7f : (height * 100 - 70) * 0.6f;
        }
        return standardWeight;
    }

    public static float getMoisture(float weight, float fatMass, int sex) {
        // Water is 74% (sex 1) or 76% of the mass left after removing fat mass.
        return (weight - fatMass) * (sex == 1 ? 0.74f : 0.76f);
    }

    public static float getBmr(float weight, float height, int age, int sex) {
        // Linear in age, height in cm and weight. For 37 years, 1.65 m, 68.5, sex 1: −185 +
        // 1031.25 + 685 + 6.5 = 1537.75.
        return -5f * age + 6.25f * height * 100 + 10 * weight + (sex == 1 ? 6.5f : 161);
    }

    public static int getBodyAge(float weight, float height, int bodyAge) {
        int age;
        float bmi = getBmi(weight, height);
        // BMI is compared in tenths. Below 19.0 the gap is subtracted and the result truncated:
        // BMI 17.5 at 37 gives (int)35.5 = 35. From 19.0 up it adds a step that grows with BMI:
        // 252 falls in 240–259 and adds 5, and 35.0 and above adds 15.
        bmi = bmi * 10;
        if (bmi < 190) {
            age = (int) (bodyAge - (19f - bmi / 10f));
        } else if (bmi >= 190 && bmi < 200) {
            age = bodyAge + 1;
        } else if (bmi >= 200 && bmi < 220) {
            age = bodyAge + 2;
        } else if (bmi >= 220 && bmi < 240) {
            age = bodyAge + 3;
        } else if (bmi >= 240 && bmi < 260) {
            age = bodyAge + 5;
        } else if (bmi >= 260 && bmi < 280) {
            age = bodyAge + 8;
        } else if (bmi >= 280 && bmi < 300) {
            age = bodyAge + 10;
        } else if (bmi >= 300 && bmi < 350) {
            age = bodyAge + 12;
        } else {
            age = bodyAge + 15;
        }
        return age;
    }

    public static float getSkeletalMuscle(float muscle) {
        // Skeletal muscle is a fixed 71.3% of the muscle estimate.
        return muscle * 0.713f;
    }

    public static float getBone(float weight, float fatMass, float muscle) {
        // Bone is whatever remains after fat mass and muscle, so it goes negative when those two
        // exceed weight.
        return weight - fatMass - muscle;
    }

    public static float getProtein(float weight, float height, int age, int gender) {
        // For sex 1, protein is a share of getMuscle chosen on height alone: 0.2134 from 1.4 m up,
        // 0.2042 below. Otherwise it is a quadratic in height and weight plus 0.01 per year away
        // from 30. A separate coefficient set applies when weight ≤ 40 and height ≤ 1.4.
        if (gender == 1) {
            if (height >= 1.4f) {
                return getMuscle(weight, height, age, gender) * 0.2134f;
            } else {
                return getMuscle(weight, height, age, gender) * 0.2042f;
            }
        } else {
            float coefA, coefB, coefC, coefD, coefE;
            if (weight <= 40 && height <= 1.4f) {
                coefA = 0.0013f;
                coefB = 0.1585f;
                coefC = 10;
                coefD = 28;
                coefE = 19.4f;
            } else {
                coefA = 0.0015f;
                coefB = 0.2475f;
                coefC = 6;
                coefD = 26.6f;
                coefE = 29.2f;
            }
            float k = 0.01f;
            return k * Math.abs(age - 30) - coefC * height * height
                    + coefD * height
                    - coefA * weight * weight
                    + coefB * weight - coefE;
        }
    }

    public static int getVisceralFat(float weight, float height, int age, int sex) {
        float k = 218.4f;
        // Ages 15 and under and the 45–64 band keep 218.4. Ages 16–44 use 217.4 for sex 1 and
        // 220.0 otherwise; 65–79 use 219.4 and 80 up use 220.4.
        if (age <= 15) {
            k = 218.4f;
        } else if (age < 45) {
            k = sex == 1 ? 217.4f : 220.0f;
        } else if (age >= 65) {
            k = age < 80 ? 219.4f : 220.4f;
        }

        // For 68.5, 1.65, 37, sex 1: 27.4 + 181.51 − 417.45 + 217.4 = 8.86, rounded half up to 9;
        // anything below 1 returns 1.
        float visceralFat = 0.4f * weight + 66.67f * height * height - 253f * height + k;
        if (visceralFat < 1) {
            return 1;
        } else {
            return (int) (visceralFat + 0.5f);
        }
    }

    public static int getObesityLevel(float weight, float height) {
        return getObesityLevelByBmi(getBmi(weight, height));
    }

    public static int getObesityLevelByBmi(float bmi) {
        int obesityLevel;
        /** 体型 */
        if (bmi < 18) {
            obesityLevel = 0;
        } else if (bmi < 25) {
            obesityLevel = 1;
        } else if (bmi < 30) {
            obesityLevel = 2;
        } else if (bmi < 35) {
            obesityLevel = 3;
        } else if (bmi < 40) {
            obesityLevel = 4;
        } else {
            obesityLevel = 5;
        }
        return obesityLevel;
    }

    public static float getFatMass(float weight, float fat) {
        // fat is a percentage: 68.5 at 20 gives 13.7.
        return weight * fat / 100;
    }

    public static float getFatFreeMass(float weight, float fatMass) {
        return weight - fatMass;
    }

    public static float getFat(float weight, float height, int age, int sex) {
        float coefA, coefB, coefC, coefD, coefE, coefF;
        // Returns the fat percentage later passed to getFatMass. For sex 1 with weight ≤ 40 and
        // height ≤ 1.4, it uses the small-body set and adds 50·coefD afterwards. That cancels the
        // −50 inside (weight − 50)·coefD, so the term becomes weight·coefD. Any other sex value
        // uses one set whatever the body size.
        boolean smallBody = false;
        float K = 0.1f;
        if (sex == 1) {
            if (weight <= 40F && height <= 1.4f) {
                coefA = 85.85f;
                coefB = 108.67f;
                coefC = 170.89f;
                coefD = 2.789f;
                coefE = 7.158f;
                coefF = 6.244f;
                smallBody = true;
            } else {
                coefA = 7.8538f;
                coefB = 196.94f;
                coefC = 244.4f;
                coefD = 1.799f;
                coefE = 5.8f;
                coefF = 6.46f;
            }
        } else {
            coefA = 7.8538f;
            coefB = 182f;
            coefC = 251f;
            coefD = 1.88f;
            coefE = 5.8f;
            coefF = 6.46f;
        }
        float fat = K * Math.abs(age - 30)
                + (coefF * weight - coefB) / height / height
                - (coefE * weight - coefC) / height
                + (weight - 50f) * coefD
                - coefA;
        if (smallBody) {
            fat += 50f * coefD;
        }
        return fat;
    }

    public static float getMuscle(float weight, float height, int age, int sex) {
        float coefA, coefB, coefC, coefD, coefE;
        // Computed as K·|age − 30| − coefB·h² + coefC·h − coefD·w² + coefE·w − coefA. A small-body
        // set applies for both sexes when weight ≤ 40 and height ≤ 1.4, and for sex values other
        // than 1 it also raises K to 0.06.
        float K = 0.055f;
        if (sex == 1) {
            if (weight <= 40F && height <= 1.4f) {
                coefA = 45.82f;
                coefB = 18.20f;
                coefC = 64.46f;
                coefD = 0.018f;
                coefE = 1.17f;
            } else {
                coefA = 208.82f;
                coefB = 58.25f;
                coefC = 220.625f;
                coefD = 0.0065f;
                coefE = 1.235f;
            }
        } else {
            if (weight <= 40F && height <= 1.4f) {
                K = 0.06f;
                coefA = 90.40f;
                coefB = 45.00f;
                coefC = 128.50f;
                coefD = 0.014f;
                coefE = 1.17f;
            } else {
                coefA = 159.5f;
                coefB = 35.1f;
                coefC = 151.2f;
                coefD = 0.0074f;
                coefE = 1.216f;
            }
        }
        return K * Math.abs(age - 30)
                - coefB * height * height
                + coefC * height
                - coefD * weight * weight
                + coefE * weight
                - coefA;
    }

    public static float getWeightControl(float weight, float standardWeight) {
        // A positive result means the standard weight is above the current weight. In the sample,
        // 59.5 − 68.5 = −9.0.
        return standardWeight - weight;
    }

    public static float getMuscleControl(float weight, float height, int age, int sex,
                                          float muscle) {
        // Sex 1 subtracts, from the given muscle, a reference built from the age gap, weight and
        // height. Other values return a quadratic in height and weight plus an age-gap term.
        if (sex == 1) {
            return muscle
                    - (0.1F * Math.abs(30 - age) + 1 * weight - 90F * height * height
                    + 278F * height - 226.4F);
        } else {
            return 0.055F * Math.abs(30 - age)
                    + 51.67F * height * height - 128.8F * height + 0.0073F * weight * weight
                    - 1.2F * weight + 119F;
        }
    }

    /**
     * Order matters: fat comes before fat_mass, and fat_mass before moisture, bone and
     * fat_free_mass. Values are Float except visceral_fat, obesity_level and body_age, which are
     * Integer.
     */
    static Map<String, Number> getLocalAllParams(float weight, float height, int age, int sex) {
        // Because this is a HashMap, printing it lists keys in hash order, not in the order they
        // are put.
        Map<String, Number> allParams = new HashMap<>();
        allParams.put("weight", weight);
        float fat = getFat(weight, height, age, sex);
        allParams.put("fat", fat);
        float muscle = getMuscle(weight, height, age, sex);
        allParams.put("muscle", muscle);
        float fatMass = getFatMass(weight, fat);
        allParams.put("fat_mass", fatMass);
        allParams.put("moisture", getMoisture(weight, fatMass, sex));
        allParams.put("bmr", getBmr(weight, height, age, sex));
        allParams.put("bone", getBone(weight, fatMass, muscle));
        allParams.put("protein", getProtein(weight, height, age, sex));
        allParams.put("skeletal_muscle", getSkeletalMuscle(muscle));
        allParams.put("visceral_fat", getVisceralFat(weight, height, age, sex));
        allParams.put("muscle_control", getMuscleControl(weight, height, age, sex, muscle));
        allParams.put("fat_free_mass", getFatFreeMass(weight, fatMass));
        allParams.put("weight_control", getWeightControl(weight, getStandardWeight(height, age, sex)));
        allParams.put("standard_weight", getStandardWeight(height, age, sex));
        allParams.put("obesity_level", getObesityLevel(weight, height));
        allParams.put("body_age", getBodyAge(weight, height, age));
        allParams.put("bmi", getBmi(weight, height));
        return allParams;
    }

    public static void main(String[] args) {
        // Sample adult: BMI 25.2, obesity_level 2, body_age 37 + 5 = 42, visceral_fat 9.
        Map<String, Number> allParams = getLocalAllParams(68.5f, 1.65f, 37, 1);
        System.out.println(allParams);
    }
}
