/*
 * Checks creating, editing, switching and deleting profiles for both fat and baby scales by
 * driving the app under Robolectric. bind stores one scale with no users, so launching opens the
 * profile set-up screen. manager also stores users, makes the first one current, sets the next id,
 * then opens the user manager from drawer item 0. Tests type into the nickname field, set
 * NumberPicker wheels in the latest dialog and press its positive button, and swipe list rows with
 * synthetic touches. Results are checked by the current fragment's class name, by database rows,
 * and by preferences such as FatLastUser, FatDefaultId and DeletedUserIdCache.
 */
package com.calnovex.pelbenix.fitbrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.BabyWeightData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.data.FatWeightData;
import com.calnovex.pelbenix.fitbrick.data.UserData;
import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Profiles: create (fat, baby), photo, edit, keep or discard edits, and the user manager. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * FAT and BABY are the category values stored on the device. NEW_ID is the id the first
     * created user gets when no default id is stored, as the first-run tests show.
     */
    private static final int FAT = 1, BABY = 0, NEW_ID = 1073741823;
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh host and fresh fields.
     */
    private final AppHost host = new AppHost();
    private final DatabaseManager db = DatabaseManager.getInstance(host.app);
    private final SharedPreferences prefs = host.app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
    /**
     * The year is read at run time, so the date-wheel checks follow the current year.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    /** A scale bound as the device screens leave it (J5), no profile yet: the splash opens the profile set-up. */
    private void bind(int category) {
        // Fat scales are stored with type 255 and baby scales with type 2; commit() writes the
        // preference before launch reads it.
        db.insertDevice(new DeviceData(-1, "C8:47:8C:10:20:30", "W62", 1, category, category == FAT ? 255 : 2));
        prefs.edit().putString("LastDeviceAddress", "C8:47:8C:10:20:30").commit();
    }

    /** Users stored as the set screens store them, the first one current; then the drawer's item 0 opens the manager. */
    private void manager(int category, UserData... users) {
        bind(category);
        for (UserData user : users) {
            if (user instanceof FatUserData) db.insertFatUser((FatUserData) user);
            else db.insertBabyUser((BabyUserData) user);
        }
        // users[0] becomes current, so at least one user is required; the default id is always
        // NEW_ID + 1, so the next add gets NEW_ID + 1 whatever ids were stored.
        prefs.edit().putBoolean("AppGuide", false).putInt(category == FAT ? "FatLastUser" : "BabyLastUser", users[0].getUserId())
                .putInt(category == FAT ? "FatDefaultId" : "BabyDefaultId", NEW_ID + 1).commit();
        host.launch(SplashActivity.class).idle(1000).drawerItem(0);
        assertEquals(category == FAT ? "FatUserManagerFragment" : "BabyUserManagerFragment", fragment());
    }

    private static FatUserData fat(int id, String name, int gender) {
        // Height is 165, which the edit test reads back as "165cm".
        return new FatUserData(-1, id, name, "Default", gender, "1990/05/17", 165, 0);
    }

    private static BabyUserData baby(int id, String name, int gender) {
        return new BabyUserData(-1, id, name, "Default", gender, "2024/03/02");
    }

    private String fragment() {
        return host.fragment().getClass().getSimpleName();
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private void type(String text) {
        ((EditText) host.view(R.id.edit_nickname)).setText(text);
    }

    private Dialog dialog() {
        // Pickers, the photo sheet and the save prompt are all dialogs, so the helpers act on
        // whichever one opened last.
        return ShadowDialog.getLatestDialog();
    }

    /** The wheels of the open picker, left to right. */
    private List<NumberPicker> wheels() {
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are collected in child order, depth-first.
        collect(dialog().getWindow().getDecorView(), wheels);
        return wheels;
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) wheels.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    private void submit() {
        // button1 is the dialog's positive button.
        host.tap(dialog().findViewById(android.R.id.button1));
    }

    /** The photo sheet, then "photograph" or "album"; the host's camera or album and crop answer. */
    private void photo(int source) {
        host.tap(R.id.personal_icon);
        // The source is R.id.photograph or R.id.album in the photo sheet.
        host.tap(dialog().findViewById(source));
    }

    private RecyclerView others() {
        return host.view(R.id.recyclerOtherUser);
    }

    private String row(int position) {
        // position is a visible child index, which matches the adapter position while every row
        // fits on screen.
        return ((TextView) others().getChildAt(position).findViewById(R.id.user_nickname)).getText().toString();
    }

    /** A finger dragging a row of the other users from its right edge to the middle. */
    private void swipe(int position) {
        View row = others().getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px inside the right edge; for a 1000 px row: down at 990, five moves
        // 10 ms apart to 890 … 490, then lift at 490.
        float x = row.getWidth() - 10, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - row.getWidth() / 10f * i, y, 0));
        }
        // The fast leftward lift opens the row and shows its delete button.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y, 0));
        host.idle(300);
    }

    @Test
    public void firstRunCreatesFatUserWithCameraPhotoAndOpensScaleHome() {
        bind(FAT);
        host.launch(SplashActivity.class).idle(2500);
        assertEquals("FatUserSetFragment", fragment());
        // With a blank nickname finish does nothing and no user is written.
        host.tap(R.id.edit_finish);
        assertEquals("blank nickname: nothing happens", "FatUserSetFragment", fragment());
        assertEquals(0, db.getFatUserCounts());

        photo(R.id.photograph);
        type("Ann");
        host.tap(R.id.edit_height);
        NumberPicker height = wheels().get(0);
        // Wheel index n shows n + 100 cm: index 70 is "170", so setValue(82) gives 182 cm.
        String[] cm = height.getDisplayedValues();
        assertEquals("100", cm[0]);
        assertEquals("250", cm[cm.length - 1]);
        assertEquals("170", cm[height.getValue()]);
        height.setValue(82);
        submit();
        assertEquals("182cm", text(R.id.edit_height));
        host.tap(R.id.edit_birth);
        List<NumberPicker> date = wheels();
        // The year wheel spans the last 100 years and starts 25 years back; submitting it
        // unchanged stores 1 January of that year, as checked below.
        assertEquals(year - 100, date.get(0).getMinValue());
        assertEquals(year, date.get(0).getMaxValue());
        assertEquals(year - 25, date.get(0).getValue());
        submit();
        // Choosing female stores gender 2.
        host.tap(R.id.group_female);
        host.screenshot("user_set_fat");
        host.tap(R.id.edit_finish).idle(500);

        assertEquals("FatScaleFragment", fragment());
        assertTrue(host.screen().contains("Ann"));
        FatUserData ann = db.queryFatUser(-1, NEW_ID);
        assertEquals("Ann", ann.getNickname());
        assertEquals(2, ann.getGender());
        assertEquals(182f, ann.getHeight(), 0f);
        assertEquals((year - 25) + "/01/01", ann.getBirth());
        File icon = new File(Uri.parse(ann.getIconUri()).getPath());
        // The photo is written to a non-empty file whose name starts with UserHeadCache-.
        assertTrue(icon.getName(), icon.getName().startsWith("UserHeadCache-") && icon.length() > 0);
        assertEquals(NEW_ID, prefs.getInt("FatLastUser", -1));
        // Creating the user makes it current, advances the next id by one and clears AppGuide.
        assertEquals(NEW_ID + 1, prefs.getInt("FatDefaultId", -1));
        assertFalse(prefs.getBoolean("AppGuide", true));
    }

    @Test
    public void firstRunCreatesBabyProfileWithAlbumPhoto() {
        bind(BABY);
        host.launch(SplashActivity.class).idle(2500);
        assertEquals("BabyUserSetFragment", fragment());
        type("Bo");
        host.tap(R.id.edit_finish);
        // Without a birth date finish does nothing, unlike the fat screen, which had let a blank
        // nickname stop it.
        assertEquals("no birth date: nothing happens", "BabyUserSetFragment", fragment());

        photo(R.id.album);
        host.tap(R.id.group_female);
        host.tap(R.id.edit_birth);
        assertEquals(year, wheels().get(0).getMaxValue());
        submit();
        host.screenshot("user_set_baby");
        host.tap(R.id.edit_finish).idle(500);

        assertEquals("BabyScaleFragment", fragment());
        BabyUserData bo = db.queryBabyUser(-1, NEW_ID);
        assertEquals("Bo", bo.getNickname());
        assertEquals(2, bo.getGender());
        assertTrue(new File(Uri.parse(bo.getIconUri()).getPath()).length() > 0);
        assertEquals(NEW_ID, prefs.getInt("BabyLastUser", -1));
        assertEquals(NEW_ID + 1, prefs.getInt("BabyDefaultId", -1));
    }

    @Test
    public void deniedCameraLeavesPhotoAndShowsLimitedMessage() {
        // Camera permission must be denied before launch; taking a photo then only shows the
        // limited-function toast and writes no image.jpg.
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        bind(FAT);
        host.launch(SplashActivity.class).idle(2500);
        photo(R.id.photograph);
        host.idle(1000);
        assertEquals(host.app.getString(R.string.functionality_limited_message), ShadowToast.getTextOfLatestToast());
        assertFalse("no camera", new File(host.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg").exists());
    }

    @Test
    public void editCurrentFatUser() {
        manager(FAT, fat(NEW_ID, "Ann", 2));
        host.tap(R.id.userCard);
        assertEquals("FatUserModifyFragment", fragment());
        assertEquals("Ann", text(R.id.edit_nickname));
        assertEquals("165cm", text(R.id.edit_height));
        // The trailing space is dropped when saved, so "Annie" is stored.
        type("Annie ");
        host.tap(R.id.edit_height);
        // Index 60 is 160 cm, the same +100 mapping as on the set screen.
        wheels().get(0).setValue(60);
        submit();
        host.tap(R.id.edit_gender);
        // Gender wheel index 0 is Male, stored as 1.
        wheels().get(0).setValue(0);
        submit();
        host.tap(R.id.edit_birth);
        // The year wheel's value is the year itself; changing it keeps month and day, so
        // 1991/05/17 is stored.
        assertEquals(1990, wheels().get(0).getValue());
        wheels().get(0).setValue(1991);
        submit();
        host.screenshot("user_modify_fat");
        host.tap(R.id.modify_confirm);

        assertEquals("FatUserManagerFragment", fragment());
        assertEquals("Annie", text(R.id.user_nickname));
        assertEquals("Male", text(R.id.user_gender));
        FatUserData annie = db.queryFatUser(-1, NEW_ID);
        assertEquals("Annie", annie.getNickname());
        assertEquals(1, annie.getGender());
        assertEquals(160f, annie.getHeight(), 0f);
        assertEquals("1991/05/17", annie.getBirth());
    }

    @Test
    public void editCurrentBabyAcceptsBlankNickname() {
        manager(BABY, baby(NEW_ID, "Bo", 1));
        host.tap(R.id.userCard);
        assertEquals("BabyUserModifyFragment", fragment());
        assertEquals("Boy", text(R.id.edit_gender));
        // A blank nickname is accepted here and stored as "".
        type(" ");
        host.tap(R.id.edit_gender);
        // Index 1 is Girl, stored as 2: the stored gender is the wheel index plus one.
        wheels().get(0).setValue(1);
        submit();
        host.screenshot("user_modify_baby");
        host.tap(R.id.modify_confirm);

        assertEquals("BabyUserManagerFragment", fragment());
        assertEquals("Girl", text(R.id.user_gender));
        BabyUserData bo = db.queryBabyUser(-1, NEW_ID);
        assertEquals("", bo.getNickname());
        assertEquals(2, bo.getGender());
    }

    @Test
    public void leavingEditedProfileAsksToSaveOrGiveUp() {
        manager(FAT, fat(NEW_ID, "Ann", 2));
        host.tap(R.id.userCard);
        // Back with nothing changed leaves at once, with no prompt.
        host.top().onBackPressed();
        host.idle(300);
        assertEquals("unchanged: back leaves at once", "FatUserManagerFragment", fragment());

        host.tap(R.id.userCard);
        type("Eve");
        host.top().onBackPressed();
        host.idle(300);
        assertTrue(host.screen().contains(host.app.getString(R.string.changed_but_not_save_message)));
        host.screenshot("user_changed_not_saved");
        // button2 gives up the edits, so the stored nickname stays "Ann".
        host.tap(dialog().findViewById(android.R.id.button2));
        assertEquals("FatUserManagerFragment", fragment());
        assertEquals("Ann", db.queryFatUser(-1, NEW_ID).getNickname());

        host.tap(R.id.userCard);
        type("Eve");
        host.top().onBackPressed();
        host.idle(300);
        // button1 saves the edits before leaving.
        host.tap(dialog().findViewById(android.R.id.button1));
        assertEquals("FatUserManagerFragment", fragment());
        assertEquals("Eve", text(R.id.user_nickname));
        assertEquals("Eve", db.queryFatUser(-1, NEW_ID).getNickname());
    }

    @Test
    public void managerShowsCurrentUserCardAndOthersByUserId() {
        // Cid is current and shown on the card; the others are listed by ascending user id: Bob
        // (3) before Ann (NEW_ID).
        manager(FAT, fat(NEW_ID + 1, "Cid", 1), fat(NEW_ID, "Ann", 2), fat(3, "Bob", 1));
        host.screenshot("user_manager");
        assertEquals("Cid", text(R.id.user_nickname));
        assertEquals("Male", text(R.id.user_gender));
        assertEquals(2, others().getChildCount());
        assertEquals("Bob", row(0));
        assertEquals("Ann", row(1));
    }

    @Test
    public void switchCurrentUserInManager() {
        manager(FAT, fat(NEW_ID + 1, "Cid", 1), fat(NEW_ID, "Ann", 2), fat(3, "Bob", 1));
        // Tapping Ann makes her current, and Cid moves into the list, still ordered by id after
        // Bob; FatLastUser follows the choice.
        host.tap(others().getChildAt(1).findViewById(R.id.container));
        assertEquals("Ann", text(R.id.user_nickname));
        assertEquals("Bob", row(0));
        assertEquals("Cid", row(1));
        assertEquals(NEW_ID, prefs.getInt("FatLastUser", -1));

        swipe(0);
        // With row 0 swiped open, a tap on another row only closes the open one.
        host.tap(others().getChildAt(1).findViewById(R.id.container));
        assertEquals("a row open: the tap only closes it", "Ann", text(R.id.user_nickname));
        host.top().onBackPressed();
        host.idle(300);
        assertEquals("FatScaleFragment", fragment());
        assertEquals("Ann", text(R.id.bar_nickname));
    }

    @Test
    public void swipeDeletesFatUserWithRecordsAndQueuesScaleSideDelete() {
        // Ann is current, so the list is Bob (3) and then Cid (NEW_ID + 1); both have a weight
        // record.
        manager(FAT, fat(NEW_ID, "Ann", 2), fat(3, "Bob", 1), fat(NEW_ID + 1, "Cid", 1));
        db.insertFatWeight(new FatWeightData(-1, 3, 1700000000, 1, 80f));
        db.insertFatWeight(new FatWeightData(-1, NEW_ID + 1, 1700000000, 1, 70f));
        swipe(0);
        host.screenshot("user_swiped");
        host.tap(others().getChildAt(0).findViewById(R.id.button));
        // After Bob is deleted Cid moves up to row 0, so the same swipe and tap delete him too.
        swipe(0);
        host.tap(others().getChildAt(0).findViewById(R.id.button));

        assertEquals(0, others().getChildCount());
        assertNull(db.queryFatUser(-1, 3));
        assertNull(db.queryLastFatWeight(-1, 3));
        assertNull(db.queryFatUser(-1, NEW_ID + 1));
        assertNull(db.queryLastFatWeight(-1, NEW_ID + 1));
        // Two users were deleted, but the cache holds only id 3.
        assertEquals("only the scale's id is queued", "[3]", prefs.getString("DeletedUserIdCache", ""));
    }

    @Test
    public void swipeDeletesBabyWithRecords() {
        manager(BABY, baby(NEW_ID, "Bo", 1), baby(NEW_ID + 1, "Di", 2));
        // Di is the only row in the list and has one weight record.
        db.insertBabyWeight(new BabyWeightData(-1, NEW_ID + 1, 1700000000, 1, 5f, 60f, 40f));
        swipe(0);
        host.tap(others().getChildAt(0).findViewById(R.id.button));
        assertEquals(0, others().getChildCount());
        assertNull(db.queryBabyUser(-1, NEW_ID + 1));
        assertNull(db.queryLastBabyWeight(-1, NEW_ID + 1));
    }

    @Test
    public void plusInManagerAddsUser() {
        manager(FAT, fat(NEW_ID, "Ann", 2));
        host.tap(R.id.menu_add);
        assertEquals("FatUserSetFragment", fragment());
        type("Dan");
        host.tap(R.id.edit_height);
        // The pickers are submitted unchanged, so the new user keeps their default values.
        submit();
        host.tap(R.id.edit_birth);
        submit();
        host.tap(R.id.edit_finish);

        assertEquals("FatUserManagerFragment", fragment());
        assertEquals("Dan", text(R.id.user_nickname));
        assertEquals("Ann", row(0));
        // The new user takes the stored default id and becomes current, Ann moves into the list,
        // and the next id goes up to NEW_ID + 2.
        assertEquals("Dan", db.queryFatUser(-1, NEW_ID + 1).getNickname());
        assertEquals(NEW_ID + 2, prefs.getInt("FatDefaultId", -1));
    }

    @Test
    public void addUserRefusedAtNineUsers() {
        FatUserData[] nine = new FatUserData[9];
        // Nine users with ids NEW_ID through NEW_ID + 8.
        for (int i = 0; i < 9; i++) nine[i] = fat(NEW_ID + i, "U" + i, 1);
        manager(FAT, nine);
        host.tap(R.id.menu_add);
        assertEquals(host.app.getString(R.string.user_counts_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("FatUserManagerFragment", fragment());

        host.top().onBackPressed();
        host.idle(300);
        // The toast is reset so the second check can only pass on a new toast.
        ShadowToast.reset();
        host.tap(R.id.bar_nickname);
        RecyclerView popup = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        // The last row of the nickname popup starts an add, and it is refused at nine users too.
        host.tap(popup.getChildAt(popup.getChildCount() - 1));
        assertEquals(host.app.getString(R.string.user_counts_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("FatScaleFragment", fragment());
    }

    @Test
    public void babyPlusCountsBabiesNotFatUsers() {
        // Nine fat users are stored, yet the baby add is not refused, because the limit counts
        // only users of the same kind.
        for (int i = 0; i < 9; i++) db.insertFatUser(fat(NEW_ID + i, "U" + i, 1));
        manager(BABY, baby(NEW_ID, "Bo", 1));
        host.tap(R.id.menu_add);
        assertEquals("BabyUserSetFragment", fragment());
        host.top().onBackPressed();
        host.idle(300);
        // This is not the first run, so back returns to the manager instead of staying on set-up.
        assertEquals("not first run: back returns", "BabyUserManagerFragment", fragment());
    }
}
