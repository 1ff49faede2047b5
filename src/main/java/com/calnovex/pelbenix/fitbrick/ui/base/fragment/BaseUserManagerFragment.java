/*
 * Shows the current user in a card above a swipeable list of the other users. On each resume the
 * subclass loads mUser and mOtherUsers in initUser, and then the card and a fresh adapter are
 * built from them. Swiping an item deletes that user; tapping one makes it current by moving the
 * old current user back into the list in user-id order and notifying the subclass. The menu's add
 * item opens the user screen in add mode unless nine users of this kind already exist, and tapping
 * the card opens it to edit the current user.
 */
package com.calnovex.pelbenix.fitbrick.ui.base.fragment;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.adapter.OtherUsersAdapter;
import com.calnovex.pelbenix.fitbrick.adapter.RecyclerItemSwipeAdapter;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.UserData;
import com.calnovex.pelbenix.fitbrick.ui.common.UserActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.UserManagerActivity;
import com.calnovex.pelbenix.fitbrick.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUserManagerFragment<T extends UserData> extends BaseFragment<UserManagerActivity> {
    private CardView userCard;
    private ImageView iconImage;
    private TextView nicknameTv;
    private TextView genderTv;
    private RecyclerView mRecycler;

    protected T mUser;
    /**
     * List index matches adapter position, because the items are built from this list in order and
     * both are edited together. updateOtherUsers keeps it sorted by ascending user id.
     */
    protected List<T> mOtherUsers;

    protected OtherUsersAdapter mAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_manager;
    }

    @Override
    protected void findViews(View view) {
        userCard = view.findViewById(R.id.userCard);
        iconImage = view.findViewById(R.id.user_icon);
        nicknameTv = view.findViewById(R.id.user_nickname);
        genderTv = view.findViewById(R.id.user_gender);
        mRecycler = view.findViewById(R.id.recyclerOtherUser);
    }

    @Override
    protected void initToolbar(View view) {
        Toolbar toolbar=view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        TextView text=view.findViewById(R.id.bar_title);
        text.setText(R.string.user_manager);
    }

    @Override
    protected void init(View view) {
        super.init(view);

        userCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPersonalModify();
            }
        });
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        // A custom divider drawable replaces the default divider between rows.
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_line));
        mRecycler.addItemDecoration(divider);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initUser must come first, since the card and the adapter both read mUser and
        // mOtherUsers. Rebuilding the adapter on every resume shows changes made on the user
        // screen.
        initUser();
        refreshCurrentUser();
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new OtherUsersAdapter(getContext());
        mAdapter.setOnItemRemovedListener(new RecyclerItemSwipeAdapter.OnItemRemovedListener() {
            @Override
            public void removed(int position) {
                // The adapter position indexes mOtherUsers directly; the user is removed from the
                // list before the subclass deletes it from storage.
                T user = mOtherUsers.get(position);
                mOtherUsers.remove(user);
                deleteUserLocal(user);
            }
        });
        mAdapter.setOnItemContentClickListener(new RecyclerItemSwipeAdapter.OnItemContentClickListener() {
            @Override
            public void itemContentClick(View view, int position) {
                // Swap trace: the tapped user leaves both adapter and list, and the
                // still-unchanged mUser is inserted at its sorted index. Only after that is the
                // subclass told that the tapped user is the new current one.
                T user = mOtherUsers.get(position);
                mAdapter.removeItem(position);
                mOtherUsers.remove(user);
                int insertedAt = updateOtherUsers(mUser);
                mAdapter.addItem(insertedAt, getCurrOptionItem());
                notifyUserChanged(user);
            }
        });
        mAdapter.addItems(getOptionItems());
        mRecycler.setAdapter(mAdapter);
    }

    protected void refreshCurrentUser() {
        // The item is built only to reuse its gender string; iconUri must be non-null for the
        // equals check.
        OtherUsersAdapter.OtherUsersItem item = new OtherUsersAdapter.OtherUsersItem(mUser.getIconUri(), mUser.getNickname(), getGenderString(mUser.getGender()));
        String iconUri = item.iconUri;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // "Default" selects the built-in drawable; any other URI is loaded by ImageLoader with
        // circular display options.
        if (iconUri.equals("Default"))
            iconImage.setImageResource(R.drawable.ic_default);
        else
            imageLoader.displayImage(iconUri, iconImage, ImageLoaderHelper.getCircleOptions());
        nicknameTv.setText(item.nickname);
        genderTv.setText(item.gender);
    }

    protected OtherUsersAdapter.OtherUsersItem getCurrOptionItem() {
        return new OtherUsersAdapter.OtherUsersItem(mUser.getIconUri(), mUser.getNickname(), getGenderString(mUser.getGender()));
    }

    protected List<OtherUsersAdapter.OtherUsersItem> getOptionItems() {
        List<OtherUsersAdapter.OtherUsersItem> items = new ArrayList<>();
        for (T user : mOtherUsers) {
            items.add(new OtherUsersAdapter.OtherUsersItem(user.getIconUri(), user.getNickname(), getGenderString(user.getGender())));
        }
        return items;
    }

    /**
     * Gender 1 maps to boy or male and any other value to girl or female. Baby wording is used
     * when mUser is a BabyUserData.
     */
    protected String getGenderString(int genderInt) {
        if (mUser instanceof BabyUserData) {
            return getString(genderInt == 1 ? R.string.boy : R.string.girl);
        }
        return getString(genderInt == 1 ? R.string.male : R.string.female);
    }

    /**
     * Inserts before the first user with a larger id and returns that index. Example with ids [3,
     * 7, 9]: id 5 goes in at 1; id 7 goes in at 2, after the equal id; id 12 never finds a larger
     * id, so the index ends at 2 and is bumped to 3, which appends. An empty list inserts at 0.
     */
    protected int updateOtherUsers(T user) {
        boolean underMiddle = false;
        int index = 0;
        int count = mOtherUsers.size();
        for (int i = 0; i < count; i++) {
            if (user.getUserId() < mOtherUsers.get(i).getUserId()) {
                underMiddle = true;
                index = i;
                break;
            } else {
                index = i;
            }
        }
        if (count != 0 && !underMiddle)
            index++;
        mOtherUsers.add(index, user);
        return index;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_add) {
            // At most 9 users of this scale's kind.
            if ((mUser instanceof BabyUserData ? mActivity.getDatabaseManager().getBabyUserCounts()
                    : mActivity.getDatabaseManager().getFatUserCounts()) >= 9) {
                Toast.makeText(getContext(), getString(R.string.user_counts_limit), Toast.LENGTH_LONG).show();
            } else {
                startPersonalSet();
            }
        }
        // The super result is returned even when the add item was handled here.
        return super.onOptionsItemSelected(item);
    }

    protected void startPersonalSet() {
        Intent intent = new Intent(getContext(), UserActivity.class);
        // ExtraPersonal set to true opens the user screen in add mode; startPersonalModify opens
        // the same screen without the extra.
        intent.putExtra("ExtraPersonal", true);
        startActivity(intent);
    }

    private void startPersonalModify() {
        Intent intent = new Intent(getContext(), UserActivity.class);
        startActivity(intent);
    }

    /**
     * Must set mUser and a mutable mOtherUsers, since the adapter listeners and updateOtherUsers
     * remove and insert in place.
     */
    protected abstract void initUser();

    protected abstract void deleteUserLocal(T otherUser);

    /**
     * Called with the user that was just tapped, after mOtherUsers and the adapter already hold
     * the previous current user.
     */
    protected abstract void notifyUserChanged(T otherUser);
}
