package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 创建数据库表管理，定义了，
 * 1、创建数据库的方法
 * 2、插入数据的方法
 * 3、删除数据的方法
 * 4、更新数据的方法
 * 5、查询数据的方法
 * 6、直接执行SQL语句的方法
 * 7、批处理SQL语句的方法
 */
public interface ITableManager {
    /**
     * 创建表
     * @param db
     */
    void createTable(SQLiteDatabase db);

    /**
     * 插入新数据到表中
     * @param db
     * @param cv
     */
    void insertNewData(SQLiteDatabase db, ContentValues cv);

    /**
     * 从表中删除数据
     * @param db
     * @param whereClause
     * @param whereArgs
     */
    void deleteData(SQLiteDatabase db,String whereClause,String[] whereArgs);

    /**
     * 更新表中的数据
     * @param db
     * @param cv
     * @param whereClause
     * @param whereArgs
     */
    void updateData(SQLiteDatabase db,ContentValues cv,String whereClause,String[] whereArgs);

    /**
     * 查询数据
     * @param db
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    Cursor queryData(SQLiteDatabase db,String[] columns,String selection,String[] selectionArgs,String sortOrder);

    /**
     * raw 方式查询数据
     * @param db
     * @param rawQuery
     * @param selectionArgs
     * @return
     */
    Cursor rawQueryData(SQLiteDatabase db,String rawQuery,String[] selectionArgs);

    /**
     * 执行SQL语句
     * @param db
     * @param sql
     */
    void execSQL(SQLiteDatabase db,String sql);

    /**
     * 批处理SQL语句
     * @param db
     * @param sqls
     */
    void batchExecSQL(SQLiteDatabase db,SqlHelper... sqls);

    /**
     * Name of the table this manager owns. UserTableManager builds its SELECT statements from it.
     */
    String getTableName();

    /**
     * Called for every manager during onUpgrade with the stored and target versions. Each manager
     * handles only the steps that concern its table.
     */
    void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
}
