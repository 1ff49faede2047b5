/*
 * Shows a single-choice list of app languages and applies the user's pick. onCreate builds the
 * list from the languages string array and checks the row that switchPosition maps from the
 * current mLocale. onItemClick maps the tapped row back through switchLocale, forces metric units
 * for a Korean or Chinese pick, then saves the locale and restarts the screen when the locale
 * needs applying. switchPosition and switchLocale must keep the same row order as the languages
 * array, because the row index is the only link between a list row and its locale.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrilor.lib.utils.MiscUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.SingleOptionAdapter;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseThemeActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppLanguage;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;

import java.util.Locale;

/**
 * Registers itself as the adapter's click listener, so every row tap arrives in onItemClick.
 */
public class LanguageActivity extends BaseThemeActivity implements RecyclerAdapter.OnItemRecyclerClickListener {

    private RecyclerView mRecycler;
    private SingleOptionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textBarTitle = findViewById(R.id.bar_title);
        textBarTitle.setText(R.string.language_choose);

        mRecycler = findViewById(R.id.recyclerLanguage);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the decoration's default, so rows are separated by the
        // app's own line.
        Drawable drawable = getResources().getDrawable(R.drawable.divider_line);
        dividerItemDecoration.setDrawable(drawable);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.addItemDecoration(dividerItemDecoration);

        String[] options = getResources().getStringArray(R.array.languages);
        // Row 0 starts checked when mLocale is null or is not one of the listed locales, since
        // switchPosition falls back to 0; switchLocale treats that row as the system language.
        mAdapter = new SingleOptionAdapter(this, this, options, switchPosition(mLocale), mLastAppThemeId);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(RecyclerAdapter adapter, View view, int position) {
        // The check mark moves first, so the list shows the new pick even when no restart follows.
        mAdapter.setSingleChecked(position);
        Locale locale = switchLocale(position);
        if (locale != null) {
            // Korean and Chinese only support metric units
            if (locale.getLanguage().equals(Locale.KOREA.getLanguage()) ||
                    locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                // Unit keys join the scale value, the device's company code (0 when no device is
                // bound) and a suffix, the same keys UnitSetActivity writes to, so it stores its
                // unit choices under these same keys.
                DeviceData device = AppManager.getInstance().getDevice();
                int code = device == null ? 0 : device.getCompanyCode();
                String keyWeightUnit = getScale().concat(String.valueOf(code)).concat("LastWeightUnit");
                String keyLengthUnit = getScale().concat(String.valueOf(code)).concat("LastLengthUnit");
                mAppSharedPref.edit()
                        .putString(keyWeightUnit, AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg))
                        .putString(keyLengthUnit, AppUnit.getLengthUnitText(AppUnit.LengthUnit.cm))
                        .apply();
                // The static units are set as well as the stored text, so code reading
                // AppUnit.Weight and AppUnit.Length in this process sees Kg and cm at once.
                AppUnit.Weight = AppUnit.WeightUnit.Kg;
                AppUnit.Length = AppUnit.LengthUnit.cm;
            }
        }
        // Nothing is saved or restarted when the pick equals the current locale, for example when
        // the already-checked row is tapped again.
        if (!MiscUtils.isEquals(locale, mLocale)) {
            mLocale = locale;
            AppLanguage.saveUserLocale(mAppSharedPref, mLocale);
            // The locale is always saved once it differs, but the configuration update and
            // restartThis run only when AppLanguage.needUpdateLocale says the locale must be
            // applied.
            if (AppLanguage.needUpdateLocale(this, mLocale)) {
                AppLanguage.updateLocale(this, mLocale);
                restartThis();
            }
        }
    }

    /**
     * Uses Locale.equals, so language, country and variant must all match; Locale.CHINESE, for
     * example, does not match the Simplified Chinese row and ends at 0, as null does.
     */
    private int switchPosition(Locale locale) {
        if (locale == null) {
            return 0;
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return 1;
        } else if (locale.equals(Locale.ENGLISH)) {
            return 2;
        } else if (locale.equals(Locale.KOREA)) {
            return 3;
        } else if (locale.equals(Locale.GERMAN)) {
            return 4;
        } else if (locale.equals(Locale.FRENCH)) {
            return 5;
        } else if (locale.equals(new Locale("es"))) {
            return 6;
        } else if (locale.equals(new Locale("pt"))) {
            return 7;
        } else if (locale.equals(Locale.JAPAN)) {
            return 8;
        } else {
            return 0;
        }
    }

    /**
     * Inverse of switchPosition for rows 0 to 8; any other position leaves the result null. Row 0
     * returns AppLanguage.SystemLocale rather than a fixed locale, so picking it follows the
     * device language.
     */
    private Locale switchLocale(int position) {
        Locale locale = null;
        switch (position) {
            case 0:
                locale = AppLanguage.SystemLocale;
                break;
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            case 3:
                locale = Locale.KOREA;
                break;
            case 4:
                locale = Locale.GERMAN;
                break;
            case 5:
                locale = Locale.FRENCH;
                break;
            case 6:
                locale = new Locale("es");
                break;
            case 7:
                locale = new Locale("pt");
                break;
            case 8:
                locale = Locale.JAPAN;
                break;
        }
        return locale;
    }
}
