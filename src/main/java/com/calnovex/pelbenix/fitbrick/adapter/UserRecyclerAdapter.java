/*
 * Shows a list of users in a RecyclerView, one row per UserItem with a nickname and an icon.
 * Callers replace the whole list through addItems, which redraws every row. onCreateViewHolder
 * inflates a row and MyHolder caches its two views, and onBindViewHolder fills those views from
 * the item at that position. Row taps go to the single OnItemClickListener, which receives this
 * adapter and the row position and can fetch the item through getItem.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserRecyclerAdapter extends RecyclerView.Adapter
{
    private LayoutInflater inflater;
    /**
     * The adapter owns this list. addItems copies the caller's elements into it, so later changes
     * to the caller's list do not show until addItems is called again.
     */
    private List<UserItem> mValues;
    private ImageLoader imageLoader;

    public UserRecyclerAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        mValues = new ArrayList<>();
    }

    public void addItems(List<UserItem> items)
    {
        // Clearing first makes this a full replacement rather than an append, and an empty list
        // leaves no rows.
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(RecyclerView.Adapter adapter, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_user, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // The position is read when the tap happens, not when the row is bound, so a row that has
        // moved since binding still reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null) listener.onItemClick(UserRecyclerAdapter.this, holder.getAdapterPosition());
            }
        });

        UserItem userItem = mValues.get(position);
        MyHolder myHolder = (MyHolder) holder;
        myHolder.textView.setText(userItem.nickname);
        // An empty or null URI shows the add-user drawable and the exact text Default shows the
        // bundled default drawable. Any other value is loaded through the shared ImageLoader with
        // circle options.
        if (TextUtils.isEmpty(userItem.iconUri))
            myHolder.imageView.setImageResource(R.drawable.ic_user_add);
        else if (userItem.iconUri.equals("Default")) myHolder.imageView.setImageResource(R.drawable.ic_default);
        else imageLoader.displayImage(userItem.iconUri, myHolder.imageView, ImageLoaderHelper.getCircleOptions());
    }

    @Override
    public int getItemCount()
    {
        return mValues.size();
    }

    public UserItem getItem(int index)
    {
        return mValues.get(index);
    }

    public static class UserItem
    {
        String iconUri;
        String nickname;
        int userId;

        public UserItem(String iconUri, String nickname)
        {
            this.iconUri = iconUri;
            this.nickname = nickname;
            // Items built without an id get Integer.MAX_VALUE as their userId.
            this.userId = Integer.MAX_VALUE;
        }

        public UserItem(String iconUri, String nickname, int id)
        {
            this.iconUri = iconUri;
            this.nickname = nickname;
            this.userId = id;
        }

        @Override
        public String toString()
        {
            return "[" + userId + ", " + iconUri + ", " + nickname + "]";
        }
    }

    private class MyHolder extends RecyclerView.ViewHolder
    {
        final TextView textView;
        final ImageView imageView;

        public MyHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.user_icon);
            textView = itemView.findViewById(R.id.user_nickname);
        }
    }
}
