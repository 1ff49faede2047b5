package com.calnovex.pelbenix.fitbrick.host;

import com.calnovex.pelbenix.fitbrick.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, from the launcher activity, with the simulated
 * scale the settings describe near (see SimulatedScale.fromSettings), for "wait" ms (default 4000),
 * then prints what is on screen and saves it as start.png in "screens" (default target/start).
 * Run with: mvn -q test -Dtest=AppStart [-Dwait=..] [-Dscale=..]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() {
        if (System.getProperty("screens") == null) System.setProperty("screens", "target/start");
        AppHost host = new AppHost();
        SimulatedScale scale = SimulatedScale.fromSettings();
        if (scale != null) scale.near();
        long stepOn = Long.getLong("scale.stepOn", -1);
        long wait = Long.getLong("wait", 4000);
        host.launch(SplashActivity.class);
        if (scale != null && stepOn >= 0) {
            host.idle(stepOn);
            scale.stepOn();
            wait -= stepOn;
        }
        host.idle(wait);
        host.screenshot("start");
        System.out.println(host.screen());
    }
}
