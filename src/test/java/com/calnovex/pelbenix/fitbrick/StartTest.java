package com.calnovex.pelbenix.fitbrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnovex.pelbenix.fitbrick.host.AppHost;
import com.calnovex.pelbenix.fitbrick.host.SimulatedScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: a new install opens the device chooser; picking "fat" finds an advertising fat scale. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newInstallFindsAdvertisingFatScale() {
        new SimulatedScale(SimulatedScale.FAT_W62, "C8:47:8C:10:20:30", "YoHealth", 1, 1, 255, 65.5f, 500).near();
        AppHost host = new AppHost().launch(SplashActivity.class).idle(2500);
        assertEquals("DeviceChoiceFragment", host.fragment().getClass().getSimpleName());
        host.screenshot("device_choice");
        host.tap(R.id.card_fat).idle(4000);
        host.screenshot("device_found");
        assertEquals("DeviceInfoFragment", host.fragment().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("W62"));
    }
}
