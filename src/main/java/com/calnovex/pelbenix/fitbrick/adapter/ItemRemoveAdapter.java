/*
 * Base for lists whose rows wrap subclass content inside item_remove_layout, a swipe container
 * with a delete button. onCreateViewHolder inflates that wrapper and passes it to the subclass's
 * onCreateViewHolder(View), whose ItemRemoveViewHolder adds the content view to the container
 * frame. Unlike the base class, binding attaches taps to the content frame rather than the whole
 * row, and delete taps go to the OnItemRemovedListener. The listener is not removing anything by
 * itself; removeItem is what drops the item and animates the row away.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.view.SwipeItemView;

import java.util.List;

public abstract class ItemRemoveAdapter<VH extends ItemRemoveAdapter.ItemRemoveViewHolder, T extends RecyclerAdapter.Item> extends RecyclerAdapter<VH, T> {


    private OnItemRemovedListener onItemRemovedListener;

    protected ItemRemoveAdapter(Context context) {
        // Chains to the full constructor with no click listener.
        this(context, null);
    }

    protected ItemRemoveAdapter(Context context, OnItemRecyclerClickListener onItemRecyclerClickListener) {
        super(context, onItemRecyclerClickListener);
    }

    /**
     * Replaces the contents of mValues in place; no change notification is sent here.
     */
    public void setItems(List<T> items) {
        mValues.clear();
        mValues.addAll(items);
    }

    /**
     * Inserts at index and shifts later items right rather than replacing; index may range from 0
     * to the current size.
     */
    public void setItem(int index, T item) {
        mValues.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * The index must be within 0 to size-1, or List.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int index) {
        mValues.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View swipeView = mInflater.inflate(R.layout.item_remove_layout, parent, false);
        // ItemRemoveViewHolder looks up the swipe, button and container ids inside this wrapper,
        // so the holder the subclass builds must receive it as its swipe view.
        return onCreateViewHolder(swipeView);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        holder.setItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemRecyclerClickListener != null) {
                    // The position is read when the tap happens; RecyclerView returns NO_POSITION
                    // (-1) for a holder whose row is being removed.
                    onItemRecyclerClickListener.onItemClick(ItemRemoveAdapter.this, holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        holder.setItemRemovedClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemRemovedListener != null) {
                    // itemRemoved runs before removedItem. Neither call removes the item from
                    // mValues, so mValues.get(position) still finds it. The position is read at
                    // the tap, so rows inserted or removed since the bind are counted.
                    int position = holder.getAdapterPosition();
                    onItemRemovedListener.itemRemoved(position);
                    onItemRemovedListener.removedItem(ItemRemoveAdapter.this, mValues.get(position));
                }
            }
        });
    }

    protected abstract VH onCreateViewHolder(View view);

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        onItemRemovedListener = listener;
    }

    public static class ItemRemoveViewHolder extends RecyclerView.ViewHolder {

        private TextView textDelete;
        private FrameLayout layoutContent;
        private SwipeItemView mSwipeItemView;

        public ItemRemoveViewHolder(View swipeView, View contentView) {
            super(swipeView);
            mSwipeItemView = swipeView.findViewById(R.id.swipe);
            textDelete = swipeView.findViewById(R.id.button);
            layoutContent = swipeView.findViewById(R.id.container);
            // addView throws if contentView already has a parent, so each holder needs a freshly
            // inflated content view.
            layoutContent.addView(contentView);
        }

        public SwipeItemView getSwipeItemView() {
            return mSwipeItemView;
        }

        public void setItemRemovedClick(View.OnClickListener listener) {
            textDelete.setOnClickListener(listener);
        }

        public void setItemClick(View.OnClickListener listener) {
            layoutContent.setOnClickListener(listener);
        }
    }

    public interface OnItemRemovedListener {
        void itemRemoved(int position);

        /**
         * Receives the adapter and the item that was tapped for deletion, after itemRemoved has
         * been given its position.
         */
        void removedItem(RecyclerAdapter adapter, Item item);
    }
}
