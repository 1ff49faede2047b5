package com.calnovex.pelbenix.fitbrick.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calnovex.pelbenix.fitbrick.R;
import com.norrilor.bluetooth.manager.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The host's part of Android that Robolectric leaves out, for the start and the tests: Bluetooth on
 * and the permissions granted as a user who taps "Allow", the app's BLE service created when the app
 * binds it, activities started, stacked, finished and answered as Android's activity manager would,
 * and the system screens (Bluetooth, location, camera, album, crop) answering as a phone's do.
 */
public class AppHost {
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Entry caller;
        int requestCode;
        boolean stopped;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    /** How many Bluetooth prompts the user declines before allowing one. */
    public int bluetoothRefusals;

    public AppHost() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        installBleService();
        // The phone plays the app's sounds: each one opens as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Creates the app's BLE service and hands its binder to whoever binds it. */
    public static void installBleService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothLeService.class);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, BluetoothLeService.class), service.onBind(intent));
    }

    /** Starts an activity as the launcher would and lets the app settle. */
    public AppHost launch(Class<? extends Activity> activity) {
        start(new Intent(app, activity), null, -1);
        idle(100);
        return this;
    }

    /** Lets the main looper run for ms, handling the activities the app starts and finishes. */
    public AppHost idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            pump();
        }
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The fragment the top activity shows in its container, if any. */
    public Fragment fragment() {
        Activity activity = top();
        return activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container) : null;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        return (V) top().findViewById(id);
    }

    /** Taps a view of the top activity, then lets the app answer. */
    public AppHost tap(int id) {
        return tap(view(id));
    }

    public AppHost tap(View view) {
        // A tap comes well after the last one, as the app's double-tap guard expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        return idle(300);
    }

    /** The user leaves the app with Home and comes back to the same screen. */
    public AppHost leaveAndReturn() {
        stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
        return idle(100);
    }

    /** Opens the drawer and taps the item at position, then lets the app answer. */
    public AppHost drawerItem(int position) {
        ListView items = tap(R.id.bar_icon).view(R.id.nav_item_list);
        items.performItemClick(items.getChildAt(position), position, position);
        return idle(500);
    }

    private void pump() {
        startPending(null);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.controller.get().isFinishing()) continue;
            // An activity that restarts itself (finish, then start) is replaced before the one below resumes.
            startPending(entry);
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) entry.controller.pause();
            if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
                ShadowActivity finished = shadowOf(entry.controller.get());
                shadowOf(entry.caller.controller.get()).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) resume(stack.get(stack.size() - 1));
            if (!entry.stopped) entry.controller.stop();
            entry.controller.destroy();
        }
    }

    /** Answers the activities started so far, each for the given caller or, when null, the top one. */
    private void startPending(Entry caller) {
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            answer(caller != null ? caller : stack.get(stack.size() - 1), started.intent, started.requestCode);
        }
    }

    private void resume(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart();
            entry.stopped = false;
        }
        entry.controller.resume();
    }

    private void answer(Entry caller, Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            start(intent, caller, requestCode);
            return;
        }
        // A system screen covers the app while it answers: the caller pauses, gets the result, resumes.
        caller.controller.pause();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // A second later the user answers the dialog: "Allow" for what the host grants, "Deny" for the rest.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (top() != caller.controller.get()) return;
                result(caller, intent, Activity.RESULT_OK, permissionAnswer(intent));
                resume(caller);
            }, 1000);
            return;
        }
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
            boolean refused = bluetoothRefusals-- > 0;
            if (!refused) shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            result(caller, intent, refused ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                || "com.android.camera.action.CROP".equals(intent.getAction())) {
            writeImage((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            result(caller, intent, Activity.RESULT_OK, null);
        } else if (Intent.ACTION_PICK.equals(intent.getAction())) {
            writeImage(Uri.fromFile(new File(app.getCacheDir(), "album.jpg")));
            Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
            result(caller, intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        } else {
            // Settings screens: the user looks and comes back.
            result(caller, intent, Activity.RESULT_CANCELED, null);
        }
        resume(caller);
    }

    /** The phone's media store as the album leaves it: one picture, id 1, in the cache folder. */
    public static class Album extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA)
                        ? new File(getContext().getCacheDir(), "album.jpg").getPath() : 1;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The system screen covered the caller: it pauses, gets the result and resumes, as on a phone. */
    private void result(Entry caller, Intent request, int resultCode, Intent data) {
        if (caller == null) return;
        caller.controller.pause();
        shadowOf(caller.controller.get()).receiveResult(request, resultCode, data);
        caller.controller.resume();
    }

    private Intent permissionAnswer(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) results[i] = app.checkSelfPermission(names[i]);
        return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
    }

    /** A photo as a camera or the crop screen would write it: a plain square picture. */
    private void writeImage(Uri uri) {
        if (uri == null) return;
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4A90D9);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Entry entry : stack) {
                if (entry.controller.get().getClass() == type) {
                    for (int i = stack.indexOf(entry); i < stack.size(); i++) stack.get(i).controller.get().finish();
                    break;
                }
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped) below.controller.pause();
        Entry entry = new Entry();
        entry.intent = intent;
        entry.caller = caller;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(type, intent);
        stack.add(entry);
        entry.controller.setup();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** What the user sees: the top activity and fragment, then every text shown on screen. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        text.append("activity: ").append(top() == null ? "none" : top().getClass().getSimpleName());
        Fragment fragment = fragment();
        if (fragment != null) text.append("\nfragment: ").append(fragment.getClass().getSimpleName());
        for (View root : windows()) collectTexts(root, text);
        return text.toString();
    }

    /** The first view under root (itself included) that matches. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The windows on screen, bottom first: the activities' and any dialog or popup over them. */
    private List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        views.removeIf(v -> !v.isShown());
        for (Entry entry : stack) {
            if (entry.controller.get() != top()) views.remove(entry.controller.get().getWindow().getDecorView());
        }
        return views;
    }

    /**
     * Saves a PNG of the screen as name.png in the folder the "screens" setting names (nothing when
     * unset). Run with -Drobolectric.graphicsMode=NATIVE for real pixels.
     */
    public AppHost screenshot(String name) {
        String folder = System.getProperty("screens");
        if (folder == null) return this;
        View content = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            int gravity = params.gravity;
            int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL
                    ? (bitmap.getWidth() - window.getWidth()) / 2 : params.x;
            int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? bitmap.getHeight() - window.getHeight()
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
                    ? (bitmap.getHeight() - window.getHeight()) / 2 : params.y;
            canvas.save();
            canvas.translate(x, y);
            window.draw(canvas);
            canvas.restore();
        }
        new File(folder).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
