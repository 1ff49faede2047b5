package com.calnovex.pelbenix.fitbrick.host;

import com.calnovex.pelbenix.fitbrick.ScalesApplication;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.norrilor.lib.utils.ButtonUtils;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (Robolectric stands in for Android here): the app's own Application as Android runs it.
 * A phone never calls onTerminate, but Robolectric calls it after every test, and the app's
 * System.exit there would end the test JVM; so the host leaves it out.
 */
public class HostApplication extends ScalesApplication {
    @Override
    public void onCreate() {
        // Each test starts the app as a new process: no database or app state is left from the last one.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ButtonUtils.class, "lastId", 0);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}
