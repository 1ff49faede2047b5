/*
 * Drives the app in Robolectric from the splash screen through the device screens. It checks the
 * permission requests, where the splash routes for each stored device and preference, choosing a
 * scale kind, Bluetooth recognition of simulated scales, and binding, listing, renaming and
 * deleting. Each test first seeds state straight into DatabaseManager and the
 * "AppSharedPreferences" file. It then starts an AppHost, advances its clock with idle, taps
 * views, and reads back fragment names, toasts, list rows and stored values. SimulatedScale
 * objects built by scale() and marked near are what the recognition scans find.
 */
package com.calnovex.pelbenix.fitbrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.host.SimulatedScale;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.ui.common.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** First start and device management: permissions, routing, choosing, recognising, binding, listing, renaming, deleting. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Four addresses that differ only in the last byte, so list order, stored rows and the
     * LastDeviceAddress preference show which scale is meant.
     */
    private static final String W62 = "C8:47:8C:10:20:30", W59 = "C8:47:8C:10:20:31", B36 = "C8:47:8C:10:20:32", LUGGAGE = "C8:47:8C:10:20:33";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads at start; tests write LastDeviceAddress,
     * LastAppScale, AppGuide and the last-user keys here before launch to pick the route the
     * splash takes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
    /**
     * A shared instance: seeded devices and users go straight into it, and assertions query it
     * after the UI has acted.
     */
    private final DatabaseManager db = DatabaseManager.getInstance(app);

    @Test
    public void launchAsksForPermissionsWhileOneIsDenied() {
        AppHost host = new AppHost();
        // Only the scan permission is denied, yet the request below still lists all four
        // permissions; the one denial is enough to keep the splash from going on.
        shadowOf(host.app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        host.launch(SplashActivity.class);
        ShadowActivity splash = shadowOf(host.top());
        host.screenshot("splash_asking");
        ShadowActivity.PermissionsRequest first = splash.getLastRequestedPermission();
        // The splash's first request carries code 2; the recognition screen's result is fed code
        // 17 later in this file.
        assertEquals(2, first.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(first.requestedPermissions));
        // The user refuses "scan" (the host answers the dialog a second later) but may be asked again: it asks again.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, true);
        // 3000 ms covers the host answering the dialog; with the rationale flag set, the splash
        // makes a new request object, which assertNotSame tells apart from the first, and it stays
        // on top.
        host.idle(3000);
        assertNotSame(first, splash.getLastRequestedPermission());
        assertTrue(host.top() instanceof SplashActivity);
        // The user allows it: the new install goes on to the device chooser.
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // Once scan is granted, the next answer succeeds and the splash delay runs out; nothing is
        // bound on a fresh install, so routing ends on the chooser.
        host.idle(3500);
        assertEquals("DeviceChoiceFragment", fragment(host));
    }

    @Test
    public void launchClosesOnceAPermissionIsRefusedForGood() {
        AppHost host = new AppHost();
        // No rationale flag is set here, so the refusal counts as final.
        shadowOf(host.app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ShadowActivity splash = shadowOf(host.launch(SplashActivity.class).top());
        ShadowActivity.PermissionsRequest first = splash.getLastRequestedPermission();
        host.idle(3000);
        // assertSame shows that no second request was made; the null top activity below means the
        // app closed.
        assertSame(first, splash.getLastRequestedPermission());
        assertNull(host.top());
    }

    @Test
    public void splashLeftDuringItsDelayGoesOnOnReturn() {
        // Leaving after 1000 ms of the delay, then idling 2500 ms after return, must still reach
        // the chooser, so the pending route survives the activity being left.
        AppHost host = new AppHost().launch(SplashActivity.class).idle(1000).leaveAndReturn().idle(2500);
        assertEquals("DeviceChoiceFragment", fragment(host));
    }

    @Test
    public void splashRoutesByBoundDeviceAndLastUser() {
        // A bound baby scale with no baby profile: first profile set-up, in the baby app.
        db.insertDevice(new DeviceData(-1, B36, "B36", 1, 0, 2));
        // LastAppScale starts at 1, and the assertion below expects 0, so routing rewrites it from
        // the bound device rather than keeping the stored value.
        prefs.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", B36).putInt("LastAppScale", 1).commit();
        AppHost host = new AppHost().launch(SplashActivity.class).idle(500);
        assertEquals("BabyUserSetFragment", fragment(host));
        // The profile screen is opened in its first-profile mode, marked by ExtraPersonalFirst.
        assertTrue(host.top().getIntent().getBooleanExtra("ExtraPersonalFirst", false));
        // 0 is the value the baby app leaves here; the fat-scale route below leaves 1.
        assertEquals(0, prefs.getInt("LastAppScale", -1));
        // A bound fat scale and its last user: the scale home.
        db.insertDevice(new DeviceData(-1, W62, "W62", 1, 1, 255));
        // addFatUser stores user 1 and points FatLastUser at it, so W62 has a last user and the
        // splash goes to the scale home instead of profile set-up.
        addFatUser();
        prefs.edit().putString("LastDeviceAddress", W62).commit();
        // The same host launches the splash again; the database and preferences from the first
        // part carry over.
        host.launch(SplashActivity.class).idle(500);
        assertEquals("FatScaleFragment", fragment(host));
        host.screenshot("scale_home");
        assertEquals(1, prefs.getInt("LastAppScale", -1));
        // The AppManager singleton holds the routed device, which later screens read.
        assertEquals(W62, AppManager.getInstance().getDevice().getAddress());
        // A bound luggage scale, which the app does not weigh on: the device chooser.
        db.insertDevice(new DeviceData(-1, LUGGAGE, "", 1, 2, 1));
        prefs.edit().putString("LastDeviceAddress", LUGGAGE).commit();
        host.launch(SplashActivity.class).idle(500);
        assertEquals("DeviceChoiceFragment", fragment(host));
    }

    @Test
    public void chooserGoesOnForFatOrBabyOnceLocationIsOn() {
        // With nothing stored, 2500 ms after launch the chooser is on screen.
        AppHost host = new AppHost().launch(SplashActivity.class).idle(2500);
        host.screenshot("device_choice");
        // Luggage and kitchen scales are not offered yet.
        host.tap(R.id.card_luggage);
        assertEquals(app.getString(R.string.not_available), ShadowToast.getTextOfLatestToast());
        // Reset so the next check sees a toast raised by the kitchen tap, not the one left from
        // the luggage tap with the same text.
        ShadowToast.reset();
        host.tap(R.id.card_kitchen);
        assertEquals(app.getString(R.string.not_available), ShadowToast.getTextOfLatestToast());
        assertEquals("DeviceChoiceFragment", fragment(host));
        // Location off: a dialog sends the user to the location settings first.
        location(false);
        host.tap(R.id.card_baby);
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.location_service_disable)));
        // Location is turned on while the dialog is up; the positive button leaves the user on the
        // chooser, and only a second tap on the card proceeds.
        location(true);
        host.tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("DeviceChoiceFragment", fragment(host));
        host.tap(R.id.card_baby);
        assertEquals("DeviceRecognitionFragment", fragment(host));
        // The recognition prompt text follows the chosen kind; the baby card gives the baby
        // wording.
        assertEquals(app.getString(R.string.pls_step_on_scale_baby), text(host, R.id.pls_step));
    }

    @Test
    public void recognitionClosesQuietlyWithoutBluetoothOrAPermissionAnswer() {
        // A phone without Bluetooth: the screen says so and closes.
        AppHost host = new AppHost();
        // A static Robolectric switch; it is turned back on below, before the second launch.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        host.launch(SplashActivity.class).idle(2500).tap(R.id.card_baby).idle(500);
        assertEquals(app.getString(R.string.bluetooth_not_supportss), ShadowToast.getTextOfLatestToast());
        // A null top activity means recognition finished after the toast.
        assertNull(host.top());
        // With Bluetooth, the system interrupts the location request: no results, taken as a refusal.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        host.launch(SplashActivity.class).idle(2500).tap(R.id.card_baby).idle(500);
        // Calling the result method directly with code 17 and empty arrays stands for an
        // interrupted request; the fragment reads the empty results as a refusal and shows the
        // coarse-location toast.
        host.fragment().onRequestPermissionsResult(17, new String[0], new int[0]);
        assertEquals(app.getString(R.string.limited_access_coarse_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recognitionEnablesBluetoothScansTenSecondsAndScansAgain() {
        AppHost host = new AppHost();
        // Starts with the adapter off, so recognition first shows its enable-Bluetooth content.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // A fat scale near while the baby card is chosen: recognition must not accept it.
        scale(SimulatedScale.FAT_W62, W62).near();
        host.launch(SplashActivity.class).idle(2500).tap(R.id.card_baby).idle(500);
        assertShown(host, R.id.content_enable_bluetooth);
        host.screenshot("recognition_bluetooth_off");
        // Tapping open has the host's system dialog enable the adapter; 1500 ms later the scanning
        // content is shown.
        host.tap(R.id.open_bluetooth).idle(1500);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertShown(host, R.id.content_scan_bluetooth);
        host.screenshot("recognition_scanning");
        // Only a fat scale is near: after 10 s nothing is found.
        host.idle(9000);
        assertEquals("DeviceRecognitionFragment", fragment(host));
        host.idle(1500);
        assertShown(host, R.id.content_not_found);
        host.screenshot("recognition_not_found");
        // The baby scale becomes near only now, so the scan started by the next tap finds it
        // within 1000 ms.
        scale(SimulatedScale.BABY, B36).near();
        host.tap(R.id.scan_again).idle(1000);
        assertEquals("DeviceInfoFragment", fragment(host));
        assertTrue(host.screen(), host.screen().contains("B36") && host.screen().contains(app.getString(R.string.scale_baby)));
    }

    @Test
    public void confirmingTheFoundScaleStoresAndBindsIt() {
        scale(SimulatedScale.FAT_W62, W62).near();
        AppHost host = new AppHost().launch(SplashActivity.class).idle(2500).tap(R.id.card_fat).idle(2500);
        host.screenshot("device_found");
        assertEquals("DeviceInfoFragment", fragment(host));
        assertEquals("W62", text(host, R.id.device_name));
        assertEquals(app.getString(R.string.confirm_to_add), text(host, R.id.button1));
        // The info screen alone stores nothing; only the confirm button writes the device.
        assertFalse(db.isDeviceExist(-1, W62));
        host.tap(R.id.button1).idle(500);
        assertEquals("FatUserSetFragment", fragment(host));
        // getType returns 255, the sixth value scale() gives a W62, so the stored row takes it
        // from the simulated scale.
        assertEquals(255, db.queryDeviceByAddress(-1, W62).getType());
        assertEquals(W62, prefs.getString("LastDeviceAddress", ""));
        assertEquals(1, prefs.getInt("LastAppScale", -1));
        assertEquals(W62, AppManager.getInstance().getDevice().getAddress());
    }

    @Test
    public void deviceInfoRecognisesAgain() {
        scale(SimulatedScale.FAT_W59, W59).near();
        AppHost host = new AppHost().launch(SplashActivity.class).idle(2500).tap(R.id.card_fat).idle(2500);
        // button2 on the info screen is the recognise-again action, while button1 confirms.
        assertEquals(app.getString(R.string.recognize_device_again), text(host, R.id.button2));
        host.tap(R.id.button2);
        assertEquals("DeviceRecognitionFragment", fragment(host));
        // The scan content is shown at once after the tap; 2500 ms later W59 is found again.
        assertShown(host, R.id.content_scan_bluetooth);
        host.idle(2500);
        assertEquals("DeviceInfoFragment", fragment(host));
        assertEquals("W59", text(host, R.id.device_name));
        // Recognising again does not store the device either.
        assertFalse(db.isDeviceExist(-1, W59));
    }

    @Test
    public void listShowsTheBoundDeviceFirstThenTheOthers() {
        addDevices();
        // DeviceActivity is launched directly, skipping the splash; addDevices has already bound
        // W62.
        AppHost host = new AppHost().launch(DeviceActivity.class).idle(500);
        host.screenshot("device_list");
        // Insertion order was W62, B36, W59: the bound W62 comes first, and the others appear in
        // an order other than insertion, with W59 before B36.
        assertEquals(Arrays.asList("W62", "W59", "B36"), rowNames(host));
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.scale_baby)));
        // The first row is the bound one: it can be neither bound again nor deleted.
        host.tap(row(host, 0));
        Button bind = host.view(R.id.button1);
        assertEquals(app.getString(R.string.device_locked), bind.getText().toString());
        assertFalse(bind.isEnabled());
        // With other devices stored, the bound one has no delete button;
        // deletingDevicesEmptiesTheList shows delete when the bound device is the only one.
        assertEquals(View.GONE, host.view(R.id.button2).getVisibility());
    }

    @Test
    public void bindingAnotherDeviceSwitchesBetweenFatAndBaby() {
        addDevices();
        addFatUser();
        // A baby user with id 5, made last user through BabyLastUser, so switching to the baby
        // scale finds a profile and opens its home rather than profile set-up.
        db.insertBabyUser(new BabyUserData(-1, 5, "Bo", "Default", 1, "2024/01/10"));
        prefs.edit().putInt("BabyLastUser", 5).commit();
        AppHost host = new AppHost().launch(DeviceActivity.class).idle(500);
        // Another fat scale: the list comes back with it first.
        host.tap(row(host, 1));
        assertEquals(app.getString(R.string.bind_device), text(host, R.id.button1));
        host.tap(R.id.button1).idle(500);
        // After binding, W59 moves to the top and W62 drops to second; B36 stays last.
        assertEquals(Arrays.asList("W59", "W62", "B36"), rowNames(host));
        host.screenshot("device_list_rebound");
        assertEquals(W59, prefs.getString("LastDeviceAddress", ""));
        // The baby scale: the app turns into the baby app on its home screen.
        host.tap(row(host, 2)).tap(R.id.button1).idle(500);
        assertEquals("BabyScaleFragment", fragment(host));
        host.screenshot("baby_home");
        // Binding a baby scale sets LastAppScale to 0 and the AppManager device to B36, matching
        // what the splash does for a bound baby scale.
        assertEquals(0, prefs.getInt("LastAppScale", -1));
        assertEquals(B36, AppManager.getInstance().getDevice().getAddress());
    }

    @Test
    public void deletingDevicesEmptiesTheList() {
        // Two fat scales, with only W62 made bound through LastDeviceAddress.
        db.insertDevice(new DeviceData(-1, W62, "W62", 1, 1, 255));
        db.insertDevice(new DeviceData(-1, W59, "W59", 1, 1, 1));
        prefs.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", W62).commit();
        AppHost host = new AppHost().launch(DeviceActivity.class).idle(500);
        // A device that is not bound goes; the bound one stays.
        host.tap(row(host, 1)).tap(R.id.button2).idle(500);
        assertEquals(Arrays.asList("W62"), rowNames(host));
        assertFalse(db.isDeviceExist(-1, W59));
        // Deleting another device leaves the binding as it was.
        assertEquals(W62, prefs.getString("LastDeviceAddress", ""));
        // The only device, bound: it goes and nothing is bound any more.
        host.tap(row(host, 0));
        assertEquals(app.getString(R.string.delete_device), text(host, R.id.button2));
        host.screenshot("device_info_bound");
        host.tap(R.id.button2).idle(500);
        assertShown(host, R.id.no_device);
        host.screenshot("device_list_empty");
        assertFalse(db.isDeviceExist(-1, W62));
        // The address is set to an empty string rather than removed; a removed key would return
        // the null default.
        assertEquals("", prefs.getString("LastDeviceAddress", null));
        // The AppManager singleton also drops its device.
        assertNull(AppManager.getInstance().getDevice());
    }

    @Test
    public void renameDialogCountsToEightAndStoresTheTrimmedName() {
        db.insertDevice(new DeviceData(-1, W62, "W62", 1, 1, 255));
        prefs.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", W62).commit();
        AppHost host = new AppHost().launch(DeviceActivity.class).idle(500);
        host.tap(row(host, 0)).tap(R.id.editable_device_name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.xEditText);
        TextView counter = dialog.findViewById(R.id.length_limit);
        // The counter starts from the current name: "W62" is 3 of 8 characters.
        assertEquals("3/8", counter.getText().toString());
        edit.setText("Bathroom scale");
        // Input is cut at 8 characters: "Bathroom scale" keeps "Bathroom".
        assertEquals("Bathroom", edit.getText().toString());
        assertEquals("8/8", counter.getText().toString());
        // The counter counts the spaces in " Hall " (6); they are trimmed only when the name is
        // saved.
        edit.setText(" Hall ");
        assertEquals("6/8", counter.getText().toString());
        host.screenshot("rename_dialog");
        host.tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Hall", text(host, R.id.device_name));
        // The stored name is the trimmed one, and the info screen shows it too.
        assertEquals("Hall", db.queryDeviceByAddress(-1, W62).getName());
    }

    @Test
    public void renamingADeviceThatIsNotBoundKeepsWeighingOnTheBoundOne() {
        addDevices();
        addFatUser();
        // The bound W62 is near; the weighing at the end must come from it.
        SimulatedScale scale = scale(SimulatedScale.FAT_W62, W62).near();
        // Drawer item 1 opens the device list from the scale home.
        AppHost host = new AppHost().launch(SplashActivity.class).idle(2500).drawerItem(1);
        // Row 1 is W59, a device that is not bound; it is renamed "Guest".
        host.tap(row(host, 1)).tap(R.id.editable_device_name);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.xEditText)).setText("Guest");
        host.tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        // Finishing the device screen returns to the scale home, which is still listening for W62.
        host.top().finish();
        host.idle(500);
        scale.stepOn();
        host.idle(3000);
        // The 65.5 kg that scale() gives a fat scale is saved for user 1, so renaming another
        // device did not change which scale the home weighs on.
        assertEquals(65.5f, db.queryLastFatWeight(-1, 1).getWeight(), 0.01f);
    }

    @Test
    public void listPlusAddsAnotherScaleButNotAStoredOne() {
        db.insertDevice(new DeviceData(-1, W62, "W62", 1, 1, 255));
        addFatUser();
        prefs.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", W62).commit();
        scale(SimulatedScale.FAT_W62, W62).near();
        AppHost host = new AppHost().launch(DeviceActivity.class).idle(500);
        // The plus item opens the chooser from the list; 11500 ms after the fat card, the 10 s
        // scan has ended.
        shadowOf(host.top()).clickMenuItem(R.id.menu_add);
        host.idle(300).tap(R.id.card_fat).idle(11500);
        // The stored scale is not offered again.
        assertShown(host, R.id.content_not_found);
        scale(SimulatedScale.FAT_W59, W59).near();
        host.tap(R.id.scan_again).idle(1000);
        assertEquals("W59", text(host, R.id.device_name));
        host.tap(R.id.button1).idle(500);
        // The new scale is stored, listed first and made bound, ahead of W62.
        assertEquals(Arrays.asList("W59", "W62"), rowNames(host));
        host.screenshot("device_list_added");
        assertEquals(W59, prefs.getString("LastDeviceAddress", ""));
    }

    /**
     * Three devices with W62 bound; LastAppScale 1 puts the app on the fat side.
     */
    private void addDevices() {
        db.insertDevice(new DeviceData(-1, W62, "W62", 1, 1, 255));
        db.insertDevice(new DeviceData(-1, B36, "B36", 1, 0, 2));
        db.insertDevice(new DeviceData(-1, W59, "W59", 1, 1, 1));
        prefs.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", W62).putInt("LastAppScale", 1).commit();
    }

    private void addFatUser() {
        // User id 1, the second constructor value; FatLastUser points at it, and weighing checks
        // query id 1.
        db.insertFatUser(new FatUserData(-1, 1, "Ann", "Default", 2, "1990/05/17", 165, 60));
        prefs.edit().putInt("FatLastUser", 1).commit();
    }

    /**
     * Builds a SimulatedScale with the values these tests use for each kind. The baby kind gets 0
     * and 2 as its fifth and sixth values, 7.25 kg and a last value of 0. A fat kind gets 1, then
     * 255 for W62 or 1 for W59, 65.5 kg and 500. For example, FAT_W59 yields (1, 1, 1, 65.5f,
     * 500).
     */
    private static SimulatedScale scale(String kind, String address) {
        boolean baby = kind.equals(SimulatedScale.BABY);
        String name = kind.equals(SimulatedScale.FAT_W62) ? "YoHealth" : kind.equals(SimulatedScale.FAT_W59) ? "Pelbenix" : "Baby Scale";
        return new SimulatedScale(kind, address, name, 1, baby ? 0 : 1, baby ? 2 : kind.equals(SimulatedScale.FAT_W62) ? 255 : 1,
                baby ? 7.25f : 65.5f, baby ? 0 : 500);
    }

    private void location(boolean on) {
        // Both GPS and network providers are set the same way, so the app sees location as fully
        // on or fully off.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private static String fragment(AppHost host) {
        // The simple class name lets assertions compare fragments as strings without importing
        // each fragment class.
        return host.fragment().getClass().getSimpleName();
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private static void assertShown(AppHost host, int id) {
        View view = host.view(id);
        // A view that is visible but faded to alpha 0 fails this check, so it counts as shown only
        // when it can actually be seen.
        assertTrue(host.screen(), view.getVisibility() == View.VISIBLE && view.getAlpha() > 0);
    }

    private static Button dialogButton(int which) {
        // The latest dialog is the one the preceding tap opened.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private static View row(AppHost host, int position) {
        // getChildAt indexes the laid-out children; these short lists are not scrolled, so child
        // index equals list position.
        return ((RecyclerView) host.view(R.id.recyclerView)).getChildAt(position);
    }

    private static List<String> rowNames(AppHost host) {
        RecyclerView list = host.view(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out, which for these short lists is every
        // row.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_device_name)).getText().toString());
        }
        return names;
    }
}
