package com.calnovex.pelbenix.fitbrick.host;

import com.calnovex.pelbenix.fitbrick.ScalesApplication;

/**
 * Host part (Robolectric stands in for Android here): the app's own Application as Android runs it.
 * A phone never calls onTerminate, but Robolectric calls it after every test, and the app's
 * System.exit there would end the test JVM; so the host leaves it out.
 */
public class HostApplication extends ScalesApplication {
    @Override
    public void onTerminate() {
    }
}
