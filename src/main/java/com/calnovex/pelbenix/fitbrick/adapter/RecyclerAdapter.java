/*
 * Base for the RecyclerView adapters here that keep their rows in mValues, which subclasses fill
 * and read through getItem. Binding makes each row clickable and reports taps to
 * OnItemRecyclerClickListener with the adapter, the row view and the position. isValidPos lets
 * subclasses check an index before touching the list.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder, T extends RecyclerAdapter.Item> extends RecyclerView.Adapter<VH> {

    protected OnItemRecyclerClickListener onItemRecyclerClickListener;
    protected Context context;
    protected LayoutInflater mInflater;
    protected List<T> mValues;


    protected RecyclerAdapter(Context context, OnItemRecyclerClickListener onItemRecyclerClickListener) {
        this.context = context;
        setOnItemRecyclerClickListener(onItemRecyclerClickListener);
        mInflater = LayoutInflater.from(context);
        // Starts empty; subclasses add items, and getItemCount reports the list's size.
        mValues = new ArrayList<>();
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Subclasses that override onBindViewHolder call super to keep this click handling.
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives taps.
                if (onItemRecyclerClickListener != null)
                    onItemRecyclerClickListener.onItemClick(RecyclerAdapter.this, holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setOnItemRecyclerClickListener(OnItemRecyclerClickListener listener) {
        onItemRecyclerClickListener = listener;
    }

    protected T getItem(int position) {
        return mValues.get(position);
    }

    protected boolean isValidPos(int pos) {
        // Example: with 3 items, positions 0 to 2 are valid and -1 or 3 are not.
        return pos >= 0 && pos < getItemCount();
    }

    public interface OnItemRecyclerClickListener {
        void onItemClick(RecyclerAdapter adapter, View view, int position);
    }

    /**
     * Marker base type with no members; every row type extends it.
     */
    public abstract static class Item {
    }
}
