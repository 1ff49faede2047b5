/*
 * Swipe-to-delete list of other users, built on RecyclerItemSwipeAdapter. The base class inflates
 * the swipe root, onCreateViewHolderRoot inflates the user row, and OtherUsersViewHolder places it
 * in the root's container. Binding sets the avatar either from a bundled default icon or by
 * loading the URI through Universal Image Loader with circular display options. It then fills in
 * the nickname and gender text.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.interfaces.RecyclerItem;
import com.calnovex.pelbenix.fitbrick.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OtherUsersAdapter extends RecyclerItemSwipeAdapter<OtherUsersAdapter.OtherUsersViewHolder, OtherUsersAdapter.OtherUsersItem> {

    /**
     * Universal Image Loader's singleton must be initialised with a configuration before
     * displayImage is called.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    public OtherUsersAdapter(Context context) {
        super(context);
    }

    @Override
    public OtherUsersViewHolder onCreateViewHolderRoot(View rootView) {
        // Inflated without a parent; SimpleViewHolder gives it match-parent layout params before
        // adding it to the container.
        View itemView = mInflater.inflate(R.layout.item_other_user, null, false);
        return new OtherUsersViewHolder(rootView, itemView);
    }

    @Override
    public void onBindViewHolder(OtherUsersViewHolder holder, int position) {
        // The base class sets up swipe behaviour, the delete button and content taps for this row.
        super.onBindViewHolder(holder, position);
        OtherUsersItem item = mValues.get(position);
        // The literal "Default" selects the bundled icon, and any other string is passed to the
        // loader as a URI and loaded into holder.icon asynchronously.
        if (item.iconUri.equals("Default")) {
            holder.icon.setImageResource(R.drawable.ic_default);
        } else
            imageLoader.displayImage(item.iconUri, holder.icon, ImageLoaderHelper.getCircleOptions());
        holder.nickname.setText(item.nickname);
        holder.gender.setText(item.gender);
    }

    public class OtherUsersViewHolder extends SimpleViewHolder {

        public ImageView icon;
        public TextView nickname;
        public TextView gender;

        public OtherUsersViewHolder(View rootView, View itemView) {
            super(rootView, itemView);
            this.icon = itemView.findViewById(R.id.user_icon);
            this.nickname = itemView.findViewById(R.id.user_nickname);
            this.gender = itemView.findViewById(R.id.user_gender);
        }
    }

    /**
     * Values are shown as given: the nickname and gender text are set directly, with no
     * formatting.
     */
    public static class OtherUsersItem implements RecyclerItem {
        public String iconUri;
        public String nickname;
        public String gender;

        public OtherUsersItem(String iconUri, String nickname, String gender) {
            this.iconUri = iconUri;
            this.nickname = nickname;
            this.gender = gender;
        }
    }
}
