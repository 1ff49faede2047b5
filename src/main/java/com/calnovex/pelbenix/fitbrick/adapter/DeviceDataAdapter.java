/*
 * Builds device rows from a list of DeviceData. initItemDevice replaces the rows in mValues with
 * one DeviceItem per entry, holding an icon resource, the name and a category label from string
 * resources. The entry at index 0 is treated specially: it gets the white icon variant and a
 * filled rounded background in the primary color. Every other row gets a 1dp outline instead.
 * setDeviceList rebuilds the rows and notifies the list. The three-argument constructor builds
 * them once without notifying.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;

import java.util.List;

public class DeviceDataAdapter extends RecyclerAdapter<DeviceDataAdapter.ViewHolder, DeviceDataAdapter.DeviceItem> {

    public DeviceDataAdapter(Context context, OnItemRecyclerClickListener listener) {
        // Delegates with a null list, so no rows are built during construction.
        this(context, listener, null);
    }

    public DeviceDataAdapter(Context context, OnItemRecyclerClickListener listener, List<DeviceData> deviceDatas) {
        super(context, listener);
        // A null list skips the build, leaving rows to a later setDeviceList call.
        if (deviceDatas != null) {
            initItemDevice(deviceDatas);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DeviceItem deviceItem = getItem(position);
        holder.image.setImageResource(deviceItem.imageResId);
        // The background is chosen by adapter position, while the white icon was chosen by list
        // index in initItemDevice. Both single out index 0, so they match only while rows stay in
        // the order they were built.
        holder.image.setBackground(getBackDrawable(position));
        holder.name.setText(deviceItem.name);
        holder.type.setText(deviceItem.type);
    }

    public void setDeviceList(List<DeviceData> deviceDatas) {
        initItemDevice(deviceDatas);
        // A full refresh is needed because every row is rebuilt and the first-row styling may now
        // belong to a different device.
        notifyDataSetChanged();
    }

    void initItemDevice(List<DeviceData> deviceDatas) {
        // Clearing first makes repeated calls replace rows rather than append; an empty list
        // leaves no rows.
        mValues.clear();
        for (int i = 0; i < deviceDatas.size(); i++) {
            DeviceData deviceData = deviceDatas.get(i);
            // Only index 0 passes true, pairing the white icon with the filled background that
            // getBackDrawable gives position 0.
            int imageId = switchImageResIdByType(deviceData.getCategory(), i == 0);
            String name = deviceData.getName();
            String type = switchTypeTextByCategory(deviceData.getCategory());
            mValues.add(new DeviceItem(imageId, name, type));
        }
    }

    // category: 0 baby, 1 fat, 2 luggage, 3 kitchen
    String switchTypeTextByCategory(int category) {
        // Example: category 2 gives the scale_luggage string, and any value outside 0 to 3, such
        // as 7, falls back to scale_fat, the same text as category 1.
        switch (category) {
            case 0:
                return getContext().getString(R.string.scale_baby);
            case 1:
                return getContext().getString(R.string.scale_fat);
            case 2:
                return getContext().getString(R.string.scale_luggage);
            case 3:
                return getContext().getString(R.string.scale_kitchen);
            default:
                return getContext().getString(R.string.scale_fat);
        }
    }

    private Drawable getBackDrawable(int position) {
        Drawable drawable;
        if (position == 0) {
            drawable = getBindingBackDrawable();
        } else {
            drawable = getDefaultDrawable();
        }
        return drawable;
    }

    /**
     * A filled rectangle with 6dp corners, drawn behind the white icon of the first row.
     */
    private Drawable getBindingBackDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(AppUtils.getColorPrimary(getContext()));
        gd.setCornerRadius(AppUtils.dp2px(getContext(), 6));
        return gd;
    }

    /**
     * An unfilled rectangle with a 1dp stroke in #535252 and the same 6dp corners. A new drawable
     * is made on every bind.
     */
    private Drawable getDefaultDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // setStroke takes an int width, so the float from dp2px is truncated toward zero.
        gd.setStroke((int) AppUtils.dp2px(getContext(), 1), Color.parseColor("#535252"));
        gd.setCornerRadius(AppUtils.dp2px(getContext(), 6));
        return gd;
    }

    /**
     * Uses the same category mapping as the label: unknown categories fall back to the fat icon,
     * and isBinding selects the white variant.
     */
    int switchImageResIdByType(int category, boolean isBinding) {
        switch (category) {
            case 0:
                return isBinding ? R.drawable.image_device_baby_white : R.drawable.image_device_baby;
            case 1:
                return isBinding ? R.drawable.image_device_fat_white : R.drawable.image_device_fat;
            case 2:
                return isBinding ? R.drawable.image_device_luggage_white : R.drawable.image_device_luggage;
            case 3:
                return isBinding ? R.drawable.image_device_kitchen_white : R.drawable.image_device_kitchen;
            default:
                return isBinding ? R.drawable.image_device_fat_white : R.drawable.image_device_fat;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView name;
        public final TextView type;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_device_icon);
            name = itemView.findViewById(R.id.item_device_name);
            type = itemView.findViewById(R.id.item_device_type);
        }

    }

    /**
     * A display-only copy of one DeviceData; the DeviceData object itself is not kept.
     */
    class DeviceItem extends RecyclerAdapter.Item {
        int imageResId;
        String name;
        String type;

        public DeviceItem(int imageResId, String name, String type) {
            this.imageResId = imageResId;
            this.name = name;
            this.type = type;
        }
    }

}
