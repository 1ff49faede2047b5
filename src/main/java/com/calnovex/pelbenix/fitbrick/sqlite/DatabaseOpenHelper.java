package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Map;

/**
 * 数据库打开的时候，开始创建表，
 * 之后调用者通过ITableManager 与 数据库打交道
 * @see ITableManager
 */
class DatabaseOpenHelper extends SQLiteOpenHelper {
    private Map<String,ITableManager> mMap;
    /**
     * Shared by onCreate and onUpgrade, each of which starts it afresh, so every call walks every
     * registered table manager once.
     */
    private Iterator<Map.Entry<String,ITableManager>> mIterator;
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,Map<String,ITableManager> map) {
        super(context, name, factory, version);
        this.mMap = map;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates every registered table, in the map's iteration order.
        mIterator = mMap.entrySet().iterator();
        while(mIterator.hasNext()){
            mIterator.next().getValue().createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each manager gets the same version pair and decides for itself which steps apply to its
        // table.
        mIterator = mMap.entrySet().iterator();
        while(mIterator.hasNext()){
            mIterator.next().getValue().upgradeTable(db,oldVersion,newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
