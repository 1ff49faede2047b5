package com.calnovex.pelbenix.fitbrick.standard;

/**
 *  按年龄段区分的理论标准范围
 */
public class ValueRangeCompat {


    /**
     * 体脂率的范围
     *
     * 39岁及以下 女21~32%  正标准是26   男18-30%   正标准是24
     * 40-55岁 女22~33%  正标准是27   男19-31%   正标准是25
     * 56岁以上  女23~34% 正标准是28    男20~32 正标准是26

     * @param gender 1男  其他为女
     * @param age    年龄
     * @return {下限，正标准，上限}
     */
    public static float[] fatRange(int gender,int age){
        // The age bounds are inclusive: 39 uses the first band, 55 the second, and 56 or more the
        // third. Negative ages also fall into the first band. gender 1 is male and any other value
        // female.
        if(age<=39){
            if(gender==1){
                return new float[]{18f,24f,30.0f};
            }else{
                return new float[]{21f,26f,32.0f};
            }
        }else if(age<=55){
            if(gender==1){
                return new float[]{19f,25f,31.0f};
            }else{
                return new float[]{22f,27f,33.0f};
            }
        }else{
            if(gender==1){
                return new float[]{20f,26f,32.0f};
            }else{
                return new float[]{23f,28f,34.0f};
            }
        }
    }

    /**
     * 水份率的范围
     * 15岁及以下  女 57~67     男 58~72
     * 16-30岁  女47.0~57.0   男 53 ~67
     * 31~60岁 女42~52     男  47-61
     * 61岁以上 女37~47     男 42~56
     *
     * @param age 年龄
     * @return 下限 和上限
     */
    public static float[] moistureRange(int gender,int age){
        // The bounds are inclusive at 15, 30 and 60, and the result is {lower, upper}. gender 1 is
        // male and any other value female.
        if(age<=15){
            if(gender==1){//男
                return new float[]{58.0f,72.0f};
            }else{//女
                return new float[]{57f,67f};
            }

        }else if(age<=30){
            if(gender==1){
                return new float[]{53.0f,67.0f};
            }else{
                return new float[]{47f,57f};
            }
        }else if(age<=60){
            if(gender==1){
                return new float[]{47.0f,61.0f};
            }else{
                return new float[]{42f,52f};
            }

        }else{
            if(gender==1){
                return new float[]{42.0f,56.0f};
            }else{
               return new float[]{37f,47f};
            }

        }
    }
}
