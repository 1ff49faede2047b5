/*
 * Shows one saved scale device and lets the user bind, delete, rename or re-recognise it.
 * newInstance stores the device and two flags: isAlone means the list held only this device, and
 * isBinding means it is the bound one. init reads these, plus the guide flag and last account from
 * shared preferences, then fills the views and sets both buttons for that flag combination. Clicks
 * update the database, the LastDeviceAddress and LastAppScale preferences and AppManager's current
 * device. They then restart the host activity, open a scale or person setup activity, or swap in
 * another fragment.
 */
package com.calnovex.pelbenix.fitbrick.ui.common.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.lib.widget.XEditText;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.DeviceActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.ScaleActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.UserActivity;
import com.calnovex.pelbenix.fitbrick.utils.Config;

import java.util.Locale;

public class DeviceInfoFragment extends BaseFragment<DeviceActivity> implements View.OnClickListener {
    static final String ArgsDevice = "ArgsDevice";
    static final String ArgsAlone = "ArgsAlone";
    static final String ArgsBinding = "ArgsBinding";

    private ImageView deviceIcon;
    private TextView deviceName;
    private TextView deviceType;
    private Button mButton1;
    private Button mButton2;

    private DeviceData mDevice;
    /**
     * isAlone is set when the source list had exactly one entry, and isBinding when the device was
     * at position 0 of that list; together they select the button layout and the delete behaviour.
     */
    private boolean isAlone, isBinding;

    /**
     * Read from the AppGuide preference, true when the key is missing; controls back navigation
     * and forces a scale activity launch after binding.
     */
    private boolean isGuide;
    /**
     * Account under which users are looked up when a scale activity is chosen; falls back to the
     * guest id.
     */
    private int mAccountId;

    public DeviceInfoFragment() {
    }

    public static DeviceInfoFragment newInstance(DeviceData device, boolean isAlone, boolean isBinding) {
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ArgsDevice, device);
        args.putBoolean(ArgsAlone, isAlone);
        args.putBoolean(ArgsBinding, isBinding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_device_info;
    }

    @Override
    protected void findViews(View view) {
        deviceIcon = view.findViewById(R.id.device_icon);
        deviceName = view.findViewById(R.id.device_name);
        deviceType = view.findViewById(R.id.device_type);

        mButton1 = view.findViewById(R.id.button1);
        mButton2 = view.findViewById(R.id.button2);

        view.findViewById(R.id.editable_device_name).setOnClickListener(this);
    }

    @Override
    protected void initToolbar(View root) {
        final Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        TextView tv_title = root.findViewById(R.id.bar_title);
        tv_title.setText(R.string.device);
    }

    @Override
    protected void init(View view) {
        super.init(view);

        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);

        Bundle args = getArguments();
        mDevice = args.getParcelable(ArgsDevice);
        isAlone = args.getBoolean(ArgsAlone);
        isBinding = args.getBoolean(ArgsBinding);
        isGuide = mAppSharedPref.getBoolean("AppGuide", true);

        mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);

        // Both refresh calls read mDevice and the flags, so the arguments must be unpacked before
        // them.
        refreshDeviceData();
        refreshButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // During the first-run guide the base class handles back; otherwise back leads to the
        // device list and is consumed.
        if (isGuide)
            return super.onBackPressed();

        mActivity.replaceNewFragment(new DeviceListFragment(), "DeviceListFragment");
        return true;
    }

    @Override
    public void onClick(View view) {
        final int vId = view.getId();
        if (ButtonUtils.isFastDoubleClick(vId)) return;

        // toHome is assigned and read only in the delete branch.
        boolean toHome = true;
        switch (vId) {
            case R.id.editable_device_name:
                dialogRename();
                return;
            case R.id.button1:  // 绑定
                // Only a lone device is inserted here; for the other flag combinations binding
                // performs no insert.
                if (isAlone)
                    mActivity.getDatabaseManager().insertDevice(mDevice);

                // 更新视图记录，方便下次进入已绑定设备
                mAppSharedPref.edit()
                        .putString("LastDeviceAddress", mDevice.getAddress())
                        .apply();
                AppManager.getInstance().setDevice(mDevice);

                // LastAppScale defaults to 1 when unset. Example: binding a baby scale while the
                // stored category is fat saves the new category and starts the baby flow; the same
                // category outside the guide instead restarts the current activity with its own
                // intent.
                int lastCateg = mAppSharedPref.getInt("LastAppScale", 1);
                if (isGuide || lastCateg != mDevice.getCategory()) {
                    // 记录最新的秤类别
                    lastCateg = mDevice.getCategory();
                    mAppSharedPref.edit()
                            .putInt("LastAppScale", lastCateg)
                            .apply();
                    // 最初引导或者设备类别与已经记录的不同时切换Activity
                    dispatchScaleActivity(lastCateg);
                } else {
                    // 重启
                    final Intent intent = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(intent);
                }
                break;
            case R.id.button2:  // 删除
                // toHome is true when both flags match. Alone and bound: delete, clear the
                // remembered address and AppManager's device, then restart. Not alone and unbound:
                // delete and restart, keeping the remembered address. Alone and unbound: open
                // recognition for the same category. Not alone but bound: nothing, and
                // refreshButton hides and disables button2 in that state.
                toHome = isAlone == isBinding;
                if (toHome) {
                    // The row is deleted by the device's own account id and address, not by
                    // mAccountId.
                    mActivity.getDatabaseManager().deleteDevice(mDevice.getAccountId(), mDevice.getAddress());
                    if (isAlone) {
                        // 清除记录的设备
                        mAppSharedPref.edit().putString("LastDeviceAddress", "").apply();
                        AppManager.getInstance().setDevice(null);
                    }
                    // Finishing and restarting with the same intent recreates the host activity
                    // from scratch.
                    final Intent intent = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(intent);
                } else if (isAlone) {
                    mActivity.replaceNewFragment(DeviceRecognitionFragment.newInstance(mDevice.getCategory()), "DeviceRecognitionFragment");
                }
                break;
        }
    }

    private void refreshDeviceData() {
        // Sets both the icon image and the type label before the background is applied.
        switchImageResIdByType(mDevice.getCategory());
        deviceIcon.setBackground(getBindingBackDrawable());
        deviceName.setText(mDevice.getName());
    }

    private void refreshButton() {
        // Alone and bound: a disabled locked label plus delete. Alone and unbound: add plus
        // recognise-again. Bound but not alone: only the disabled locked label, with button2 gone.
        // Neither flag set: bind plus delete.
        int textColor = getColorPrimary();

        if (isAlone) {
            if (isBinding) {
                mButton1.setText(R.string.device_locked);
                mButton1.setTextColor(Color.parseColor("#535252"));
                mButton1.setBackgroundColor(Color.TRANSPARENT);

                mButton2.setText(R.string.delete_device);
                mButton2.setTextColor(textColor);
                mButton2.setBackground(getButtonStrokeBack());
                mButton1.setEnabled(false);
                mButton2.setEnabled(true);
            } else {
                mButton1.setText(R.string.confirm_to_add);
                mButton1.setBackground(getButtonSolidBack());

                mButton2.setText(R.string.recognize_device_again);
                mButton2.setTextColor(textColor);
                mButton2.setBackground(getButtonStrokeBack());
                mButton1.setEnabled(true);
                mButton2.setEnabled(true);
            }
        } else {
            if (isBinding) {
                mButton1.setText(R.string.device_locked);
                mButton1.setTextColor(Color.parseColor("#535252"));
                mButton1.setBackgroundColor(Color.TRANSPARENT);

                mButton2.setVisibility(View.GONE);
                mButton1.setEnabled(false);
                mButton2.setEnabled(false);
            } else {
                mButton1.setText(R.string.bind_device);
                mButton1.setBackground(getButtonSolidBack());

                mButton2.setText(R.string.delete_device);
                mButton2.setTextColor(textColor);
                mButton2.setBackground(getButtonStrokeBack());
                mButton1.setEnabled(true);
                mButton2.setEnabled(true);
            }
        }
    }

    /**
     * Maps a category to icon and type text for the four known scale kinds; any other value leaves
     * both views unchanged.
     */
    void switchImageResIdByType(final int type) {
        switch (type) {
            case Config.TypeScaleFat:
                deviceIcon.setImageResource(R.drawable.image_device_fat_white);
                deviceType.setText(R.string.scale_fat);
                break;
            case Config.TypeScaleBaby:
                deviceIcon.setImageResource(R.drawable.image_device_baby_white);
                deviceType.setText(R.string.scale_baby);
                break;
            case Config.TypeScaleLuggage:
                deviceIcon.setImageResource(R.drawable.image_device_luggage_white);
                deviceType.setText(R.string.scale_luggage);
                break;
            case Config.TypeScaleKitchen:
                deviceIcon.setImageResource(R.drawable.image_device_kitchen_white);
                deviceType.setText(R.string.scale_kitchen);
                break;
        }
    }

    /**
     * Rounded rectangle in the theme's primary colour with 10 dp corners, placed behind the device
     * icon.
     */
    private Drawable getBindingBackDrawable() {
        GradientDrawable back = new GradientDrawable();
        back.setShape(GradientDrawable.RECTANGLE);
        back.setColor(getColorPrimary());
        back.setCornerRadius(dp2px(10));

        return back;
    }

    /**
     * Filled primary-colour background for the active button; a new GradientDrawable is a
     * rectangle by default, so no shape call is needed.
     */
    private Drawable getButtonSolidBack() {
        GradientDrawable back = new GradientDrawable();
        back.setColor(getColorPrimary());
        back.setCornerRadius(dp2px(10));

        return back;
    }

    /**
     * White fill with a 1 dp primary-colour outline and the same 10 dp corners, used for the
     * secondary button.
     */
    private Drawable getButtonStrokeBack() {
        GradientDrawable back = new GradientDrawable();
        back.setColor(Color.WHITE);
        back.setCornerRadius(dp2px(10));
        back.setStroke(dp2px(1), getColorPrimary());
        return back;
    }

    /**
     * Only the fat and baby categories start an activity; for others the bind click saves
     * preferences and returns without navigating.
     */
    private void dispatchScaleActivity(int lastCategory) {
        switch (lastCategory) {
            case Config.TypeScaleFat:
                startFatAct();
                break;
            case Config.TypeScaleBaby:
                startBabyAct();
                break;
        }
    }

    /**
     * Reads the last fat user id from the FatLastUser preference, -1 when unset, and queries it
     * under mAccountId. With no row found, person setup opens in first-time mode; otherwise that
     * user becomes current in the app manager before the scale screen opens.
     */
    private void startFatAct() {
        int userId = mAppSharedPref.getInt("Fat" + "LastUser", -1);
        FatUserData data = mActivity.getDatabaseManager().queryFatUser(mAccountId, userId);
        if (data == null)
            startPersonalSet();
        else {
            mActivity.getAppManager().setFatUser(data);
            startScale();
        }
    }

    /**
     * Same flow as startFatAct, using the BabyLastUser key and the baby user query.
     */
    private void startBabyAct() {
        int userId = mAppSharedPref.getInt("Baby" + "LastUser", -1);
        BabyUserData data = mActivity.getDatabaseManager().queryBabyUser(mAccountId, userId);
        if (data == null)
            startPersonalSet();
        else {
            mActivity.getAppManager().setBabyUser(data);
            startScale();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ScaleActivity in the task; the
     * device activity is finished as well.
     */
    private void startScale() {
        Intent intent = new Intent(getContext(), ScaleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        mActivity.finish();
    }

    /**
     * Opens UserActivity with both extras true, which there selects the set screen in first-time
     * mode.
     */
    private void startPersonalSet() {
        Intent intent = new Intent(getContext(), UserActivity.class);
        intent.putExtra("ExtraPersonal", true);
        intent.putExtra("ExtraPersonalFirst", true);
        startActivity(intent);
        mActivity.finish();
    }

    /**
     * A counter shows the current length over 8 after each edit. Confirming updates the label, the
     * device object, its database row and, when the device is bound, the app's current device.
     */
    private void dialogRename() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.rename);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_rename, null);
        final XEditText edit = view.findViewById(R.id.xEditText);
        final TextView length = view.findViewById(R.id.length_limit);
        // The watcher is attached before setText below, so the counter already shows the existing
        // name's length when the dialog opens; a five-character name shows 5/8.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                length.setText(String.format(Locale.getDefault(), "%d/8", s.length()));
            }
        });
        final String deviceName = mDevice.getName();
        edit.setText(deviceName);
        edit.setSelection(deviceName.length());

        dialog.setView(view);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.setPositiveButton(R.string.confirms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final String name = edit.getTrimmedString();
                // 更新视图
                DeviceInfoFragment.this.deviceName.setText(name);
                // 更新数据库
                mDevice.setName(name);
                mActivity.getDatabaseManager().updateDevice(mDevice);
                // Only a bound device is pushed to AppManager, so the current device there carries
                // the new name.
                if (isBinding) AppManager.getInstance().setDevice(mDevice);
            }
        });
        dialog.show();
    }
}
