package com.calnovex.pelbenix.fitbrick.host;

import androidx.core.content.FileProvider;

import com.calnovex.pelbenix.fitbrick.ScalesApplication;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Host part (Robolectric stands in for Android here): the app's own Application as Android runs it.
 * A phone never calls onTerminate, but Robolectric calls it after every test, and the app's
 * System.exit there would end the test JVM; so the host leaves it out. Each test is a new process
 * on a phone, so the app's singletons and FileProvider's paths (in each test's own folders) start
 * empty, as its database and preferences do.
 */
public class HostApplication extends ScalesApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}
