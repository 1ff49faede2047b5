/*
 * Stores and reads paired devices in a Device table, keyed by account id and device address.
 * Writes turn a DeviceData into ContentValues and go through the inherited insertNewData,
 * updateData and deleteData methods. Reads build SQL text, run it with rawQueryData, rebuild
 * DeviceData objects from the rows and close each cursor before returning. queryDevices joins two
 * private queries into one list: devices of one category come first, with a chosen address moved
 * to the front, and all other categories follow.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnovex.pelbenix.fitbrick.data.DeviceData;

import java.util.ArrayList;
import java.util.List;

public class DeviceTableManager extends BaseTableManager implements DatabaseConstants.Columns.Device,DatabaseConstants.Tables.DeviceTable {

    @Override
    public void createTable(SQLiteDatabase db) {
        // If execSQL throws, setTransactionSuccessful is never reached, so endTransaction in the
        // finally block rolls the CREATE statement back.
        db.beginTransaction();
        try {
            /**
             * a_id:关联的account
             * address：设备的地址
             * name：设备的名称，可能为空
             * company：公司代码
             * category:设备类别代码
             * type:设备类型代码
             */
            db.execSQL("CREATE TABLE Device(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "a_id INTEGER NOT NULL, " +
                    "address TEXT, " +
                    "name TEXT, " +
                    "company INTEGER, " +
                    "category INTEGER, " +
                    "type INTEGER" + ");");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 插入设备信息
     * @param db SQLite
     * @param device 设备信息
     */
    public void insertDevice(SQLiteDatabase db,DeviceData device){
        // The new row gets its _id from AUTOINCREMENT, because getContentValues never puts _id.
        insertNewData(db,getContentValues(device));
    }

    /**
     * 更新设备信息
     * @param db SQLite
     * @param device 设备信息
     */
    public void updateDevice(SQLiteDatabase db,DeviceData device){
        // Rows are matched by account id and address together. The same address under two accounts
        // stays as two separate rows, and only the caller's account is rewritten.
        String whereClause = "a_id = ? AND " +
                "address = ?";
        String[] whereArgs = new String[]{String.valueOf(device.getAccountId()), String.valueOf(device.getAddress())};
        // All six data columns are rewritten, including a_id and address, with the same values
        // that were used to find the row.
        updateData(db,getContentValues(device),whereClause,whereArgs);
    }
    /**
     * 查询设备信息
     * @param db SQLite
     * @param accountId 账号ID
     * @param address 设备地址
     * @return 返回设备信息
     */
    public DeviceData queryDeviceByAddress(SQLiteDatabase db,int accountId,String address){
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append("Device").append(" WHERE ")
                .append("a_id").append(" = ? AND ")
                .append("address").append(" = ?;");
        String rawQuery = sb.toString();
        String[] selectionArgs = new String[]{String.valueOf(accountId),String.valueOf(address)};
        Cursor cursor = rawQueryData(db,rawQuery,selectionArgs);
        DeviceData deviceData = null;
        // Only the first matching row is read, and any further rows with the same account and
        // address are ignored. An empty result leaves deviceData null, which isExist relies on.
        if(cursor.moveToFirst()){
            deviceData = new DeviceData(cursor.getInt(cursor.getColumnIndexOrThrow("a_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("address")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("company")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("category")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        }
        cursor.close();
        return deviceData;
    }

    /**
     * 查询所有设备
     * @param db SQLite
     * @param accountId 账号ID
     * @param address 设备地址
     * @return 所有设备
     */
    public List<DeviceData> queryDevices(SQLiteDatabase db, int accountId, String address,int category){
        // Devices of the given category come back newest first. Example: rows B (_id 7), A (_id 5)
        // and C (_id 3) give B, A, C. If address is A, the steps below make it A, B, C.
        List<DeviceData> deviceDatas = queryDeviceByCategory(db, accountId, category);
        DeviceData deviceData = null;
        for(DeviceData tmp : deviceDatas){
            if(tmp.getAddress().equals(address)){
                deviceData = tmp;
                break;
            }
        }
        // If no device in this category has the address, the newest-first order is kept as it is.
        if(deviceData != null){
            deviceDatas.remove(deviceData);
            deviceDatas.add(0,deviceData);
        }
        // Devices from every other category are appended after these, sorted by category code, so
        // the requested category leads the list.
        deviceDatas.addAll(queryDeviceBesidesCategory(db,accountId,category));
        return deviceDatas;
    }

    /**
     * 根据设备类型查询所有设备
     * @param db SQLite
     * @param accountId 账号ID
     * @return 返回设备列表
     */
    private List<DeviceData> queryDeviceByCategory(SQLiteDatabase db, int accountId,int category){
        // ORDER BY _id desc puts the most recently inserted row first, because AUTOINCREMENT ids
        // only grow.
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append("Device").append(" WHERE ")
                .append("a_id").append(" = ? AND ")
                .append("category").append(" = ? ORDER BY ")
                .append("_id").append(" desc;");
        String rawQuery = sb.toString();
        String[] selectionArgs = new String[]{String.valueOf(accountId),String.valueOf(category)};
        Cursor cursor = rawQueryData(db,rawQuery,selectionArgs);
        List<DeviceData> deviceDatas = new ArrayList<>();
        DeviceData deviceData = null;
        // moveToNext starts from the fresh cursor's position before the first row, so every row is
        // visited. No rows gives an empty list, not null.
        while (cursor.moveToNext()){
            deviceData = new DeviceData(
                    cursor.getInt(cursor.getColumnIndexOrThrow("a_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("address")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("company")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("category")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            deviceDatas.add(deviceData);
        }
        cursor.close();
        return deviceDatas;
    }

    private List<DeviceData> queryDeviceBesidesCategory(SQLiteDatabase db, int accountId,int category){
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        // The != test leaves out the category already listed, and ORDER BY category groups the
        // remaining devices by ascending category code.
        sb.append("Device").append(" WHERE ")
                .append("a_id").append(" = ? AND ")
                .append("category").append(" != ? ORDER BY ")
                .append("category").append(";");
        String rawQuery = sb.toString();
        String[] selectionArgs = new String[]{String.valueOf(accountId),String.valueOf(category)};
        Cursor cursor = rawQueryData(db,rawQuery,selectionArgs);
        List<DeviceData> deviceDatas = new ArrayList<>();
        DeviceData deviceData = null;
        while (cursor.moveToNext()){
            deviceData = new DeviceData(
                    cursor.getInt(cursor.getColumnIndexOrThrow("a_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("address")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("company")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("category")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            deviceDatas.add(deviceData);
        }
        cursor.close();
        return deviceDatas;
    }
    /**
     * 删除设备地址
     * @param db SQLite
     * @param address 设备地址
     */
    public void deleteDeviceByAddress(SQLiteDatabase db,int accountId,String address){
        // Only this account's rows at the address are deleted; the same address under other
        // accounts stays.
        String whereClause = "a_id = ? AND " +
                "address = ? ";
        String[] whereArgs = new String[]{String.valueOf(accountId),String.valueOf(address)};
        deleteData(db,whereClause,whereArgs);
    }

    /**
     * 删除所有设备
     * @param db SQLite
     */
    public void deleteDeviceAll(SQLiteDatabase db){
        // No clause or arguments are passed, so, unlike deleteDeviceByAddress, nothing limits the
        // delete to one account or address.
        deleteData(db,null,null);
    }

    /**
     * A full DeviceData is built only to test it for null. The result is true when at least one
     * row has this account and address.
     */
    public boolean isExist(SQLiteDatabase db,int accountId,String address){
        return queryDeviceByAddress(db, accountId, address) != null;
    }

    /**
     * Left empty, so the Device table keeps its created schema through every version change.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * The keys must match the column names in createTable. _id is left out, so inserts get a fresh
     * id and updates never change it.
     */
    protected ContentValues getContentValues(DeviceData device){
        ContentValues cv = new ContentValues();
        cv.put("a_id",device.getAccountId());
        cv.put("address",device.getAddress());
        cv.put("name",device.getName());
        cv.put("company",device.getCompanyCode());
        cv.put("category",device.getCategory());
        cv.put("type",device.getType());
        return cv;
    }

    /**
     * Must match the table name in the CREATE TABLE statement above.
     */
    @Override
    public String getTableName() {
        return "Device";
    }
}
