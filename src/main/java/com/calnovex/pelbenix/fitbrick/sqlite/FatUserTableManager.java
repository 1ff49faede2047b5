/*
 * Maps FatUserData to and from a FatUser table with one profile row per account id and user id.
 * Each row holds a nickname, icon URI, gender, birth text, height and target weight.
 * UserTableManager builds the queries, updates and deletes, and hands each cursor to
 * getUserByCursor or getUsersByCursor here. Both readers close the cursor they are given.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnovex.pelbenix.fitbrick.data.FatUserData;

import java.util.ArrayList;
import java.util.List;

public class FatUserTableManager extends UserTableManager<FatUserData> implements DatabaseConstants.Tables.FatUserTable,DatabaseConstants.Columns.FatUser {
    @Override
    public void createTable(SQLiteDatabase db) {
        // The transaction makes creation all or nothing: if execSQL throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        db.beginTransaction();
        try{
            /**
             * a_id：对应的account
             * u_id：用户的ID
             * nickname:用户的昵称
             * img_uri:用户的头像URI
             * gender:用户的性别
             * birth:用户的生日
             * height:用户的身高
             * target:用户的目标体重
             */
            db.execSQL("CREATE TABLE FatUser(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "a_id INTEGER NOT NULL, " +
                    "u_id INTEGER NOT NULL, " +
                    "nickname TEXT, " +
                    "img_uri TEXT, " +
                    "gender INTEGER, " +
                    "birth TEXT, " +
                    "height FLOAT, " +
                    "target FLOAT" +
                    ");");
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
    /**
     * There are no upgrade steps, so the FatUser schema stays as created.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {}
    @Override
    protected ContentValues getContentValues(FatUserData fatUser){
        // The keys match the createTable columns. _id is omitted, so an update built from these
        // values never touches it.
        ContentValues cv = new ContentValues();
        cv.put("a_id",fatUser.getAccountId());
        cv.put("u_id",fatUser.getUserId());
        cv.put("nickname",fatUser.getNickname());
        cv.put("img_uri",fatUser.getIconUri());
        cv.put("gender",fatUser.getGender());
        cv.put("birth",fatUser.getBirth());
        cv.put("height",fatUser.getHeight());
        cv.put("target",fatUser.getTargetWeight());
        return cv;
    }

    @Override
    protected FatUserData getUserByCursor(Cursor cursor) {
        FatUserData fatUser = null;
        // Only the first row becomes an object, and no rows gives null. The cursor is closed
        // either way, so callers must not use it afterwards.
        if(cursor.moveToFirst()){
            fatUser = new FatUserData(
                    cursor.getInt(cursor.getColumnIndexOrThrow("a_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("u_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("nickname")),
                    cursor.getString(cursor.getColumnIndexOrThrow("img_uri")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("gender")),
                    cursor.getString(cursor.getColumnIndexOrThrow("birth")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("height")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("target")));
        }
        cursor.close();
        return fatUser;
    }

    @Override
    protected List<FatUserData> getUsersByCursor(Cursor cursor) {
        List<FatUserData> userDataList = new ArrayList<>();
        FatUserData fatUser;
        // Relies on the cursor still being before its first row. Each row becomes one FatUserData,
        // and no rows gives an empty list.
        while (cursor.moveToNext()){
            fatUser = new FatUserData(
                    cursor.getInt(cursor.getColumnIndexOrThrow("a_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("u_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("nickname")),
                    cursor.getString(cursor.getColumnIndexOrThrow("img_uri")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("gender")),
                    cursor.getString(cursor.getColumnIndexOrThrow("birth")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("height")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("target")));
            userDataList.add(fatUser);
        }
        cursor.close();
        return userDataList;
    }

    /*
        Getter
     */
    @Override
    public String getTableName() {
        // UserTableManager builds its SELECT statements with this name, so it must match the one
        // in createTable.
        return "FatUser";
    }

}
