/*
 * Adapter for a ListView-style navigation list that shows an icon and a title for each NavItem.
 * getView reuses convertView and the Holder kept in its tag, so the child views are looked up only
 * when a row is first inflated. The list is held by reference, not copied, so the caller's later
 * changes appear once the view is told to refresh.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnovex.pelbenix.fitbrick.R;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<NavItem> mValues;

    public NavigationAdapter(Context context, List<NavItem> items) {
        mInflater = LayoutInflater.from(context);
        mValues = items;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Object getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay attached to an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its Holder is stored as the tag; a recycled row reads the same
        // Holder back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_navigation, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        NavItem item = mValues.get(position);
        holder.icon.setImageResource(item.iconResId);
        holder.title.setText(item.title);

        return convertView;
    }

    /**
     * Plain data for one row: a drawable resource id and the text to show.
     */
    public static class NavItem {
        public int iconResId;
        public String title;

        public NavItem(int iconResId, String title) {
            this.iconResId = iconResId;
            this.title = title;
        }
    }

    private class Holder {

        final ImageView icon;
        final TextView title;

        public Holder(View item) {
            icon = item.findViewById(R.id.item_nav_icon);
            title = item.findViewById(R.id.item_nav_text);
        }
    }
}
