/*
 * Robolectric tests drive the record screens of the app end to end: each test seeds the shared
 * DatabaseManager with a device, one user and weight records, writes the start-up keys to the
 * "AppSharedPreferences" store, launches SplashActivity through AppHost and then works the toolbar
 * menu, tabs, list rows and calendar cells. Results are read back from what the views hold: chart
 * entry y values, the texts and dots a chart draws onto a recording Canvas, DotSpans on calendar
 * cells, and the text of each list row. A home must be started before any menu call, and the
 * record screen must be opened before its calendar.
 */
package com.calnovex.pelbenix.fitbrick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.adapter.ItemRemoveAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerAdapter;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.data.WeightData;
import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.utils.AppKeys;
import com.daimajia.swipe.SwipeLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;
import com.norrilor.lib.utils.DateUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The records (J42-J47): trend charts, calendar, day lists, the report and deleting records,
 * reached from the scale home's toolbar with records stored as weighing stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    /**
     * Epoch seconds in an hour and in a day; every time in these tests is in seconds, and format
     * multiplies by 1000 to turn one into a Date.
     */
    private static final long H = 3600, D = 86400;
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = DatabaseManager.getInstance(app);
    private final Date now = new Date();
    /**
     * Start of the current week and midnight today, in seconds, computed by DateUtils from the
     * same now, so each test's records fall on days the default week and calendar views show.
     */
    private final long week = DateUtils.getFirstDayOfWeek(now).getTime() / 1000;
    private final long today = DateUtils.getFirstZeroOfDate(now).getTime() / 1000;

    @Test
    public void fatChartPlotsEachDaysLastRecordWithAverageTargetAndMarker() {
        // Two records share day 2 (07:00 and 08:00); the chart keeps the later 63.5. Plotted days
        // 0, 2 and 4 average to (64.2 + 63.5 + 62.8) / 3 = 63.5.
        FatWeightData[] records = {fat(week + 8 * H, 64.2f, 28.4f), fat(week + 2 * D + 7 * H, 64.0f, 27.0f),
                fat(week + 2 * D + 8 * H, 63.5f, 26.4f), fat(week + 4 * D + 8 * H, 62.8f, 24.4f)};
        AppHost host = fatHome(60, records);
        menu(host, R.id.menu_record);
        assertEquals("FatRecordChartFragment", host.fragment().getClass().getSimpleName());
        assertTrue(host.screen().contains("Weight: Kg"));
        assertArrayEquals(new float[]{64.2f, 0, 63.5f, 0, 62.8f, 0, 0}, ys(chart(host)), 0.001f);
        String drawn = drawn(chart(host));
        assertTrue(drawn, drawn.contains("|Average: 63.5|") && drawn.contains("|Target weight: 60.0|")
                && drawn.contains("|" + format("EE", week) + "|"));
        // drawn adds one dot per distinct x passed to drawCircle, so splitting on it with limit -1
        // gives the count plus one.
        assertEquals("only the three recorded days are joined", 3, drawn.split("●", -1).length - 1);

        // The tap at chart x 3, y 63.5 must show the marker text with that value and the day-2
        // 08:00 record's time.
        tapPoint(chart(host), 3, 63.5f);
        assertTrue(drawn(chart(host)).contains("63.5|" + format("yyyy-MM-dd HH:mm", week + 2 * D + 8 * H) + "|"));
        host.screenshot("fat_chart_marker");

        tab(host, 1);
        // Tab 1 spans the month; expected places each record on its day of that month, later
        // records overwriting earlier ones, which matches the chart keeping each day's last
        // record.
        assertArrayEquals(expected(DateUtils.getFirstDayOfMonth(now), DateUtils.getMonthDays(now), "weight", records), ys(chart(host)), 0.001f);
        assertTrue(drawn(chart(host)).contains("|" + format("M/d", DateUtils.getFirstDayOfMonth(now).getTime() / 1000) + "|"));
        tab(host, 2);
        assertArrayEquals(expected(DateUtils.getFirstDayOfYear(now),
                Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR), "weight", records), ys(chart(host)), 0.001f);

        // Picks the row for "fat" in the key list by its index in AppKeys.Keys. The fat chart that
        // follows draws neither an average line nor a target line.
        host.tap(item(host, Arrays.asList(AppKeys.Keys).indexOf("fat")));
        assertTrue(host.screen().contains("Body fat: %"));
        host.screenshot("fat_chart_year_fat");
        drawn = drawn(chart(host));
        assertFalse(drawn, drawn.contains("Average") || drawn.contains("Target"));
    }

    @Test
    public void fatChartWithOneRecordAndNoTargetDrawsNeitherLineAndAnUnmeasuredKeyNothing() {
        // A target of 0 draws no target line, and a single record draws no average line.
        AppHost host = fatHome(0, fat(week + 8 * H, 64.2f, 28.4f));
        menu(host, R.id.menu_record);
        String drawn = drawn(chart(host));
        assertFalse(drawn, drawn.contains("Average") || drawn.contains("Target"));
        assertEquals(1, drawn.split("●", -1).length - 1);

        // fat() never sets protein, so that key's week chart is seven zeros and draws no point.
        host.tap(item(host, Arrays.asList(AppKeys.Keys).indexOf("protein")));
        assertArrayEquals(new float[7], ys(chart(host)), 0f);
        assertFalse(drawn(chart(host)).contains("●"));
    }

    @Test
    public void babyChartShowsWeightHeightAndHeadByWeekMonthAndYear() {
        BabyWeightData[] records = {baby(week + 9 * H, 7.12f, 66.0f, 43.0f), baby(week + 2 * D + 9 * H, 7.25f, 66.6f, 43.2f),
                baby(week + 4 * D + 9 * H, 7.31f, 67.2f, 43.4f)};
        AppHost host = babyHome(records);
        menu(host, R.id.menu_record);
        assertEquals("BabyRecordChartFragment", host.fragment().getClass().getSimpleName());
        assertArrayEquals(new float[]{7.12f, 0, 7.25f, 0, 7.31f, 0, 0}, ys(chart(host)), 0.001f);

        // button2 switches the baby chart to height and button3 to head circumference; the week
        // values then follow that measure.
        host.tap(R.id.button2);
        assertTrue(host.screen().contains("Height: cm"));
        assertArrayEquals(new float[]{66.0f, 0, 66.6f, 0, 67.2f, 0, 0}, ys(chart(host)), 0.001f);
        host.tap(R.id.button3);
        assertTrue(host.screen().contains("Head circumference: cm"));
        host.screenshot("baby_chart_week_head");

        tab(host, 1);
        assertArrayEquals(expected(DateUtils.getFirstDayOfMonth(now), DateUtils.getMonthDays(now), "head_circumference", records), ys(chart(host)), 0.001f);
        tab(host, 2);
        assertArrayEquals(expected(DateUtils.getFirstDayOfYear(now),
                Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR), "head_circumference", records), ys(chart(host)), 0.001f);
    }

    @Test
    public void fatCalendarMarksRecordedDaysListsATappedDayAndKeepsWeekMode() {
        // The first of the month minus ten days, at 08:00, always falls in the previous month, so
        // reaching it needs the calendar to move back one month.
        long earlier = DateUtils.getFirstDayOfMonth(now).getTime() / 1000 - 10 * D + 8 * H;
        AppHost host = fatHome(60, fat(earlier, 66.0f, 30.0f), fat(today + 8 * H, 70.0f, 27.0f), fat(today + 9 * H + 1800, 69.5f, 26.0f));
        menu(host, R.id.menu_record);
        menu(host, R.id.menu_calendar);
        assertEquals("FatRecordCalendarFragment", host.fragment().getClass().getSimpleName());
        // A day in the current month without records: tomorrow when today is the 1st, yesterday
        // otherwise.
        long other = today == DateUtils.getFirstDayOfMonth(now).getTime() / 1000 ? today + D : today - D;
        assertEquals(1, dots(day(host, today)));
        assertEquals(0, dots(day(host, other)));
        // Rows run newest first, each as time, weight, body fat, then the fixed 50.1 and 35.2
        // values fat() stores.
        assertEquals(Arrays.asList("09:30 69.5Kg 26.0% 50.1% 35.2%", "08:00 70.0Kg 27.0% 50.1% 35.2%"), rows(host));

        host.tap(day(host, other));
        assertEquals(new ArrayList<String>(), rows(host));

        // AppHost.find returns the first DirectionButton, and tapping it must bring up the month
        // holding earlier, since that day is tapped next.
        host.tap(AppHost.find(host.view(R.id.calendarView), v -> v.getClass().getSimpleName().equals("DirectionButton")));
        host.idle(500);
        host.tap(day(host, earlier));
        assertEquals(Arrays.asList("08:00 66.0Kg 30.0% 50.1% 35.2%"), rows(host));
        host.screenshot("fat_calendar_earlier");

        int monthHeight = host.view(R.id.calendarView).getHeight();
        // Week mode is saved under "OnlyShowWeek" and shrinks the calendar to under half of its
        // month-mode height.
        menu(host, R.id.menu_week);
        assertTrue(app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE).getBoolean("OnlyShowWeek", false));
        assertTrue(host.view(R.id.calendarView).getHeight() < monthHeight / 2);

        // Back shows the chart for the chosen day's week; the calendar comes back in week mode.
        host.top().onBackPressed();
        host.idle(500);
        assertEquals("FatRecordChartFragment", host.fragment().getClass().getSimpleName());
        // Index of the chosen day within its own week. Going back must show that week's chart, not
        // the current one.
        long firstOfWeek = DateUtils.getFirstDayOfWeek(new Date(earlier * 1000)).getTime() / 1000;
        assertEquals(66.0f, ys(chart(host))[(int) ((earlier - firstOfWeek) / D)], 0.001f);
        menu(host, R.id.menu_calendar);
        // Reopening the calendar reads the saved mode, so it is still short and the week item is
        // still checked.
        assertTrue(host.view(R.id.calendarView).getHeight() < monthHeight / 2);
        assertTrue(((Toolbar) host.view(R.id.toolbar)).getMenu().findItem(R.id.menu_week).isChecked());
    }

    @Test
    public void swipingAFatRowAndTappingDeleteRemovesThatRecord() {
        AppHost host = fatHome(60, fat(today + 8 * H, 70.0f, 27.0f), fat(today + 9 * H + 1800, 69.5f, 26.0f));
        menu(host, R.id.menu_record);
        menu(host, R.id.menu_calendar);
        // Rows are SwipeLayouts; item 0 is the newest record, 09:30.
        SwipeLayout first = (SwipeLayout) item(host, 0);

        // A short slide springs back; a tap on an open row only closes it.
        swipe(first, 30);
        assertEquals(SwipeLayout.Status.Close, first.getOpenStatus());
        swipe(first, 250);
        assertEquals(SwipeLayout.Status.Open, first.getOpenStatus());
        // Tapping the container of an open row must only close it, not open the report.
        host.tap(first.findViewById(R.id.container));
        assertEquals("FatRecordCalendarFragment", host.fragment().getClass().getSimpleName());
        assertEquals(SwipeLayout.Status.Close, first.getOpenStatus());

        swipe(first, 250);
        host.idle(300).screenshot("fat_row_swiped");
        // The delete button behind the swiped row removes the 09:30 record both from the list and
        // from the database rows the query returns.
        host.tap(first.findViewById(R.id.button));
        assertEquals(Arrays.asList("08:00 70.0Kg 27.0% 50.1% 35.2%"), rows(host));
        List<FatWeightData> left = db.queryFatWeightInDay(-1, 1, now);
        assertEquals(1, left.size());
        assertEquals(70.0f, left.get(0).getWeight(), 0f);
    }

    @Test
    public void removableRowReportsItsOwnItemAfterAnInsertAbove() {
        // An anonymous adapter whose rows carry a plain TextView; the test checks only the item
        // the removed listener receives.
        ItemRemoveAdapter<ItemRemoveAdapter.ItemRemoveViewHolder, RecyclerAdapter.Item> adapter = new ItemRemoveAdapter<ItemRemoveAdapter.ItemRemoveViewHolder, RecyclerAdapter.Item>(app) {
            @Override
            protected ItemRemoveViewHolder onCreateViewHolder(View view) {
                return new ItemRemoveViewHolder(view, new TextView(app));
            }
        };
        RecyclerAdapter.Item a = new RecyclerAdapter.Item() {}, b = new RecyclerAdapter.Item() {};
        List<RecyclerAdapter.Item> removed = new ArrayList<>();
        adapter.setItems(Arrays.asList(a, b));
        adapter.setOnItemRemovedListener(new ItemRemoveAdapter.OnItemRemovedListener() {
            public void itemRemoved(int position) {}
            public void removedItem(RecyclerAdapter adapter, RecyclerAdapter.Item item) { removed.add(item); }
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // Laying the RecyclerView out by hand creates its child rows, since it is never attached
        // to a window.
        list.layout(0, 0, 400, 400);
        // Position 0 gets a new item after the rows exist. The delete button of the second
        // laid-out row must then report b.
        adapter.setItem(0, new RecyclerAdapter.Item() {});
        list.getChildAt(1).findViewById(R.id.button).performClick();
        assertEquals(Arrays.asList(b), removed);
    }

    @Test
    public void tappingAFatRowShowsItsReportWithEstimateBars() {
        FatWeightData record = fat(today + 8 * H, 70.0f, 27.0f);
        // Body age is not set by fat(), so the report test sets it here to get a ninth row.
        record.setBodyAge(31);
        AppHost host = fatHome(60, record);
        menu(host, R.id.menu_record);
        menu(host, R.id.menu_calendar);
        host.tap(item(host, 0).findViewById(R.id.container));
        assertEquals("FatRecordParamFragment", host.fragment().getClass().getSimpleName());
        host.screenshot("fat_report");
        String screen = host.screen();
        for (String text : new String[]{format("yyyy-MM-dd HH:mm", today + 8 * H), "Weight: 70.0Kg", "Body fat: 27.0%",
                "Muscle: 35.2%", "Body water: 50.1%", "BMR: 1350Kcal", "BMI: 23.1", "Bone mass: 2.4Kg", "Visceral fat: 6", "Body age: 31"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        // Protein (0) and weight control (the "none" marker) get no row; body age has no bar.
        ViewGroup rows = host.view(R.id.linear);
        // Nine rows: weight, body fat, muscle, water, BMR, BMI, bone mass, visceral fat and body
        // age.
        assertEquals(9, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup bar = rows.getChildAt(i).findViewById(R.id.param_estimate);
            boolean bodyAge = ((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString().startsWith("Body age");
            assertEquals(bodyAge ? 0 : 1, bar.getChildCount());
            assertEquals(bodyAge ? View.GONE : View.VISIBLE, bar.getVisibility());
        }

        host.top().onBackPressed();
        host.idle(500);
        assertEquals("FatRecordCalendarFragment", host.fragment().getClass().getSimpleName());
    }

    @Test
    public void babyCalendarListsADayAndDeletesASwipedRecord() {
        // 7.312 is formatted with three decimals, so 7.25 appears as 7.250Kg in the rows.
        AppHost host = babyHome(baby(today + 9 * H, 7.25f, 66.6f, 43.2f), baby(today + 10 * H, 7.312f, 66.8f, 43.3f));
        menu(host, R.id.menu_record);
        menu(host, R.id.menu_calendar);
        assertEquals("BabyRecordCalendarFragment", host.fragment().getClass().getSimpleName());
        assertEquals(1, dots(day(host, today)));
        assertEquals(Arrays.asList("10:00 7.312Kg 66.8cm 43.3cm", "09:00 7.250Kg 66.6cm 43.2cm"), rows(host));
        host.screenshot("baby_calendar");

        // Tapping a baby row opens nothing.
        SwipeLayout first = (SwipeLayout) item(host, 0);
        // The fat list opens a report on this tap; the baby list stays on the calendar.
        host.tap(first.findViewById(R.id.container));
        assertEquals("BabyRecordCalendarFragment", host.fragment().getClass().getSimpleName());

        swipe(first, 250);
        // Deletes the newest row, 10:00, leaving only the 09:00 record in the list and in the
        // database.
        host.tap(first.findViewById(R.id.button));
        assertEquals(Arrays.asList("09:00 7.250Kg 66.6cm 43.2cm"), rows(host));
        List<BabyWeightData> left = db.queryBabyWeightInDay(-1, 2, now);
        assertEquals(1, left.size());
        assertEquals(7.25f, left.get(0).getWeight(), 0f);

        host.top().onBackPressed();
        host.idle(500);
        assertEquals("BabyRecordChartFragment", host.fragment().getClass().getSimpleName());
    }

    /** A fat user (target in kg, 0 for none) on a W62 scale, the records as weighing stores them, and the app started. */
    private AppHost fatHome(float target, FatWeightData... records) {
        // Device and user are inserted before start so the launched app finds them through the
        // saved address and user id.
        db.insertDevice(new DeviceData(-1, "C8:47:8C:10:20:30", "W62", 1, 1, 255));
        FatUserData user = new FatUserData(-1, 1);
        user.setNickname("Ann");
        user.setIconUri("Default");
        user.setGender(2);
        user.setBirth("1990/05/17");
        user.setHeight(165);
        user.setTargetWeight(target);
        db.insertFatUser(user);
        for (FatWeightData record : records) db.insertFatWeight(record);
        return start("C8:47:8C:10:20:30", "FatLastUser", 1);
    }

    /**
     * A baby user (id 2) on a baby scale, with a birth date 270 days before now, formatted with
     * Locale.US so the digits are ASCII. Also stores the records and starts the app.
     */
    private AppHost babyHome(BabyWeightData... records) {
        db.insertDevice(new DeviceData(-1, "C8:47:8C:10:20:40", "Baby", 1, 0, 2));
        BabyUserData user = new BabyUserData(-1, 2);
        user.setNickname("Bo");
        user.setIconUri("Default");
        user.setGender(1);
        user.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(now.getTime() - 270 * D * 1000)));
        db.insertBabyUser(user);
        for (BabyWeightData record : records) db.insertBabyWeight(record);
        return start("C8:47:8C:10:20:40", "BabyLastUser", 2);
    }

    private AppHost start(String address, String lastUserKey, int userId) {
        // Saves the device address, the last user id under the given key and false for
        // "AppGuideOperation" before launch, since the app reads these when it starts.
        app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE).edit().putString("LastDeviceAddress", address)
                .putInt(lastUserKey, userId).putBoolean("AppGuideOperation", false).apply();
        // Waits 2500 ms after launch before the test acts on the screen.
        return new AppHost().launch(SplashActivity.class).idle(2500);
    }

    private static FatWeightData fat(long time, float kg, float fat) {
        // Times are cast to int seconds. The remaining measures are fixed so each row and report
        // shows known values.
        FatWeightData record = new FatWeightData(-1, 1, (int) time, 1, kg);
        record.setFat(fat);
        record.setMoisture(50.1f);
        record.setMuscle(35.2f);
        record.setBmr(1350);
        record.setBmi(23.1f);
        record.setBone(2.4f);
        record.setVisceralFat(6);
        record.setWeightControl(Integer.MIN_VALUE);
        return record;
    }

    private static BabyWeightData baby(long time, float kg, float heightCm, float headCm) {
        // Weight in kg, height and head circumference in cm, all for user 2.
        return new BabyWeightData(-1, 2, (int) time, 1, kg, heightCm, headCm);
    }

    /** A period chart's points from first over days: each record's value of key on its day, 0 on days without one. */
    private static float[] expected(Date first, int days, String key, WeightData... records) {
        float[] values = new float[days];
        for (WeightData record : records) {
            // Whole days from first, e.g. week + 2 * D + 9 * H from week gives day 2. Records
            // before day 0 or past the last day are dropped, and a later record overwrites the
            // same day.
            long day = (record.getMeasuredTime() - first.getTime() / 1000) / D;
            if (day >= 0 && day < days) values[(int) day] = record.getWeightValue(key);
        }
        return values;
    }

    private static void menu(AppHost host, int item) {
        ((Toolbar) host.view(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        host.idle(500);
    }

    private static void tab(AppHost host, int position) {
        // Taps the tab's own view so the TabLayout's selection handling runs: 0 is week, 1 month,
        // 2 year.
        host.tap(((TabLayout) host.view(R.id.tabLayout)).getTabAt(position).view);
    }

    private static LineChart chart(AppHost host) {
        // The chart is built into chart_container as its first child, so a fresh one is found
        // after each switch.
        return (LineChart) ((ViewGroup) host.view(R.id.chart_container)).getChildAt(0);
    }

    private static float[] ys(LineChart chart) {
        // Only the first data set is read, in entry order, one y per day of the period.
        List<Entry> entries = chart.getData().getDataSets().get(0).getEntries();
        float[] ys = new float[entries.size()];
        for (int i = 0; i < ys.length; i++) ys[i] = entries.get(i).getY();
        return ys;
    }

    /** Draws the chart as the screen does: the texts drawn between bars, and a dot for each point marked. */
    private static String drawn(View view) {
        StringBuilder drawn = new StringBuilder("|");
        Set<Float> points = new HashSet<>();
        // Draws the laid-out view into a bitmap of its size; the overrides record every text in
        // drawing order, each followed by a bar.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append('|');
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.append(text, start, end).append('|');
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                drawn.append(text, index, count).append('|');
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                    float x, float y, boolean isRtl, Paint paint) {
                drawn.append(text, start, end).append('|');
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                    float x, float y, boolean isRtl, Paint paint) {
                drawn.append(text, index, count).append('|');
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Points are counted by x, so circles drawn twice at the same point, for example
                // in two passes, add one dot.
                if (points.add(cx)) drawn.append('●');
            }
        };
        view.draw(canvas);
        return drawn.toString();
    }

    private static void tapPoint(LineChart chart, float x, float y) {
        // Converts chart values to screen pixels through the viewport, so the tap hits the point
        // however the axes are scaled.
        float px = chart.getViewPortHandler().toPixelX(x), py = chart.getViewPortHandler().toPixelY(y);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        // Up 50 ms after down at the same spot makes a tap, not a drag.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, px, py, 0));
    }

    /** A finger dragging a row leftwards by dx pixels and letting go. */
    private static void swipe(View row, int dx) {
        // Starts 10 px inside the right edge at half height. Ten moves of dx / 10 each, e.g. 25 px
        // steps for dx 250, let the SwipeLayout follow the finger before the release.
        float x = row.getWidth() - 10, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x - dx * i / 10f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x - dx, y, 0));
    }

    /** The calendar cell of the day holding the given time. */
    private static View day(AppHost host, long time) {
        // Cells are matched by the date their getDate method returns, called through reflection;
        // only cells currently built in the calendar can match.
        CalendarDay day = CalendarDay.from(new Date(time * 1000));
        return AppHost.find(host.view(R.id.calendarView),
                v -> v instanceof CheckedTextView && day.equals(ReflectionHelpers.callInstanceMethod(v, "getDate")));
    }

    private static int dots(View day) {
        CharSequence text = ((TextView) day).getText();
        // Plain, unspanned text has no dot, so it counts as 0.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length : 0;
    }

    /** The day list as shown, scrolled through: each row's texts. */
    private static List<String> rows(AppHost host) {
        List<String> rows = new ArrayList<>();
        // Walks all adapter positions, scrolling each into view, so rows beyond the screen are
        // read too.
        for (int i = 0; i < ((RecyclerView) host.view(R.id.recyclerView)).getAdapter().getItemCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(item(host, i).findViewById(R.id.container), row);
            // collect leaves a trailing space after each text, so trimming gives texts joined by
            // single spaces.
            rows.add(row.toString().trim());
        }
        return rows;
    }

    /** The list's item at position, scrolled into sight. */
    private static View item(AppHost host, int position) {
        RecyclerView list = host.view(R.id.recyclerView);
        list.scrollToPosition(position);
        // The idle lets the list bind the row after scrolling; without it
        // findViewHolderForAdapterPosition can return null.
        host.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void collect(View view, StringBuilder text) {
        // Depth first, so texts come in layout order, each followed by a space.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static String format(String pattern, long time) {
        // Uses the default locale, as the app does, so weekday and date labels compare equal to
        // what it draws.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000));
    }
}
