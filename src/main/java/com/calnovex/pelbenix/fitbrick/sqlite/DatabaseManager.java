/*
 * Gives the app one shared entry point to its SQLite data through a lazily created singleton. It
 * registers one table manager per table, opens the database once, and forwards each CRUD call to
 * the right manager together with the shared SQLiteDatabase. Every public method looks its manager
 * up by a table-name constant and casts it to the concrete type, so the registration keys and
 * these lookups must stay in step. Callers deal only in data objects, ids and addresses, while
 * SQL, cursors and transactions stay inside the managers.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseManager
{
    /**
     * Null until the first getInstance call, then reused for the life of the process.
     */
    private static DatabaseManager instance;
    /**
     * Passed to DatabaseOpenHelper as the schema version. BabyWeightTableManager's upgrade acts
     * only when moving from 1 to this value of 2, so raising it needs a matching upgrade step.
     */
    private static final int DatabaseVersion = 2;

    /**
     * A single writable handle opened in the constructor and passed to every manager call.
     */
    private SQLiteDatabase db;
    /**
     * Keyed by each table's TableName constant, so getTableManager can find a manager from the
     * same constant the wrappers use.
     */
    private Map<String, ITableManager> tableManagers;


    private DatabaseManager(Context appContext)
    {
        tableManagers = new HashMap<>();

        // Five managers are registered. A table left out here makes getTableManager return null,
        // and its wrappers then throw NullPointerException.
        tableManagers.put(DatabaseConstants.Tables.FatUserTable.TableName, new FatUserTableManager());
        tableManagers.put(DatabaseConstants.Tables.FatWeightTable.TableName, new FatWeightTableManager());
        tableManagers.put(DatabaseConstants.Tables.BabyUserTable.TableName, new BabyUserTableManager());
        tableManagers.put(DatabaseConstants.Tables.BabyWeightTable.TableName, new BabyWeightTableManager());
        tableManagers.put(DatabaseConstants.Tables.DeviceTable.TableName, new DeviceTableManager());

        // The manager map is filled before this line because the helper receives it.
        DatabaseOpenHelper openHelper = new DatabaseOpenHelper(appContext, DatabaseConstants.DATABASE_NAME, null, DatabaseVersion, tableManagers);
        // Opening happens during construction, so the first getInstance call does that work on
        // whichever thread makes it.
        db = openHelper.getWritableDatabase();
    }

    public static DatabaseManager getInstance(Context context)
    {
        // Only the first call's context is used to build the manager, and contexts passed on later
        // calls are ignored.
        if(instance == null)
        {
            instance = new DatabaseManager(context);
        }

        return instance;
    }


    /**
     * Returns null for a name that was not registered in the constructor. The typed wrappers below
     * cast the result to the concrete manager class.
     */
    public ITableManager getTableManager(String tableName)
    {
        return tableManagers.get(tableName);
    }


    /* ***************************************************************************FAT CURD************************************************************************** */

    public void insertFatUser(FatUserData newUser)
    {
        // The cast holds because the FatUserTable key was registered with a FatUserTableManager.
        // Changing either side breaks every Fat user method with a ClassCastException.
        FatUserTableManager manager = (FatUserTableManager) getTableManager(DatabaseConstants.Tables.FatUserTable.TableName);
        manager.insertUser(db, newUser);
    }

    public void updateFatUser(FatUserData fatUser)
    {
        FatUserTableManager manager = (FatUserTableManager) getTableManager(DatabaseConstants.Tables.FatUserTable.TableName);
        manager.updateUser(db, fatUser);
    }

    /**
     * The parameter order is (accountId, newId, oldId) and is forwarded unchanged, so callers must
     * not swap the two ids.
     */
    public void updateFatUserId(int accountId, int newId, int oldId)
    {
        FatUserTableManager manager = (FatUserTableManager) getTableManager(DatabaseConstants.Tables.FatUserTable.TableName);
        manager.updateUserId(db, accountId, newId, oldId);
    }

    public FatUserData queryFatUser(int accountId, int userId)
    {
        FatUserTableManager manager = (FatUserTableManager) getTableManager(DatabaseConstants.Tables.FatUserTable.TableName);
        return manager.queryUserById(db, accountId, userId);
    }

    public List<FatUserData> queryFatUsers(int accountId, int userId)
    {
        FatUserTableManager manager = (FatUserTableManager) getTableManager(DatabaseConstants.Tables.FatUserTable.TableName);
        return manager.queryUsersExceptId(db, accountId, userId);
    }

    public void deleteFatUser(int accountId, int userId)
    {
        FatUserTableManager manager = (FatUserTableManager) getTableManager(DatabaseConstants.Tables.FatUserTable.TableName);
        manager.deleteUser(db, accountId, userId);
    }

    /**
     * Only the database handle is passed, so the manager gets no account id to limit the count by.
     */
    public int getFatUserCounts()
    {
        FatUserTableManager manager = (FatUserTableManager) getTableManager(DatabaseConstants.Tables.FatUserTable.TableName);
        return manager.getUserCounts(db);
    }

    /* ***************************************************************************BABY CURD************************************************************************** */

    public void insertBabyUser(BabyUserData newUser)
    {
        // The Baby user methods mirror the Fat ones above but go through the BabyUserTable key and
        // its BabyUserTableManager.
        BabyUserTableManager manager = (BabyUserTableManager) getTableManager(DatabaseConstants.Tables.BabyUserTable.TableName);
        manager.insertUser(db, newUser);
    }

    public void updateBabyUser(BabyUserData babyUser)
    {
        BabyUserTableManager manager = (BabyUserTableManager) getTableManager(DatabaseConstants.Tables.BabyUserTable.TableName);
        manager.updateUser(db, babyUser);
    }

    public void updateBabyUserId(int accountId, int newId, int oldId)
    {
        BabyUserTableManager manager = (BabyUserTableManager) getTableManager(DatabaseConstants.Tables.BabyUserTable.TableName);
        manager.updateUserId(db, accountId, newId, oldId);
    }

    public BabyUserData queryBabyUser(int accountId, int userId)
    {
        BabyUserTableManager manager = (BabyUserTableManager) getTableManager(DatabaseConstants.Tables.BabyUserTable.TableName);
        return manager.queryUserById(db, accountId, userId);
    }

    public List<BabyUserData> queryBabyUsers(int accountId, int userId)
    {
        BabyUserTableManager manager = (BabyUserTableManager) getTableManager(DatabaseConstants.Tables.BabyUserTable.TableName);
        return manager.queryUsersExceptId(db, accountId, userId);
    }

    public void deleteBabyUser(int accountId, int userId)
    {
        BabyUserTableManager manager = (BabyUserTableManager) getTableManager(DatabaseConstants.Tables.BabyUserTable.TableName);
        manager.deleteUser(db, accountId, userId);
    }

    /**
     * As with getFatUserCounts, no account id reaches the manager.
     */
    public int getBabyUserCounts()
    {
        BabyUserTableManager manager = (BabyUserTableManager) getTableManager(DatabaseConstants.Tables.BabyUserTable.TableName);
        return manager.getUserCounts(db);
    }

    /*****************************************************************************DEVICE CURD******************************************************************************/

    public void insertDevice(DeviceData newDevice)
    {
        // Device methods identify a device by account id plus address instead of a numeric user
        // id.
        DeviceTableManager manager = (DeviceTableManager) getTableManager(DatabaseConstants.Tables.DeviceTable.TableName);
        manager.insertDevice(db, newDevice);
    }

    public void updateDevice(DeviceData devData)
    {
        DeviceTableManager manager = (DeviceTableManager) getTableManager(DatabaseConstants.Tables.DeviceTable.TableName);
        manager.updateDevice(db, devData);
    }

    public DeviceData queryDeviceByAddress(int accountId, String address)
    {
        DeviceTableManager manager = (DeviceTableManager) getTableManager(DatabaseConstants.Tables.DeviceTable.TableName);
        return manager.queryDeviceByAddress(db, accountId, address);
    }

    /**
     * accountId, address and category are forwarded as given. DeviceTableManager decides how they
     * narrow the result.
     */
    public List<DeviceData> queryDevices(int accountId, String address, int category)
    {
        DeviceTableManager manager = (DeviceTableManager)getTableManager(DatabaseConstants.Tables.DeviceTable.TableName);
        return manager.queryDevices(db, accountId, address, category);
    }

    public void deleteDevice(int accountId, String address)
    {
        DeviceTableManager manager = (DeviceTableManager) getTableManager(DatabaseConstants.Tables.DeviceTable.TableName);
        manager.deleteDeviceByAddress(db, accountId, address);
    }

    /**
     * No account id is passed, so the manager has nothing to scope the deletion to.
     */
    public void deleteDeviceAll()
    {
        DeviceTableManager manager = (DeviceTableManager) getTableManager(DatabaseConstants.Tables.DeviceTable.TableName);
        manager.deleteDeviceAll(db);
    }

    public boolean isDeviceExist(int accountId, String address)
    {
        // Answers existence for the (accountId, address) pair without handing a DeviceData back to
        // the caller.
        DeviceTableManager manager = (DeviceTableManager) getTableManager(DatabaseConstants.Tables.DeviceTable.TableName);
        return manager.isExist(db, accountId, address);
    }

    /*****************************************************************************FAT WEIGHT RECORD******************************************************************************/

    /**
     * 插入一条体脂记录数据
     * @param newData 新体脂数据
     * */
    public void insertFatWeight(FatWeightData newData)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        manager.insertWeight(db, newData);
    }

    public void batchInsertFatWeight(List<FatWeightData> newDataList)
    {
        // The whole list goes to the manager in a single call, using the same shared handle as the
        // single insert.
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        manager.batchInsertWeight(db, newDataList);
    }

    /**
     * 查询最后一条体脂记录
     * @param accountId 账号ID
     * @param userId 用户ID
     * @return 返回最后一条体脂数据
     * */
    public FatWeightData queryLastFatWeight(int accountId, int userId)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        return manager.queryLastWeight(db, accountId, userId);
    }

    /**
     * 查询天数据
     * @param accountId 账号ID
     * @param userId 用户ID
     * @param datetime 时间戳
     * @return 满足条件的天数据列表
     * */
    public List<FatWeightData> queryFatWeightInDay(int accountId, int userId, Date datetime)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        // The day, week, month and year wrappers differ only in which manager method turns
        // datetime into a period.
        return manager.queryDataInDay(db, accountId, userId, datetime);
    }

    /**
     * 查询周数据
     * @param accountId 账号ID
     * @param userId 用户ID
     * @param datetime 时间戳
     * @return 满足条件的周数据列表
     * */
    public List<FatWeightData> queryFatWeightInWeek(int accountId, int userId, Date datetime)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        return manager.queryDataInWeek(db, accountId, userId, datetime);
    }

    /**
     * 查询月数据
     * @param accountId 账号ID
     * @param userId 用户ID
     * @param datetime 时间戳
     * @return 满足条件的月数据列表
     * */
    public List<FatWeightData> queryFatWeightInMonth(int accountId, int userId, Date datetime)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        return manager.queryDataInMonth(db, accountId, userId, datetime);
    }

    /**
     * 查询年数据
     * @param accountId 账号ID
     * @param userId 用户ID
     * @param datetime 时间戳
     * @return 满足条件的年数据列表
     * */
    public List<FatWeightData> queryFatWeightInYear(int accountId, int userId, Date datetime)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        return manager.queryDataInYear(db, accountId, userId, datetime);
    }

    /**
     * 查询日期集
     * @param accountId 账号ID
     * @param userId 用户ID
     * @return 日期集
     * */
    public Set<Calendar> queryFatRecordDays(int accountId, int userId)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        return manager.queryRecordDays(db, accountId, userId);
    }

    /**
     * 删除给定的体脂数据
     * @param data 体脂数据
     * */
    public void deleteFatDataByOnce(FatWeightData data)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        // The whole record is passed, so the manager decides which of its fields identify the row
        // to delete.
        manager.deleteDataByOnce(db, data);
    }

    /**
     * 删除一个用户的所有体脂数据
     * @param accountId 账号ID
     * @param userId 用户ID
     * */
    public void deleteFatDataByUser(int accountId, int userId)
    {
        FatWeightTableManager manager = (FatWeightTableManager) getTableManager(DatabaseConstants.Tables.FatWeightTable.TableName);
        // Touches only the FatWeight table. The user's FatUser row stays until deleteFatUser is
        // called.
        manager.deleteDataByUser(db, accountId, userId);
    }

    /*****************************************************************************BABY WEIGHT RECORD******************************************************************************/

    public void insertBabyWeight(BabyWeightData newData)
    {
        // The Baby weight methods mirror the Fat weight ones but go through the BabyWeightTable
        // key, whose manager writes the company code and three measurement columns.
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        manager.insertWeight(db, newData);
    }

    public void batchInsertBabyWeight(List<BabyWeightData> newDataList)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        manager.batchInsertWeight(db, newDataList);
    }

    public BabyWeightData queryLastBabyWeight(int accountId, int userId)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        return manager.queryLastWeight(db, accountId, userId);
    }

    /**
     * datetime picks the period exactly as in the matching Fat query, but the rows come from
     * BabyWeight.
     */
    public List<BabyWeightData> queryBabyWeightInDay(int accountId, int userId, Date datetime)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        return manager.queryDataInDay(db, accountId, userId, datetime);
    }

    public List<BabyWeightData> queryBabyWeightInWeek(int accountId, int userId, Date datetime)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        return manager.queryDataInWeek(db, accountId, userId, datetime);
    }

    public List<BabyWeightData> queryBabyWeightInMonth(int accountId, int userId, Date datetime)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        return manager.queryDataInMonth(db, accountId, userId, datetime);
    }

    public List<BabyWeightData> queryBabyWeightInYear(int accountId, int userId, Date datetime)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        return manager.queryDataInYear(db, accountId, userId, datetime);
    }

    /**
     * Same contract as queryFatRecordDays, applied to the baby records of this account and user.
     */
    public Set<Calendar> queryBabyRecordDays(int accountId, int userId)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        return manager.queryRecordDays(db, accountId, userId);
    }

    public void deleteBabyDataByOnce(BabyWeightData data)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        manager.deleteDataByOnce(db, data);
    }

    /**
     * Like deleteFatDataByUser, this removes only the measurement rows and leaves the BabyUser
     * profile in place.
     */
    public void deleteBabyDataByUser(int accountId, int userId)
    {
        BabyWeightTableManager manager = (BabyWeightTableManager) getTableManager(DatabaseConstants.Tables.BabyWeightTable.TableName);
        manager.deleteDataByUser(db, accountId, userId);
    }
}
