/*
 * Lists the account's saved devices for the current scale category and opens one in
 * DeviceInfoFragment. init reads the last account and the remembered device address from
 * preferences, and wires the RecyclerView to a DeviceDataAdapter with this fragment as click
 * listener. Each onResume queries the database and hands the list to the adapter. A tap passes the
 * device plus two flags derived from the list, and the add menu item opens DeviceChoiceFragment
 * outside guide mode.
 */
package com.calnovex.pelbenix.fitbrick.ui.common.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.DeviceDataAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerAdapter;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseFragment;
import com.calnovex.pelbenix.fitbrick.ui.common.DeviceActivity;
import com.calnovex.pelbenix.fitbrick.utils.Config;

import java.util.List;

public class DeviceListFragment extends BaseFragment<DeviceActivity> implements RecyclerAdapter.OnItemRecyclerClickListener {
    private TextView noDeviceText;
    private RecyclerView mRecyclerDevice;

    private int mAccountId;
    /**
     * Address saved as LastDeviceAddress when a device is bound; the empty default means no device
     * is remembered, and the list is then not queried.
     */
    private String mLastAddress;
    private DeviceDataAdapter mAdapter;
    /**
     * The same list instance is given to the adapter, so adapter positions index into it directly.
     */
    private List<DeviceData> mDeviceList;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_device_list;
    }

    @Override
    protected void findViews(View view) {
        noDeviceText = view.findViewById(R.id.no_device);
        mRecyclerDevice = view.findViewById(R.id.recyclerView);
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
        tv_title.setText(R.string.device_list);
    }

    @Override
    protected void init(View view) {
        super.init(view);

        mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);

        // 上次使用的设备地址
        mLastAddress = mAppSharedPref.getString("LastDeviceAddress", "");

        mRecyclerDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerDevice.setItemAnimator(new DefaultItemAnimator());
        mRecyclerDevice.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new DeviceDataAdapter(getContext(), this);
        mRecyclerDevice.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-querying on every resume shows database changes made while the fragment was not in
        // the foreground.
        refreshDeviceList();
    }

    private void refreshDeviceList() {
        // With no remembered address the no-device text is shown and the adapter keeps its
        // previous list, so mDeviceList stays null until a query runs.
        if (mLastAddress.isEmpty()) {
            noDeviceText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            noDeviceText.setVisibility(View.INVISIBLE);
            mDeviceList = mActivity.getDatabaseManager()
                    .queryDevices(mAccountId, mLastAddress, mActivity.getCategory());
            mAdapter.setDeviceList(mDeviceList);
        }
    }

    /**
     * isAlone is true when the adapter holds exactly one item, and isBinding when the tapped row
     * is position 0. Tapping the second of three devices passes false and false, which
     * DeviceInfoFragment turns into bind and delete buttons.
     */
    @Override
    public void onItemClick(RecyclerAdapter adapter, View view, int position) {
        // 跳转到Info
        mActivity.replaceNewFragment(
                DeviceInfoFragment.newInstance(mDeviceList.get(position),
                        mAdapter.getItemCount() == 1,
                        position == 0),
                "DeviceInfoFragment");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opening the choice screen with guide set to false makes its back button return to this
        // list.
        switch (item.getItemId()) {
            case R.id.menu_add:
                mActivity.replaceNewFragment(
                        DeviceChoiceFragment.newInstance(false),
                        "DeviceChoiceFragment");
                break;
        }
        // The superclass result is returned even after the add item is handled.
        return super.onOptionsItemSelected(item);
    }
}
