/*
 * Seeds a bound device, fat users and records with bind, user and record, then start launches the
 * splash and asserts it lands on FatScaleFragment. Tests then read the dial, the parameter list,
 * popups, drawer, guide and dialogs, some through reflection on private view fields. Weighing
 * tests call stepOn on a SimulatedScale and advance the host clock. They then check
 * DatabaseManager and the static player in PlayMp3. bluetoothOff must be set before start, since
 * start applies it to the adapter before launching.
 */
package com.calnovex.pelbenix.fitbrick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blog.www.guide.Guide;
import com.calnovex.pelbenix.fitbrick.custom.ParamEstimateBuilder;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.host.SimulatedScale;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;
import com.calnovex.pelbenix.fitbrick.view.FatParamEstimateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The body-fat home screen (jobs J22-J32): what it shows, its buttons, drawer and guide, and
 * weighing on an advertising (W62/W59) fat scale. Each test seeds what the device and user steps
 * write, then starts the app from the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class FatHomeJobsTest {
    private static final String ADDRESS = "C8:47:8C:10:20:30";
    /**
     * Two user ids one apart, used both as database user ids and as the FatLastUser preference
     * value.
     */
    private static final int ANNA = 1073741823, BEN = 1073741824;

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseManager db;
    private final SharedPreferences prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
    private AppHost host;
    /**
     * Read only by start(), which turns the adapter off on the new host when it is set.
     */
    private boolean bluetoothOff;

    @Before
    public void openDatabase() {
        db = DatabaseManager.getInstance(app);
    }

    // ---------------------------------------------------------------- J22 the last measurement

    @Test
    public void homeShowsLastMeasurementInChosenUnits() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        // user() is called before the target is set, so the target needs the update below to reach
        // the database.
        FatUserData anna = user(ANNA, "Anna", "1990/05/01", 175);
        anna.setTargetWeight(70);
        db.updateFatUser(anna);
        record(ANNA, 72.4f, 23.0f);
        // With pounds chosen, 72.4 kg shows as 159.6 and the 70 kg target as 154.3, each kilogram
        // value times about 2.2046.
        prefs.edit().putString("Fat1LastWeightUnit", "Lb").apply();
        start();

        assertEquals("Anna", this.<TextView>view(R.id.bar_nickname).getText().toString());
        assertEquals("Target weight:\u00a0154.3Lb", this.<TextView>view(R.id.user_target).getText().toString());
        assertEquals("159.6", number());
        // The dial's unit has no public getter, so the private mUnitText field is read by
        // reflection.
        assertEquals("Lb", ReflectionHelpers.getField(view(R.id.measure_weight_text), "mUnitText"));
        assertEquals(View.VISIBLE, view(R.id.input).getVisibility());
        // The company-1 keys, in their order; a value of 0 (protein) shows "--".
        assertEquals(15, list().getAdapter().getItemCount());
        assertRow(0, "Weight", "159.6", "Lb", "Standard", R.color.standard);
        assertRow(1, "Body fat", "23.0", "%", "Standard", R.color.standard);
        // record() never sets protein, so it stays 0: the row shows "--" with no unit, no level
        // and text color 0.
        assertRow(7, "Protein", "--", "", "", 0);
        // A visceral fat of 15 rates "Very high" in the dangerous color.
        assertRow(13, "Visceral fat", "15", "", "Very high", R.color.dangerous);
        host.screenshot("fat_home");
    }

    // ---------------------------------------------------------------- J23 title list

    @Test
    public void titleListSwitchesToAnotherUser() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        // user() sets FatLastUser on every call, so Anna, saved second, is the user the home opens
        // with.
        user(BEN, "Ben", "1985/02/03", 180);
        user(ANNA, "Anna", "1990/05/01", 175);
        record(ANNA, 72.4f, 23.0f);
        start();

        host.tap(R.id.bar_nickname);
        RecyclerView users = popupList();
        // The popup lists the users other than the current one, then "Add user" last.
        assertEquals("Ben", text(users.getChildAt(0), R.id.user_nickname));
        assertEquals("Add user", text(users.getChildAt(1), R.id.user_nickname));
        host.screenshot("fat_users");
        host.tap(users.getChildAt(0));

        assertEquals("Ben", this.<TextView>view(R.id.bar_nickname).getText().toString());
        // Choosing a user writes FatLastUser.
        assertEquals(BEN, prefs.getInt("FatLastUser", -1));
        // Ben has no record: "0", an empty list and no report button.
        assertEquals("0", number());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, view(R.id.input).getVisibility());
    }

    @Test
    public void addUserFromTitleListStopsAtNineUsers() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        user(ANNA, "Anna", "1990/05/01", 175);
        start();
        // With Anna the only user, the first popup row is "Add user".
        host.tap(R.id.bar_nickname).tap(popupList().getChildAt(0));
        assertEquals("UserActivity", host.top().getClass().getSimpleName());
        assertTrue(host.top().getIntent().getBooleanExtra("ExtraPersonal", false));

        host.top().finish();
        host.idle(300);
        // Ids 2 to 9 add eight users, nine in all; each call moves FatLastUser, so the next line
        // points it back at Anna.
        for (int id = 2; id <= 9; id++) user(id, "User" + id, "1990/05/01", 170);
        prefs.edit().putInt("FatLastUser", ANNA).apply();
        host.tap(R.id.bar_nickname);
        RecyclerView users = popupList();
        // The last popup row is "Add user"; at nine users it stays on ScaleActivity and shows the
        // limit toast.
        host.tap(users.getChildAt(users.getAdapter().getItemCount() - 1));
        assertEquals("ScaleActivity", host.top().getClass().getSimpleName());
        assertEquals("The user limit has been reached", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J24 weighing

    @Test
    public void weighingOnW62ShowsAndSavesBodyComposition() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        user(ANNA, "Anna", "1990/05/01", 175);
        // The last value, 500, is what the no-impedance test sets to 0.
        SimulatedScale scale = new SimulatedScale(SimulatedScale.FAT_W62, ADDRESS, "YoHealth", 1, 1, 255, 72.4f, 500).near();
        // Another W62 nearby, not the bound one, is ignored.
        SimulatedScale stranger = new SimulatedScale(SimulatedScale.FAT_W62, "C8:47:8C:99:99:99", "YoHealth", 1, 1, 255, 95f, 450).near();
        start();
        // With this W62 binding the measure button is hidden; the "Body Scale" binding in the
        // measure-button tests shows it.
        assertEquals(View.INVISIBLE, view(R.id.fab).getVisibility());

        scale.stepOn();
        stranger.stepOn();
        host.idle(1000);
        float live = Float.parseFloat(number());
        // One second after stepping on, the dial shows a rising reading between 0 and the final
        // 72.4, and nothing is saved yet.
        assertTrue("live " + live, live > 0 && live < 72.4f);
        assertNull(db.queryLastFatWeight(-1, ANNA));

        // Three seconds after stepping on, the weight has locked and one record is saved with
        // company 1.
        host.idle(2000);
        FatWeightData saved = db.queryLastFatWeight(-1, ANNA);
        assertEquals(72.4f, saved.getWeight(), 0.01f);
        assertEquals(1, saved.getCompany());
        assertTrue(saved.getFat() > 10 && saved.getFat() < 40);
        assertTrue(saved.getBmr() > 0 && saved.getVisceralFat() > 0 && saved.getBodyAge() > 0);
        assertEquals("72.4", number());
        // Level and color are not checked, since they depend on the fat value the library
        // computes.
        assertRow(1, "Body fat", String.format("%.1f", saved.getFat()), "%", null, null);
        assertSoundPlayed(true);
        host.screenshot("fat_weighed");

        // The scale keeps showing the locked weight: still one record.
        host.idle(3000);
        // Idling 3 s more while the scale still shows the locked weight must not add a second
        // record for today.
        assertEquals(1, db.queryFatWeightInDay(-1, ANNA, new java.util.Date()).size());
    }

    @Test
    public void weighingOnW59SavesBodyComposition() {
        bind(new DeviceData(-1, ADDRESS, "W59", 1, 1, 1));
        user(ANNA, "Anna", "1990/05/01", 175);
        SimulatedScale scale = new SimulatedScale(SimulatedScale.FAT_W59, ADDRESS, "Pelbenix", 1, 1, 1, 58.3f, 620).near();
        // With Bluetooth off the home screen asks to turn it on (the host's system dialog does).
        bluetoothOff = true;
        start();
        // start() turned the adapter off, and for this binding the home screen has it enabled
        // again by the time start returns.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        scale.stepOn();
        host.idle(3000);
        FatWeightData saved = db.queryLastFatWeight(-1, ANNA);
        assertEquals(58.3f, saved.getWeight(), 0.01f);
        assertTrue(saved.getFat() > 0);
        assertEquals("58.3", number());
    }

    @Test
    public void weighingWithoutImpedanceShowsWeightButSavesNothing() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        user(ANNA, "Anna", "1990/05/01", 175);
        // With socks on the scale measures no impedance.
        SimulatedScale scale = new SimulatedScale(SimulatedScale.FAT_W62, ADDRESS, "YoHealth", 1, 1, 255, 72.4f, 0).near();
        start();
        scale.stepOn();
        host.idle(3000);
        assertEquals("72.4", number());
        // No impedance means no body composition, so the weight is shown and the sound plays, but
        // no record is stored.
        assertNull(db.queryLastFatWeight(-1, ANNA));
        assertSoundPlayed(true);
    }

    @Test
    public void profileRefusedByBodyFatLibraryShowsNothing() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        // A six-year-old: the library refuses the age.
        user(ANNA, "Anna", "2020/05/01", 120);
        SimulatedScale scale = new SimulatedScale(SimulatedScale.FAT_W62, ADDRESS, "YoHealth", 1, 1, 255, 22.4f, 500).near();
        start();
        scale.stepOn();
        host.idle(3000);
        // The ring value, read through the dial view's own mValueText, stays "0".
        assertEquals("0", ring());
        assertEquals(0, list().getAdapter().getItemCount());
        assertNull(db.queryLastFatWeight(-1, ANNA));
        // A null static player in PlayMp3 shows that the sound was never played.
        assertSoundPlayed(false);
    }

    // ---------------------------------------------------------------- J25 the measure button

    @Test
    public void measureButtonWithoutDeviceOffersBinding() {
        // No bind() call, so no device is stored and the measure button offers binding instead.
        user(ANNA, "Anna", "1990/05/01", 175);
        start();
        host.tap(R.id.fab);
        assertEquals(View.VISIBLE, view(R.id.not_binding).getVisibility());
        host.screenshot("fat_not_bound");
        // Back hides the not-bound overlay without leaving the screen.
        back();
        assertEquals(View.INVISIBLE, view(R.id.not_binding).getVisibility());

        host.tap(R.id.fab).tap(R.id.binding_button);
        assertEquals("DeviceActivity", host.top().getClass().getSimpleName());
        host.top().finish();
        host.idle(300);
        // Returning from the device screen leaves the overlay hidden.
        assertEquals(View.INVISIBLE, view(R.id.not_binding).getVisibility());
    }

    @Test
    public void measureButtonChecksLocationAndBluetoothThenMeasures() {
        // This binding differs from W62 in its name and later constructor values; with it the
        // measure button shows and Bluetooth is not turned on at start.
        bind(new DeviceData(-1, ADDRESS, "Body Scale", 0, 1, 2));
        user(ANNA, "Anna", "1990/05/01", 175);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off, so the tap below meets the location dialog first.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bluetoothOff = true;
        start();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());

        host.tap(R.id.fab);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(host.screen(), host.screen().contains("Location is turned off"));
        // In the location settings the user turns it on; back in the app Bluetooth is asked for
        // (the host's system dialog enables it), then the measurement starts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("MeasureActivity", host.top().getClass().getSimpleName());
        // The measurement starts with this vibration pattern.
        assertArrayEquals(new long[]{100, 800, 100, 800},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void measureButtonStopsAskingOnceLocationOrBluetoothIsRefused() {
        bind(new DeviceData(-1, ADDRESS, "Body Scale", 0, 1, 2));
        user(ANNA, "Anna", "1990/05/01", 175);
        bluetoothOff = true;
        start();
        // Coarse location is denied after the home has opened, so the tap makes the request.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        host.tap(R.id.fab);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.top()).getLastRequestedPermission();
        host.idle(3000);
        // After 3000 ms the same request object is still the last one: a refusal is not asked
        // again.
        assertSame(asked, shadowOf(host.top()).getLastRequestedPermission());
        // Allowed now, but the Bluetooth prompt is declined: it is not shown again and nothing is measured.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The host's Bluetooth dialog declines once, so the adapter stays off and MeasureActivity
        // is not opened.
        host.bluetoothRefusals = 1;
        host.tap(R.id.fab).idle(1000);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("ScaleActivity", host.top().getClass().getSimpleName());
    }

    // ---------------------------------------------------------------- J26 explanation dialog

    @Test
    public void parameterRowOpensItsExplanation() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        user(ANNA, "Anna", "1990/05/01", 175);
        // 57.0 kg with the 66.5 kg standard weight that record() stores.
        record(ANNA, 57.0f, 15.0f);
        prefs.edit().putString("Fat1LastWeightUnit", "Lb").apply();
        start();

        // Body age has no explanation, protein is 0 ("--"): neither opens one.
        host.tap(row(14));
        host.tap(row(7));
        // getLatestDialog is still null, so neither tap opened any dialog.
        assertNull(ShadowDialog.getLatestDialog());

        host.tap(row(0));
        assertTrue(host.screen().contains("You are underweight. Eat more and build strength."));
        // Finds the estimate bar inside the dialog window; a height above 0 shows it was laid out.
        View bar = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FatParamEstimateView.class::isInstance);
        assertTrue(bar.getHeight() > 0);
        // 2.8 kg under the standard range: the mild face, in pounds as in kilograms.
        assertEquals(FatParamEstimateView.FaceNo, (int) ReflectionHelpers.getField(bar, "faceIcon"));
        host.screenshot("fat_param_dialog");
        ShadowDialog.getLatestDialog().onBackPressed();
        host.idle(300);
        // Back closes the dialog, so isShowing turns false.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void estimateBlockTakesTheScaleTextColorSetOnItsBuilder() {
        // The builder is given Color.RED through setFpeTextColor, and the first child of the built
        // block must carry it in mTextColor.
        ViewGroup block = (ViewGroup) new ParamEstimateBuilder(app, null, "moisture", 55f, 0, false).setFpeTextColor(Color.RED).create();
        assertEquals(Color.RED, (int) ReflectionHelpers.getField(block.getChildAt(0), "mTextColor"));
    }

    @Test
    public void narrowEstimateBarDraws() {
        FatParamEstimateView bar = new FatParamEstimateView(app);
        // A 40 px wide bar; the test passes as long as draw completes without throwing.
        bar.layout(0, 0, 40, 100);
        bar.draw(new Canvas(Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void faceIconDecodedAtItsDrawnSizeIsKept() {
        // Here the 48 px icon is decoded unscaled, so it is 24dp already.
        Bitmap icon = ReflectionHelpers.callInstanceMethod(new FatParamEstimateView(app), "getFaceIcon",
                ReflectionHelpers.ClassParameter.from(int.class, FatParamEstimateView.FaceHappy));
        // The icon returned by getFaceIcon must not be recycled.
        assertFalse(icon.isRecycled());
    }

    // ---------------------------------------------------------------- J27 report

    @Test
    public void reportButtonOpensFullReportOfLastMeasurement() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        user(ANNA, "Anna", "1990/05/01", 175);
        record(ANNA, 70.0f, 20.0f);
        // Two records for Anna; the report shows the second, 72.4 kg and 23.0%.
        record(ANNA, 72.4f, 23.0f);
        start();
        host.tap(R.id.input);
        assertEquals("FatRecordParamFragment", host.fragment().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Weight: 72.4Kg"));
        assertTrue(host.screen().contains("Body fat: 23.0%"));
        back();
        // Back from the report returns to the scale home.
        assertEquals("ScaleActivity", host.top().getClass().getSimpleName());
    }

    // ---------------------------------------------------------------- J28 help

    @Test
    public void helpOverlayShowsAndHidesOnTouchOrBack() {
        user(ANNA, "Anna", "1990/05/01", 175);
        start();
        host.tap(R.id.measure_weight_help);
        assertEquals(View.VISIBLE, view(R.id.help_view).getVisibility());
        assertTrue(host.screen().contains("Tap anywhere to close this help."));
        long now = SystemClock.uptimeMillis();
        // A touch-down at any point, here (100, 300), closes the help overlay.
        view(R.id.help_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        assertEquals(View.INVISIBLE, view(R.id.help_view).getVisibility());

        host.tap(R.id.measure_weight_help);
        // Back closes the help overlay and does not leave ScaleActivity.
        back();
        assertEquals(View.INVISIBLE, view(R.id.help_view).getVisibility());
        assertEquals("ScaleActivity", host.top().getClass().getSimpleName());
    }

    // ---------------------------------------------------------------- J29 first-use guide

    @Test
    public void firstUseGuideStepsThroughItsMarksOnce() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        user(ANNA, "Anna", "1990/05/01", 175);
        // user() stored AppGuideOperation as false; removing it lets the guide run. The loop reads
        // it with default true until the guide writes false at the end.
        prefs.edit().remove("AppGuideOperation").apply();
        start();
        // A radio scale has no measure button, so its mark is left out.
        String[] marks = {"Tap here to set your target weight.", "Your records are here.",
                "Tap your name to switch users.", "Tap your picture to open the menu."};
        for (String mark : marks) {
            // Each tap on the mask moves to the next mark; after the fourth, no mask remains.
            View mask = guide();
            assertTrue(mark, mask != null && host.screen().contains(mark));
            assertTrue(prefs.getBoolean("AppGuideOperation", true));
            host.tap(mask);
        }
        assertNull(guide());
        assertFalse(prefs.getBoolean("AppGuideOperation", true));

        host.top().finish();
        host.idle(300);
        // A new start on a fresh host shows no guide, since the stored false persists.
        start();
        assertNull(guide());
    }

    // ---------------------------------------------------------------- J30-J32 drawer, records

    @Test
    public void drawerOpensEachScreenAndSwitchesSignButtons() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        user(ANNA, "Anna", "1990/05/01", 175);
        start();
        host.tap(R.id.bar_icon);
        DrawerLayout drawer = view(R.id.drawer_layout);
        // The drawer opens only as frames advance; slide() moves it on.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // A radio scale adds "holding baby" as the third item.
        String[] screens = {"UserManagerActivity", "DeviceActivity", "InfantActivity", "RecordActivity", "SettingActivity"};
        ListView items = view(R.id.nav_item_list);
        // This W62 binding gives five items; the "Body Scale" binding gives four.
        assertEquals(screens.length, items.getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each item opens its screen, which is then finished before the next item is tried.
            items.performItemClick(items.getChildAt(i), i, i);
            host.idle(300);
            assertEquals(screens[i], host.top().getClass().getSimpleName());
            host.top().finish();
            host.idle(300);
        }

        // Signing in or out only switches the buttons.
        host.tap(R.id.drawer_sign_in);
        // Signing in hides the sign-in layout and shows the exit button; signing out swaps them
        // back.
        assertEquals(View.INVISIBLE, view(R.id.drawer_sign_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.drawer_sign_exit).getVisibility());
        host.tap(R.id.drawer_sign_exit);
        assertEquals(View.VISIBLE, view(R.id.drawer_sign_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.drawer_sign_exit).getVisibility());
        host.screenshot("fat_drawer");
        // Back closes the drawer, and slide() finishes its closing, without leaving ScaleActivity.
        back();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("ScaleActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void drawerWithoutRadioScaleHasNoBabyItem() {
        bind(new DeviceData(-1, ADDRESS, "Body Scale", 0, 1, 2));
        user(ANNA, "Anna", "1990/05/01", 175);
        start();
        host.tap(R.id.bar_icon);
        ListView items = view(R.id.nav_item_list);
        assertEquals(4, items.getCount());
        // With no baby item, index 3 is the settings entry.
        items.performItemClick(items.getChildAt(3), 3, 3);
        host.idle(300);
        assertEquals("SettingActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void toolbarMenuOpensRecords() {
        bind(new DeviceData(-1, ADDRESS, "W62", 1, 1, 255));
        user(ANNA, "Anna", "1990/05/01", 175);
        start();
        host.tap(R.id.menu_record);
        assertEquals("RecordActivity", host.top().getClass().getSimpleName());
        // The records screen opens on its chart fragment.
        assertEquals("FatRecordChartFragment", host.fragment().getClass().getSimpleName());
    }

    // ---------------------------------------------------------------- seeding and reading

    /** Binds a device as the device screen does. */
    private void bind(DeviceData device) {
        db.insertDevice(device);
        // LastAppScale 1 makes the splash route into the fat app.
        prefs.edit().putString("LastDeviceAddress", device.getAddress()).putInt("LastAppScale", 1).apply();
    }

    /** Saves a fat user as the personal set screen does and makes it the last user. */
    private FatUserData user(int id, String nickname, String birth, float height) {
        FatUserData user = new FatUserData(-1, id);
        user.setIconUri("Default");
        user.setGender(1);
        user.setNickname(nickname);
        user.setBirth(birth);
        user.setHeight(height);
        db.insertFatUser(user);
        // Along with the last user, AppGuide and AppGuideOperation are set false so start() lands
        // on the home without a guide; the guide test removes the second key afterwards.
        prefs.edit().putInt("FatLastUser", id).putBoolean("AppGuide", false).putBoolean("AppGuideOperation", false).apply();
        return user;
    }

    /** A weighing as the advertising scale's lock saves it. */
    private void record(int userId, float weight, float fat) {
        // The time is in whole seconds, the current moment, so records count as today; the fourth
        // value 1 matches the company that saved W62 weighings report.
        FatWeightData data = new FatWeightData(-1, userId, (int) (System.currentTimeMillis() / 1000), 1, weight);
        data.setFat(fat);
        data.setMoisture(56.2f);
        data.setMuscle(42.7f);
        data.setBone(3.0f);
        data.setBmr(1643);
        data.setBmi(23.6f);
        data.setVisceralFat(15);
        data.setStandardWeight(66.5f);
        // weightControl is the standard weight minus the weight: for 57.0 kg that is 66.5 − 57.0 =
        // 9.5.
        data.setWeightControl(66.5f - weight);
        data.setBodyAge(39);
        db.insertFatWeight(data);
    }

    private void start() {
        host = new AppHost();
        // The adapter is turned off on the new host before launch, so the home screen starts with
        // Bluetooth off.
        if (bluetoothOff) shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.launch(SplashActivity.class).idle(2500);
        // Every test that calls start() therefore begins on the fat home fragment.
        assertEquals("FatScaleFragment", host.fragment().getClass().getSimpleName());
    }

    /** The drawer's slide moves on as frames are drawn; Robolectric draws none by itself. */
    private void slide(DrawerLayout drawer) {
        // 20 frames of 50 ms, one second in all, moves the drawer to the end of its open or close.
        for (int frame = 0; frame < 20; frame++) {
            drawer.computeScroll();
            host.idle(50);
        }
    }

    private void back() {
        host.top().onBackPressed();
        host.idle(300);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        // Looks views up in the current fragment's view; the cast is unchecked, so a wrong type
        // fails where it is used.
        return (V) host.fragment().getView().findViewById(id);
    }

    /** The number in the dial. */
    private String number() {
        // The dial's number lives in the private mValueText field of the measure_weight_text view.
        return ReflectionHelpers.getField(view(R.id.measure_weight_text), "mValueText");
    }

    /** The value the dial's ring shows. */
    private String ring() {
        // The same field name read from the measure_weight view gives the ring's value.
        return ReflectionHelpers.getField(view(R.id.measure_weight), "mValueText");
    }

    private RecyclerView list() {
        return view(R.id.recyclerView);
    }

    private View row(int position) {
        // Scrolling first and idling lets the row be laid out, so its view holder exists for rows
        // further down, such as 13 and 14.
        list().scrollToPosition(position);
        host.idle(100);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertRow(int position, String key, String value, String unit, String level, Integer colorRes) {
        View row = row(position);
        assertEquals(key, text(row, R.id.item_data_key));
        assertEquals(value, text(row, R.id.item_data_value));
        assertEquals(unit, text(row, R.id.item_data_unit));
        if (level != null) assertEquals(level, text(row, R.id.item_level));
        // A colorRes of 0 means the level text must have color 0; null skips the color check.
        if (colorRes != null) assertEquals(colorRes == 0 ? 0 : ContextCompat.getColor(app, colorRes),
                ((TextView) row.findViewById(R.id.item_level)).getCurrentTextColor());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private RecyclerView popupList() {
        // The user list is in the latest popup window the title tap opened.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
    }

    /** The guide's mask over the window, if one is shown. */
    private View guide() {
        ViewGroup decor = (ViewGroup) host.top().getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        // The guide adds its mask as the last child of the decor view; a class nested in Guide
        // marks it.
        return last.getClass().getEnclosingClass() == Guide.class ? last : null;
    }

    private void assertSoundPlayed(boolean played) {
        // PlayMp3 keeps its player in a static field; null means no sound was started.
        MediaPlayer player = ReflectionHelpers.getStaticField(PlayMp3.class, "player");
        if (!played) {
            assertNull(player);
            return;
        }
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(R.raw.shake_match, shadow.getSourceResId());
        // Either started or completed is accepted, since the short sound may already have finished
        // during the idle.
        assertTrue(shadow.getState().toString(), shadow.getState() == ShadowMediaPlayer.State.STARTED
                || shadow.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
    }
}
