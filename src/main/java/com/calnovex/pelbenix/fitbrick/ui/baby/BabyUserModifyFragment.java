/*
 * Edits the current baby user. init copies nickname, icon, birth date and gender from AppManager's
 * baby user into the editable fields and refreshes the views. A back press with unsaved changes
 * shows a dialog instead of leaving. Confirming reads the trimmed nickname and calls saveUser,
 * whose local step writes the fields back into the same object, updates its database row and
 * resets it in AppManager. over then leaves through the activity's back press.
 */
package com.calnovex.pelbenix.fitbrick.ui.baby;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseUserFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BabyUserModifyFragment extends BaseUserFragment<BabyUserData> {


    @Override
    protected void findViews(View rootView) {
        super.findViews(rootView);
        mGenderText = rootView.findViewById(R.id.edit_gender);
        mButtonModify = rootView.findViewById(R.id.modify_confirm);
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        mBarTitle.setText(R.string.personal_modify);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Empty so that only mBarTitle shows the heading.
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
    protected void init(View v) {
        super.init(v);
        switchIconBackByAppTheme();
        mGenderText.setOnClickListener(this);
        mButtonModify.setBackground(getButtonBack());
        mButtonModify.setOnClickListener(this);
        mUserData = mActivity.getAppManager().getBabyUser();
        // Without a current baby user the fields keep whatever values the base class gave them.
        if (mUserData != null) {
            nickname = mUserData.getNickname();
            iconUri = mUserData.getIconUri();
            birth = mUserData.getBirthCalendar();
            gender = mUserData.getGender();
        }

        initBabyDateRange();
        refreshIcon();
        refreshNickname();
        refreshBirth();
        refreshGender();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press so the screen stays open while the dialog is
        // shown.
        if (changedButNotSave) {
            dialogChangedNotSave();
            return true;
        } else
            return super.onBackPressed();
    }

    @Override
    protected void confirmedModify() {
        // Cleared first so a later back press is not held by the unsaved-changes dialog.
        changedButNotSave = false;
        nickname = mNicknameEdit.getText().toString().trim();
        saveUser();
    }

    @Override
    protected void saveUserLocal() {
        mUserData.setIconUri(iconUri);
        mUserData.setNickname(nickname);
        mUserData.setGender(gender);
        // Birth is stored as text in yyyy/MM/dd form, formatted with the default locale.
        mUserData.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));
        mActivity.getDatabaseManager().updateBabyUser(mUserData);
        mActivity.getAppManager().setBabyUser(mUserData);
    }

    @Override
    protected void over() {
        mActivity.onBackPressed();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_modify_baby;
    }

}
