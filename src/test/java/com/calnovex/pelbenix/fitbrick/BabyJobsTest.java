/*
 * Robolectric tests that drive the baby screens end to end through AppHost, with a SimulatedScale
 * playing the hardware. Each test seeds rows and preferences through seed and launches from
 * SplashActivity. It then checks the screen text, the private fields of the range views read by
 * reflection, and the preferences and database rows the app wrote. The idle lengths decide how far
 * a weighing, a sync or a scan has got when the asserts run. Rows and preferences outlive restart,
 * which lets a test check what a new start brings back.
 */
package com.calnovex.pelbenix.fitbrick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.host.SimulatedScale;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.ui.baby.BabySyncFragment;
import com.calnovex.pelbenix.fitbrick.ui.baby.BabyUserSetFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.ScaleActivity;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;
import com.norrilor.bluetooth.manager.BluetoothLeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The baby home screen, its height and head pickers, weighing on an advertising baby scale, the
 * title list and drawer, and the sync of a baby scale's stored weighings.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyJobsTest {
    /**
     * This is the bound scale's address, shared by seed and the simulated scales. A scale
     * advertising any other address is not recorded.
     */
    private static final String ADDRESS = "C8:47:8C:10:20:30";
    /** FatParamEstimateView faces: in range, below, above. */
    private static final int SMILE = 2, LOW = 3, HIGH = 4;

    /**
     * The preferences file and database singleton that both the tests and the app read, so seeding
     * them sets the app's starting state.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
    private final DatabaseManager db = DatabaseManager.getInstance(app);

    /** What the device and profile steps leave: a bound advertising baby scale and the current baby Mia. */
    private void seed() {
        // The trailing 2 marks an advertising scale; the drawer test registers a scale measured
        // over a connection with 1 instead.
        db.insertDevice(new DeviceData(-1, ADDRESS, "Baby Scale", 1, 0, 2));
        addBaby(1, "Mia", 2, 6);
        // BabyLastUser 1 makes Mia the current baby, and LastDeviceAddress points the app at the
        // device just inserted.
        prefs.edit().putString("LastDeviceAddress", ADDRESS).putInt("LastAppScale", 0).putBoolean("AppGuide", false)
                .putInt("BabyLastUser", 1).apply();
    }

    /**
     * Gender 2 is a girl and 1 a boy, as the range comments show.
     */
    private void addBaby(int id, String name, int gender, int monthsOld) {
        BabyUserData baby = new BabyUserData(-1, id);
        baby.setNickname(name);
        baby.setIconUri("Default");
        baby.setGender(gender);
        Calendar birth = Calendar.getInstance();
        // The birth date is set monthsOld months before today, so 6 reads as "0 years 6 months"
        // and 20 as "1 years 8 months".
        birth.add(Calendar.MONTH, -monthsOld);
        baby.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));
        db.insertBabyUser(baby);
    }

    private static AppHost launch() {
        // Idles 2500 ms after starting SplashActivity so the home screen is up before any assert.
        return new AppHost().launch(SplashActivity.class).idle(2500);
    }

    /** The user leaves the app and starts it again. */
    private static AppHost restart(AppHost host) {
        // Finishes the top activity until none is left, idling 300 ms after each so the finish is
        // processed. The preferences and database stay, as after a real restart.
        while (host.top() != null) {
            host.top().finish();
            host.idle(300);
        }
        return launch();
    }

    private static float barValue(AppHost host, int id) {
        // These three helpers read private fields of the range views by reflection: the bar value,
        // the face constant and the [low, high] range.
        return ReflectionHelpers.getField(host.view(id), "value");
    }

    private static int face(AppHost host, int id) {
        return ReflectionHelpers.getField(host.view(id), "faceIcon");
    }

    private static float[] range(AppHost host, int id) {
        return ReflectionHelpers.getField(host.view(id), "range");
    }

    private static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        // Searches depth-first through the dialog's view tree and returns the first NumberPicker
        // found, or null when the tree holds none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker wheel = wheel(((ViewGroup) view).getChildAt(i));
            if (wheel != null) return wheel;
        }
        return null;
    }

    /** The open picker's wheel: its first, selected and last values. */
    private static NumberPicker picker(String first, String selected, String last) {
        NumberPicker wheel = wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String[] values = wheel.getDisplayedValues();
        // Checks the wheel's first, selected and last displayed values, for example 40.0, 67.1 and
        // 150.0 for the centimetre height wheel.
        assertEquals(Arrays.asList(first, selected, last), Arrays.asList(values[0], values[wheel.getValue()], values[wheel.getMaxValue()]));
        return wheel;
    }

    private static void pick(AppHost host, NumberPicker wheel, String value) {
        // Selects the displayed value by its index, then confirms with the dialog's positive
        // button.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        host.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    @Test
    public void homeShowsLastWeighingAgainstRangesForAgeAndGender() {
        seed();
        // The arguments after the baby id 1 are the measured epoch seconds, company 1, then 7.25
        // kg weight, 58 cm length and 48 cm head, as the sync test reads them back.
        db.insertBabyWeight(new BabyWeightData(-1, 1, 1796000000, 1, 7.25f, 58f, 48f));
        AppHost host = launch();
        host.screenshot("baby_home");
        String screen = host.screen();
        for (String text : new String[]{"Mia", "Age: 0 years 6 months", "Weight: 7.250Kg", "Height: 58.0cm", "Head circumference: 48.0cm"}) {
            assertTrue(screen, screen.contains(text));
        }
        // A girl of 6 months: weight in range, height below it, head above it.
        assertArrayEquals(new float[]{5.64f, 10.93f}, range(host, R.id.fpe_weight), 0.001f);
        assertArrayEquals(new float[]{60.1f, 74.0f}, range(host, R.id.fpe_height), 0.001f);
        assertArrayEquals(new float[]{38.9f, 46.5f}, range(host, R.id.fpe_head_length), 0.001f);
        assertEquals(7.25f, barValue(host, R.id.fpe_weight), 0.001f);
        // 7.25 lies in 5.64 to 10.93, 58 is under 60.1, and 48 is over 46.5.
        assertEquals(Arrays.asList(SMILE, LOW, HIGH),
                Arrays.asList(face(host, R.id.fpe_weight), face(host, R.id.fpe_height), face(host, R.id.fpe_head_length)));
    }

    @Test
    public void poundsAndInchesAreJudgedAgainstRangesInTheSameUnits() {
        seed();
        // The units are kept per baby, as the 1 in each key shows.
        prefs.edit().putString("Baby1LastWeightUnit", "Lb").putString("Baby1LastLengthUnit", "in").apply();
        db.insertBabyWeight(new BabyWeightData(-1, 1, 1796000000, 1, 7.25f, 0f, 48f));
        AppHost host = launch();
        String screen = host.screen();
        // 7.25 kg is 15.983 lb; 48 cm / 2.54 = 18.9 in = 1' 6.9". A length of 0 counts as no
        // height yet.
        assertTrue(screen, screen.contains("Weight: 15.983Lb") && screen.contains("Head circumference: 1' 6.9\"")
                && screen.contains("Tap to enter height"));
        assertEquals(Arrays.asList(SMILE, HIGH), Arrays.asList(face(host, R.id.fpe_weight), face(host, R.id.fpe_head_length)));
        // With no height yet, the picker opens in the middle of the range (23.7-29.1 in).
        host.tap(R.id.baby_height);
        // The range in inches is 60.1 / 2.54 = 23.7 to 74.0 / 2.54 = 29.1, whose middle is 26.4.
        // Choosing 23.0 in is stored in centimetres: 23 × 2.54 = 58.42.
        pick(host, picker("15.0", "26.4", "59.0"), "23.0");
        assertEquals(58.42f, prefs.getFloat("LastBabyHeight1", 0), 0.001f);
        assertTrue(host.screen(), host.screen().contains("Height: 1'11.0\""));
        // 23.0 in is below 23.7, so the face is LOW.
        assertEquals(LOW, face(host, R.id.fpe_height));
    }

    @Test
    public void heightPickerKeepsTheBabysHeight() {
        seed();
        AppHost host = launch();
        assertTrue(host.screen(), host.screen().contains("No measurement yet") && host.screen().contains("Tap to enter height"));
        host.tap(R.id.baby_height);
        host.screenshot("baby_height_picker");
        // Cancelled: nothing kept.
        picker("40.0", "67.1", "150.0");
        host.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
        assertFalse(prefs.contains("LastBabyHeight1"));
        assertTrue(host.screen().contains("Tap to enter height"));

        host.tap(R.id.baby_height);
        pick(host, picker("40.0", "67.1", "150.0"), "68.3");
        assertEquals(68.3f, prefs.getFloat("LastBabyHeight1", 0), 0.001f);
        assertTrue(host.screen(), host.screen().contains("Height: 68.3cm"));
        assertEquals(68.3f, barValue(host, R.id.fpe_height), 0.001f);
        // 68.3 lies inside 60.1 to 74.0.
        assertEquals(SMILE, face(host, R.id.fpe_height));
    }

    @Test
    public void headPickerKeepsTheBabysHeadCircumference() {
        seed();
        AppHost host = launch();
        host.tap(R.id.baby_head_length);
        // The wheel opens at 42.7, the middle of 38.9 and 46.5; 47.0 is above 46.5, hence HIGH.
        pick(host, picker("20.0", "42.7", "70.0"), "47.0");
        assertEquals(47f, prefs.getFloat("LastBabyHeadLength1", 0), 0.001f);
        assertTrue(host.screen(), host.screen().contains("Head circumference: 47.0cm"));
        assertEquals(HIGH, face(host, R.id.fpe_head_length));
    }

    @Test
    public void eachRangePanelShowsAndHides() {
        seed();
        AppHost host = launch();
        // Each help icon is paired with the range panel it toggles.
        int[][] pairs = {{R.id.help1, R.id.fpe_weight}, {R.id.help2, R.id.fpe_height}, {R.id.help3, R.id.fpe_head_length}};
        for (int[] pair : pairs) {
            View help = host.view(pair[0]), panel = host.view(pair[1]);
            assertEquals(View.GONE, panel.getVisibility());
            // The 500 ms idle lets the panel and the icon's rotation finish before the checks.
            host.tap(help).idle(500);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(-180f, help.getRotation(), 0.001f);
            host.tap(help).idle(500);
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(0f, help.getRotation(), 0.001f);
        }
    }

    @Test
    public void weighingOnAdvertisingBabyScaleSavesTheLockedWeight() {
        seed();
        // As the pickers left them.
        prefs.edit().putFloat("LastBabyHeight1", 68.3f).putFloat("LastBabyHeadLength1", 42.7f).apply();
        // The scale advertises the bound address and will settle at 7.25 kg.
        SimulatedScale scale = new SimulatedScale(SimulatedScale.BABY, ADDRESS, "Baby Scale", 1, 0, 2, 7.25f, 0).near();
        AppHost host = launch();
        // The floating button stays hidden for an advertising scale; the drawer test shows it
        // visible for a connected one.
        assertEquals(View.INVISIBLE, host.view(R.id.fab).getVisibility());
        scale.stepOn();
        host.idle(1000);
        // Rising: shown live, nothing saved.
        float live = Float.parseFloat(ReflectionHelpers.getField(host.view(R.id.measure_weight_text), "mValueText"));
        assertTrue("live " + live, live > 0 && live < 7.25f);
        assertNull(db.queryLastBabyWeight(-1, 1));

        // By 2500 ms the weight has locked and one record holds it, with length and head taken
        // from the preferences set above.
        host.idle(1500);
        BabyWeightData saved = db.queryLastBabyWeight(-1, 1);
        assertEquals(Arrays.asList(7.25f, 68.3f, 42.7f, 1),
                Arrays.asList(saved.getWeight(), saved.getBodyLength(), saved.getHeadCircumference(), saved.getCompany()));
        // The charts read the record through getWeightValue, which follows a length or head set later.
        saved.setBodyLength(69f);
        saved.setHeadCircumference(43f);
        assertEquals(Arrays.asList(69f, 43f), Arrays.asList(saved.getWeightValue("body_length"), saved.getWeightValue("head_circumference")));
        // Saving the weighing starts the sound player.
        MediaPlayer sound = ReflectionHelpers.getStaticField(PlayMp3.class, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        host.screenshot("baby_weighed");
        assertTrue(host.screen(), host.screen().contains("Weight: 7.250Kg"));
        assertEquals(View.VISIBLE, host.view(R.id.last_measure_time).getVisibility());
        // The scale stays locked, then goes back to zero: still one record.
        host.idle(6000);
        assertEquals(1, db.queryBabyWeightInDay(-1, 1, new Date(saved.getMeasuredTime() * 1000L)).size());
    }

    @Test
    public void aNeighboursBabyScaleIsNotRecorded() {
        seed();
        // This scale differs from ADDRESS only in its last byte, so it is not the bound scale.
        SimulatedScale neighbour = new SimulatedScale(SimulatedScale.BABY, "C8:47:8C:10:20:99", "Baby Scale", 1, 0, 2, 11.4f, 0).near();
        AppHost host = launch();
        neighbour.stepOn();
        // 3000 ms is longer than the 2500 ms after which the bound scale's weighing was saved.
        host.idle(3000);
        assertNull(db.queryLastBabyWeight(-1, 1));
        assertTrue(host.screen(), host.screen().contains("No measurement yet"));
    }

    @Test
    public void switchingBabyFromTheTitleListIsKeptAndAddOpensTheProfile() {
        seed();
        addBaby(2, "Leo", 1, 20);
        // Only Mia has a stored height, so Leo showing "Tap to enter height" proves the height is
        // kept per baby.
        prefs.edit().putFloat("LastBabyHeight1", 68.3f).apply();
        db.insertBabyWeight(new BabyWeightData(-1, 2, 1796000000, 1, 15.5f, 0f, 0f));
        AppHost host = launch();
        host.tap(R.id.bar_nickname);
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recyclerView);
        assertTrue(host.screen(), host.screen().contains("Leo") && host.screen().contains("Add user"));
        host.screenshot("baby_title_list");
        // Position 0 holds Leo here, as the asserts after the tap show.
        host.tap(list.findViewHolderForAdapterPosition(0).itemView);

        String screen = host.screen();
        assertTrue(screen, screen.contains("Leo") && screen.contains("Age: 1 years 8 months")
                && screen.contains("Weight: 15.500Kg") && screen.contains("Tap to enter height"));
        // A boy of 20 months: 15.5 kg is in range.
        assertArrayEquals(new float[]{8.13f, 15.75f}, range(host, R.id.fpe_weight), 0.001f);
        assertEquals(15.5f, barValue(host, R.id.fpe_weight), 0.001f);
        assertEquals(SMILE, face(host, R.id.fpe_weight));
        // Choosing a baby rewrites BabyLastUser, which the next start reads.
        assertEquals(2, prefs.getInt("BabyLastUser", -1));

        // The next start comes back to Leo.
        host = restart(host);
        assertEquals("Leo", ((TextView) host.view(R.id.bar_nickname)).getText().toString());

        host.tap(R.id.bar_nickname);
        list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        // The last row is "Add user", which opens the profile screen.
        host.tap(list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView);
        assertTrue(host.fragment() instanceof BabyUserSetFragment);
    }

    @Test
    public void drawerOffersSyncOnlyForAnAdvertisingBabyScale() {
        seed();
        AppHost host = launch();
        assertEquals(Arrays.asList("Users", "Devices", "Sync data", "Baby records", "Settings"), drawerItems(host));
        // Index 2 is "Sync data" in the list above.
        host.drawerItem(2);
        assertTrue(host.screen(), host.fragment() instanceof BabySyncFragment);

        // A baby scale measured over a connection has no sync item.
        db.insertDevice(new DeviceData(-1, "C8:47:8C:10:20:40", "Baby Scale", 1, 0, 1));
        prefs.edit().putString("LastDeviceAddress", "C8:47:8C:10:20:40").apply();
        // After a restart the app reads the new LastDeviceAddress and builds its drawer for that
        // scale.
        host = restart(host);
        assertEquals(Arrays.asList("Users", "Devices", "Baby records", "Settings"), drawerItems(host));
        assertEquals(View.VISIBLE, host.view(R.id.fab).getVisibility());
    }

    private static List<String> drawerItems(AppHost host) {
        ListView items = host.view(R.id.nav_item_list);
        String[] titles = new String[items.getCount()];
        for (int i = 0; i < titles.length; i++) {
            // Builds each row through the adapter with no recycled view and reads its title.
            titles[i] = ((TextView) ((ViewGroup) items.getAdapter().getView(i, null, items)).findViewById(R.id.item_nav_text)).getText().toString();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void syncImportsTheScalesStoredWeighingsAndClearsThem() {
        seed();
        prefs.edit().putFloat("LastBabyHeight1", 66.5f).putFloat("LastBabyHeadLength1", 43f).apply();
        SimulatedScale scale = new SimulatedScale(SimulatedScale.BABY, ADDRESS, "Baby Scale", 1, 0, 2, 7.25f, 0);
        // Each entry is baby id, weight in kg and epoch seconds; the times lie 86400 s apart, so
        // each weighing falls on its own day.
        scale.history.add(new double[]{1, 6.8, 1796000000});
        scale.history.add(new double[]{1, 7.05, 1796086400});
        scale.near();
        AppHost host = launch();
        host.drawerItem(2);
        host.idle(1000);
        host.screenshot("baby_sync");
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.sync_success)));
        assertTrue(scale.history.isEmpty());
        // Both times are multiples of 128, so the float array holds them exactly and the int cast
        // gives them back unchanged.
        for (float[] record : new float[][]{{6.8f, 1796000000}, {7.05f, 1796086400}}) {
            List<BabyWeightData> day = db.queryBabyWeightInDay(-1, 1, new Date((long) record[1] * 1000));
            assertEquals(1, day.size());
            assertEquals(Arrays.asList(record[0], (int) record[1], 66.5f, 43f, 1), Arrays.asList(day.get(0).getWeight(),
                    day.get(0).getMeasuredTime(), day.get(0).getBodyLength(), day.get(0).getHeadCircumference(), day.get(0).getCompany()));
        }
        // The screen closes and the connection ends; home shows the last weight.
        host.idle(1700);
        assertTrue(host.top() instanceof ScaleActivity);
        assertFalse(BluetoothLeManager.getBluetooth().isLinked());
        assertTrue(host.screen(), host.screen().contains("Weight: 7.050Kg"));

        // A second sync in the same run imports the new weighing once and closes as the first did.
        scale.history.add(new double[]{1, 7.3, 1796172800});
        host.drawerItem(2);
        // The 3500 ms idle covers the new sync and the screen closing itself again.
        host.idle(3500);
        assertEquals(1, db.queryBabyWeightInDay(-1, 1, new Date(1796172800 * 1000L)).size());
        assertTrue(host.top() instanceof ScaleActivity);
        assertTrue(host.screen(), host.screen().contains("Weight: 7.300Kg"));
    }

    @Test
    public void syncWithNoScaleNearShowsNotFoundThenScansAgain() {
        seed();
        AppHost host = launch();
        host.drawerItem(2);
        // After 10500 ms with no scale nearby, the scan has given up.
        host.idle(10500);
        host.screenshot("baby_sync_not_found");
        assertEquals(View.VISIBLE, host.view(R.id.content_not_found).getVisibility());
        assertTrue(host.screen(), host.screen().contains("Scan again"));

        // The scale is switched on; it holds no weighings.
        new SimulatedScale(SimulatedScale.BABY, ADDRESS, "Baby Scale", 1, 0, 2, 7.25f, 0).near();
        // Scanning again swaps the not-found content for the sync content at once, before any
        // idle.
        host.tap(R.id.scan_again);
        assertEquals(View.VISIBLE, host.view(R.id.content_sync).getVisibility());
        assertEquals(View.INVISIBLE, host.view(R.id.content_not_found).getVisibility());
        host.idle(700);
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.sync_success)));
        assertNull(db.queryLastBabyWeight(-1, 1));
        // The user leaves at once, before the screen closes itself.
        host.top().finish();
        host.idle(2000);
    }

    @Test
    public void syncLeftWhileConnectingShowsNotFoundOnReturnOnceTheScaleIsGone() {
        seed();
        // A scale that connects but has no stored-weighing service: the sync never ends by itself.
        SimulatedScale scale = new SimulatedScale(SimulatedScale.GATT, ADDRESS, "Baby Scale", 1, 0, 2, 7.25f, 0).near();
        AppHost host = launch();
        host.drawerItem(2);
        scale.away();
        // The scale is gone before the user leaves the sync screen and comes back. After 10500 ms
        // the screen shows not found.
        host.leaveAndReturn().idle(10500);
        assertEquals(View.VISIBLE, host.view(R.id.content_not_found).getVisibility());
    }
}
