/*
 * Lets the user choose weight and length units from two single-choice lists whose options depend
 * on the bound device's company code, the category and the app language. onCreate builds the
 * preference keys, the option arrays and the checked rows from AppUnit's current units.
 * onItemClick tells the two lists apart by adapter identity, updates AppUnit's static unit and
 * stores the option text under the matching key. A sync button, shown only when isLeYi59 is true,
 * opens SyncActivity.
 */
package com.calnovex.pelbenix.fitbrick.ui.common;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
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
import com.calnovex.pelbenix.fitbrick.utils.Config;
import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;

import java.util.Locale;

public class UnitSetActivity extends BaseThemeActivity implements RecyclerAdapter.OnItemRecyclerClickListener {

    private RecyclerView mRecyclerWeight;
    private RecyclerView mRecyclerLength;
    private SingleOptionAdapter mWeightAdapter;
    private SingleOptionAdapter mLengthAdapter;
    /**
     * Built once in onCreate from the scale value, the company code and a suffix; LanguageActivity
     * builds the same keys when it forces metric units.
     */
    private String weightPrefKey;
    private String lengthPrefKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_set);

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
        textBarTitle.setText(R.string.unit_choose);

        mRecyclerWeight = findViewById(R.id.recyclerWeight);
        mRecyclerLength = findViewById(R.id.recyclerLength);

        // The same divider decoration instance is added to both lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.divider_line);
        dividerItemDecoration.setDrawable(drawable);

        RecyclerView.LayoutManager layoutManagerWeight = new LinearLayoutManager(this);
        mRecyclerWeight.setLayoutManager(layoutManagerWeight);
        mRecyclerWeight.setItemAnimator(new DefaultItemAnimator());
        mRecyclerWeight.addItemDecoration(dividerItemDecoration);

        RecyclerView.LayoutManager layoutManagerLength = new LinearLayoutManager(this);
        mRecyclerLength.setLayoutManager(layoutManagerLength);
        mRecyclerLength.setItemAnimator(new DefaultItemAnimator());
        mRecyclerLength.addItemDecoration(dividerItemDecoration);

        DeviceData device = AppManager.getInstance().getDevice();
        // With no device bound the code is 0, the same code getWeightUnitOptions falls back to for
        // unknown companies.
        int code = device == null ? 0 : device.getCompanyCode();
        weightPrefKey = getScale().concat(String.valueOf(code)).concat("LastWeightUnit");
        lengthPrefKey = getScale().concat(String.valueOf(code)).concat("LastLengthUnit");

        String[] optionsWeight = getWeightUnitOptions(code);
        // If the current unit is not among the options, for example st:lb when only Kg and lb are
        // offered, the index passed to the adapter is -1.
        int indexWeight = indexUnitOptions(optionsWeight, AppUnit.Weight);
        mWeightAdapter = new SingleOptionAdapter(this, this, optionsWeight, indexWeight, mLastAppThemeId);

        String[] optionsLength = getLengthUnitOptions(code);
        int indexLength = indexUnitOptions(optionsLength, AppUnit.Length);
        mLengthAdapter = new SingleOptionAdapter(this, this, optionsLength, indexLength, mLastAppThemeId);

        mRecyclerWeight.setAdapter(mWeightAdapter);
        mRecyclerLength.setAdapter(mLengthAdapter);

        Button buttonSync = findViewById(R.id.button_sync);
        buttonSync.setBackground(getButtonBack());
        buttonSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnitSetActivity.this, SyncActivity.class));

            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        buttonSync.setVisibility(isLeYi59() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemClick(RecyclerAdapter adapter, View view, int position) {
        String option;
        // Both adapters report to this one listener, so the adapter reference decides which list
        // was tapped.
        if (adapter == mWeightAdapter) {
            mWeightAdapter.setSingleChecked(position);
            // The stored value is the option's display text, and AppUnit.getWeightUnit turns it
            // back into the enum, so saved values stay in the text form getWeightUnitText
            // produces.
            option = mWeightAdapter.getOptionItem(position);
            AppUnit.WeightUnit weightUnit = AppUnit.getWeightUnit(option);
            // The preference is written only when the unit really changes, so tapping the checked
            // row again stores nothing.
            if (AppUnit.Weight != weightUnit) {
                AppUnit.Weight = weightUnit;
                mAppSharedPref.edit().putString(weightPrefKey, option).apply();
            }
        } else if (adapter == mLengthAdapter) {
            mLengthAdapter.setSingleChecked(position);
            option = mLengthAdapter.getOptionItem(position);
            AppUnit.LengthUnit lengthUnit = AppUnit.getLengthUnit(option);
            // Same rule as for weight: a repeat tap on the current length unit writes nothing.
            if (AppUnit.Length != lengthUnit) {
                AppUnit.Length = lengthUnit;
                mAppSharedPref.edit().putString(lengthPrefKey, option).apply();
            }
        }
    }

    /**
     * Codes 0 and 2, and any other code, offer Kg, lb and st:lb. Code 1 offers Kg and lb, narrowed
     * to Kg alone for category 1 in Korean or Chinese.
     */
    private String[] getWeightUnitOptions(int code) {
        String[] options = null;
        switch (code) {
            case AppAgreementCompat.Company_CalnoVex:
                options = new String[]{
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb),
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.stlb)
                };
                break;
            case AppAgreementCompat.Company_LeYi:
                if (mCategory == Config.TypeScaleFat) {
                    if (isOnlyKg()) {
                        options = new String[]{
                                AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                        };
                    } else {
                        options = new String[]{
                                AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                                AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb),
                        };
                    }
                } else {
                    options = new String[]{
                            AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                            AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb),
                    };
                }
                break;
            case AppAgreementCompat.Company_YiLai:
                options = new String[]{
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb),
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.stlb)
                };
                break;
            default:
                // An unknown code recurses once with 0; this ends only if 0 matches one of the
                // named cases, or the call would recurse without end.
                options = getWeightUnitOptions(0);
                break;
        }
        return options;
    }

    /**
     * Every code gets cm and in, except code 1 on the fat scale in Korean or Chinese, which gets
     * cm alone to match the Kg-only weight list.
     */
    private String[] getLengthUnitOptions(int code) {
        String[] options = new String[]{
                AppUnit.getLengthUnitText(AppUnit.LengthUnit.cm),
                AppUnit.getLengthUnitText(AppUnit.LengthUnit.in)
        };
        if (code == 1) {
            if (mCategory == Config.TypeScaleFat && isOnlyKg()) {
                options = new String[]{
                        AppUnit.getLengthUnitText(AppUnit.LengthUnit.cm),
                };
            }
        }
        return options;
    }

    /**
     * Linear search that compares each option with the unit's display text and returns the first
     * match or -1; for options Kg and lb with the unit lb, the result is 1.
     */
    private int indexUnitOptions(String[] options, AppUnit.WeightUnit weightUnit) {
        int index = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(AppUnit.getWeightUnitText(weightUnit))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Length version with the same -1 rule: if only cm is offered and the current unit is in, it
     * returns -1.
     */
    private int indexUnitOptions(String[] options, AppUnit.LengthUnit lengthUnit) {
        int index = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(AppUnit.getLengthUnitText(lengthUnit))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * True only for a bound device whose company code is the Company_LeYi constant, whose category
     * is the fat scale and whose type is 1.
     */
    private boolean isLeYi59() {
        DeviceData device = AppManager.getInstance().getDevice();
        if (device == null)
            return false;
        if (device.getCompanyCode() == AppAgreementCompat.Company_LeYi &&
                device.getCategory() == Config.TypeScaleFat &&
                device.getType() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares only the language part of AppLanguage.sLocale, so zh_CN, zh_TW and ko_KR all count;
     * LanguageActivity uses the same test before it forces Kg and cm.
     */
    private boolean isOnlyKg() {
        return AppLanguage.sLocale.getLanguage().equals(Locale.KOREA.getLanguage()) ||
                AppLanguage.sLocale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /**
     * A 100 dp radius is larger than half of a normal button height, so the short ends are drawn
     * as full semicircles, and the fill follows the theme's primary color.
     */
    private Drawable getButtonBack() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColorPrimary());
        drawable.setCornerRadius(MiscUtils.dp2px(this, 100.0F));
        return drawable;
    }

    /**
     * Resolves colorPrimary from this activity's theme with references followed, so
     * typedValue.data holds the color when the attribute resolves to a plain color value.
     */
    private int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }
}
