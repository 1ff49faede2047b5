/* Stands in for the scale maker's libBodyFat (JNI for com.pelbenix.fat.BodyFat), with published formulas. */
#include <jni.h>
#include <math.h>

/* Error codes as in com.pelbenix.fat.Pelbenix. */
#define ERROR_NONE 0
#define ERROR_IMPEDANCE 1
#define ERROR_AGE 2
#define ERROR_WEIGHT 3
#define ERROR_HEIGHT 4

static double weight, height; /* kg, cm */
static int age, sex;          /* sex: 1 male, 0 female */
static double fat, moisture, muscle, bmr, bmi, vfal, bone, standard, control, fatMass, ffm, bodyAge;

/* BMI rounded half up to one decimal, like ScaleFormula.getBmi. */
static double calcBmi(void) {
    double m = height / 100;
    return floor(weight / m / m * 10 + 0.5) / 10;
}

JNIEXPORT jint JNICALL Java_com_pelbenix_fat_BodyFat_checkBodyInfo(JNIEnv *env, jclass cls, jdouble w, jdouble h, jint a, jint s) {
    weight = w;
    height = h;
    age = a;
    sex = s;
    if (w < 10 || w > 200) return ERROR_WEIGHT;
    if (h < 90 || h > 220) return ERROR_HEIGHT;
    bmi = calcBmi(); /* Pelbenix still reads BMI after an age or impedance error. */
    if (a < 10 || a > 99) return ERROR_AGE;
    return ERROR_NONE;
}

JNIEXPORT jint JNICALL Java_com_pelbenix_fat_BodyFat_calculateImpedance(JNIEnv *env, jclass cls, jint r) {
    double m = height / 100, index, sm;
    if (r < 200 || r > 1200) return ERROR_IMPEDANCE;
    index = height * height / r;
    /* Fat-free mass: Sun et al. 2003 (NHANES III), height in cm, resistance in ohm. */
    ffm = sex == 1 ? -10.678 + 0.262 * weight + 0.652 * index + 0.015 * r
                   : -9.529 + 0.168 * weight + 0.696 * index + 0.016 * r;
    fatMass = weight - ffm;
    fat = fatMass / weight * 100;
    /* Water: 73 % hydration of fat-free mass. */
    moisture = ffm * 0.73 / weight * 100;
    /* Skeletal muscle: Janssen et al. 2000. */
    sm = 0.401 * index + 3.825 * sex - 0.071 * age + 5.102;
    muscle = sm / weight * 100;
    /* Bone: the app's own estimate (LeYiRadioAgreement), three quarters for women. */
    bone = 0.0045 * height + 1.95 + 0.00772 * weight - 0.00636 * age - 0.000232 * r;
    if (sex != 1) bone *= 0.75;
    /* BMR: Mifflin-St Jeor 1990. */
    bmr = 10 * weight + 6.25 * height - 5.0 * age + (sex == 1 ? 5 : -161);
    /* The rest as ScaleFormula: standard weight, weight control, visceral fat, body age. */
    standard = age <= 16 ? 8 + age * 2 : (sex == 1 ? (height - 80) * 0.7 : (height - 70) * 0.6);
    control = standard - weight;
    {
        double k = 218.4;
        if (age > 15 && age < 45) k = sex == 1 ? 217.4 : 220.0;
        else if (age >= 65) k = age < 80 ? 219.4 : 220.4;
        vfal = 0.4 * weight + 66.67 * m * m - 253 * m + k;
        vfal = vfal < 1 ? 1 : floor(vfal + 0.5);
    }
    {
        double b = calcBmi() * 10;
        bodyAge = b < 190 ? (int) (age - (19 - b / 10)) : b < 200 ? age + 1 : b < 220 ? age + 2
                : b < 240 ? age + 3 : b < 260 ? age + 5 : b < 280 ? age + 8 : b < 300 ? age + 10
                : b < 350 ? age + 12 : age + 15;
    }
    return ERROR_NONE;
}

#define GETTER(name, value) \
    JNIEXPORT jdouble JNICALL Java_com_pelbenix_fat_BodyFat_##name(JNIEnv *env, jclass cls) { return value; }

GETTER(bodyFat, fat)
GETTER(moisture, moisture)
GETTER(muscle, muscle)
GETTER(bmr, bmr)
GETTER(bmi, bmi)
GETTER(vFaL, vfal)
GETTER(bone, bone)
GETTER(standardWeight, standard)
GETTER(weightC, control)
GETTER(fatMass, fatMass)
GETTER(ffm, ffm)
GETTER(bodyAge, bodyAge)
