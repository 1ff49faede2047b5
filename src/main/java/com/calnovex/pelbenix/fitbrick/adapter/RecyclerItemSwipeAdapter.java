/*
 * Base for swipe-to-delete lists built on the swipe library's RecyclerSwipeAdapter. Each row is
 * item_swipe_layout: a SwipeLayout whose delete button is pulled out from the right edge, and a
 * container holding the subclass's row view. Swipe listeners keep mOpenCache in step with the
 * layouts that open and close. A content tap first closes an open row and is passed on only if
 * none was open. A delete tap removes the item, closes all rows and calls OnItemRemovedListener,
 * while the library's mItemManger tracks open state across rebinds.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.interfaces.RecyclerItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class RecyclerItemSwipeAdapter<VH extends RecyclerItemSwipeAdapter.SimpleViewHolder,T extends RecyclerItem> extends RecyclerSwipeAdapter<VH> {

    /**
     * Applied to each row on bind; setRightSwipeEnable rebinds all rows to apply a change.
     */
    protected boolean rightSwipeEnable = true;
    protected LayoutInflater mInflater;
    protected List<T> mValues;
    /**
     * SwipeLayouts reported open and not yet reported closed; closeOpened also checks each one's
     * status before closing it.
     */
    private HashSet<SwipeLayout> mOpenCache = new HashSet<>();

    private OnItemRemovedListener onItemRemovedListener;
    private OnItemContentClickListener onItemContentClickListener;

    public RecyclerItemSwipeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mValues = new ArrayList<>();
    }

    public void removeItem(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one are rebound, so the positions their click listeners hold
        // are refreshed.
        notifyItemRangeChanged(position, mValues.size());
    }

    public void addItem(int position, T item) {
        mValues.add(position, item);
        // Refreshes the whole list instead of animating a single insertion.
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        mValues.clear();
        // Replaces the contents in place; no change notification is sent here.
        mValues.addAll(list);
    }

    public void setOnItemRemovedListener(OnItemRemovedListener callback) {
        onItemRemovedListener = callback;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener callback) {
        onItemContentClickListener = callback;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_swipe_layout, parent, false);
        return onCreateViewHolderRoot(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {

        // Holders are recycled, so swipe settings are reapplied on each bind.
        holder.swipe.setRightSwipeEnabled(rightSwipeEnable);
        holder.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The child tagged "Bottom" in item_swipe_layout is the view revealed when dragging from
        // the right edge.
        holder.swipe.addDrag(SwipeLayout.DragEdge.Right, holder.swipe.findViewWithTag("Bottom"));
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                mOpenCache.add(layout);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                mOpenCache.remove(layout);
            }
        });
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is dropped from the library's shown layouts, the item at the bound
                // position is removed, the removal is animated, the following rows are rebound,
                // and then every row is closed.
                mItemManger.removeShownLayouts(holder.swipe);
                mValues.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mValues.size());
                mItemManger.closeAllItems();
                if (onItemRemovedListener != null) {
                    onItemRemovedListener.removed(position);
                    // closeOpened runs only when a removal listener is set.
                    closeOpened();
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If closeOpened closed a row, the tap is used up, so the first tap while a row is
                // open only closes it.
                if (!closeOpened()) {
                    if (onItemContentClickListener != null) {
                        onItemContentClickListener.itemContentClick(v, position);
                    }
                }
            }
        });
        // Lets the library record this position and restore its open or closed state.
        mItemManger.bindView(holder.itemView, position);
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    private boolean closeOpened() {
        // At most one layout is closed per call: the first open one met while iterating, and
        // HashSet defines no iteration order.
        for (SwipeLayout swipeLayout : mOpenCache)
            if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                swipeLayout.close();
                return true;
            }
        return false;
    }

    /**
     * @param enable true 可以向右滑动
     */
    public void setRightSwipeEnable(boolean enable) {
        // Rebinding every row carries the new flag to the layouts already on screen.
        rightSwipeEnable = enable;
        notifyDataSetChanged();
    }

    public abstract VH onCreateViewHolderRoot(View rootView);

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row's SwipeLayout has the id R.id.swipe, which the library uses to find it.
        return R.id.swipe;
    }

    public interface OnItemRemovedListener {
        void removed(int position);
    }

    public interface OnItemContentClickListener {
        void itemContentClick(View contentView, int position);
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipe;
        TextView button;
        FrameLayout container;

        public SimpleViewHolder(View rootView, View itemView) {
            super(rootView);
            swipe = rootView.findViewById(R.id.swipe);
            button = rootView.findViewById(R.id.button);
            container = rootView.findViewById(R.id.container);

            // The subclass row is sized to fill the container before it is added.
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            container.addView(itemView);
        }
    }
}
