package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrilor.lib.utils.DateUtils;
import com.calnovex.pelbenix.fitbrick.data.WeightData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 根据规格处理称重数据库
 */

abstract class WeightTableManager<T extends WeightData> extends BaseTableManager implements DatabaseConstants.Columns.Weight {

    protected abstract ContentValues getContentValues(T data);

    protected abstract T getWeightByCursor(Cursor cursor);

    protected abstract List<T> getWeightsByCursor(Cursor cursor);

    /**
     * Insert data.
     *
     * @param database database
     * @param data the data
     */
    public void insertWeight(SQLiteDatabase database, T data) {
        insertNewData(database, getContentValues(data));
    }

    /**
     * Insert data by batch.
     *
     * @param database database
     * @param weights the list of weight data
     */
    public void batchInsertWeight(SQLiteDatabase database, List<T> weights) {
        // One insert statement is built per item, in list order, and all are handed to
        // batchExecSQL together.
        SqlHelper[] helpers = new SqlHelper[weights.size()];
        for (int i = 0; i < weights.size(); i++) {
            helpers[i] = getInsertSqlHelper(getTableName(), getContentValues(weights.get(i)));
        }
        batchExecSQL(database, helpers);
    }

    /**
     * Delete data by accountId, userId, and measured time.
     *
     * @param database database
     * @param data the data
     */
    public void deleteDataByOnce(SQLiteDatabase database, T data) {
        // Every row matching this account, user and measured time is deleted, so duplicate
        // readings with the same timestamp all go at once.
        deleteData(database, "a_id = ? AND u_id = ? AND measured_time = ?",
                new String[]{ String.valueOf(data.getAccountId()), String.valueOf(data.getUserId()), String.valueOf(data.getMeasuredTime()) });
    }

    /**
     * Delete data by accountId and userId.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     */
    public void deleteDataByUser(SQLiteDatabase database, int accountId, int userId) {
        deleteData(database,
                "a_id = ? AND u_id = ?",
                new String[]{ String.valueOf(accountId), String.valueOf(userId) });
    }

    /**
     * Query last weight data by accountId and userId.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @return weight data
     */
    public T queryLastWeight(SQLiteDatabase database, int accountId, int userId) {
        // "Last" means the most recently inserted row by _id, not the greatest measured_time; a
        // reading inserted late with an older timestamp still comes first.
        String sql = "SELECT * FROM " + getTableName() + " WHERE "
                + "a_id = ? "
                + "AND u_id = ? "
                + "ORDER BY _id DESC";
        Cursor cursor = rawQueryData(database, sql, new String[] { String.valueOf(accountId), String.valueOf(userId)});
        // Only the first row of this newest-first cursor is used as the result.
        return getWeightByCursor(cursor);
    }

    /**
     * Query dates as Calendar when weight data were recorded.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @return a set of 'Calendar'
     */
    public Set<Calendar> queryRecordDays(SQLiteDatabase database, int accountId, int userId) {
        String selection = "a_id = ? AND u_id = ?;";
        String[] selectionArgs = new String[]{ String.valueOf(accountId), String.valueOf(userId) };
        Cursor cursor = queryData(database,
                new String[]{ "measured_time" }, selection, selectionArgs, "measured_time DESC");
        // Calendar equality compares the full instant, so this set keeps one entry per distinct
        // timestamp, not per day; two readings on one day give two entries. The DESC order is also
        // lost in the HashSet.
        Set<Calendar> days = new HashSet<>();
        while (cursor.moveToNext()) {
            // measured_time is stored in seconds.
            int measuredTime = cursor.getInt(cursor.getColumnIndexOrThrow("measured_time"));
            Calendar calendar = Calendar.getInstance();
            // Widen to long before scaling to milliseconds, or the int product overflows:
            // 1,500,000,000 s * 1000 is far above Integer.MAX_VALUE.
            calendar.setTimeInMillis(measuredTime * 1000L);
            days.add(calendar);
        }
        cursor.close();
        return days;
    }

