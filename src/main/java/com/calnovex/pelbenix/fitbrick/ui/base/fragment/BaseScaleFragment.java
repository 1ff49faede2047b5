/*
 * Base screen for a scale's main fragment: it binds the app bar, navigation drawer, user popup
 * list, weight ring and number, help overlay and floating button, and leaves the data and listener
 * wiring to subclasses through protected refresh and set methods. Tapping the button runs a chain
 * of measuring checks: location service, location permission, then Bluetooth enabled. Any of these
 * may leave the screen for a prompt or settings page, and isReadyMeasure carries the attempt
 * across onResume until all three hold, when the measuring screen opens and the phone vibrates. A
 * first-run guide plays the steps queued in mGuideKeys one after another, each dismissal starting
 * the next, and records in shared preferences once the queue is empty. Bluetooth scans start after
 * a one-second delay through a shared Handler, and onPause cancels both pending and running scans.
 */
package com.calnovex.pelbenix.fitbrick.ui.base.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;
import com.blog.www.guide.Guide;
import com.blog.www.guide.GuideBuilder;
import com.norrilor.bluetooth.helper.BluetoothLeCompat;
import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.lib.utils.ScreenUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.NavigationAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.UserRecyclerAdapter;
import com.calnovex.pelbenix.fitbrick.custom.component.DrawerComponent;
import com.calnovex.pelbenix.fitbrick.custom.component.FabComponent;
import com.calnovex.pelbenix.fitbrick.custom.component.RecordComponent;
import com.calnovex.pelbenix.fitbrick.custom.component.TargetComponent;
import com.calnovex.pelbenix.fitbrick.custom.component.UserComponent;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.data.UserData;
import com.calnovex.pelbenix.fitbrick.data.WeightData;
import com.calnovex.pelbenix.fitbrick.ui.common.DeviceActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.InfantActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.MeasureActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.RecordActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.ScaleActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.SettingActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.SyncActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.TargetActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.UserActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.UserManagerActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppKeys;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.ImageLoaderHelper;
import com.calnovex.pelbenix.fitbrick.utils.bluetooth.BluetoothScanPrerequisite;
import com.calnovex.pelbenix.fitbrick.view.ScaleHelpView;
import com.calnovex.pelbenix.fitbrick.view.WeightDataTextView;
import com.calnovex.pelbenix.fitbrick.view.WeightDataView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * T and K type the user and weight records a subclass keeps in the protected data fields; of
 * these, only mUserData is read here, by refreshNickname and refreshIcon.
 */
public abstract class BaseScaleFragment<T extends UserData, K extends WeightData> extends BaseFragment<ScaleActivity> {

    /**
     * Protected so subclasses can reach the floating button; it is looked up in init rather than
     * in findViews.
     */
    protected FloatingActionButton mFab;
    private ImageButton mBarExpand;                                     //展开用户列表按钮
    private ImageView mBarIcon, mDrawerImage, mBackGradient;
    /**
     * Overlay shown when measuring is tapped with no bound device; init hides it, and the back key
     * or its own button hides it again.
     */
    protected View mNotBindingView;
    private RelativeLayout mDrawerSignLayout;
    private Button mBindingButton, mDrawerSignUp, mDrawerSignIn, mDrawerSignExit;
    private TextView mBarNickname;
    private WeightDataView mWeightDataView;                             //密度圆环
    private WeightDataTextView mWeightDataTextView;                     //数字体重

    private AppBarLayout mAppBar;                                       //顶部栏
    private CollapsingToolbarLayoutState state;                         //顶部栏状态
    private DrawerLayout mDrawer;                                       //主抽屉视图
    private NavigationAdapter navAdapter;                               //主抽屉数据适配器
    private ListView mNavItemList;                                      //主抽屉项列表

    private PopupWindow mUserWindow;                                    //用户列表浮动窗口
    private UserRecyclerAdapter mUserRecyclerAdapter;                   //列表数据适配器

    private ScaleHelpView mHelpView;
    private ImageButton mHelpButton;

    //Guide
    protected Queue<GuideKey> mGuideKeys = new LinkedList<>();

    /**
     * Each constant selects one show*Guide method in showGuide; a subclass queues them in
     * mGuideKeys in the order the steps should appear, and this class never adds to the queue
     * itself.
     */
    public enum GuideKey {
        Fab, Drawer, Record, Target, User
    }

