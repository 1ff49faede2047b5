package com.calnovex.pelbenix.fitbrick.host;

import androidx.core.content.FileProvider;

import com.calnovex.pelbenix.fitbrick.ScalesApplication;
import com.calnovex.pelbenix.fitbrick.agreement.LeYiRadioAgreement;
import com.calnovex.pelbenix.fitbrick.agreement.YiLaiAgreement;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.sqlite.DatabaseManager;
import com.calnovex.pelbenix.fitbrick.utils.AppKeys;
import com.calnovex.pelbenix.fitbrick.utils.AppLanguage;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.BleDemodulation;
import com.calnovex.pelbenix.fitbrick.utils.PlayMp3;
import com.norrilor.lib.utils.ButtonUtils;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Host part (Robolectric stands in for Android here): the app's own Application as Android runs it.
 * A phone never calls onTerminate, but Robolectric calls it after every test, and the app's
 * System.exit there would end the test JVM; so the host leaves it out.
 */
public class HostApplication extends ScalesApplication {
    /**
     * Each test is a new process on a phone, but Robolectric keeps the app's static fields: the
     * database singleton must open this test's empty file, the double-tap guard must forget a tap
     * made at a later time on the last test's clock, and no sound player, device, user, unit,
     * parameter list, half-read scale frame or FileProvider path (in another test's folders) is
     * left over.
     */
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ButtonUtils.class, "lastId", 0);
        ReflectionHelpers.setStaticField(PlayMp3.class, "player", null);
        ReflectionHelpers.setStaticField(LeYiRadioAgreement.class, "state", 0);
        ReflectionHelpers.setStaticField(YiLaiAgreement.class, "state", 0);
        BleDemodulation.resetStatus();
        AppKeys.Keys = new String[0];
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        super.onCreate();
        AppLanguage.sLocale = AppLanguage.SystemLocale;
        AppUnit.init();
    }

    @Override
    public void onTerminate() {
    }
}
