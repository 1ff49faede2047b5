package com.calnovex.pelbenix.fitbrick.host;

import com.calnovex.pelbenix.fitbrick.ScalesApplication;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;
import com.norrilor.lib.utils.ButtonUtils;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (Robolectric stands in for Android here): the app's own Application as Android runs it.
 * A phone never calls onTerminate, but Robolectric calls it after every test, and the app's
 * System.exit there would end the test JVM; so the host leaves it out.
 */
public class HostApplication extends ScalesApplication {
    /**
     * Each test is a new process on a phone, but Robolectric keeps the app's static fields: the
     * database singleton must open this test's empty file, the double-tap guard must forget a tap
     * made at a later time on the last test's clock, and no sound player is left over.
     */
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ButtonUtils.class, "lastId", 0);
        ReflectionHelpers.setStaticField(PlayMp3.class, "player", null);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}