    private enum CollapsingToolbarLayoutState {
        EXPANDED, COLLAPSED, INTERMEDIATE
    }

    //Data
    protected T mUserData;
    protected K mWeightData;
    protected List<T> mUserList;
    /**
     * Re-read from AppManager on each onResume; null means no scale is bound, which makes
     * readyMeasure show the not-bound overlay instead of measuring.
     */
    protected DeviceData mDevice;

    //Interface
    private OnDrawerClickListener mOnDrawerClickListener;
    private OnUserItemClickListener mOnUserItemClickListener;

    //vibrator to feedback
    private Vibrator mVibrator;

    /**
     * Request code for the system prompt that turns Bluetooth on, the only code onActivityResult
     * reacts to; the location settings code has no result check, and its return is handled by the
     * retry in onResume.
     */
    protected static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
    protected static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    /**
     * Negative positions sent to OnDrawerClickListener for the sign buttons, so they cannot clash
     * with navigation list positions, which start at 0.
     */
    protected static final int DRAWER_SIGN_IN = -1;
    protected static final int DRAWER_SIGN_UP = -2;
    protected static final int DRAWER_SIGN_EXIT = -3;

    //ready measure trackers
    private boolean isEnabledBluetooth = false;
    /**
     * readyMeasureQueue refreshes these whenever it reaches the matching check; below Android M
     * the location and permission flags are simply set true.
     */
    private boolean isPermissionGranted = false;
    private boolean isLocationEnable = false;
    /**
     * Stays true from a FAB tap until every measuring condition holds, so onResume can retry after
     * the user returns from a settings screen or prompt. A declined prompt clears it.
     */
    private boolean isReadyMeasure = false;

    //API18 applied
    protected BluetoothLeCompat mBluetoothLeCompat;
    //API21 applied
    protected BluetoothScanManager mScanManager;

    @Override
    protected void findViews(View view) {
        // Only looks up views; init then dereferences them to attach listeners, so each id here
        // must exist in the layout.
        mAppBar = view.findViewById(R.id.app_bar);

        mBarIcon = view.findViewById(R.id.bar_icon);
        mBarNickname = view.findViewById(R.id.bar_nickname);
        mBarExpand = view.findViewById(R.id.bar_expand);

        mDrawer = view.findViewById(R.id.drawer_layout);
        mDrawerImage = view.findViewById(R.id.nav_image);
        mNavItemList = view.findViewById(R.id.nav_item_list);
        mDrawerSignLayout = view.findViewById(R.id.drawer_sign_layout);
        mDrawerSignIn = view.findViewById(R.id.drawer_sign_in);
        mDrawerSignUp = view.findViewById(R.id.drawer_sign_up);
        mDrawerSignExit = view.findViewById(R.id.drawer_sign_exit);

        mBackGradient = view.findViewById(R.id.back_gradient);

        mWeightDataView = view.findViewById(R.id.measure_weight);
        mWeightDataTextView = view.findViewById(R.id.measure_weight_text);

        mHelpButton = view.findViewById(R.id.measure_weight_help);
        mHelpView = view.findViewById(R.id.help_view);
        mNotBindingView = view.findViewById(R.id.not_binding);
        mBindingButton = view.findViewById(R.id.binding_button);
    }

