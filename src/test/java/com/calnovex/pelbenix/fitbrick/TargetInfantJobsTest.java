/*
 * Checks the target-weight ruler and the holding-baby weighing by driving the app under
 * Robolectric from a seeded home screen. Each test first calls home, which writes one fat user,
 * one bound scale and the matching preferences, then launches the splash. Tests then act through
 * AppHost taps, synthetic touch drags sent to the window root, and a SimulatedScale whose weight
 * is set before each step-on. Results are read from on-screen text, the target stored in the
 * database, the InfantDataCache JSON in preferences, and the chart's limit lines read by
 * reflection. Every read comes after an idle, so the host has finished handling the last action
 * before anything is asserted.
 */
package com.calnovex.pelbenix.fitbrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.host.SimulatedScale;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.ui.common.InfantActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.SettingActivity;
import com.calnovex.pelbenix.fitbrick.view.HorizontalRule;
import com.daimajia.swipe.SwipeLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

/**
 * Target weight (ruler on TargetActivity) and the holding-baby weighing (InfantActivity), reached
 * from the fat home screen of a user whose LeYi radio scale is bound.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetInfantJobsTest {
    /**
     * The same address is stored on the device row, written as LastDeviceAddress and given to the
     * simulated scale, so the scale the app finds matches the bound one.
     */
    private static final String ADDRESS = "C8:47:8C:10:20:30";
    /**
     * Id of the only fat user; FatLastUser points at it, and FatDefaultId is set one past it, the
     * id a newly added fat user would receive.
     */
    private static final int USER = 1073741823;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests write keys to this preferences file before launch and read the app's results back from
     * it afterwards.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);

    /** A fat user (male, 170 cm, born 1990) and a bound W62 or W59, as adding them leaves them; then the launch. */
    private AppHost home(String deviceName, int type) {
        // The database rows and preferences must all be written before launch, because launching
        // is what makes the app read them.
        DatabaseManager db = DatabaseManager.getInstance(app);
        db.insertDevice(new DeviceData(-1, ADDRESS, deviceName, 1, 1, type));
        FatUserData user = new FatUserData(-1, USER);
        user.setNickname("Ann");
        user.setIconUri("");
        user.setGender(1);
        user.setBirth("1990/05/17");
        user.setHeight(170);
        db.insertFatUser(user);
        // apply() writes the in-memory preferences at once, so the launch below already sees these
        // values.
        prefs.edit().putString("LastDeviceAddress", ADDRESS).putInt("LastAppScale", 1)
                .putBoolean("AppGuide", false).putBoolean("AppGuideOperation", false)
                .putInt("FatLastUser", USER).putInt("FatDefaultId", USER + 1).apply();
        // The long idle gives the splash time to move on, and the tests then expect the fat home
        // screen.
        return new AppHost().launch(SplashActivity.class).idle(2500);
    }

    private float storedTarget() {
        // Reads the target straight from the database, so asserts check what was kept rather than
        // what is shown; after cancelling it is 0.
        return DatabaseManager.getInstance(app).queryFatUser(-1, USER).getTargetWeight();
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** A finger drag of dx pixels across the middle of the view, held still before lifting. */
    private static void drag(AppHost host, View view, float dx) {
        // One downTime t is shared by every event, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        Rect shown = new Rect();
        // Global coordinates are used and the events go to the root, so they pass through normal
        // hit-testing and any parent that intercepts, such as a swipe row, sees them.
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dx/10 each, 20 ms apart; for dx = -100 the finger reaches x-100 at t+200.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The finger then stays at the end point until t+500, so the velocity at lift-off is about
        // zero and the ruler settles where it was dropped instead of flinging.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, x + dx, y, 0));
        host.idle(1500);
    }

    private static AppHost openHoldingBaby(AppHost host) {
        // Opens the drawer; the label of item 2 is checked before clicking, so a reordered menu
        // fails here rather than opening the wrong screen.
        host.tap(R.id.bar_icon);
        ListView items = host.view(R.id.nav_item_list);
        assertEquals("Weigh with baby", ((TextView) items.getChildAt(2).findViewById(R.id.item_nav_text)).getText());
        items.performItemClick(items.getChildAt(2), 2, 2);
        return host.idle(2000);
    }

    private static void weigh(AppHost host, SimulatedScale scale, float kg) {
        // The weight must be set before stepOn, which reports it; the idle lets the reading be
        // handled before the caller asserts.
        scale.weight = kg;
        scale.stepOn();
        host.idle(2600);
    }

    private JSONObject infantCache() throws Exception {
        // Defaults to an empty object, so having no cache reads as length 0.
        return new JSONObject(prefs.getString("InfantDataCache", "{}"));
    }

    private static List<LimitLine> limitLines(View view) {
        // Depth-first search for the first LineChart; it returns the private limit-line list of
        // its left axis, or null when no chart is in the tree.
        if (view instanceof LineChart) return ReflectionHelpers.getField(((LineChart) view).getAxisLeft(), "mLimitLines");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<LimitLine> lines = limitLines(((ViewGroup) view).getChildAt(i));
                if (lines != null) return lines;
            }
        }
        return null;
    }

    @Test
    public void targetPickedOnRulerShowsOnHomeAndChart() {
        AppHost host = home("W62", 255);
        // No target is stored yet, so the home screen shows the prompt to set one.
        assertTrue(host.screen(), host.screen().contains("Set a target weight"));
        host.tap(R.id.user_target);
        // Standard range 56.7-69.3 kg: the ruler starts at its whole middle, 63, and spans 31-126.
        assertEquals("TargetActivity", host.top().getClass().getSimpleName());
        assertEquals("63.0", text(host, R.id.target_value));
        assertEquals("56.70Kg", text(host, R.id.standard_min));
        assertEquals("69.30Kg", text(host, R.id.standard_max));
        // The cancel control stays hidden until a target has been set.
        assertEquals(View.INVISIBLE, host.view(R.id.cancel_target_set).getVisibility());

        // Dragging the content 100 px left, about 1.5 of the 68 px label gaps, raises the value;
        // the assert allows a band because the ruler snaps to a tick.
        drag(host, host.view(R.id.horizontalRule), -100);
        host.screenshot("target_dragged");
        float picked = Float.parseFloat(text(host, R.id.target_value));
        assertTrue(picked + "", picked > 64 && picked < 67);
        host.tap(R.id.target_confirm);
        // Confirming stores the target and swaps the controls: confirm is hidden and cancel is
        // shown.
        assertEquals(picked, storedTarget(), 0.001f);
        assertEquals(View.INVISIBLE, host.view(R.id.target_confirm).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.cancel_target_set).getVisibility());

        host.top().onBackPressed();
        host.idle(500);
        // Locale.US keeps a decimal point, matching how the home label and the chart label print
        // the value.
        String target = String.format(Locale.US, "%.1f", picked);
        // Non-breaking spaces are turned into plain ones, so the compare holds whichever kind the
        // label uses.
        assertEquals("Target weight: " + target + "Kg", text(host, R.id.user_target).replace('\u00a0', ' '));
        // The record screen draws the target as exactly one limit line on the chart's left axis.
        shadowOf(host.top()).clickMenuItem(R.id.menu_record);
        host.idle(1500);
        host.screenshot("target_chart");
        List<LimitLine> lines = limitLines(host.top().getWindow().getDecorView());
        assertEquals(1, lines.size());
        assertEquals("Target weight: " + target, ReflectionHelpers.getField(lines.get(0), "mLabel"));
    }

    @Test
    public void targetInPoundsStopsAtRulerEndAndCancelsFromSettings() {
        // The unit preference must be set before launch so the target screen opens in pounds.
        prefs.edit().putString("Fat1LastWeightUnit", "Lb").apply();
        AppHost host = home("W62", 255);
        host.tap(R.id.user_target);
        // 63 kg is 138 lb whole: the ruler runs 69-276 lb; dragging on right past 69 stops there.
        assertEquals("138.0", text(host, R.id.target_value));
        // Each 2500 px drag to the right would carry the value far below 69, so two of them show
        // that the ruler stops at its low end.
        drag(host, host.view(R.id.horizontalRule), 2500);
        drag(host, host.view(R.id.horizontalRule), 2500);
        assertEquals("69.0", text(host, R.id.target_value));
        host.tap(R.id.target_confirm);
        // The target is stored in kilograms: 69 / 2.2046 ≈ 31.30, which is the kilogram ruler's
        // low end of 31.
        assertEquals(69 / 2.2046f, storedTarget(), 0.001f);
        host.top().onBackPressed();
        host.idle(500);
        assertEquals("Target weight: 69.0Lb", text(host, R.id.user_target).replace('\u00a0', ' '));

        // Settings -> target weight: the stored target is shown as set, and "cancel target" clears it.
        host.drawerItem(4);
        // Drawer item 4 opens the settings screen.
        assertTrue(host.top() instanceof SettingActivity);
        host.tap(R.id.target_weight);
        assertEquals("69.0", text(host, R.id.target_value));
        assertEquals(View.VISIBLE, host.view(R.id.target_have_been_set).getVisibility());
        host.tap(R.id.cancel_target_set);
        // Cancelling writes 0 as the target and brings back the confirm control.
        assertEquals(0f, storedTarget(), 0f);
        assertEquals(View.VISIBLE, host.view(R.id.target_confirm).getVisibility());
        host.top().onBackPressed();
        host.idle(300);
        // Two backs are needed, one to leave the target screen and one to leave settings.
        host.top().onBackPressed();
        host.idle(500);
        assertEquals("Set a target weight", text(host, R.id.user_target));
    }

    /** The target screen's ruler: 272 px wide, labels 68 px apart, ticks 6.8 px. */
    private static HorizontalRule ruler(AppHost host) {
        // Taps the target entry on the home screen and returns the ruler from the screen that
        // opens.
        return host.tap(R.id.user_target).view(R.id.horizontalRule);
    }

    private static void assertOnTick(HorizontalRule rule) {
        // IEEEremainder gives the distance to the nearest multiple of 6.8, within ±3.4; for
        // example an offset of 136 gives 0 (20 ticks). The tolerance of 1 absorbs the int cast.
        assertEquals(0, Math.IEEEremainder((int) ReflectionHelpers.getField(rule, "mScrollOffsetX"), 6.8), 1);
    }

    @Test
    public void narrowerRulerRangeKeepsTheValueInside() {
        HorizontalRule rule = ruler(home("W62", 255));
        // The value starts at 63, above the new range 60–62, so it is pulled in to the top end,
        // 62.
        rule.setLabelRange(60, 62);
        assertEquals(62f, rule.getDataValue(), 0f);
    }

    @Test
    public void draggedRulerSettlesOnATickAndKeepsItsValueWhenResized() {
        AppHost host = home("W62", 255);
        HorizontalRule rule = ruler(host);
        drag(host, rule, -120);
        assertOnTick(rule);
        float picked = rule.getDataValue();
        // After the width changes to 200 px and the view is laid out again, the value must stay
        // the same even though the pixel scale is different.
        rule.getLayoutParams().width = 200;
        rule.requestLayout();
        host.idle(100);
        assertEquals(picked, rule.getDataValue(), 0f);
    }

    @Test
    public void tapDuringAFlingSettlesOnATickAndReportsIt() {
        AppHost host = home("W62", 255);
        HorizontalRule rule = ruler(host);
        long t = SystemClock.uptimeMillis();
        // Events go straight to the ruler in its own coordinates: a DOWN, MOVE and UP from 200 to
        // 100 within 40 ms start a fling; after 100 ms a DOWN, MOVE and UP that move 1 px tap to
        // stop it.
        float[] xs = {200, 150, 100, 100, 101, 101};
        for (int i = 0; i < 6; i++) {
            rule.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i % 3 == 0 ? MotionEvent.ACTION_DOWN : i % 3 == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xs[i], 40, 0));
            host.idle(i == 2 ? 100 : 0);
        }
        host.idle(1500);
        assertOnTick(rule);
        // The fragment's mTarget must match the settled value, showing that a fling stopped by a
        // tap still reports its final value.
        assertEquals(rule.getDataValue(), (float) ReflectionHelpers.getField(host.fragment(), "mTarget"), 0f);
    }

    @Test
    public void holdingBabyWeightIsTheDifferenceAndIsKept() throws Exception {
        // The scale uses the bound address, so its readings reach the holding-baby screen.
        SimulatedScale scale = new SimulatedScale(SimulatedScale.FAT_W62, ADDRESS, "YoHealth", 1, 1, 255, 0, 500).near();
        AppHost host = openHoldingBaby(home("W62", 255));
        assertTrue(host.top() instanceof InfantActivity);
        assertEquals("Step on the scale by yourself", text(host, R.id.infant_tips));
        assertEquals("--", text(host, R.id.text2));

        // The first weighing fills text1 and the tip then asks for the weighing with the baby.
        weigh(host, scale, 62.4f);
        assertEquals("Now step on the scale holding your baby", text(host, R.id.infant_tips));
        assertEquals("62.4Kg", text(host, R.id.text1));
        // The pause keeps the two weighings apart.
        host.idle(5000);
        weigh(host, scale, 70.1f);
        host.screenshot("holding_baby");
        // 70.1 − 62.4 = 7.7, shown in the tip and in text3 and kept as the only entry in the
        // cache.
        assertEquals("Your baby weighs 7.7Kg", text(host, R.id.infant_tips));
        assertEquals("70.1Kg", text(host, R.id.text2));
        assertEquals("7.7Kg", text(host, R.id.text3));
        JSONObject cache = infantCache();
        assertEquals(1, cache.length());
        assertEquals(7.7, cache.getDouble(cache.keys().next()), 0.01);
        RecyclerView list = host.view(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("7.7Kg", ((TextView) list.getChildAt(0).findViewById(R.id.weight)).getText().toString());
    }

    @Test
    public void heavierFirstSwapsSlotsAndZeroDifferenceIsNotKept() throws Exception {
        // A W59 device of type 1, so the same flow is checked on the other model.
        SimulatedScale scale = new SimulatedScale(SimulatedScale.FAT_W59, ADDRESS, "Pelbenix", 1, 1, 1, 0, 500).near();
        AppHost host = openHoldingBaby(home("W59", 1));
        // Holding the baby first: the result is still the difference, and the two slots trade places.
        weigh(host, scale, 70.1f);
        host.idle(5000);
        weigh(host, scale, 62.4f);
        assertEquals("Your baby weighs 7.7Kg", text(host, R.id.infant_tips));
        // The idle lets the swap animation finish; text1's translationX then equals the gap to
        // text2's left edge, meaning the two values traded places.
        host.idle(700);
        View first = host.view(R.id.text1), second = host.view(R.id.text2);
        assertEquals(second.getLeft() - first.getLeft(), first.getTranslationX(), 0.5f);
        assertEquals(1, infantCache().length());

        // The scale going back to zero starts a new weighing; the same weight twice gives "--".
        host.idle(5000);
        assertEquals("Step on the scale by yourself", text(host, R.id.infant_tips));
        weigh(host, scale, 62.4f);
        host.idle(5000);
        weigh(host, scale, 62.4f);
        // 62.4 − 62.4 = 0 gives "--" and nothing is kept, so the cache and the list still hold
        // only the earlier 7.7.
        assertEquals("--", text(host, R.id.text3));
        assertEquals(1, infantCache().length());
        assertEquals(1, ((RecyclerView) host.view(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void swipedHoldingBabyResultIsDeleted() throws Exception {
        // Two results are seeded before launch; the larger key, 1700086400, holds 7.7 and is the
        // newer one.
        prefs.edit().putString("InfantDataCache", "{\"1700000000\":6.1,\"1700086400\":7.7}").apply();
        AppHost host = openHoldingBaby(home("W62", 255));
        RecyclerView list = host.view(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the older result, 6.1 kg, is the second row, below the first.
        list.scrollToPosition(1);
        host.idle(300);
        View older = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("6.1Kg", ((TextView) older.findViewById(R.id.weight)).getText().toString());
        // A tap on the row while it is open only closes it; swiped open again, its delete removes it.
        drag(host, older, -300);
        host.tap(older.findViewById(R.id.container)).idle(300);
        assertEquals(SwipeLayout.Status.Close, ((SwipeLayout) older.findViewById(R.id.swipe)).getOpenStatus());
        // Closing the row by tapping it deleted nothing, so both entries are still in the cache.
        assertEquals(2, infantCache().length());
        drag(host, older, -300);
        host.screenshot("holding_baby_swiped");
        host.tap(older.findViewById(R.id.button)).idle(500);
        assertEquals(1, list.getAdapter().getItemCount());
        JSONObject cache = infantCache();
        assertEquals(1, cache.length());
        // Only the entry for 6.1 kg is gone, both from the cache and from the screen.
        assertTrue(cache.has("1700086400"));
        assertFalse(host.screen().contains("6.1Kg"));
    }
}
