/*
 * Generates a set of fake weighing records for the user given to initFatUserData, and answers date
 * queries over them. randomBuildDataCache fills the shared static cache once with 40 records: 20
 * stepping back from now and 20 stepping forward. Each record gets body-composition values from
 * ScaleFormula, and the cache is then sorted by measured time. getDataList, getDataInDay and
 * getRecordDays all read that sorted cache, so initFatUserData and then randomBuildDataCache must
 * run before any query.
 */
package com.calnovex.pelbenix.fitbrick.utils;

import com.norrilor.lib.utils.DateUtils;
import com.norrilor.lib.utils.StringUtils;
import com.norrilor.scale.ScaleFormula;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class RecordDataTest {
    /**
     * Shared by every query. After randomBuildDataCache it stays sorted ascending by measured time
     * in seconds, and nothing here clears it.
     */
    private static ArrayList<FatWeightData> fatDataCache = new ArrayList<>();
    /**
     * Supplies the account, user, height, age and gender for every generated record; it must be
     * set before building, or the build throws NullPointerException.
     */
    private static FatUserData mFatUserData;
    public static boolean isTest = false;

    public static void initFatUserData(FatUserData fatUserData){
        mFatUserData = fatUserData;
    }


    //Random test data generated before and after today
    public static void randomBuildDataCache(){
        // Builds only once: a non-empty cache returns at once, so a user set later does not
        // regenerate the records.
        if(fatDataCache.size()>0)
            return;
        Calendar calendar =  Calendar.getInstance();
        List<String> dateList = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for(int x = 0;x<20;x++){
            int day = new Random().nextInt(4)+1;
            // Each past record moves back 1 to 4 whole days before it is taken, so none lands on
            // the current moment; gaps of 2, 1 and 4 give days -2, -3 and -7.
            calendar.add(Calendar.DAY_OF_MONTH,-day);
            dateList.add(simpleDateFormat.format(calendar.getTime()));
            // Measured time is stored in whole seconds as an int.
            int measureTime =  (int) (calendar.getTimeInMillis()/1000);
            // Two independent draws in [0, 1.5) give a weight in the open range 68.5 to 71.5,
            // centred on 70.
            float weightVal = 70f + new Random().nextFloat()*1.5f - new Random().nextFloat()*1.5f;
            // The number is formatted by StringUtils.formatFloat and parsed back; the replace
            // turns a comma decimal separator into a dot, because Float.valueOf only parses a dot.
            weightVal =Float.valueOf( StringUtils.formatFloat(1,weightVal).replace(',','.'));
            FatWeightData fatWeightData = new  FatWeightData(mFatUserData.getAccountId(),mFatUserData.getUserId(),measureTime,0,weightVal);
            setFatWeightItems(fatWeightData,weightVal,mFatUserData.getHeight(),mFatUserData.getAge(),mFatUserData.getGender());
            fatDataCache.add(fatWeightData);
        }

        Calendar calendarFuture =  Calendar.getInstance();
        for(int x = 0;x<20;x++){
            // The first future record stays at the current moment; each later one steps forward 1
            // to 4 days.
            if(x!=0) {
                int day = new Random().nextInt(4)+1;
                calendarFuture.add(Calendar.DAY_OF_MONTH, day);
            }
            dateList.add(simpleDateFormat.format(calendarFuture.getTime()));
            int measureTime =  (int) (calendarFuture.getTimeInMillis()/1000);
            float weightVal = 70f + new Random().nextFloat()*1.5f - new Random().nextFloat()*1.5f;
            weightVal =Float.valueOf( StringUtils.formatFloat(1,weightVal).replace(',','.'));
            FatWeightData fatWeightData = new  FatWeightData(mFatUserData.getAccountId(),mFatUserData.getUserId(),measureTime,0,weightVal);
            setFatWeightItems(fatWeightData,weightVal,mFatUserData.getHeight(),mFatUserData.getAge(),mFatUserData.getGender());
            fatDataCache.add(fatWeightData);
        }

        Collections.sort(dateList);
        // The past loop adds records newest first, so the cache must be sorted here for the range
        // checks and first-match lookups below to work.
        Collections.sort(fatDataCache, new Comparator<FatWeightData>() {
            @Override
            public int compare(FatWeightData object1, FatWeightData object2) {
                return object1.getMeasuredTime() == object2.getMeasuredTime() ? 0 : object1.getMeasuredTime() < object2.getMeasuredTime() ? -1 : 1;
            }
        });
    }

    /**
     * Returns one entry per calendar day over a range: flag 0 uses the week helpers, 1 the month
     * helpers and 2 the year helpers. Any other flag leaves both bounds null and yields an empty
     * list. Days with no record hold null, so a 30-day month yields 30 entries.
     */
    public static ArrayList<FatWeightData> getDataList(int timePeriodFlag, Date date){
        ArrayList<FatWeightData> dataList = new ArrayList<>();
        Date dateStart = null,dateEnd = null;
        if (timePeriodFlag ==0){
            dateStart = DateUtils.getFirstDayOfWeek(date);
            dateEnd = DateUtils.getLastDayOfWeek(date);
        }else if(timePeriodFlag == 1){
            dateStart = DateUtils.getFirstDayOfMonth(date);
            dateEnd = DateUtils.getLastDayOfMonth(date);
        }else if(timePeriodFlag == 2){
            dateStart = DateUtils.getFirstDayOfYear(date);
            dateEnd = DateUtils.getLastDayOfYear(date);
        }
        if(dateStart!=null && dateEnd!=null){
            // The do-while runs until dateStart reaches the day after dateEnd, so both end days
            // are included and at least one day is always added.
            do  {
                dataList.add(lastMeasuredInDay(dateStart));
                dateStart =  DateUtils.addOneDay(dateStart);
            }while (!DateUtils.isSameDay(dateStart,DateUtils.addOneDay(dateEnd)));
        }
        return dataList;
    }

    public static ArrayList<FatWeightData> getFatDataCache(){
        return fatDataCache;
    }

    /**
     * Gives one Calendar per record, set to its exact measured instant. Calendar equality compares
     * the full instant, so two records on the same day make two entries.
     */
    public static HashSet<Calendar> getRecordDays(){
        HashSet<Calendar> calendarHashSet = new HashSet<>();
        for (FatWeightData fatWeightData:fatDataCache){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(fatWeightData.getMeasuredTime() * 1000L);
            calendarHashSet.add(calendar);
        }
        return calendarHashSet;
    }

    /**
     * Returns every record whose seconds timestamp falls within the day bounds, inclusive, in
     * ascending time order.
     */
    public static ArrayList<FatWeightData> getDataInDay(Date date){
        ArrayList<FatWeightData> dataList = new ArrayList<>();
        int startTime = (int) (DateUtils.getFirstZeroOfDate(date).getTime()/1000);
        int endTime = (int) (DateUtils.getLastOfDate(date).getTime()/1000);
        // Quick reject when the day lies wholly before the first record or after the last, which
        // relies on the sorted cache; an empty cache makes get(-1) throw
        // IndexOutOfBoundsException.
        if(startTime > fatDataCache.get(fatDataCache.size()-1).getMeasuredTime() || endTime < fatDataCache.get(0).getMeasuredTime())
            return dataList;
        for (int x = 0 ;x < fatDataCache.size();x++){
            FatWeightData record = fatDataCache.get(x);
            if(record.getMeasuredTime()>=startTime && record.getMeasuredTime() <= endTime){
                dataList.add(record);
            }
        }
        return dataList;
    }

    /**
     * Scans the sorted cache and returns the first record inside the day, which is that day's
     * earliest measurement, or null when there is none. It has the same empty-cache precondition
     * as getDataInDay.
     */
    private static FatWeightData lastMeasuredInDay(Date date){
        int startTime = (int) (DateUtils.getFirstZeroOfDate(date).getTime()/1000);
        int endTime = (int) (DateUtils.getLastOfDate(date).getTime()/1000);
        if(startTime > fatDataCache.get(fatDataCache.size()-1).getMeasuredTime() || endTime < fatDataCache.get(0).getMeasuredTime())
            return null;
        for (int x = 0 ;x < fatDataCache.size();x++){
            FatWeightData record = fatDataCache.get(x);
            if(record.getMeasuredTime()>=startTime && record.getMeasuredTime() <= endTime){
                return record;
            }
        }
        return null;
    }

    /**
     * Height arrives in centimetres and is converted to metres, so 175 becomes 1.75. The fat value
     * feeds fat mass, and fat mass and muscle feed the later moisture, bone, skeletal muscle and
     * fat-free values, so bf, sm and bm must be computed before the setWeightValue calls.
     */
    private static void setFatWeightItems(FatWeightData fatWeightData, float weight, float height, int age, int gender){
        float heightM = height / 100.0F;
        float bf = ScaleFormula.getFat(weight, heightM, age, gender);
        float sm = ScaleFormula.getMuscle(weight, heightM, age, gender);
        float bm = ScaleFormula.getFatMass(weight, bf);
        fatWeightData.setWeightValue("fat", bf);// 脂肪
        fatWeightData.setWeightValue("muscle", sm);// 肌肉
        fatWeightData.setWeightValue("fat_mass", bm);// 体脂肪量
        fatWeightData.setWeightValue("moisture", ScaleFormula.getMoisture(weight, bm, gender));// 水分
        fatWeightData.setWeightValue("bmr", ScaleFormula.getBmr(weight, heightM, age, gender));// 基础代谢
        fatWeightData.setWeightValue("bmi", ScaleFormula.getBmi(weight, heightM));//BMI
        fatWeightData.setWeightValue("bone", ScaleFormula.getBone(weight, bm, sm));// 骨骼
        fatWeightData.setWeightValue("protein", ScaleFormula.getProtein(weight, heightM, age, gender));// 蛋白质
        fatWeightData.setWeightValue("skeletal_muscle", ScaleFormula.getSkeletalMuscle(sm));//骨骼肌
        fatWeightData.setWeightValue("muscle_control", ScaleFormula.getMuscleControl(weight, heightM, age, gender, sm));// 肌肉控制
        fatWeightData.setWeightValue("weight_control", ScaleFormula.getWeightControl(weight, heightM));// 重量控制
        fatWeightData.setWeightValue("standard_weight", ScaleFormula.getStandardWeight(heightM, age, gender));// 标准体重
        fatWeightData.setWeightValue("fat_free_mass", ScaleFormula.getFatFreeMass(weight, bm));// 无脂体重
        fatWeightData.setWeightValue("visceral_fat", ScaleFormula.getVisceralFat(weight, heightM, age, gender));// 内脏脂肪
        fatWeightData.setWeightValue("obesity_level", ScaleFormula.getObesityLevel(weight, heightM));// 肥胖级别
        fatWeightData.setWeightValue("body_age", ScaleFormula.getBodyAge(weight, heightM, age));// 身体年龄
    }
}
