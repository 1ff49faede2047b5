/*
 * Lets the user pick a scale type from four cards and opens recognition for that type. A click
 * first passes a fast double-click guard, then BluetoothScanPrerequisite runs with a MyCallback
 * that holds the clicked view id. switchFragment acts only when that callback is invoked: fat and
 * baby go to DeviceRecognitionFragment with the matching category, while luggage and kitchen show
 * a not-available toast. The guide flag in the arguments decides where back navigation leads.
 */
package com.calnovex.pelbenix.fitbrick.ui.common.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norrilor.lib.utils.ButtonUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.DeviceActivity;
import com.calnovex.pelbenix.fitbrick.utils.bluetooth.BluetoothScanPrerequisite;
import com.calnovex.pelbenix.fitbrick.utils.bluetooth.Prerequisite;
import com.calnovex.pelbenix.fitbrick.utils.Config;

public class DeviceChoiceFragment extends BaseFragment<DeviceActivity> implements View.OnClickListener {
    /**
     * Argument key for the guide flag; newInstance writes it and onBackPressed reads it, so
     * instances need their arguments set through newInstance.
     */
    private static final String ArgsGuide = "ArgsGuide";

    public DeviceChoiceFragment() {
        // Required empty public constructor
    }

    public static DeviceChoiceFragment newInstance(boolean isGuide) {
        DeviceChoiceFragment instance = new DeviceChoiceFragment();
        Bundle args = new Bundle();
        args.putBoolean(ArgsGuide, isGuide);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_device_choice;
    }

    @Override
    protected void findViews(View view) {
        view.findViewById(R.id.card_fat).setOnClickListener(this);
        view.findViewById(R.id.card_baby).setOnClickListener(this);
        view.findViewById(R.id.card_luggage).setOnClickListener(this);
        view.findViewById(R.id.card_kitchen).setOnClickListener(this);
    }

    @Override
    protected void initToolbar(View root) {
        final Toolbar toolbar = root.findViewById(R.id.toolbar);
        // The toolbar's own title is cleared so only the bar_title view shows the screen name.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        TextView tv_title = root.findViewById(R.id.bar_title);
        tv_title.setText(R.string.choose_device);
    }

    @Override
    protected void init(View view) {
        super.init(view);
    }

    @Override
    public void onClick(View view) {
        final int vId = view.getId();
        // Repeated taps on the same card inside the guard's interval are dropped, so the
        // prerequisite flow does not start twice.
        if (ButtonUtils.isFastDoubleClick(vId)) return;

        // 满足蓝牙扫描条件后再切换界面
        BluetoothScanPrerequisite.achieveBluetoothScanPrerequisite(this, new MyCallback(vId));
    }

    @Override
    public boolean onBackPressed() {
        // In guide mode the base class decides; otherwise back always returns to the device list
        // and reports the event as handled.
        if (getArguments().getBoolean(ArgsGuide))
            return super.onBackPressed();

        mActivity.replaceNewFragment(new DeviceListFragment(), "DeviceListFragment");
        return true;
    }

    private void switchFragment(int vId) {
        // Ids other than the four cards fall through without effect.
        switch (vId) {
            case R.id.card_fat:
                mActivity.replaceNewFragment(DeviceRecognitionFragment.newInstance(Config.TypeScaleFat), "DeviceRecognitionFragment");
                break;
            case R.id.card_baby:
                mActivity.replaceNewFragment(DeviceRecognitionFragment.newInstance(Config.TypeScaleBaby), "DeviceRecognitionFragment");
                break;
            case R.id.card_luggage:
                toastMessage(getString(R.string.not_available));
                break;
            case R.id.card_kitchen:
                toastMessage(getString(R.string.not_available));
                break;
        }
    }

    /**
     * Keeps the clicked view id so the screen switch can happen later, when the prerequisite check
     * calls invoke.
     */
    private class MyCallback implements Prerequisite.Callback {
        int vId;

        MyCallback(int vId) {
            this.vId = vId;
        }

        @Override
        public void invoke() {
            switchFragment(vId);
        }
    }
}
