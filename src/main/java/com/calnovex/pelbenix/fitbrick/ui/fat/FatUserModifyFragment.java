/*
 * Edits the profile of the current fat-scale user. init copies the user's fields into the base
 * class's working fields, sets the date and height ranges, then refreshes each view. Confirm
 * clears the unsaved flag, takes the trimmed nickname and calls saveUser. saveUserLocal writes the
 * working fields back, updates the database row and AppManager, and over returns to the previous
 * screen. A back press while changes are unsaved opens a dialog instead of leaving.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseUserFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FatUserModifyFragment extends BaseUserFragment<FatUserData> {
    @Override
    protected void findViews(View contentView) {
        super.findViews(contentView);
        mHeightText = contentView.findViewById(R.id.edit_height);
        mGenderText = contentView.findViewById(R.id.edit_gender);
        mButtonModify = contentView.findViewById(R.id.modify_confirm);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        mBarTitle.setText(R.string.personal_modify);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void init(View contentView) {
        super.init(contentView);
        switchIconBackByAppTheme();
        mHeightText.setOnClickListener(this);
        mGenderText.setOnClickListener(this);
        mButtonModify.setBackground(getButtonBack());
        mButtonModify.setOnClickListener(this);

        mUserData = mActivity.getAppManager().getFatUser();
        // With no current user, the working fields keep their defaults.
        if (mUserData != null) {
            nickname = mUserData.getNickname();
            iconUri = mUserData.getIconUri();
            birth = mUserData.getBirthCalendar();
            // Height is truncated to whole units for the height picker.
            height = (int)mUserData.getHeight();
            gender = mUserData.getGender();
        }

        //范围初始化必须在刷新前（否则刷新时用的值还没设置）
        initFatDateRange();
        initHeightRange(height);

        refreshIcon();
        refreshNickname();
        refreshHeight();
        refreshBirth();
        refreshGender();
    }

    @Override
    public boolean onBackPressed(){
        if (changedButNotSave) {
            dialogChangedNotSave();
            // Returning true consumes the back press so the dialog can decide.
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected void confirmedModify(){
        // The flag is cleared before saving so a later back press is not stopped by the
        // unsaved-changes dialog.
        changedButNotSave = false;
        nickname = mNicknameEdit.getText().toString().trim();
        saveUser();
    }

    @Override
    protected void saveUserLocal() {
        mUserData.setIconUri(iconUri);
        mUserData.setNickname(nickname);
        mUserData.setGender(gender);
        mUserData.setHeight(height);
        // Birth is stored as text, e.g. 1990/03/05, formatted with the default locale.
        mUserData.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));

        // The database is updated first, then the in-memory current user is replaced with the same
        // object.
        mActivity.getDatabaseManager().updateFatUser(mUserData);
        mActivity.getAppManager().setFatUser(mUserData);
    }

    @Override
    protected void over() {
        mActivity.onBackPressed();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_modify_fat;
    }
}
