/*
 * Gives user-profile tables shared operations keyed by account id and user id, and builds each
 * statement against the subclass's getTableName. Subclasses supply the mapping from object to
 * ContentValues and the cursor readers. queryUserById and queryUsersExceptId leave closing their
 * cursors to those readers.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnovex.pelbenix.fitbrick.data.UserData;

import java.util.List;

/**
 * 针对用户表的管理
 * @param <T>
 */
abstract class UserTableManager<T extends UserData> extends BaseTableManager implements DatabaseConstants.Columns.User {
    /**
     * Passes straight to insertNewData, for callers that already hold ContentValues.
     */
    protected void insertUser(SQLiteDatabase db,ContentValues cv){
        insertNewData(db,cv);
    }
    protected void updateUser(SQLiteDatabase db,ContentValues cv,int accountId,String address,int userId){
        String whereClause = "a_id = ? AND " +
                "address = ? AND " + "u_id = ?";
        String[] whereArgs = new String[]{String.valueOf(accountId),String.valueOf(address),String.valueOf(userId)};
        updateData(db,cv,whereClause,whereArgs);
    }
    public void insertUser(SQLiteDatabase db,T user){
        insertNewData(db,getContentValues(user));
    }
    public void updateUser(SQLiteDatabase db,T user){
        // Rows are matched by a_id and u_id. The new values carry u_id from the same object, so
        // the id itself does not change here.
        String whereClause = "a_id = ? AND " + "u_id = ?";
        String[] whereArgs = new String[]{String.valueOf(user.getAccountId()),String.valueOf(user.getUserId())};
        ContentValues cv = getContentValues(user);
        updateData(db,cv,whereClause,whereArgs);
    }

    /**
     * Example: accountId 3, oldUserId 10 and newUserId 12 change u_id from 10 to 12 on rows with
     * a_id 3. Every other column is left as it was.
     */
    public void updateUserId(SQLiteDatabase db,int accountId,int newUserId,int oldUserId){
        String whereClause = "a_id = ? AND " + "u_id = ?";
        String[] whereArgs = new String[]{String.valueOf(accountId),String.valueOf(oldUserId)};
        ContentValues cv = new ContentValues();
        cv.put("u_id",newUserId);
        updateData(db,cv,whereClause,whereArgs);
    }

    public T queryUserById(SQLiteDatabase db,int accountId,int id){
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append(getTableName()).append(" WHERE ")
                .append("a_id").append(" = ? AND ")
                .append("u_id").append(" = ?;");
        String[] selectionArgs = new String[]{String.valueOf(accountId),String.valueOf(id)};
        Cursor cursor = rawQueryData(db,sb.toString(),selectionArgs);
        // The subclass reader must close the cursor, because this method does not.
        return getUserByCursor(cursor);
    }

    /**
     * Returns every other user of the account, sorted by ascending u_id, with the cursor again
     * closed by the subclass reader.
     */
    public List<T> queryUsersExceptId(SQLiteDatabase db,int accountId,int id){
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append(getTableName()).append(" WHERE ")
                .append("a_id").append(" = ? AND ")
                .append("u_id").append(" != ? ORDER BY ")
                .append("u_id").append(";");
        String[] selectionArgs = new String[]{String.valueOf(accountId),String.valueOf(id)};
        Cursor cursor = rawQueryData(db,sb.toString(),selectionArgs);
        return getUsersByCursor(cursor);
    }
    public int getUserCounts(SQLiteDatabase db){
        // No selection is passed, so, unlike the other methods, the count is not limited to one
        // account.
        Cursor cursor = queryData(db,null,null,null,null);
        int c =cursor.getCount();
        cursor.close();
        return c;
    }
    public void deleteUser(SQLiteDatabase db,int accountId,int userId){
        String whereClause = "a_id = ? AND " + "u_id = ?";
        String[] whereArgs = new String[]{String.valueOf(accountId),String.valueOf(userId)};
        deleteData(db,whereClause,whereArgs);
    }

    /**
     * 子类必须实现
     * 通过Cursor获取对应的User对象
     * @param cursor
     * @return
     */
    protected abstract T getUserByCursor(Cursor cursor);

    /**
     * 子类必须实现
     * 通过Cursor获取对应的User对象列表
     * @param cursor
     * @return
     */
    protected abstract List<T> getUsersByCursor(Cursor cursor);

    /**
     * 子类必须实现
     * 通过User对象获取cv
     * @param user
     * @return
     */
    protected abstract ContentValues getContentValues(T user);
}
