package com.calnovex.pelbenix.fitbrick.ui.base.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.ui.base.BaseFragmentActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;

/**
 * Inflates getContentLayoutId() and then calls findViews, initToolbar and init, in that order, on
 * the new view. mActivity and mAppSharedPref are set in onAttach and kept after detach, since BLE
 * and handler callbacks still use them.
 */
public abstract class BaseFragment<T extends BaseFragmentActivity> extends Fragment {

    protected T mActivity;
    protected SharedPreferences mAppSharedPref;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (T) context;
        // The activity's own mAppSharedPref is not set yet when a restored fragment attaches
        // during its super.onCreate, so the same file is opened here.
        mAppSharedPref = context.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        findViews(view);
        initToolbar(view);
        init(view);
        return view;
    }

    protected abstract int getContentLayoutId();

    protected abstract void findViews(View view);

    protected abstract void initToolbar(View view);

    protected void init(View view) {
    }

    /**
     * Asked first by BaseFragmentActivity.onBackPressed; true consumes the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected T getActivityCompat() {
        return mActivity;
    }

    protected void setSupportActionBar(Toolbar toolbar) {
        mActivity.setSupportActionBar(toolbar);
    }

    protected void toastMessage(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    protected int dp2px(int dp) {
        return (int) AppUtils.dp2px(mActivity, dp);
    }

    protected int getColorPrimary() {
        return AppUtils.getColorPrimary(mActivity);
    }

    protected int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
    }
}