    /**
     * Query data in one day.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @param date date
     * @return List of weight data
     */
    public List<T> queryDataInDay(SQLiteDatabase database, int accountId, int userId, Date date) {
        // The read runs inside a transaction that is ended in finally, even when the query throws.
        database.beginTransaction();
        try {
            List<T> list = dataInDay(database, accountId, userId, date);
            database.setTransactionSuccessful();
            return list;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Query data in one week.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @param date date
     * @return List of weight data
     */
    public List<T> queryDataInWeek(SQLiteDatabase database, int accountId, int userId, Date date) {
        return dataInPeriod(database, accountId, userId, DateUtils.getFirstDayOfWeek(date), DateUtils.getLastDayOfWeek(date));
    }

    /**
     * Query data in one month.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @param date date
     * @return List of weight data
     */
    public List<T> queryDataInMonth(SQLiteDatabase database, int accountId, int userId, Date date) {
        return dataInPeriod(database, accountId, userId, DateUtils.getFirstDayOfMonth(date), DateUtils.getLastDayOfMonth(date));
    }

    /**
     * Query data in one year.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @param date date
     * @return List of weight data
     */
    public List<T> queryDataInYear(SQLiteDatabase database, int accountId, int userId, Date date) {
        return dataInPeriod(database, accountId, userId, DateUtils.getFirstDayOfYear(date), DateUtils.getLastDayOfYear(date));
    }

    /**
     * Get all data in the same day as the specified date.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @param date date
     * @return List of weight data
     */
    protected List<T> dataInDay(SQLiteDatabase database, int accountId, int userId, Date date) {
        // The day bounds are converted to whole seconds to match measured_time. Both ends are
        // inclusive, from the first moment of the day to its last.
        int beginTime = (int)(DateUtils.getFirstZeroOfDate(date).getTime() / 1000L);
        int endTime = (int)(DateUtils.getLastOfDate(date).getTime() / 1000L);
        // Rows come newest first, which lastMeasuredInDay relies on when it takes index 0.
        String sql = "SELECT distinct measured_time as t1, * FROM " + getTableName() + " WHERE "
                + "a_id = ? AND u_id = ? AND "
                + "measured_time >= ? AND measured_time <= ? ORDER BY measured_time DESC;";
        Cursor cursor = rawQueryData(database, sql, new String[] { String.valueOf(accountId), String.valueOf(userId),
                String.valueOf(beginTime), String.valueOf(endTime) });
        return getWeightsByCursor(cursor);
    }

    /**
     * get the last measured data in the same day as the specified date.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @param date date
     * @return weight data
     */
    protected T lastMeasuredInDay(SQLiteDatabase database, int accountId, int userId, Date date) {
        List<T> weights = dataInDay(database, accountId, userId, date);
        // An empty day yields null, not an exception.
        return weights.isEmpty() ? null : weights.get(0);
    }

    /**
     * Get data in one period of time.
     *
     * @param database database
     * @param accountId accountId of the user
     * @param userId userId of the user
     * @param firstDay first day of the period
     * @param lastDay last day of the period
     * @return the list
     */
    protected ArrayList<T> dataInPeriod(SQLiteDatabase database, int accountId, int userId, Date firstDay, Date lastDay) {
        // Returns one entry per calendar day from firstDay through lastDay inclusive, each the
        // day's latest reading or null if there is none. For example, a 7-day week gives 7
        // entries. firstDay must not be after lastDay, because the loop stops only when the
        // advanced day reaches the day after lastDay.
        database.beginTransaction();
        try {
            ArrayList<T> weights = new ArrayList<>();
            while (true) {
                T lastWeight = lastMeasuredInDay(database, accountId, userId, firstDay);
                // Null is added for days without data, so each index stays aligned to its day
                // offset.
                weights.add(lastWeight);
                firstDay = DateUtils.addOneDay(firstDay);
                // Days are compared by calendar day rather than by instant, so time-of-day
                // differences between firstDay and lastDay do not matter.
                boolean isSameDay = DateUtils.isSameDay(firstDay, DateUtils.addOneDay(lastDay));
                if (isSameDay) {
                    database.setTransactionSuccessful();
                    return weights;
                }
            }
        } finally {
            database.endTransaction();
        }
    }
}
