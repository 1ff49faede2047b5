/*
 * Stores, reads and applies the app's chosen display locale. A chosen Locale is kept as Gson JSON
 * in SharedPreferences and read back as null when nothing is stored. It is compared with the
 * locale in the current Resources configuration and written into that configuration when it
 * differs. getDefaultLocale maps the configuration's language to one of eight locales, and sLocale
 * is read by AppUnit.init to pick default units.
 */
package com.calnovex.pelbenix.fitbrick.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.google.gson.Gson;

import java.util.Locale;

public class AppLanguage {
    public static Locale SystemLocale;
    /**
     * Must be set before AppUnit is first loaded, because AppUnit's static initializer reads its
     * language.
     */
    public static Locale sLocale;

    public static Locale getUserLocale(SharedPreferences sp) {
        String localeJson = sp.getString(Constants.LastAppLocale, "");
        // An empty string is how saveUserLocale records that no locale was chosen, so a missing
        // value and a cleared value both come back as null.
        if (localeJson.isEmpty()) return null;
        else {
            return new Gson().fromJson(localeJson, Locale.class);
        }
    }

    public static void saveUserLocale(SharedPreferences sp, Locale locale) {
        // apply() writes in the background, so the caller does not wait for the write to finish.
        sp.edit().putString(Constants.LastAppLocale, locale == null ? "" : new Gson().toJson(locale)).apply();
    }

    /** 根据Android版本 获取当前locale **/
    public static Locale getCurrentLocale(Configuration config) {
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                config.getLocales().get(0)
                : config.locale;
    }

    /** 是否需要更新locale **/
    public static boolean needUpdateLocale(Context context, Locale locale) {
        // A null locale means nothing is requested, so the result is false.
        return locale != null
                && !locale.equals(getCurrentLocale(
                        context.getResources().getConfiguration()));
    }

    /** 更新locale **/
    public static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The configuration returned by getConfiguration is changed in place and then passed to
        // updateConfiguration, so resources are reloaded with the new locale.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** 更新locale **/
    public static Locale updateLocaleCompat(Context context, Locale locale) {
        updateLocale(context, locale);
        return locale;
    }

    /** 获取语言对应的Locale **/
    public static Locale getDefaultLocale(Configuration configuration) {
        Locale defLocale;
        Locale currentLocale = getCurrentLocale(configuration);
        // Only the language part is compared, so zh_TW also maps to simplified Chinese, while an
        // unlisted language such as it falls back to English.
        if (currentLocale.getLanguage().equals("zh")) defLocale = Locale.SIMPLIFIED_CHINESE;
        else if (currentLocale.getLanguage().equals("ko")) defLocale = Locale.KOREA;
        else if (currentLocale.getLanguage().equals("es")) defLocale = new Locale("es");
        else if (currentLocale.getLanguage().equals("de")) defLocale = Locale.GERMAN;
        else if (currentLocale.getLanguage().equals("fr")) defLocale = Locale.FRANCE;
        else if (currentLocale.getLanguage().equals("pt")) defLocale = new Locale("pt");
        else if (currentLocale.getLanguage().equals("ja")) defLocale = Locale.JAPAN;
        else defLocale = Locale.ENGLISH;
        return defLocale;
    }
}
