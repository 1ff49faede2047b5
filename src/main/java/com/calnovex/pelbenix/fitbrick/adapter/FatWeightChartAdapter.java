/*
 * Shows a row of chart-type icons, one per key passed to the constructor, and marks at most one of
 * them as selected. The constructor maps each key to a drawable through switchImageResourceByKey
 * and stores it in a WeightChartItem. onBindViewHolder draws that icon over a circular state-list
 * background, then shows the triangle marker and the selected state from the item's isShow flag.
 * setItemSelected moves the flag from the row in mPosition to the new row and notifies only those
 * two rows; clicks are reported by the base class listener.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;

public class FatWeightChartAdapter extends RecyclerAdapter<FatWeightChartAdapter.ViewHolder, FatWeightChartAdapter.WeightChartItem> {

    /**
     * Index of the row whose isShow is true; -1 means nothing is selected yet, and isValidPos
     * rejects it, so the first setItemSelected call only sets the new row.
     */
    private int mPosition = -1;
    public FatWeightChartAdapter(Context context, OnItemRecyclerClickListener onItemRecyclerClickListener, String[] showingItem) {
        super(context, onItemRecyclerClickListener);
        // One item per key in array order, so adapter position i matches showingItem[i]; a null
        // array throws here because the for-each loop dereferences it.
        for (String s : showingItem) {
            mValues.add(new WeightChartItem(switchImageResourceByKey(s)));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base class makes the row clickable and reports taps to the click listener.
        super.onBindViewHolder(holder, position);

        WeightChartItem item = getItem(position);
        holder.image.setImageResource(item.imageResId);
        // A new StateListDrawable is built on every bind, so each row has its own background, and
        // setSelected below chooses between its filled oval and its grey ring.
        holder.image.setBackground(getStateListDrawable());
        if (item.isShow) {
            holder.triangle.setVisibility(View.VISIBLE);
            holder.image.setSelected(true);
        } else {
            // INVISIBLE rather than GONE keeps the triangle's space in the layout for unselected
            // rows.
            holder.triangle.setVisibility(View.INVISIBLE);
            holder.image.setSelected(false);
        }
    }

    /**
     * Example: mPosition is 2 and setItemSelected(5) is called, so row 2 is cleared and redrawn,
     * row 5 is set and redrawn, and mPosition becomes 5; the current index or an out-of-range one
     * changes nothing.
     */
    public void setItemSelected(int position) {
        if (!isValidPos(position)) return;
        if (position != mPosition) {
            if (isValidPos(mPosition)) {
                WeightChartItem item = getItem(mPosition);
                item.setShow(false);
                notifyItemChanged(mPosition);
            }
            WeightChartItem item = getItem(position);
            item.setShow(true);
            notifyItemChanged(position);
            mPosition = position;
        }
    }

    /**
     * Any key not listed falls to the default weight icon; the default label is written first but
     * still runs only when no case matches, and a null key throws NullPointerException in a string
     * switch.
     */
    int switchImageResourceByKey(String key) {
        int iconImage;
        switch (key) {
            default:
                iconImage = R.drawable.image_chart_weight;
                break;
            case "bmr":
                iconImage = R.drawable.image_chart_bmr;
                break;
            case "body_age":
                iconImage = R.drawable.image_chart_ba;
                break;
            case "fat":
                iconImage = R.drawable.image_chart_fat;
                break;
            case "skeletal_muscle":
                iconImage = R.drawable.image_chart_sm;
                break;
            case "bmi":
                iconImage = R.drawable.image_chart_bmi;
                break;
            case "visceral_fat":
                iconImage = R.drawable.image_chart_vf;
                break;
            case "bone":
                iconImage = R.drawable.image_chart_bone;
                break;
            case "standard_weight":
                iconImage = R.drawable.image_chart_sw;
                break;
            case "obesity_level":
                iconImage = R.drawable.image_chart_ol;
                break;
            case "fat_mass":
                iconImage = R.drawable.image_chart_fm;
                break;
            case "weight_control":
                iconImage = R.drawable.image_chart_wc;
                break;
            case "muscle":
                iconImage = R.drawable.image_chart_muscle;
                break;
            case "muscle_control":
                iconImage = R.drawable.image_chart_mc;
                break;
            case "moisture":
                iconImage = R.drawable.image_chart_moisture;
                break;
            case "protein":
                iconImage = R.drawable.image_chart_protein;
                break;
            case "fat_free_mass":
                iconImage = R.drawable.image_chart_ffm;
                break;
        }
        return iconImage;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView triangle;
        final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            triangle = itemView.findViewById(R.id.item_triangle);
            image = itemView.findViewById(R.id.item_chart_image);
        }
    }

    private Drawable getSelectedDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // Filled oval in the theme's primary color, used for the selected state.
        shape.setColor(AppUtils.getColorPrimary(getContext()));
        return shape;
    }

    private Drawable getDefaultDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // A 1 dp ring converted to pixels for the screen density, with a grey stroke and no fill.
        shape.setStroke((int) AppUtils.dp2px(getContext(),1), Color.parseColor("#a5a5a5"));
        return shape;
    }

    /**
     * StateListDrawable uses the first state set that matches, and the empty set matches every
     * state, so it must be added after state_selected or the selected drawable would never show.
     */
    private Drawable getStateListDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getSelectedDrawable());
        stateListDrawable.addState(new int[]{}, getDefaultDrawable());
        return stateListDrawable;
    }

    class WeightChartItem extends Item {

        int imageResId;
        boolean isShow;

        public WeightChartItem(int imageResId) {
            this.imageResId = imageResId;
            // Items start unselected, so no triangle is shown until setItemSelected runs.
            this.isShow = false;
        }

        public void setShow(boolean show) {
            isShow = show;
        }
    }
}
