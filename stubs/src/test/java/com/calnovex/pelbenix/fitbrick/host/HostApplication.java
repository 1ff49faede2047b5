package com.calnovex.pelbenix.fitbrick.host;

import com.calnovex.pelbenix.fitbrick.ScalesApplication;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (Robolectric stands in for Android here): the app's own Application as Android runs it.
 * A phone never calls onTerminate, but Robolectric calls it after every test, and the app's
 * System.exit there would end the test JVM; so the host leaves it out. Each test is a new process
 * with a new database, so the database singleton a former test opened is dropped.
 */
public class HostApplication extends ScalesApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}
