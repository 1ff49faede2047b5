/*
 * Keeps body measurements in a FatWeight table, one row per account, user and measured time. Each
 * row holds a company code and seventeen float metrics. WeightTableManager relies on
 * getContentValues to turn a FatWeightData into column values, and on the two cursor readers to
 * rebuild objects from rows. Each reader sets five fields through the constructor and the other
 * metrics through setters. upgradeTable adds the company column when a database moves from version
 * 1 to version 2.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnovex.pelbenix.fitbrick.data.FatWeightData;

import java.util.ArrayList;
import java.util.List;

public class FatWeightTableManager extends WeightTableManager<FatWeightData> implements DatabaseConstants.Columns.FatWeight,DatabaseConstants.Tables.FatWeightTable{


    @Override
    public void createTable(SQLiteDatabase db) {
        // A throw from execSQL skips setTransactionSuccessful, so endTransaction discards the
        // half-done CREATE.
        db.beginTransaction();
        try{
            /**
             * a_id：所对应的Account表
             * u_id：所对应的用户ID
             * measured_time：测量的时间
             * company：公司代码
             * weight：体重
             * fat：脂肪
             * muscle：肌肉
             * moisture：水分
             * bmr:基础代谢
             * bmi:BMI指数
             * bone：骨
             * protein：蛋白
             * skeletal_muscle：骨骼肌
             * muscle_control：肌肉控制
             * weight_control：体重控制
             * standard_weight:标准体重
             * fat_mass：脂肪含量
             * fat_free_mass：无脂肪的含量
             * visceral_fat：内脏脂肪
             * obesity_level：肥胖等级
             * body_age：体年龄
             */
            db.execSQL("CREATE TABLE FatWeight(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "a_id INTEGER NOT NULL, " +
                    "u_id INTEGER NOT NULL, " +
                    "measured_time INTEGER NOT NULL, " +
                    "company INTEGER NOT NULL, " +
                    "weight Float, " +
                    "fat Float, " +
                    "muscle Float, " +
                    "moisture Float, " +
                    "bmr Float, " +
                    "bmi Float, " +
                    "bone Float, " +
                    "protein Float, " +
                    "skeletal_muscle Float, " +
                    "muscle_control Float, " +
                    "weight_control Float, " +
                    "standard_weight Float, " +
                    "fat_mass Float, " +
                    "fat_free_mass Float, " +
                    "visceral_fat Float, " +
                    "obesity_level Float, " +
                    "body_age Float);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This block runs only for the exact step from version 1 to version 2. Any other pair of
        // versions leaves the table as it is.
        if(newVersion == 2 && oldVersion == 1){
            db.beginTransaction();
            try{
                // The added column is plain INTEGER, unlike the NOT NULL company column that
                // createTable declares for new databases.
                db.execSQL("ALTER TABLE FatWeight ADD company INTEGER;");
                // Existing rows get null in the new column, so they are all set to company code 0.
                // Both statements share one transaction, so a failure in either rolls back both.
                db.execSQL("UPDATE FatWeight SET company = 0;");
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
    }

    /*
        存储、取出
     */
    @Override
    protected ContentValues getContentValues(FatWeightData weight){
        // Every createTable column except _id is written. Any write using these values sets all
        // seventeen metrics as well as the ids, measured time and company.
        ContentValues cv = new ContentValues();
        cv.put("a_id",weight.getAccountId());
        cv.put("u_id",weight.getUserId());
        cv.put("measured_time",weight.getMeasuredTime());
        cv.put("company",weight.getCompany());
        cv.put("weight",weight.getWeight());
        cv.put("fat",weight.getFat());
        cv.put("muscle",weight.getMuscle());
        cv.put("moisture",weight.getMoisture());
        cv.put("bmr",weight.getBmr());
        cv.put("bmi",weight.getBmi());
        cv.put("bone",weight.getBone());
        cv.put("protein",weight.getProtein());
        cv.put("skeletal_muscle",weight.getSkeletalMuscle());
        cv.put("muscle_control",weight.getMuscleControl());
        cv.put("weight_control",weight.getWeightControl());
        cv.put("standard_weight",weight.getStandardWeight());
        cv.put("fat_mass",weight.getFatMass());
        cv.put("fat_free_mass",weight.getFatFreeMass());
        cv.put("visceral_fat",weight.getVisceralFat());
        cv.put("obesity_level",weight.getObesityLevel());
        cv.put("body_age",weight.getBodyAge());
        return cv;
    }

    @Override
    protected FatWeightData getWeightByCursor(Cursor cursor) {
        FatWeightData fatWeight = null;
        // Only the first row is read, and an empty cursor gives null.
        if(cursor.moveToFirst()){
            // The constructor takes account id, user id, measured time, company and weight, in
            // that order. The setters below fill in the remaining metrics.
            fatWeight = new FatWeightData(cursor.getInt(cursor.getColumnIndexOrThrow("a_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("u_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("measured_time")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("company")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("weight")));

            fatWeight.setBone(cursor.getFloat(cursor.getColumnIndexOrThrow("bone")));
            fatWeight.setBmi(cursor.getFloat(cursor.getColumnIndexOrThrow("bmi")));
            fatWeight.setBmr(cursor.getFloat(cursor.getColumnIndexOrThrow("bmr")));
            fatWeight.setBodyAge(cursor.getFloat(cursor.getColumnIndexOrThrow("body_age")));
            fatWeight.setFat(cursor.getFloat(cursor.getColumnIndexOrThrow("fat")));
            fatWeight.setFatFreeMass(cursor.getFloat(cursor.getColumnIndexOrThrow("fat_free_mass")));
            fatWeight.setFatMass(cursor.getFloat(cursor.getColumnIndexOrThrow("fat_mass")));
            fatWeight.setMuscle(cursor.getFloat(cursor.getColumnIndexOrThrow("muscle")));
            fatWeight.setMoisture(cursor.getFloat(cursor.getColumnIndexOrThrow("moisture")));
            fatWeight.setMuscleControl(cursor.getFloat(cursor.getColumnIndexOrThrow("muscle_control")));
            fatWeight.setObesityLevel(cursor.getFloat(cursor.getColumnIndexOrThrow("obesity_level")));
            fatWeight.setProtein(cursor.getFloat(cursor.getColumnIndexOrThrow("protein")));
            fatWeight.setWeightControl(cursor.getFloat(cursor.getColumnIndexOrThrow("weight_control")));
            fatWeight.setStandardWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("standard_weight")));
            fatWeight.setSkeletalMuscle(cursor.getFloat(cursor.getColumnIndexOrThrow("skeletal_muscle")));
            fatWeight.setVisceralFat(cursor.getFloat(cursor.getColumnIndexOrThrow("visceral_fat")));
        }
        // The cursor is closed here in every case, so the caller must not read it again.
        cursor.close();
        return fatWeight;
    }

    @Override
    protected List<FatWeightData> getWeightsByCursor(Cursor cursor) {
        List<FatWeightData> fatWeights = new ArrayList<>();
        FatWeightData fatWeight;
        // Walks every row, starting from the cursor's position before the first row. Each row
        // gives one FatWeightData, and no rows gives an empty list.
        while (cursor.moveToNext()){
            fatWeight = new FatWeightData(cursor.getInt(cursor.getColumnIndexOrThrow("a_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("u_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("measured_time")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("company")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("weight")));

            // This is the same setter sequence as in getWeightByCursor. A new metric column must
            // be added to both readers, to getContentValues and to createTable.
            fatWeight.setBone(cursor.getFloat(cursor.getColumnIndexOrThrow("bone")));
            fatWeight.setBmi(cursor.getFloat(cursor.getColumnIndexOrThrow("bmi")));
            fatWeight.setBmr(cursor.getFloat(cursor.getColumnIndexOrThrow("bmr")));
            fatWeight.setBodyAge(cursor.getFloat(cursor.getColumnIndexOrThrow("body_age")));
            fatWeight.setFat(cursor.getFloat(cursor.getColumnIndexOrThrow("fat")));
            fatWeight.setFatFreeMass(cursor.getFloat(cursor.getColumnIndexOrThrow("fat_free_mass")));
            fatWeight.setFatMass(cursor.getFloat(cursor.getColumnIndexOrThrow("fat_mass")));
            fatWeight.setMuscle(cursor.getFloat(cursor.getColumnIndexOrThrow("muscle")));
            fatWeight.setMoisture(cursor.getFloat(cursor.getColumnIndexOrThrow("moisture")));
            fatWeight.setMuscleControl(cursor.getFloat(cursor.getColumnIndexOrThrow("muscle_control")));
            fatWeight.setObesityLevel(cursor.getFloat(cursor.getColumnIndexOrThrow("obesity_level")));
            fatWeight.setProtein(cursor.getFloat(cursor.getColumnIndexOrThrow("protein")));
            fatWeight.setWeightControl(cursor.getFloat(cursor.getColumnIndexOrThrow("weight_control")));
            fatWeight.setStandardWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("standard_weight")));
            fatWeight.setSkeletalMuscle(cursor.getFloat(cursor.getColumnIndexOrThrow("skeletal_muscle")));
            fatWeight.setVisceralFat(cursor.getFloat(cursor.getColumnIndexOrThrow("visceral_fat")));
            fatWeights.add(fatWeight);
        }
        // Closed after the loop, as in the single-row reader.
        cursor.close();
        return fatWeights;
    }

    @Override
    public String getTableName() {
        // Must match the table name used in createTable and upgradeTable.
        return "FatWeight";
    }



}
