/*
 * Shows a body-fat parameter estimate inside a dialog. newInstance stores the key, value, weight
 * and company code in the fragment's argument bundle, and onCreateView reads them back. It then
 * builds the estimate view with ParamEstimateBuilder for the current fat user and adds it to a
 * frame container. The company code only picks the range set, through ValueRange.isOtherRange.
 */
package com.calnovex.pelbenix.fitbrick.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.custom.ParamEstimateBuilder;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.standard.ValueRange;

public class FatParamEstimateDialogFragment extends DialogFragment {
    private static final String ArgKey = "ArgKey";
    private static final String ArgValue = "ArgValue";
    private static final String ArgWeight = "ArgWeight";
    private static final String ArgCompany = "ArgCompany";

    /**
     * The values go into the argument Bundle rather than fields, so they survive when the system
     * recreates the fragment.
     */
    public static FatParamEstimateDialogFragment newInstance(String key, float value, float weight, int company) {
        FatParamEstimateDialogFragment dialog = new FatParamEstimateDialogFragment();
        Bundle args = new Bundle();
        args.putString(ArgKey, key);
        args.putFloat(ArgValue, value);
        args.putFloat(ArgWeight, weight);
        args.putInt(ArgCompany, company);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background stops the default dialog frame from drawing behind
            // the inflated layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View rootView = inflater.inflate(R.layout.view_fat_param_estimate, container, false);
        FrameLayout viewContainer = rootView.findViewById(R.id.view_container);

        // Reading the arguments assumes newInstance created the fragment; without that,
        // getArguments returns null and this line throws.
        String key = getArguments().getString(ArgKey);
        float value = getArguments().getFloat(ArgValue);
        float weight = getArguments().getFloat(ArgWeight);
        int bodyfatCompany = getArguments().getInt(ArgCompany);

        ParamEstimateBuilder builder = new ParamEstimateBuilder(getContext(), AppManager.getInstance().getFatUser(), key, value, weight, ValueRange.isOtherRange(bodyfatCompany));
        View view = builder.hasCorners(true).create();
        viewContainer.addView(view);

        return viewContainer;
    }
}
