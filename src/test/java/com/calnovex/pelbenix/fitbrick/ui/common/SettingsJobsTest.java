/*
 * Opens settings through the drawer with AppHost and checks that each row opens its screen, that a
 * chosen colour or language is saved in "AppSharedPreferences" and screens restart in it, and that
 * the units chosen for a scale reach the target, home and user screens. The home helper seeds one
 * device, one fat user and one weighing an hour old; the device's company and type decide which
 * weight units are offered. Themes are read from BaseThemeActivity, and screen contents through
 * AppHost's text dump of the top activity.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.BuildConfig;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.SplashActivity;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseThemeActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Settings: its rows, the colour theme, the language, the units and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final String ADDRESS = "C8:47:8C:10:20:30";
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);

    /** A bound scale, user Ann (165 cm) and her 65.5 kg weighing, as binding and the user screen save them. */
    private AppHost home(int company, int type) {
        AppHost host = new AppHost();
        DatabaseManager db = DatabaseManager.getInstance(app);
        // Type 255 saves the device as W62 and any other type as Body Scale, with the given
        // company code.
        db.insertDevice(new DeviceData(-1, ADDRESS, type == 255 ? "W62" : "Body Scale", company, 1, type));
        FatUserData user = new FatUserData(-1, 1);
        user.setNickname("Ann");
        user.setIconUri("Default");
        user.setGender(2);
        user.setBirth("1990/05/17");
        user.setHeight(165);
        db.insertFatUser(user);
        // Measured an hour before now, in seconds; its 65.5 kg is what the home screen later shows
        // converted, e.g. 144.4 Lb.
        db.insertFatWeight(new FatWeightData(-1, 1, (int) (System.currentTimeMillis() / 1000) - 3600, company, 65.5f));
        prefs.edit().putString("LastDeviceAddress", ADDRESS).putInt("LastAppScale", 1).putInt("FatLastUser", 1)
                .putInt("FatDefaultId", 2).putBoolean("AppGuide", false).apply();
        return host.launch(SplashActivity.class).idle(1500);
    }

    /** Home, then the drawer's last item, "settings". */
    private AppHost settings(int company, int type) {
        AppHost host = home(company, type);
        ListView nav = host.view(R.id.nav_item_list);
        // Settings is the drawer's last item, so its position comes from the list count rather
        // than a fixed number.
        drawer(host, nav.getCount() - 1);
        assertTrue(host.top() instanceof SettingActivity);
        return host;
    }

    private static void drawer(AppHost host, int item) {
        ListView nav = host.view(R.id.nav_item_list);
        nav.performItemClick(nav.getChildAt(item), item, item);
        host.idle(300);
    }

    private static void row(AppHost host, int list, int position) {
        host.tap(((RecyclerView) host.view(list)).findViewHolderForAdapterPosition(position).itemView).idle(300);
    }

    private static void back(AppHost host) {
        // Back is sent straight to the top activity, and the idle lets the screen below come back.
        host.top().onBackPressed();
        host.idle(300);
    }

    private static int theme(AppHost host) {
        return ((BaseThemeActivity) host.top()).getLastAppThemeId();
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        AppHost host = settings(1, 255);
        // Rows and screens pair up by index; after each screen one back must return to settings.
        int[] rows = {R.id.user_manager, R.id.device_manager, R.id.app_color, R.id.language_choose, R.id.unit_choose,
                R.id.target_weight, R.id.about};
        Class<?>[] screens = {UserManagerActivity.class, DeviceActivity.class, AppColorActivity.class,
                LanguageActivity.class, UnitSetActivity.class, TargetActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.tap(rows[i]);
            assertEquals(screens[i], host.top().getClass());
            back(host);
            assertTrue(host.top() instanceof SettingActivity);
        }
        // A quick second tap on a row opens nothing more: one back returns to settings.
        host.view(R.id.about).performClick();
        host.view(R.id.about).performClick();
        host.idle(300);
        back(host);
        assertTrue(host.top() instanceof SettingActivity);
    }

    @Test
    public void babySettingsHideTargetAndKeepTheirOwnTheme() {
        // A baby scale was bound; the fat screens are pink and the baby theme holds an id the app does not know.
        prefs.edit().putInt("LastAppScale", 0).putInt("FatAppTheme", R.style.AppPinkTheme).putInt("BabyAppTheme", 1).apply();
        AppHost host = new AppHost().launch(SettingActivity.class);
        assertEquals(View.GONE, host.view(R.id.target_weight).getVisibility());
        // The target row is hidden for a baby scale, and the unknown baby theme id 1 gives green
        // rather than the fat screens' pink.
        assertEquals(R.style.AppGreenTheme, theme(host));
    }

    @Test
    public void chosenColourIsStoredPerScaleAndScreensRestartInIt() {
        AppHost host = settings(1, 255);
        host.tap(R.id.app_color);
        // Black is the fat screens' colour until one is chosen: choosing it again changes nothing.
        Activity screen = host.top();
        host.tap(R.id.app_color_black);
        assertSame(screen, host.top());
        // No key is written, which shows black is what an unset FatAppTheme means.
        assertFalse(prefs.contains("FatAppTheme"));
        // Each entry is the tile to tap, its check mark and the style id expected both in
        // FatAppTheme and on the restarted screen.
        int[][] colours = {{R.id.app_color_blue, R.id.check_blue, R.style.AppBlueTheme},
                {R.id.app_color_yellow, R.id.check_yellow, R.style.AppYellowTheme},
                {R.id.app_color_pink, R.id.check_pink, R.style.AppPinkTheme},
                {R.id.app_color_green, R.id.check_green, R.style.AppGreenTheme},
                {R.id.app_color_coffee, R.id.check_coffee, R.style.AppCoffeeTheme},
                {R.id.app_color_black, R.id.check_black, R.style.AppBlackTheme},
                {R.id.app_color_orange, R.id.check_orange, R.style.AppOrangeTheme}};
        for (int[] colour : colours) {
            screen = host.top();
            host.tap(colour[0]);
            // Each new colour restarts the screen, so the top activity must be a new instance.
            assertNotSame(screen, host.top());
            assertEquals(colour[2], prefs.getInt("FatAppTheme", 0));
            assertEquals(colour[2], theme(host));
            assertEquals(View.VISIBLE, host.view(colour[1]).getVisibility());
        }
        // Choosing colours on a fat scale writes no BabyAppTheme, so the two themes stay apart.
        assertFalse(prefs.contains("BabyAppTheme"));
        back(host);
        assertTrue(host.top() instanceof SettingActivity);
        assertEquals(R.style.AppOrangeTheme, theme(host));
        host.screenshot("settings_orange");
        back(host);
        assertTrue(host.top() instanceof ScaleActivity);
        // The last colour, orange, carries back through settings to the home ScaleActivity.
        assertEquals(R.style.AppOrangeTheme, theme(host));
    }

    @Test
    public void chosenLanguageIsStoredAndScreensRestartInIt() {
        // Lb and in are stored first, to show that choosing Korean later resets them.
        prefs.edit().putString("Fat1LastWeightUnit", "Lb").putString("Fat1LastLengthUnit", "in").apply();
        AppHost host = settings(1, 255);
        host.tap(R.id.language_choose);
        // Row 4 of the language list is German: it is stored as the user locale and the screen
        // restarts showing German text.
        row(host, R.id.recyclerLanguage, 4);
        assertEquals(Locale.GERMAN, AppLanguage.getUserLocale(prefs));
        assertTrue(host.screen(), host.screen().contains("Sprache"));
        // Choosing the language in use again neither saves nor restarts.
        Activity screen = host.top();
        row(host, R.id.recyclerLanguage, 4);
        assertSame(screen, host.top());
        back(host);
        assertTrue(host.screen(), host.screen().contains("Einstellungen\n  Benutzer"));
        host.screenshot("settings_de");

        host.tap(R.id.language_choose);
        row(host, R.id.recyclerLanguage, 3);
        assertEquals(Locale.KOREA, AppLanguage.getUserLocale(prefs));
        assertEquals("Kg", prefs.getString("Fat1LastWeightUnit", ""));
        // Choosing Korean sets the fat units back to Kg and cm even though Lb and in were stored.
        assertEquals("cm", prefs.getString("Fat1LastLengthUnit", ""));
        back(host);
        host.tap(R.id.unit_choose);
        assertEquals("activity: UnitSetActivity\n  단위\n  무게 단위\n  Kg\n  길이 단위\n  cm", host.screen());
        host.screenshot("units_ko");
        back(host);

        host.tap(R.id.language_choose);
        row(host, R.id.recyclerLanguage, 0);
        // Row 0 stores SystemLocale, and the screen shows the follow-system choice in English.
        assertEquals(AppLanguage.SystemLocale, AppLanguage.getUserLocale(prefs));
        assertTrue(host.screen(), host.screen().contains("Language\n  Follow system"));
    }

    @Test
    public void chosenUnitsShowOnEveryScreen() {
        AppHost host = settings(1, 255);
        host.tap(R.id.unit_choose);
        // This scale weighs in kg or lb only.
        assertEquals("activity: UnitSetActivity\n  Units\n  Weight unit\n  Kg\n  Lb\n  Length unit\n  cm\n  in", host.screen());
        row(host, R.id.recyclerWeight, 1);
        // Tapping Lb a second time leaves it chosen, so tapping the selected row does not switch
        // it off.
        row(host, R.id.recyclerWeight, 1);
        row(host, R.id.recyclerLength, 1);
        assertEquals("Lb", prefs.getString("Fat1LastWeightUnit", ""));
        assertEquals("in", prefs.getString("Fat1LastLengthUnit", ""));
        host.screenshot("units_lb_in");
        back(host);
        host.tap(R.id.target_weight);
        // The target screen shows the range for the 165 cm user in pounds with two decimals.
        assertTrue(host.screen(), host.screen().contains("113.10Lb\n  ~\n  138.23Lb"));
        back(host);
        back(host);
        // 65.5 kg is shown as 144.4 Lb (65.5 × 2.2046 ≈ 144.4).
        assertTrue(host.screen(), host.screen().contains("144.4\n  Lb"));
        drawer(host, 0);
        host.tap(R.id.userCard);
        // 165 cm is about 65 inches, shown as 5' 5".
        assertTrue(host.screen(), host.screen().contains("5' 5\""));
    }

    @Test
    public void scaleWeighingInStonesOffersStLb() {
        AppHost host = settings(0, 2);
        host.tap(R.id.unit_choose);
        row(host, R.id.recyclerWeight, 2);
        // The unit key carries the company code: company 0 stores under Fat0, where company 1 uses
        // Fat1.
        assertEquals("St:Lb", prefs.getString("Fat0LastWeightUnit", ""));
        back(host);
        back(host);
        // 65.5 kg ≈ 144.4 lb = 10 stone (140 lb) and 4.4 lb, shown as 10:4.4.
        assertTrue(host.screen(), host.screen().contains("10:4.4\n  St:Lb"));
    }

    @Test
    public void scaleOfAnotherMakerOffersEveryWeightUnit() {
        AppHost host = settings(3, 2);
        host.tap(R.id.unit_choose);
        // Company 3 is offered all three weight units, where the company 1 W62 offered only Kg and
        // Lb.
        assertEquals("activity: UnitSetActivity\n  Units\n  Weight unit\n  Kg\n  Lb\n  St:Lb\n  Length unit\n  cm\n  in", host.screen());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AppHost host = settings(1, 255);
        host.tap(R.id.about);
        // The version is taken from BuildConfig, so the expected text follows the build.
        assertEquals("activity: AboutActivity\n  About\n  FitBrick\n  Version " + BuildConfig.VERSION_NAME, host.screen());
        host.screenshot("about");
    }
}
