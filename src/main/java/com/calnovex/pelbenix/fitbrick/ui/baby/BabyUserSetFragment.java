/*
 * Creates a new baby user, either as part of first setup or later. The "ExtraFirst" argument sets
 * firstAdd. In first-setup mode the toolbar has no navigation icon, back never leaves the screen,
 * and over starts the scale instead of going back. finishedEdit only builds and saves a user when
 * the nickname is non-empty and a birth date is set, then calls finishedAppGuide. The local save
 * inserts the user, makes it current and advances the stored default id.
 */
package com.calnovex.pelbenix.fitbrick.ui.baby;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseUserFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BabyUserSetFragment extends BaseUserFragment<BabyUserData> {

    /**
     * The flag travels in the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static BabyUserSetFragment newInstance(boolean firstAdd) {
        BabyUserSetFragment fragment = new BabyUserSetFragment();
        Bundle args = new Bundle();
        args.putBoolean("ExtraFirst", firstAdd);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void findViews(View rootView) {
        super.findViews(rootView);
        mButtonEdit = rootView.findViewById(R.id.edit_finish);
        // index 0 is male, index 1 is female
        genderGroup = new ImageButton[2];
        genderGroup[0] = rootView.findViewById(R.id.group_male);
        genderGroup[1] = rootView.findViewById(R.id.group_female);
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        mBarTitle.setText(R.string.personal_set);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Read here; onBackPressed and over depend on firstAdd having been set by this point.
        firstAdd = getArguments().getBoolean("ExtraFirst");
        if (firstAdd) {
            toolbar.setNavigationIcon(null);
        } else
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
    }

    @Override
    protected void init(View v) {
        super.init(v);
        switchImageButtonResByAppTheme();
        mButtonEdit.setOnClickListener(this);

        genderGroup[0].setOnClickListener(mGenderClick);
        genderGroup[1].setOnClickListener(mGenderClick);
        // Male is preselected, so a gender is always shown as chosen.
        genderGroup[0].setSelected(true);

        initBabyDateRange();
        refreshIcon();
        refreshNickname();
        refreshBirth();
    }

    @Override
    public boolean onBackPressed() {
        if (firstAdd) {
            // In first-setup mode back is always consumed; the scale starts only once a user has
            // been saved.
            if (mUserData != null)
                startScale();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    protected void finishedEdit() {
        nickname = mNicknameEdit.getText().toString().trim();
        // An empty nickname or a missing birth date saves nothing and shows no message.
        if (!TextUtils.isEmpty(nickname) && birth != null) {
            // The new user takes mDefaultId as its user id.
            mUserData = new BabyUserData(mAccountId, mDefaultId);
            saveUser();
            finishedAppGuide();
        }
    }

    @Override
    protected void saveUserLocal() {
        mUserData.setIconUri(iconUri);
        mUserData.setGender(gender);
        mUserData.setNickname(nickname);
        mUserData.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));
        mActivity.getDatabaseManager().insertBabyUser(mUserData);
        mActivity.getAppManager().setBabyUser(mUserData);

        // LastUser points at the new user, and DefaultId advances. For example, with mDefaultId 4
        // the user gets id 4, and both the preference and the field become 5. Both keys are
        // prefixed with the scale name.
        mAppSharedPref.edit()
                .putInt(mActivity.getScale().concat("LastUser"), mUserData.getUserId())
                .putInt(mActivity.getScale().concat("DefaultId"), ++mDefaultId)
                .apply();

    }

    @Override
    protected void over() {
        if (firstAdd)
            startScale();
        else
            mActivity.onBackPressed();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_set_baby;
    }

}
