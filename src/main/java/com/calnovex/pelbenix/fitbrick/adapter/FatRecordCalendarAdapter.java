/*
 * Shows body-fat measurement records as list rows. Each FatRecordItem holds five display strings,
 * the holder finds five TextViews in the row layout, and binding copies the strings into them by
 * position. The row view is inflated in onCreateViewHolderRoot alongside the root view the base
 * adapter supplies, and the base binding runs before any text is set.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.interfaces.RecyclerItem;

public class FatRecordCalendarAdapter extends RecyclerItemSwipeAdapter<FatRecordCalendarAdapter.FatRecordViewHolder, FatRecordCalendarAdapter.FatRecordItem> {

    public FatRecordCalendarAdapter(Context context) {
        super(context);
    }


    @Override
    public FatRecordViewHolder onCreateViewHolderRoot(View rootView) {
        // Inflated without a parent, so the root layout_* attributes of the item layout are not
        // applied here. The row view is passed to the holder along with rootView.
        View view = mInflater.inflate(R.layout.item_calendar_record_fat, null, false);
        return new FatRecordViewHolder(rootView, view);
    }

    @Override
    public void onBindViewHolder(FatRecordViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Reads mValues directly, so position must lie within the base adapter's list. The strings
        // are shown as stored, with no units or formatting added here.
        FatRecordItem item = mValues.get(position);
        holder.time.setText(item.time);
        holder.weight.setText(item.weight);
        holder.fat.setText(item.fat);
        holder.moisture.setText(item.moisture);
        holder.muscle.setText(item.muscle);
    }

    public class FatRecordViewHolder extends SimpleViewHolder {

        public TextView time;
        public TextView weight;
        public TextView fat;
        public TextView moisture;
        public TextView muscle;

        public FatRecordViewHolder(View rootView, View view) {
            super(rootView, view);
            // Lookups go through the inflated row view, not rootView, so these ids must exist in
            // item_calendar_record_fat.
            time = view.findViewById(R.id.time);
            weight = view.findViewById(R.id.weight);
            fat = view.findViewById(R.id.fat);
            moisture = view.findViewById(R.id.moisture);
            muscle = view.findViewById(R.id.muscle);
        }

    }


    /**
     * All five values are kept as ready-to-show text, so any number formatting and units must be
     * applied before construction. Unlike BabyRecordItem, it has no toString override.
     */
    public static class FatRecordItem implements RecyclerItem {
        public String time;
        public String weight;
        public String fat;
        public String moisture;
        public String muscle;

        public FatRecordItem(String time, String weight, String fat, String moisture, String muscle) {
            this.time = time;
            this.weight = weight;
            this.fat = fat;
            this.moisture = moisture;
            this.muscle = muscle;
        }
    }


}