    @Override
    protected void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // An empty title keeps the toolbar free of text; the nickname view in the bar shows the
        // user's name instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        //Drawer中的Button
        mDrawerSignIn.setOnClickListener(mDrawerButtonClick);
        mDrawerSignUp.setOnClickListener(mDrawerButtonClick);
        mDrawerSignExit.setOnClickListener(mDrawerButtonClick);
        //Drawer
        mBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar icon toggles the start drawer, closing it when open and opening it
                // otherwise.
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                } else {
                    mDrawer.openDrawer(Gravity.START);
                }
            }
        });

        //User
        mUserRecyclerAdapter = new UserRecyclerAdapter(getContext());
        // The adapter's last position is the add-user entry: a tap there calls addNewUser, and any
        // other position passes that item and index to onItemClick. The popup is dismissed first,
        // even when no listener is set.
        mUserRecyclerAdapter.setOnItemClickListener(new UserRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, int position) {
                if (mUserWindow != null)
                    mUserWindow.dismiss();
                if (mOnUserItemClickListener == null)
                    return;
                if (position == mUserRecyclerAdapter.getItemCount() - 1) {
                    mOnUserItemClickListener.addNewUser();
                } else {
                    mOnUserItemClickListener.onItemClick(mUserRecyclerAdapter.getItem(position), position);
                }
            }
        });
        // The nickname and the expand arrow both open the same user popup.
        mBarNickname.setOnClickListener(mBarCenterClick);
        mBarExpand.setOnClickListener(mBarCenterClick);

        //HELP
        mHelpView.setBackColor(getColorPrimary(), 0.7f);
        // The help overlay is tinted with the theme's primary colour at 0.7 before its button can
        // toggle it on.
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHelpView.toggleOn();
            }
        });

        //fab
        mFab = view.findViewById(R.id.fab);
        // The floating button starts the measuring check chain in readyMeasure.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyMeasure();
            }
        });
        // The not-bound overlay's button leads to device management and hides the overlay; the
        // overlay starts hidden, and readyMeasure shows it when no device is bound.
        mBindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeviceManager();
                mNotBindingView.setVisibility(View.INVISIBLE);
            }
        });
        mNotBindingView.setVisibility(View.INVISIBLE);

        //vibrator
        mVibrator = (Vibrator) getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Saved units are keyed by the scale string, the bound device's company code (0 with no
        // device) and a suffix, so each scale and company keeps its own choice; with company code
        // 7, for example, the weight key is the scale string followed by 7LastWeightUnit.
        DeviceData deviceData = AppManager.getInstance().getDevice();
        int companyCode = deviceData == null ? 0 : deviceData.getCompanyCode();
        String lastWeightUnitKey = mActivity
                .getScale().concat(String.valueOf(companyCode)).concat("LastWeightUnit");
        String lastLengthUnitKey = mActivity
                .getScale().concat(String.valueOf(companyCode)).concat("LastLengthUnit");
        // init resets the units first, and the current unit text then serves as the fallback, so
        // with nothing saved the units stay at the values init set.
        AppUnit.init();
        AppUnit.Weight = AppUnit.getWeightUnit(
                mAppSharedPref.getString(lastWeightUnitKey, AppUnit.getWeightUnitText(AppUnit.Weight)));
        AppUnit.Length = AppUnit.getLengthUnit(
                mAppSharedPref.getString(lastLengthUnitKey, AppUnit.getLengthUnitText(AppUnit.Length)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the device on each resume lets a device just bound in DeviceActivity count
        // when the user comes back.
        mDevice = AppManager.getInstance().getDevice();
        AppKeys.alterKeysByDevice(mDevice);

        // A measuring attempt still pending after a settings screen, Bluetooth prompt or
        // permission dialog is retried here.
        if (isReadyMeasure) {
            readyMeasureQueue();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels both a scan still waiting in the handler and one already
        // running.
        stopScan();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ready-measure vibration if it is still playing when the screen is no longer
        // visible.
        mVibrator.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the topmost layer first, in this order: drawer, help overlay, not-bound
        // overlay, user popup. Only when none of them is open does the base class handle it.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
            return true;
        } else if (mHelpView.isOn()) {
            mHelpView.toggleOff();
            return true;
        } else if (mNotBindingView.getVisibility() == View.VISIBLE) {
            mNotBindingView.setVisibility(View.INVISIBLE);
            return true;
        } else if (isUserWindowShowing()) {
            hideUserWindow();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_scale, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_share);
        // The share entry is inflated but hidden, so only the record entry can be reached from
        // this menu.
        menuItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_share:
                toastMessage("Share");
                break;
            case R.id.menu_record:
                startRecord();
                break;
            default:
                break;
        }
        // Both handled entries still fall through to the base class's result.
        return super.onOptionsItemSelected(item);
    }

    //Refresh UI
    protected void refreshDrawerSign(boolean isSignIn) {
        // Signed in shows only the exit button; signed out shows the sign-in and sign-up layout
        // instead.
        if (isSignIn) {
            mDrawerSignLayout.setVisibility(View.INVISIBLE);
            mDrawerSignExit.setVisibility(View.VISIBLE);
        } else {
            mDrawerSignLayout.setVisibility(View.VISIBLE);
            mDrawerSignExit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * iconIds and textIds are parallel arrays: the loop length comes from iconIds, so textIds must
     * be at least as long. The adapter is replaced on each call, and taps report the list index,
     * starting at 0, to OnDrawerClickListener.
     */
    protected void refreshNavigationItem(int[] iconIds, int[] textIds) {
        List<NavigationAdapter.NavItem> navItems = new ArrayList<>();
        for (int i = 0; i < iconIds.length; i++) {
            navItems.add(new NavigationAdapter.NavItem(iconIds[i], getString(textIds[i])));
        }
        navAdapter = new NavigationAdapter(getContext(), navItems);
        mNavItemList.setAdapter(navAdapter);
        mNavItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mOnDrawerClickListener != null) {
                    mOnDrawerClickListener.onClick(view, i);
                }
            }
        });
    }

    protected void refreshNickname() {
        // Requires a subclass to have set mUserData first.
        mBarNickname.setText(mUserData.getNickname());
    }

    protected void refreshIcon() {
        String iconUri = mUserData.getIconUri();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The exact string Default selects the built-in drawable; any other value is treated as an
        // image URI and loaded with circular options into both the bar icon and the drawer image.
        if (iconUri.equals("Default")) {
            mBarIcon.setImageResource(R.drawable.ic_default);
            mDrawerImage.setImageResource(R.drawable.ic_default);
        } else {
            imageLoader.displayImage(iconUri, mBarIcon, ImageLoaderHelper.getCircleOptions());
            imageLoader.displayImage(iconUri, mDrawerImage, ImageLoaderHelper.getCircleOptions());
        }
    }

    protected void refreshWeightView(String value, String unit) {
        // Locks the ring to the value and updates the number, whereas measureWeightView below
        // changes only the number and leaves the ring as it is.
        mWeightDataView.setLockedValue(value, unit);
        mWeightDataTextView.setValue(value, unit);
    }

    protected void measureWeightView(String value, String unit) {
        mWeightDataTextView.setValue(value, unit);
    }

    protected void refreshWeightViewTarget(float target) {
        mWeightDataView.setTarget(target);
    }

    protected void refreshWeightViewRange(float range) {
        mWeightDataView.setRange(range);
    }

    protected void refreshHelpView(int layoutId) {
        // Inflated without a parent, the view gets no layout params from its XML root, so
        // full-size FrameLayout params are set by hand; each call adds another child to the help
        // view.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mHelpView.addView(view);
    }

    protected void refreshUserAdapter(List<UserRecyclerAdapter.UserItem> userItems) {
        // The items go into the same adapter the popup list uses, so the popup shows them.
        mUserRecyclerAdapter.addItems(userItems);
    }

    protected void switchScaleBackByAppTheme(String appThemeKey, int defValue) {
        // The stored value is a theme style resource id; a value matching none of the seven cases
        // leaves the background image unchanged.
        int theme = mActivity.getAppSharedPref().getInt(appThemeKey, defValue);
        switch (theme) {
            case R.style.AppBlackTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_black);
                break;
            case R.style.AppBlueTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_blue);
                break;
            case R.style.AppYellowTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_yellow);
                break;
            case R.style.AppPinkTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_pink);
                break;
            case R.style.AppCoffeeTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_coffee);
                break;
            case R.style.AppGreenTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_green);
                break;
            case R.style.AppOrangeTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_orange);
                break;

        }
    }

    //Listener
    public interface OnDrawerClickListener {
        /**
         * position is the navigation list index for list taps, or DRAWER_SIGN_IN, DRAWER_SIGN_UP
         * or DRAWER_SIGN_EXIT for the sign buttons.
         */
        void onClick(View view, int position);
    }

    /**
     * addNewUser is called for a tap on the adapter's last row, and onItemClick for every other
     * row.
     */
    public interface OnUserItemClickListener {
        void onItemClick(UserRecyclerAdapter.UserItem userItem, int position);

        void addNewUser();
    }

    protected void setOnDrawerClickListener(OnDrawerClickListener onDrawerClickListener) {
        mOnDrawerClickListener = onDrawerClickListener;
    }

    protected void setOnUserItemClickListener(OnUserItemClickListener onUserItemClickListener) {
        mOnUserItemClickListener = onUserItemClickListener;
    }

    protected void showUserWindow() {
        // The popup is built once and then reused; it shares mUserRecyclerAdapter, so later item
        // changes show without rebuilding it. Its width is 192 dp converted to pixels, and its
        // height wraps the list.
        if (mUserWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_user_list, null);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mUserRecyclerAdapter);

            mUserWindow = new PopupWindow(view, dp2px(192), ViewGroup.LayoutParams.WRAP_CONTENT);
            mUserWindow.setTouchable(true);
            mUserWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_user_list));
            mUserWindow.setAnimationStyle(R.style.WindowAnimation_Fade);
            // Together with the background drawable, this lets a touch outside the popup close it.
            mUserWindow.setOutsideTouchable(true);

        }
        // Shown centred at the top of the decor view and pushed down by the action bar height, so
        // it sits just below the bar.
        mUserWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getActionBarHeight());
    }

    protected boolean isUserWindowShowing() {
        // False before the first showUserWindow, when no popup exists yet.
        return mUserWindow != null && mUserWindow.isShowing();
    }

    protected void hideUserWindow() {
        if (mUserWindow != null)
            mUserWindow.dismiss();
    }

    //Module
    protected void startUserManager() {
        Intent startIntent = new Intent(getContext(), UserManagerActivity.class);
        startActivity(startIntent);
    }

    protected void startDeviceManager() {
        Intent startIntent = new Intent(getContext(), DeviceActivity.class);
        startActivity(startIntent);
    }

    protected void startSync() {
        Intent startIntent = new Intent(getContext(), SyncActivity.class);
        startActivity(startIntent);
    }

    protected void startMeasure() {
        Intent startIntent = new Intent(getContext(), MeasureActivity.class);
        // SINGLE_TOP reuses a MeasureActivity already at the top of the task instead of stacking a
        // second one.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(startIntent);
    }

    protected void startRecord() {
        Intent startIntent = new Intent(getContext(), RecordActivity.class);
        startActivity(startIntent);
    }

    protected void startSystemSetting() {
        Intent startIntent = new Intent(getContext(), SettingActivity.class);
        startActivity(startIntent);
    }

    protected void startInfant() {
        Intent startIntent = new Intent(getContext(), InfantActivity.class);
        startActivity(startIntent);
    }

    protected void startPersonalSet() {
        Intent startIntent = new Intent(getContext(), UserActivity.class);
        // UserActivity receives the ExtraPersonal flag set to true.
        startIntent.putExtra("ExtraPersonal", true);
        startActivity(startIntent);
    }

    protected void startTarget() {
        Intent startIntent = new Intent(getContext(), TargetActivity.class);
        startActivity(startIntent);
    }

    //System
    public void startBluetooth() {
        // Displays a dialog requesting user permission to enable Bluetooth.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result comes back in onActivityResult under REQUEST_CODE_ENABLE_BLUETOOTH: a refusal
        // ends the measuring attempt, while an acceptance is picked up by the retry in onResume.
        startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
    }

    //Logic
    protected static final int PERMISSION_REQUEST_CODE = 0x0011;
    /**
     * Only the coarse location permission is checked and requested; PERMISSION_REQUEST_CODE is
     * 0x0011, that is 17.
     */
    private static String[] Permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};

    private View.OnClickListener mDrawerButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Rapid repeat taps on the same button are dropped before any mapping.
            if (ButtonUtils.isFastDoubleClick(id)) {
                return;
            }
            int position;
            if (id == R.id.drawer_sign_in) {
                position = DRAWER_SIGN_IN;
            } else if (id == R.id.drawer_sign_up) {
                position = DRAWER_SIGN_UP;
            } else {
                // Any id other than sign-in or sign-up is treated as the exit button.
                position = DRAWER_SIGN_EXIT;
            }
            if (mOnDrawerClickListener != null)
                mOnDrawerClickListener.onClick(v, position);
        }
    };

    private View.OnClickListener mBarCenterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showUserWindow();
        }
    };

    private void readyMeasure() {
        // With no bound device, the not-bound overlay is shown and no attempt starts; otherwise
        // the flag is set before the checks, so a pass that leaves the screen can be resumed.
        if (mDevice != null) {
            isReadyMeasure = true;
            readyMeasureQueue();
        } else {
            mNotBindingView.setVisibility(View.VISIBLE);
        }
    }

    private void readyMeasureQueue() {
        // Checks run in order: location service, then location permission, then Bluetooth. A step
        // is reached only when the ones before it pass, and below Android M the first two count as
        // met.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android M 获取地址位置权限
            isLocationEnable = isLocationEnable();
            // With location off, the dialog is shown and the permission is not checked, so
            // isPermissionGranted keeps its value from an earlier pass; the Bluetooth branches
            // below then do nothing because isLocationEnable is false.
            if (!isLocationEnable) {
                dialogLocation();//跳转弹窗
            } else {
                //判断app地址权限
                int result = getActivity().checkSelfPermission(Permissions[0]);
                isPermissionGranted = result == PackageManager.PERMISSION_GRANTED;
                if (!isPermissionGranted) {
                    // The request is asynchronous, so isPermissionGranted stays false on this
                    // pass. Once it is granted, the next onResume retries while isReadyMeasure is
                    // still true.
                    requestPermissions(Permissions, PERMISSION_REQUEST_CODE);
                }
            }
        } else {
            isLocationEnable = true;
            isPermissionGranted = true;
        }
        // The adapter is fetched on every pass and kept in the shared mBluetoothAdapter field.
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        isEnabledBluetooth = mBluetoothAdapter.isEnabled();
        // The Bluetooth prompt comes only after the location and permission steps both pass.
        if (isLocationEnable && isPermissionGranted && !isEnabledBluetooth) {
            startBluetooth();
        }
        // All three conditions are met, so the flag is cleared to stop onResume starting a second
        // measurement, then the measuring screen opens and the phone vibrates. Coming back from
        // settings with location on, permission granted and Bluetooth already on, for example,
        // reaches this branch in a single pass.
        if (isLocationEnable && isPermissionGranted && isEnabledBluetooth) {
            //准备就绪
            isReadyMeasure = false;
            startMeasure();
            vibrate();
        }
    }

    /**
     * True when either the network or the GPS provider is enabled; false only when both are off.
     */
    protected boolean isLocationEnable() {
        //判断位置是否允许
        LocationManager alm = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = alm
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = alm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkEnabled || gpsEnabled) {
            return true;
        } else {
            return false;
        }
    }

    protected void setLocationService() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // No result is checked for this request code; coming back triggers onResume, which reruns
        // the checks while isReadyMeasure is set.
        startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    // 弹窗
    protected void dialogLocation() {
        // The dialog has only a positive button, which opens location settings; cancelling it
        // leaves isReadyMeasure set, so the checks run again on the next onResume.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.location_service_disable);
        builder.setMessage(R.string.excuse_enable_location);
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLocationService();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    //Ready measure vibrate
    private void vibrate() {
        // Pattern values alternate off and on in milliseconds, starting with a delay: wait 100,
        // buzz 800, pause 100, buzz 800, about 1.8 s in all. The repeat index -1 plays it once.
        long[] pattern = {100, 800, 100, 800};
        mVibrator.vibrate(pattern, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined Bluetooth prompt ends the measuring attempt, so onResume does not ask again.
        if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH && resultCode != Activity.RESULT_OK) {
            isReadyMeasure = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied location permission ends the measuring attempt in the same way.
        if (requestCode == PERMISSION_REQUEST_CODE
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // An empty grantResults, which Android delivers when the request is cancelled, also
            // counts as a denial.
            isReadyMeasure = false;
        }
    }

    //Guide
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guide waits for the first global layout so its target views have positions; the
        // listener removes itself first, so it runs once per view creation.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // AppGuideOperation defaults to true, so the guide plays on first run and stops
                // appearing once showGuide writes false.
                if (mAppSharedPref.getBoolean("AppGuideOperation", true)) {
                    showGuide();
                }
            }
        });
    }

    private void showGuide() {
        // An empty queue ends the sequence and saves false, so the guide does not show on later
        // launches; if nothing was queued, this happens on the very first call.
        if (mGuideKeys.isEmpty()) {
            mAppSharedPref.edit().putBoolean("AppGuideOperation", false).apply();
            return;
        }
        // poll removes the key, and each guide's onDismiss calls back here, so the steps play one
        // at a time in queue order. With Fab then Drawer queued, dismissing the Fab guide shows
        // the Drawer guide, and dismissing that one saves the flag.
        GuideKey key = mGuideKeys.poll();
        switch (key) {
            case Fab:
                showFabGuide();
                break;
            case Drawer:
                showDrawerGuide();
                break;
            case User:
                showUserGuide();
                break;
            case Target:
                showTargetGuide();
                break;
            case Record:
                showRecordGuide();
                break;
        }
    }

    protected void showFabGuide() {
        ScreenUtils.density(getContext());
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetViewId(R.id.fab)
                .setAlpha(150);
        if (Build.VERSION.SDK_INT < 21) {
            builder.isFabBeforeSdk21(true);
        }
        builder.setHighTargetGraphStyle(1);
        builder.setHighTargetPadding(dp2px(4));
        builder.setOverlayTarget(false);
        builder.setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuide();
            }
        });
        builder.addComponent(new FabComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    protected void showDrawerGuide() {
        GuideBuilder builder = new GuideBuilder();
        // Targets the bar icon view object rather than an id; like the other guides, its dismissal
        // continues the queue.
        builder.setTargetView(mBarIcon)
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setHighTargetPadding(dp2px(4))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuide();
            }
        });
        builder.addComponent(new DrawerComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    protected void showUserGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetViewId(R.id.linear_user)
                .setAlpha(150)
                .setHighTargetCorner(dp2px(8))
                .setHighTargetPadding(dp2px(4))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuide();
            }
        });
        builder.addComponent(new UserComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    protected void showTargetGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetViewId(R.id.user_target)
                .setAlpha(150)
                .setHighTargetCorner(dp2px(8))
                .setHighTargetPadding(dp2px(6))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuide();
            }
        });
        builder.addComponent(new TargetComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    protected void showRecordGuide() {
        GuideBuilder builder = new GuideBuilder();
        // The record target gets separate top, bottom and right paddings of 12, 12 and 24 dp and a
        // 32 dp corner, in place of the single padding the other guides use.
        builder.setTargetViewId(R.id.guide_record)
                .setAlpha(150)
                .setHighTargetCorner(dp2px(32))
                .setHighTargetPaddingTop(dp2px(12))
                .setHighTargetPaddingBottom(dp2px(12))
                .setHighTargetPaddingRight(dp2px(24))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showGuide();
            }
        });
        builder.addComponent(new RecordComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    //Bluetooth
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * One handler posts every delayed scan start, so stopScan can cancel all of them with a single
     * call.
     */
    private Handler mScanHandler = new Handler();

    /**
     * startScan goes through the BluetoothLeCompat path.
     */
    protected void startScan() {
        startScanApi18();
    }

    private void startScanApi18() {
        // The scan starts 1 s after the call, unless stopScan comes first.
        mScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothLeCompat.scanDeviceRegular(15000, 100);
            }
        }, 1000);
    }

    private void startScanApi21() {
        mScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanManager.startCycleScan();
            }
        }, 1000);
    }

    protected void stopScan() {
        // A null token removes every pending callback, cancelling any scan start still waiting out
        // its 1 s delay.
        mScanHandler.removeCallbacksAndMessages(null);
        // Called from every onPause, so mBluetoothLeCompat has to be assigned before the fragment
        // first pauses, while mScanManager may stay null.
        if (mBluetoothLeCompat.isScanning()) {
            mBluetoothLeCompat.stopScan();
        }
        if (mScanManager != null && mScanManager.isScanning()) {
            mScanManager.stopCycleScan();
        }
    }

    protected void handleScanFailed(int errorCode) {
        // Codes 1 to 4 are only logged to standard error; 5 and 6 hand off to
        // BluetoothScanPrerequisite with this fragment and a null second argument; other codes are
        // ignored.
        switch (errorCode) {
            case 1://同一个app打开了多个scan
                System.err.println("Fails to start scan as BLE scan with the same settings is already started by the app.");
                break;
            case 2:
                System.err.println("Fails to start scan as app cannot be registered.");
                break;
            case 3:
                System.err.println("Fails to start scan due an internal error");
                break;
            case 4:
                System.err.println("Fails to start power optimized scan as this feature is not supported.");
                break;
            case 5:
            case 6:
                BluetoothScanPrerequisite.achieveBluetoothScanPrerequisite(this,null);
                break;
        }
    }

    protected void handleScanFailed18(int errorCode) {
        // Only codes 5 and 6 are acted on, in the same way as in handleScanFailed; every other
        // code is ignored.
        switch (errorCode) {
            case 5:
            case 6:
                BluetoothScanPrerequisite.achieveBluetoothScanPrerequisite(this,null);
                break;
        }
    }
}
