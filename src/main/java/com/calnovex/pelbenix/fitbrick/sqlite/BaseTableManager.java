/*
 * Implements the generic ITableManager operations on SQLiteDatabase and leaves getTableName to
 * subclasses, so every call targets the subclass's own table. Each operation begins a transaction,
 * runs its statement, marks the transaction successful and ends it in finally. If the statement
 * throws, the work is rolled back rather than committed. batchExecSQL runs several prepared
 * statements in one transaction, and getInsertSqlHelper builds an SqlHelper of the kind
 * batchExecSQL takes from ContentValues.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class BaseTableManager implements ITableManager
{
    @Override
    public void insertNewData(SQLiteDatabase db, ContentValues values)
    {
        db.beginTransaction();
        try
        {
            // insert returns the new row id, or -1 on error. That value is not passed back to the
            // caller.
            db.insert(getTableName(), null, values);

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void deleteData(SQLiteDatabase db, String whereClause, String[] whereArgs)
    {
        db.beginTransaction();
        try
        {
            // A null whereClause deletes every row of the table. The whereArgs replace the ? marks
            // in whereClause in order.
            db.delete(getTableName(), whereClause, whereArgs);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void updateData(SQLiteDatabase db, ContentValues values, String whereClause, String[] whereArgs)
    {
        db.beginTransaction();
        try
        {
            // As with delete, a null whereClause applies the values to every row.
            db.update(getTableName(), values, whereClause, whereArgs);

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public Cursor queryData(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String orderBy)
    {
        Cursor cursor;

        db.beginTransaction();
        try
        {
            // Grouping and having are always passed as null, so this method offers only filtering
            // and ordering. A null columns array selects all columns.
            cursor = db.query(getTableName(), columns, selection, selectionArgs, null, null, orderBy);

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }

        // The open cursor goes back to the caller, who must close it; the subclass cursor readers
        // do so.
        return cursor;
    }

    @Override
    public void batchExecSQL(SQLiteDatabase db, SqlHelper ... sqlHelpers)
    {
        db.beginTransaction();
        try
        {
            // Statements run in array order inside one transaction, so either all of them take
            // effect or, if any throws, none do.
            for (SqlHelper sqlHelper : sqlHelpers)
            {
                db.execSQL(sqlHelper.sql, sqlHelper.bindArgs);
            }

            db.setTransactionSuccessful();

            StringBuilder sb = new StringBuilder();
            sb.append("Execute SQL statement, [");
            for(SqlHelper sqlHelper : sqlHelpers)
            {
                sb.append(sqlHelper.toString()).append(", ");
            }
            sb.delete(sb.length() - 2, sb.length());
            sb.append("].");
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void execSQL(SQLiteDatabase db, String sql)
    {
        db.beginTransaction();
        try
        {
            db.execSQL(sql);

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public Cursor rawQueryData(SQLiteDatabase db, String sql, String[] selectionArgs)
    {
        Cursor cursor;

        db.beginTransaction();
        try
        {
            // Each entry of selectionArgs binds the matching ? in sql, in order.
            cursor = db.rawQuery(sql, selectionArgs);

            db.setTransactionSuccessful();

            StringBuilder sb = new StringBuilder();
            sb.append("Runs the provided SQL, [");
            sb.append(sql).append("], [");
            for (String selectionArg : selectionArgs)
            {
                sb.append(selectionArg).append(", ");
            }
            sb.delete(sb.length() - 2, sb.length());
            sb.append("], in order to query data, and the numbers of rows in the cursor is ").append(cursor.getCount());
        }
        finally
        {
            db.endTransaction();
        }

        return cursor;
    }

    /**
     * Constructs a SQL insert statement with the provided table name and values.
     *
     * @param table      The name of the table.
     * @param initialValues The insert values for the fields.
     * @return A {@link SqlHelper} holding the statement with one "?" placeholder per value and
     * the matching bind arguments; with no values, a statement inserting a NULL row and no bind arguments.
     */
    protected SqlHelper getInsertSqlHelper(String table, ContentValues initialValues)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(table).append('(');
        // M counts the values. Null and empty ContentValues both leave it at 0, which picks the
        // column-less branch below and a null bindArgs.
        int M = 0;
        if(initialValues!=null && initialValues.size()>0) M=initialValues.size();

        Object[] bindArgs = (M>0)?(new Object[M]):(null);

        if(M>0) {
            int i=0;
            // Column names and bind arguments are filled in the same loop, so the i-th name always
            // pairs with the i-th argument, whatever order keySet yields. Example: {a_id=1,
            // u_id=2} gives INSERT INTO BabyWeight(a_id,u_id) VALUES (?,?) with bindArgs [1, 2].
            for (String colName : initialValues.keySet())
            {
                sb.append((i > 0) ? "," : "");
                sb.append(colName);
                bindArgs[i++] = initialValues.get(colName);
            }
            sb.append(')');
            sb.append(" VALUES (");
            // One ? per value, so the statement expects exactly M bound arguments, matching
            // bindArgs.length.
            for (i=0; i<M; i++) {
                sb.append((i > 0) ? ",?" : "?");
            }
        } else {
            sb.append("null) VALUES (NULL");
        }
        sb.append(')');

        return new SqlHelper(sb.toString(), bindArgs);
    }
}
