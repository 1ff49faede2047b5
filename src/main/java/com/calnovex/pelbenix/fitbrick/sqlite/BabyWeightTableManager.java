/*
 * Maps baby growth measurements between BabyWeightData objects and rows of the BabyWeight table by
 * overriding WeightTableManager's hooks for creation, upgrade, row building and cursor reading.
 * Each record carries account and user ids, a measured time, a company code, and three float
 * measurements: weight, body length and head circumference. The upgrade adds to version-1 tables
 * the company column that SqlCreateTable already includes for new installs.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;

import java.util.ArrayList;
import java.util.List;

public class BabyWeightTableManager extends WeightTableManager<BabyWeightData>
        implements DatabaseConstants.Tables.BabyWeightTable,
                   DatabaseConstants.Columns.BabyWeight
{
    @Override
    public void createTable(SQLiteDatabase db)
    {
        db.beginTransaction();
        try
        {
            db.execSQL(SqlCreateTable);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Version 1 -> 2 adds the company column, defaulting existing rows to 0
        if( newVersion == 2 && oldVersion == 1 )
        {
            db.beginTransaction();
            try
            {
                // The table name is written literally here rather than through TableName, so
                // renaming the table means changing both places.
                db.execSQL("ALTER TABLE BabyWeight ADD " + CompanyCode + " INTEGER" + ";");
                // Both statements share one transaction, so a failure in the UPDATE also rolls
                // back the added column.
                db.execSQL("UPDATE BabyWeight SET " + CompanyCode + " = " + 0 + ";");
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    @Override
    protected ContentValues getContentValues(BabyWeightData weight)
    {
        // Seven columns are written. The _id key is left out so SQLite assigns it, and the keys
        // come from DatabaseConstants.Columns.BabyWeight.
        ContentValues values = new ContentValues();

        values.put(AccountId, weight.getAccountId());
        values.put(UserId, weight.getUserId());
        values.put(MeasuredTime, weight.getMeasuredTime());
        values.put(CompanyCode, weight.getCompany());
        values.put(Weight, weight.getWeight());
        values.put(BodyLength, weight.getBodyLength());
        values.put(HeadCircumference, weight.getHeadCircumference());

        return values;
    }

    @Override
    protected BabyWeightData getWeightByCursor(Cursor cursor)
    {
        BabyWeightData weight = null;

        // Reads only the first row and returns null on an empty cursor. measured_time and company
        // are read as ints and the three measurements as floats, in the constructor's argument
        // order.
        if( cursor.moveToFirst() )
        {
            weight = new BabyWeightData(
                    cursor.getInt(cursor.getColumnIndexOrThrow(AccountId)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(UserId)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(MeasuredTime)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(CompanyCode)),
                    cursor.getFloat(cursor.getColumnIndexOrThrow(Weight)),
                    cursor.getFloat(cursor.getColumnIndexOrThrow(BodyLength)),
                    cursor.getFloat(cursor.getColumnIndexOrThrow(HeadCircumference)));
        }

        // The cursor is closed on every path, including the empty one, so callers must not reuse
        // it.
        cursor.close();

        return weight;
    }

    @Override
    protected List<BabyWeightData> getWeightsByCursor(Cursor cursor)
    {
        ArrayList<BabyWeightData> dataList = new ArrayList<>();

        // Starting from a fresh cursor's initial position, every row becomes a list entry in query
        // order. No rows gives an empty list.
        while( cursor.moveToNext() )
        {
            dataList.add(new BabyWeightData(
                    cursor.getInt(cursor.getColumnIndexOrThrow(AccountId)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(UserId)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(MeasuredTime)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(CompanyCode)),
                    cursor.getFloat(cursor.getColumnIndexOrThrow(Weight)),
                    cursor.getFloat(cursor.getColumnIndexOrThrow(BodyLength)),
                    cursor.getFloat(cursor.getColumnIndexOrThrow(HeadCircumference))));
        }

        cursor.close();

        return dataList;
    }


    @Override
    public String getTableName()
    {
        return TableName;
    }
}
