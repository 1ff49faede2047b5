/*
 * Shows baby measurement records as list rows. Each BabyRecordItem holds four display strings, the
 * holder finds four TextViews in the row layout, and binding copies the strings into them by
 * position. The row view is inflated in onCreateViewHolderRoot alongside the root view that the
 * base adapter passes in, and the base binding runs before any text is set.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.interfaces.RecyclerItem;

public class BabyRecordCalendarAdapter extends RecyclerItemSwipeAdapter<BabyRecordCalendarAdapter.BabyRecordViewHolder, BabyRecordCalendarAdapter.BabyRecordItem> {

    public BabyRecordCalendarAdapter(Context context) {
        super(context);
    }

    @Override
    public BabyRecordViewHolder onCreateViewHolderRoot(View rootView) {
        // Inflated without a parent, so the root layout_* attributes of the item layout are not
        // applied here. The row view is handed to the holder together with rootView.
        View view = mInflater.inflate(R.layout.item_calendar_record_baby, null, false);
        return new BabyRecordViewHolder(rootView, view);
    }

    @Override
    public void onBindViewHolder(BabyRecordViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Reads mValues directly, so position must lie within the base adapter's list. The strings
        // are shown exactly as stored, with no formatting or units added here.
        BabyRecordItem item = mValues.get(position);
        holder.time.setText(item.time);
        holder.weight.setText(item.weight);
        // The item field height feeds the babyHeight view, and headLength feeds babyHeadLength;
        // the item and holder name the same values differently.
        holder.babyHeight.setText(item.height);
        holder.babyHeadLength.setText(item.headLength);
    }

    public class BabyRecordViewHolder extends SimpleViewHolder {

        public TextView time;
        public TextView weight;
        public TextView babyHeight;
        public TextView babyHeadLength;

        public BabyRecordViewHolder(View rootView, View view) {
            super(rootView, view);
            // Lookups go through the inflated row view, not rootView, so these ids must exist in
            // item_calendar_record_baby.
            time = view.findViewById(R.id.time);
            weight = view.findViewById(R.id.weight);
            babyHeight = view.findViewById(R.id.baby_height);
            babyHeadLength = view.findViewById(R.id.head_length);
        }

    }


    /**
     * All four values are kept as ready-to-show text, so any number formatting must happen before
     * construction.
     */
    public static class BabyRecordItem implements RecyclerItem {
        public String time;
        public String weight;
        public String height;
        public String headLength;

        public BabyRecordItem(String time, String weight, String height, String headLength) {
            this.time = time;
            this.weight = weight;
            this.height = height;
            this.headLength = headLength;
        }

        @Override
        public String toString() {
            // Only time and weight appear in this text form; height and head length are left out.
            return "Item, " + time + ", " + weight;
        }
    }


}
