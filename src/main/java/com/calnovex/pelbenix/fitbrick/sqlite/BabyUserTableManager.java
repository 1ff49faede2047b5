/*
 * Maps baby user profiles between BabyUserData objects and rows of the BabyUser table by
 * overriding UserTableManager's hooks: table creation, an empty schema upgrade, row building for
 * writes, and two cursor readers, one for a single object and one for a list. The table name and
 * column names come from the implemented DatabaseConstants interfaces, so they resolve here
 * without qualification.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnovex.pelbenix.fitbrick.data.BabyUserData;

import java.util.ArrayList;
import java.util.List;

public class BabyUserTableManager extends UserTableManager<BabyUserData>
        implements DatabaseConstants.Tables.BabyUserTable,
                   DatabaseConstants.Columns.BabyUser
{
    @Override
    public void createTable(SQLiteDatabase db)
    {
        // The CREATE runs in a transaction, so it commits only if execSQL returns normally; if it
        // throws, endTransaction in the finally block rolls it back.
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
    }

    @Override
    protected ContentValues getContentValues(BabyUserData user)
    {
        // The _id key is left out, so SQLite assigns it through AUTOINCREMENT. The icon URI is
        // stored in the img_uri column.
        ContentValues values = new ContentValues();

        values.put(AccountId, user.getAccountId());
        values.put(UserId, user.getUserId());
        values.put(Nickname, user.getNickname());
        values.put(ImgUri, user.getIconUri());
        values.put(Gender, user.getGender());
        values.put(Birth, user.getBirth());

        return values;
    }

    @Override
    protected BabyUserData getUserByCursor(Cursor cursor)
    {
        BabyUserData user = null;

        // Only the first row is read, and an empty cursor leaves user null, which is what the
        // caller receives. All six columns must be in the query's projection, or
        // getColumnIndexOrThrow throws.
        if( cursor.moveToFirst() )
        {
            user = new BabyUserData(cursor.getInt(cursor.getColumnIndexOrThrow(AccountId)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(UserId)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Nickname)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ImgUri)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(Gender)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Birth)));
        }

        // The cursor is closed whether or not a row was found, so callers must not use it after
        // this returns.
        cursor.close();

        return user;
    }

    @Override
    protected List<BabyUserData> getUsersByCursor(Cursor cursor)
    {
        ArrayList<BabyUserData> users = new ArrayList<>();

        // Starting from a fresh cursor's before-first position, moveToNext visits every row in
        // query order. No rows gives an empty list, not null.
        while( cursor.moveToNext() )
        {
            users.add(new BabyUserData(cursor.getInt(cursor.getColumnIndexOrThrow(AccountId)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(UserId)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Nickname)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ImgUri)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(Gender)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Birth))));
        }

        cursor.close();

        return users;
    }


    @Override
    public String getTableName()
    {
        return TableName;
    }
}
