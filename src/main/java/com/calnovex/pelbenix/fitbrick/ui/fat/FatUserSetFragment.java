/*
 * Creates a new fat-scale user, either as the first user during the app guide or as an added user.
 * newInstance stores the "first" flag, which initToolbar reads back and uses to remove navigation.
 * finishedEdit checks that nickname, height and birth are set, builds a FatUserData from
 * mAccountId and mDefaultId, saves it and finishes the guide. saveUserLocal inserts the user,
 * makes it current, and stores the last-user id and the next default id per scale. over and
 * onBackPressed either start the scale screen or go back, depending on the flag.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseUserFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FatUserSetFragment extends BaseUserFragment<FatUserData> {
    public static FatUserSetFragment newInstance(boolean firstUserAdd) {
        FatUserSetFragment fragment = new FatUserSetFragment();
        Bundle args = new Bundle();
        // initToolbar reads this argument, so the fragment must be created through newInstance or
        // getArguments() is null.
        args.putBoolean("ExtraFirst", firstUserAdd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findViews(View contentView) {
        super.findViews(contentView);
        mHeightText = contentView.findViewById(R.id.edit_height);
        //ButtonFinished
        mButtonEdit = contentView.findViewById(R.id.edit_finish);
        //Group
        genderGroup = new ImageButton[2];
        // Index 0 is male and index 1 is female; both share the same click listener.
        genderGroup[0] = contentView.findViewById(R.id.group_male);
        genderGroup[1] = contentView.findViewById(R.id.group_female);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        mBarTitle.setText(R.string.personal_set);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        firstAdd = getArguments().getBoolean("ExtraFirst");

        if (firstAdd)
            toolbar.setNavigationIcon(null);

        else {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void init(View contentView) {
        super.init(contentView);

        //IconGroup Icon(ImageButton)
        switchImageButtonResByAppTheme();
        //HeightSelector
        mHeightText.setOnClickListener(this);
        //ButtonGroup
        mButtonEdit.setOnClickListener(this);
        //GenderGroup Select
        genderGroup[0].setOnClickListener(mGenderClick);
        genderGroup[1].setOnClickListener(mGenderClick);

        // Male is preselected on screen.
        genderGroup[0].setSelected(true);
        initFatDateRange();
        // Height starts at 0, which finishedEdit rejects, so the user has to pick a height.
        initHeightRange(0);

        refreshIcon();
        refreshNickname();
        refreshHeight();
        refreshBirth();
    }

    @Override
    public boolean onBackPressed() {
        // On first add a back press is always consumed; it only moves on to the scale screen once
        // a user has been created.
        if (firstAdd) {
            //首次添加时不返回，已创建用户则进入称重
            if (mUserData != null)
                startScale();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected void finishedEdit() {
        //获取用户名 判断
        nickname = mNicknameEdit.getText().toString().trim();
        // If any of the three is missing, nothing happens and no message is shown here.
        if (!TextUtils.isEmpty(nickname) &&
                height != 0 &&
                birth != null
                ){
            //new FatUserData and Save
            mUserData = new FatUserData(mAccountId, mDefaultId);
            saveUser();

            // The guide is finished after every successful save, not only on first add.
            finishedAppGuide();
        }
    }

    @Override
    protected void saveUserLocal() {
        mUserData.setIconUri(iconUri);
        mUserData.setGender(gender);
        mUserData.setNickname(nickname);
        mUserData.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));
        mUserData.setHeight(height);

        mActivity.getDatabaseManager().insertFatUser(mUserData);
        mActivity.getAppManager().setFatUser(mUserData);
        // The pre-increment advances mDefaultId and stores the new value, e.g. a user created with
        // id 5 leaves DefaultId at 6 for the next user. Both keys are prefixed with the scale
        // string.
        mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), mUserData.getUserId())
                .putInt(mActivity.getScale().concat("DefaultId"), ++mDefaultId).apply();
    }

    @Override
    protected void over() {
        // On first add there is no earlier screen, so it goes on to the scale screen; otherwise it
        // returns.
        if (firstAdd)
            startScale();
        else
            mActivity.onBackPressed();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_set_fat;
    }


}
