/*
 * Round-trips a fat user, a baby user and a device through the shared DatabaseManager and checks
 * every field read back, then checks that deleting all devices empties the lookup by address. The
 * second test builds its own DatabaseOpenHelper with the device table's manager, opens and closes
 * it, deletes its file, and checks that reopening recreates the device table empty. Both run under
 * Robolectric, so the databases live in the test application's context.
 */
package com.calnovex.pelbenix.fitbrick.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;

import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Users and devices saved by the set screens come back unchanged when the app reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until ScalesApplication compiles
public class DatabaseManagerTest {

    @Test
    public void usersAndDeviceReadBackAsWritten() {
        // getInstance returns one manager bound to the application, so each insert and query below
        // goes through the same database.
        DatabaseManager manager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());

        // The pair -1 and 3 is the same key the query after the insert passes, so the row is read
        // back under the key it was written with.
        FatUserData fat = new FatUserData(-1, 3);
        fat.setNickname("Ann");
        fat.setIconUri("file:///data/crop_image.jpg");
        fat.setGender(2);
        fat.setBirth("1990/05/17");
        fat.setHeight(165);
        manager.insertFatUser(fat);
        FatUserData fatRead = manager.queryFatUser(-1, 3);
        assertEquals("Ann", fatRead.getNickname());
        assertEquals("file:///data/crop_image.jpg", fatRead.getIconUri());
        assertEquals(2, fatRead.getGender());
        assertEquals("1990/05/17", fatRead.getBirth());
        // The height is set from an int but read as a float, so a zero delta demands that 165
        // comes back as exactly 165.0.
        assertEquals(165f, fatRead.getHeight(), 0f);

        BabyUserData baby = new BabyUserData(-1, 4);
        baby.setNickname("Bo");
        // An icon value that is not a URI must still be stored and returned as the same plain
        // string.
        baby.setIconUri("Default");
        baby.setGender(1);
        baby.setBirth("2023/02/01");
        manager.insertBabyUser(baby);
        BabyUserData babyRead = manager.queryBabyUser(-1, 4);
        assertEquals("Bo", babyRead.getNickname());
        assertEquals("Default", babyRead.getIconUri());
        assertEquals(1, babyRead.getGender());
        assertEquals("2023/02/01", babyRead.getBirth());

        manager.insertDevice(new DeviceData(-1, "C8:FD:19:00:12:34", "W62", 1, 1, 255));
        DeviceData device = manager.queryDeviceByAddress(-1, "C8:FD:19:00:12:34");
        assertEquals("W62", device.getName());
        assertEquals(1, device.getCompanyCode());
        assertEquals(1, device.getCategory());
        assertEquals(255, device.getType());

        // Removing every device must also remove the row just inserted, so the same address lookup
        // then returns null.
        manager.deleteDeviceAll();
        assertNull(manager.queryDeviceByAddress(-1, "C8:FD:19:00:12:34"));
    }

    @Test
    public void aDeletedDatabaseIsCreatedAgainWithItsTables() {
        Context app = RuntimeEnvironment.getApplication();
        // Keyed by table name, the map hands the helper the manager that builds the device table.
        Map<String, ITableManager> managers = new HashMap<>();
        managers.put(DatabaseConstants.Tables.DeviceTable.TableName, new DeviceTableManager());
        // Its own file name keeps this database apart from the one DatabaseManager opens, so
        // deleting it leaves the first test's data alone.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(app, "again.db", null, 2, managers);
        helper.getWritableDatabase();
        // The connection is closed before the file is deleted, and the same helper object is
        // reused afterwards.
        helper.close();
        app.deleteDatabase("again.db");
        // queryNumEntries fails if the table is missing, so a count of 0 shows that reopening
        // after the delete ran table creation again and the new table starts empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getWritableDatabase(), DatabaseConstants.Tables.DeviceTable.TableName));
    }
}
