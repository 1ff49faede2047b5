/*
 * Drives the app end to end under Robolectric: AppHost launches the splash screen, advances time
 * with idle and taps views, while SimulatedScale plays a scale whose stored users, history, unit
 * and connection the tests inspect. Each test first seeds the database and the
 * "AppSharedPreferences" file as the device and user screens would, so launching lands on a bound
 * scale with a current user. Tapping the FAB opens the measure screen, which connects, writes the
 * user profile, removes deleted users, imports history and, after stepOn, saves the result and
 * switches to the scale screen. Further tests cover failing to connect, retrying, losing the
 * connection and pushing a chosen unit to a W59 from the units screen.
 */
package com.calnovex.pelbenix.fitbrick.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.SplashActivity;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.host.SimulatedScale;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Measuring over GATT from the home screen's FAB on the fat scales of the three companies and on a
 * baby scale, the measure screen's states, and the units screen pushing the unit to a W59 scale.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {
    /**
     * The saved device, the LastDeviceAddress preference and every simulated scale share this
     * address, which is how the app finds the simulated scale.
     */
    private static final String ADDRESS = "C8:47:8C:10:20:30";
    /** The id a new local user has until a scale gives one. */
    private static final int NEW = 1073741823;
    /**
     * Times in seconds; DAY2 is exactly one day (86400 s) after DAY1, so history rows at the two
     * times fall on different days for the per-day queries.
     */
    private static final int DAY1 = 1700000000, DAY2 = DAY1 + 86400;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads: tests write keys into it before launching and read
     * keys back to see what the app saved.
     */
    private final SharedPreferences pref = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);

    private DatabaseManager db() {
        return DatabaseManager.getInstance(app);
    }

    /** A bound device and a fat user, as the device and user screens leave them. */
    private void bindFat(DeviceData device, int userId) {
        db().insertDevice(device);
        addFatUser(userId, "Ann", "1990/05/01", 170);
        // Along with the device and user just inserted, these keys give the launch a bound
        // address, LastAppScale 1 for the fat screens (the baby test stores 0) and the current fat
        // user, without going through setup screens.
        pref.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", ADDRESS)
                .putInt("LastAppScale", 1).putInt("FatLastUser", userId).apply();
    }

    private void addFatUser(int userId, String name, String birth, float height) {
        // Users are keyed by -1 and the user id, the same pair the queries in the tests pass.
        FatUserData user = new FatUserData(-1, userId);
        user.setNickname(name);
        user.setIconUri("Default");
        user.setGender(1);
        user.setBirth(birth);
        user.setHeight(height);
        db().insertFatUser(user);
    }

    private static SimulatedScale gattScale(String name, int company, int category, int type, float kg) {
        // Every GATT scale here uses ADDRESS; kg is the weight the scale reports, which the tests
        // expect to find saved.
        return new SimulatedScale(SimulatedScale.GATT, ADDRESS, name, company, category, type, kg, 500);
    }

    /** From the start, the FAB on the home screen; the measure screen connects to the scale. */
    private static AppHost tapFab() {
        // Idles let the splash screen reach home before the FAB tap and let the measure screen
        // connect and write the profile; tests needing more time add their own idle.
        return new AppHost().launch(SplashActivity.class).idle(2500).tap(R.id.fab).idle(3000);
    }

    private static void assertShows(AppHost host, String... texts) {
        // The screen dump is the failure message, so a missing text shows what was on screen
        // instead.
        for (String text : texts) assertTrue(host.screen(), host.screen().contains(text));
    }

    private static int[] profile(SimulatedScale scale, int id) {
        int[] user = scale.users.get(id);
        assertNotNull("no user " + id + " on the scale: " + scale.users.keySet(), user);
        // Only entries 0 and 2 of the scale's user array are returned; the tests compare them with
        // the gender and height the app stored, e.g. {1, 170} for gender 1 and 170 cm.
        return new int[]{user[0], user[2]};
    }

    @Test
    public void calnoVexScaleGetsTheProfileAndTheLockedResultIsSaved() {
        // near() makes the scale reachable before launch, so the first connection attempt
        // succeeds.
        SimulatedScale scale = gattScale("Body Scale", 0, 1, 1, 65.5f).near();
        bindFat(new DeviceData(-1, ADDRESS, "Body Scale", 0, 1, 1), NEW);
        AppHost host = tapFab();
        assertEquals("FatMeasureFragment", host.fragment().getClass().getSimpleName());
        // The new local user is written to slot 1 of an empty scale with gender 1 and height 170.
        assertArrayEquals(new int[]{1, 170}, profile(scale, 1));
        scale.stepOn();
        host.idle(1000).screenshot("fat_measuring");
        assertShows(host, "Measuring…", "Kg");
        // While measuring, the weight is shown with exactly one decimal.
        assertTrue(((TextView) host.view(R.id.weight_value)).getText().toString().matches("\\d+\\.\\d"));
        host.idle(2000);
        assertEquals("FatScaleFragment", host.fragment().getClass().getSimpleName());
        // Once the result locks, the screen becomes FatScaleFragment and the row saved under NEW
        // carries the scale's 65.5 kg, company code 0 and a fat value above 0.
        FatWeightData saved = db().queryLastFatWeight(-1, NEW);
        assertEquals(65.5f, saved.getWeight(), 0.01f);
        assertEquals(0, saved.getCompany());
        assertTrue(saved.getFat() > 0);
        assertShows(host, "65.5");
    }

    @Test
    public void leYiScaleLosesDeletedUsersSendsHistoryThenTheLiveResultIsSaved() {
        SimulatedScale scale = gattScale("Body Scale", 1, 1, 2, 70.2f).near();
        scale.users.put(4, new int[]{1, 40, 180});
        scale.users.put(6, new int[]{0, 30, 160});
        // Besides local user 3 the scale holds users 4 and 6; history rows are {user, weight,
        // time}, two for user 3 on different days and one for user 6.
        scale.history.addAll(Arrays.asList(new double[]{3, 68.4, DAY1}, new double[]{3, 69.0, DAY2}, new double[]{6, 55, DAY2}));
        bindFat(new DeviceData(-1, ADDRESS, "W66", 1, 1, 2), 3);
        // User 4 was deleted in the user manager; the user chose pounds.
        pref.edit().putString("DeletedUserIdCache", "[4]").putString("Fat1LastWeightUnit", "Lb").apply();
        AppHost host = tapFab().idle(2000);
        // Deleted user 4 is gone from the scale while user 6, whom the app never held, stays; the
        // deleted-id cache is then emptied to "".
        assertEquals(new HashSet<>(Arrays.asList(3, 6)), scale.users.keySet());
        assertEquals("", pref.getString("DeletedUserIdCache", null));
        // The stored Lb choice reaches the scale as unit 2.
        assertEquals(2, scale.unit);
        assertEquals(68.4f, db().queryFatWeightInDay(-1, 3, new Date(DAY1 * 1000L)).get(0).getWeight(), 0.01f);
        assertEquals(DAY2, db().queryFatWeightInDay(-1, 3, new Date(DAY2 * 1000L)).get(0).getMeasuredTime());
        // User 3's rows are saved on their own days with the scale's times, and only user 6's row
        // is left on the scale, so history is taken for the current user alone.
        assertEquals(1, scale.history.size());
        scale.stepOn();
        host.idle(2500).screenshot("fat_leyi_locked");
        assertShows(host, "Lb");
        host.idle(1500);
        assertEquals("FatScaleFragment", host.fragment().getClass().getSimpleName());
        FatWeightData live = db().queryLastFatWeight(-1, 3);
        assertEquals(70.2f, live.getWeight(), 0.01f);
        // The live result is timed after DAY2, which is why queryLastFatWeight returns it rather
        // than an imported row.
        assertTrue(live.getMeasuredTime() > DAY2);
        assertEquals("Lb", pref.getString("Fat1LastWeightUnit", null));
    }

    @Test
    public void leYiNewUserTakesTheIdTheScaleGives() {
        SimulatedScale scale = gattScale("Body Scale", 1, 1, 2, 70.2f).near();
        scale.users.put(1, new int[]{1, 46, 180});
        scale.users.put(2, new int[]{0, 30, 160});
        // Slots 1 and 2 are taken on the scale, and local user 1 exists alongside the new one.
        bindFat(new DeviceData(-1, ADDRESS, "W66", 1, 1, 2), NEW);
        addFatUser(1, "Bob", "1980/01/01", 180);
        AppHost host = tapFab().idle(1000);
        // The scale gives the new user its next free slot, 3, and the app writes the profile
        // there.
        assertArrayEquals(new int[]{1, 170}, profile(scale, 3));
        assertEquals(3, pref.getInt("FatLastUser", -1));
        assertNull(db().queryFatUser(-1, NEW));
        // The local user is rekeyed from NEW to 3 in the database and in FatLastUser, so nothing
        // is left under NEW.
        assertEquals("Ann", db().queryFatUser(-1, 3).getNickname());
        scale.stepOn();
        host.idle(4000);
        assertEquals(70.2f, db().queryLastFatWeight(-1, 3).getWeight(), 0.01f);
    }

    @Test
    public void leYiFullScaleGivesTheNewUserTheFirstIdNoLocalUserHas() {
        SimulatedScale scale = gattScale("Body Scale", 1, 1, 2, 70.2f).near();
        // All nine slots are filled with profiles the app does not hold, and none has height 180.
        for (int id = 1; id <= 9; id++) scale.users.put(id, new int[]{0, 50, 150});
        bindFat(new DeviceData(-1, ADDRESS, "W66", 1, 1, 2), NEW);
        addFatUser(1, "Bob", "1980/01/01", 180);
        tapFab().idle(1000);
        assertArrayEquals(new int[]{1, 180}, profile(scale, 1));
        // Slot 1 is overwritten with local user 1's profile (height 180); the new user gets 2, the
        // lowest id no local user holds, and is written there with height 170.
        assertArrayEquals(new int[]{1, 170}, profile(scale, 2));
        assertEquals(2, pref.getInt("FatLastUser", -1));
        // Id 2 becomes both FatLastUser and the new user's database key.
        assertEquals("Ann", db().queryFatUser(-1, 2).getNickname());
    }

    @Test
    public void yiLaiScaleGetsTheUserConfigAndTheLockedResultIsSaved() {
        // Company code 2, type 0, reporting 80.4 kg.
        SimulatedScale scale = gattScale("SMART SCALE", 2, 1, 0, 80.4f).near();
        bindFat(new DeviceData(-1, ADDRESS, "SMART SCALE", 2, 1, 0), NEW);
        AppHost host = tapFab();
        assertArrayEquals(new int[]{1, 170}, profile(scale, 1));
        scale.stepOn();
        host.idle(1000).screenshot("fat_yilai_measuring");
        assertShows(host, "Measuring…");
        host.idle(2000);
        assertEquals("FatScaleFragment", host.fragment().getClass().getSimpleName());
        FatWeightData saved = db().queryLastFatWeight(-1, NEW);
        assertEquals(80.4f, saved.getWeight(), 0.01f);
        assertEquals(2, saved.getCompany());
        // This scale's saved row carries company 2 and both a fat value and a BMI above 0.
        assertTrue(saved.getFat() > 0 && saved.getBmi() > 0);
    }

    @Test
    public void noScaleNearOffersTryAgainOnceThenShowsTheCauses() {
        // No SimulatedScale is created, so nothing answers and each attempt fails within its 30000
        // ms idle.
        bindFat(new DeviceData(-1, ADDRESS, "Body Scale", 0, 1, 1), NEW);
        AppHost host = tapFab();
        assertShows(host, "Get ready to measure");
        host.idle(30000).screenshot("fat_cannot_connect");
        assertShows(host, "Could not connect to the scale. Please try again.");
        host.tap(R.id.try_again);
        // Try again starts a second attempt with its own "again" text.
        assertShows(host, "Get ready to measure again");
        host.idle(30000);
        assertShows(host, "Sorry, the scale cannot be connected");
        // After the second failure the final message shows and try_again is hidden, so only one
        // retry is offered.
        assertFalse(host.view(R.id.try_again).isShown());
    }

    @Test
    public void tryAgainFindsTheScaleAndLosingItShowsDisconnected() {
        bindFat(new DeviceData(-1, ADDRESS, "Body Scale", 0, 1, 1), NEW);
        AppHost host = tapFab().idle(30000);
        // The scale appears only after the first attempt has failed, so it is the retry that
        // reaches it.
        SimulatedScale scale = gattScale("Body Scale", 0, 1, 1, 65.5f).near();
        host.tap(R.id.try_again).idle(1500);
        assertTrue(scale.isConnected());
        assertTrue(host.view(R.id.measure_layout).isShown());
        // The scale switches itself off.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // The disconnect comes from Robolectric's shadow of the remote device, not from
        // SimulatedScale, and 300 ms is enough for the message to show.
        host.idle(300);
        assertShows(host, "The scale has disconnected.");
    }

    @Test
    public void babyScaleHistoryIsImportedAndTheLiveWeightSavedWithHeightAndHead() {
        // A baby scale: company 1, category 0, type 1, reporting 7.25 kg.
        SimulatedScale scale = gattScale("Baby Scale", 1, 0, 1, 7.25f).near();
        scale.history.add(new double[]{1, 6.8, DAY1});
        db().insertDevice(new DeviceData(-1, ADDRESS, "B36", 1, 0, 1));
        BabyUserData baby = new BabyUserData(-1, NEW);
        baby.setNickname("Mia");
        baby.setIconUri("Default");
        baby.setBirth("2025/06/01");
        db().insertBabyUser(baby);
        // Height and head as the baby home screen stores them.
        pref.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", ADDRESS).putInt("LastAppScale", 0)
                .putInt("BabyLastUser", NEW).putFloat("LastBabyHeight" + NEW, 66.5f)
                .putFloat("LastBabyHeadLength" + NEW, 42f).apply();
        // The height and head keys end with the user id, so 66.5 cm and 42 cm belong to NEW and
        // are picked up for its imported and live rows.
        AppHost host = tapFab().idle(1000);
        assertEquals("BabyMeasureFragment", host.fragment().getClass().getSimpleName());
        List<BabyWeightData> imported = db().queryBabyWeightInDay(-1, NEW, new Date(DAY1 * 1000L));
        assertEquals(6.8f, imported.get(0).getWeight(), 0.001f);
        assertEquals(66.5f, imported.get(0).getBodyLength(), 0.01f);
        // The imported weighing takes its body length from the stored height, and the scale's
        // history is emptied once read.
        assertTrue(scale.history.isEmpty());
        scale.stepOn();
        host.idle(1000).screenshot("baby_measuring");
        assertShows(host, "Measuring…");
        // Baby weights show three decimals, where the fat screen shows one.
        assertTrue(((TextView) host.view(R.id.weight_value)).getText().toString().matches("\\d+\\.\\d{3}"));
        host.idle(2000);
        assertEquals("BabyScaleFragment", host.fragment().getClass().getSimpleName());
        BabyWeightData live = db().queryLastBabyWeight(-1, NEW);
        assertEquals(7.25f, live.getWeight(), 0.001f);
        assertEquals(42f, live.getHeadCircumference(), 0.01f);
        // The saved 7.25 kg row carries the stored 42 cm head, and the screen shows the weight as
        // 7.250 in the three-decimal format.
        assertShows(host, "7.250");
    }

    /** From the W59's home screen: drawer, settings, units; picks Lb and taps "sync". */
    private AppHost syncPounds() {
        // A W59 with company 1 and type 1, the device for which the units screen shows the sync
        // button.
        bindFat(new DeviceData(-1, ADDRESS, "W59", 1, 1, 1), NEW);
        AppHost host = new AppHost().launch(SplashActivity.class).idle(2500);
        ListView drawer = host.view(R.id.nav_item_list);
        // Position 4 opens settings for this device, while for the W66 in
        // unitSyncIsOfferedOnlyForAW59 it is 3.
        drawer.performItemClick(null, 4, 4);
        host.idle(500).tap(R.id.unit_choose);
        RecyclerView weights = host.view(R.id.recyclerWeight);
        // Weight row 1 is Lb, the unit the tests then expect on the scale and in
        // Fat1LastWeightUnit.
        host.tap(weights.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(View.VISIBLE, host.view(R.id.button_sync).getVisibility());
        return host.tap(R.id.button_sync);
    }

    @Test
    public void w59UnitSyncPushesTheChosenUnitAndSaysSyncComplete() {
        // Created in FAT_W59 mode with the name Pelbenix, which differs from the W59 saved for the
        // device.
        SimulatedScale scale = new SimulatedScale(SimulatedScale.FAT_W59, ADDRESS, "Pelbenix", 1, 1, 1, 65.5f, 500).near();
        AppHost host = syncPounds().idle(1000).screenshot("w59_sync");
        assertShows(host, "FatSyncFragment", "Sync complete");
        assertEquals(2, scale.unit);
        host.idle(1600);
        assertEquals("UnitSetActivity", host.top().getClass().getSimpleName());
        // After 1600 ms more the sync screen has closed back to the units screen, and the chosen
        // Lb is saved as well.
        assertEquals("Lb", pref.getString("Fat1LastWeightUnit", null));
    }

    @Test
    public void w59UnitSyncFindsNoScaleThenScanAgainReachesIt() {
        // Built without near(), so the first scan finds nothing within 10000 ms.
        SimulatedScale scale = new SimulatedScale(SimulatedScale.FAT_W59, ADDRESS, "Pelbenix", 1, 1, 1, 65.5f, 500);
        AppHost host = syncPounds().idle(10000);
        assertShows(host, "No scale was found.");
        scale.near();
        // The scale becomes reachable only now, so scan_again alone must reach it and push unit 2.
        host.tap(R.id.scan_again).idle(3000);
        assertEquals(2, scale.unit);
        assertEquals("UnitSetActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void unitSyncIsOfferedOnlyForAW59() {
        bindFat(new DeviceData(-1, ADDRESS, "W66", 1, 1, 2), NEW);
        AppHost host = new AppHost().launch(SplashActivity.class).idle(2500);
        ListView drawer = host.view(R.id.nav_item_list);
        drawer.performItemClick(null, 3, 3);
        host.idle(500).tap(R.id.unit_choose);
        // For a W66 the sync button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, host.view(R.id.button_sync).getVisibility());
    }
}
